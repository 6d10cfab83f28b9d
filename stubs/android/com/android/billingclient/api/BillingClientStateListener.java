// Stand-in for the Play Billing Library's BillingClientStateListener: told when the connection to
// the billing service is set up or lost.
package com.android.billingclient.api;

/**
 * Listener of the billing connection.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
