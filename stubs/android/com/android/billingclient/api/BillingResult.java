// Stand-in for the Play Billing Library's BillingResult: the response code of a billing call.
package com.android.billingclient.api;

/**
 * Outcome of a billing call (BillingClient.BillingResponseCode).
 */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
