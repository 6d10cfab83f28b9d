// Stand-in for the Play Billing Library's PurchasesUpdatedListener: told the outcome of a purchase
// flow.
package com.android.billingclient.api;

import java.util.List;

/**
 * Listener of purchase flow outcomes; purchases is null when nothing was bought.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
