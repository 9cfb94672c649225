/*
 * Reads a JSON boolean into a Boolean, also accepting strings and numbers, and writes it back as a
 * plain JSON boolean or null.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        // The null token has to be consumed with nextNull before returning, or the reader would
        // stay on it.
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Lenient like LongTypeAdapter: "true"/"1" and non-zero numbers give true, other strings
        // false.
        if (token == JsonToken.STRING) {
            String s = reader.nextString();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        } else if (token == JsonToken.NUMBER) {
            try {
                return reader.nextDouble() != 0;
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
        // Any other token, such as an object or an array, makes nextBoolean throw.
        return reader.nextBoolean();
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        // A null Boolean is written as JSON null.
        out.value(value);
    }
}
