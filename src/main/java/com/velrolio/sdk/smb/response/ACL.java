package com.velrolio.sdk.smb.response;

import com.google.gson.JsonElement;

/**
 * Access list of an API object (who may read or write it), kept as the JSON the API sends.
 */
public class ACL {

    /**
     * Kept as a raw tree, so keys this class does not know survive.
     */
    private final JsonElement json;

    public ACL(JsonElement json) {
        this.json = json;
    }

    public JsonElement getJson() {
        return json;
    }
}
