/*
 * Converts an ACL to and from JSON by passing its JsonElement through unchanged. A null ACL and a
 * JSON null map to each other.
 */
package com.velrolio.sdk.smb.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.velrolio.sdk.smb.response.ACL;

import java.io.IOException;

/**
 * Gson adapter that reads and writes an ACL as the JSON it holds.
 */
public class AclTypeAdapter extends TypeAdapter<ACL> {

    @Override
    public void write(JsonWriter out, ACL acl) throws IOException {
        if (acl == null) {
            out.nullValue();
        } else {
            new Gson().toJson(acl.getJson(), out);
        }
    }

    @Override
    public ACL read(JsonReader in) throws IOException {
        // A null token must be consumed with nextNull; otherwise the reader stays on it and the
        // next read fails.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Parses whatever value comes next, whether an object, an array or a primitive, into a
        // tree, so no shape is rejected.
        return new ACL(JsonParser.parseReader(in));
    }
}
