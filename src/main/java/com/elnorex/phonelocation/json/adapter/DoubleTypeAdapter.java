/*
 * Converts JSON values to Double for Gson, accepting plain numbers, quoted numbers and null.
 * Writing passes the value straight to the JsonWriter. Quoted text that does not parse, such as
 * "abc", falls back to 0.0. An unquoted value that nextDouble cannot read becomes a
 * JsonSyntaxException instead.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {
    @Override
    public Double read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            // The null token has to be consumed; otherwise the reader stays on it and the next
            // read in the enclosing object fails.
            reader.nextNull();
            return null;
        }
        // As LongTypeAdapter: "1.5" gives 1.5, an unparseable string gives 0.
        if (reader.peek() == JsonToken.STRING) {
            try {
                return Double.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0d;
            }
        } else {
            try {
                return reader.nextDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }
}
