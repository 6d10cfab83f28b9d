// Stand-in for the Play Billing Library's SkuDetailsResponseListener: told the answer to a SKU
// query.
package com.android.billingclient.api;

import java.util.List;

/**
 * Listener of SKU query answers.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
