// Stand-in for the Play Billing Library's Purchase: a purchase as the store reports it (its JSON
// receipt and the purchase token in it).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A completed purchase, read from its JSON receipt.
 */
public final class Purchase {

    private final String originalJson;
    private final JSONObject parsedJson;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
        try {
            this.parsedJson = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }
}
