/*
 * Converts JSON values to Long while tolerating quoted numbers: JSON null becomes null, a string
 * is parsed as a long, and a bare number is read directly.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (reader.peek() == JsonToken.STRING) {
            // unparseable numeric strings become 0
            try {
                return Long.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0L;
            }
        } else {
            try {
                // A non-integral number such as 1.5 makes nextLong throw NumberFormatException,
                // which is rethrown as JsonSyntaxException so Gson reports it as malformed data.
                return reader.nextLong();
            }catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }
}
