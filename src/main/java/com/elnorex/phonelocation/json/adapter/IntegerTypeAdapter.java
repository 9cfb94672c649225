/*
 * Converts JSON values to Integer for Gson, accepting plain numbers, quoted numbers and null.
 * Writing passes the value straight to the JsonWriter. Quoted text that Integer.valueOf rejects,
 * such as "1.5", falls back to 0.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // As LongTypeAdapter: "12" gives 12, an unparseable string gives 0.
        if (reader.peek() == JsonToken.STRING) {
            try {
                return Integer.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            // A JSON number that does not fit an int, such as 1.5 or 3000000000, makes nextInt
            // throw NumberFormatException. It is rethrown as a syntax error, unlike the quoted
            // case.
            try {
                return reader.nextInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }
}
