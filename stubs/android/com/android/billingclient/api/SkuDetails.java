// Stand-in for the Play Billing Library's SkuDetails: a product the store offers.
package com.android.billingclient.api;

/**
 * A product (SKU) and its type ("subs" or "inapp").
 */
public final class SkuDetails {

    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }
}
