// Stand-in for the Play Billing Library's BillingClient: the real one talks to the Play Store's
// billing service, which this host does not have. This one connects at once, answers SKU queries
// with the SKUs asked for, and ends every purchase flow unpaid (USER_CANCELED, no purchases) unless
// a test has called approveNextPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the app store's billing service; answers on the main thread, as the library does.
 */
public class BillingClient {

    /** Response codes of the billing service. */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static String approvedPurchaseToken;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test-only: the next launchBillingFlow (in any client) reports OK with one Purchase of the
     * flow's SKU carrying this purchase token, instead of ending unpaid. No app code calls this.
     */
    public static synchronized void approveNextPurchase(String purchaseToken) {
        approvedPurchaseToken = purchaseToken;
    }

    private static synchronized String takeApprovedPurchaseToken() {
        String token = approvedPurchaseToken;
        approvedPurchaseToken = null;
        return token;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku, params.skuType));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** Opens the purchase flow; its outcome goes to the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = takeApprovedPurchaseToken();
        if (token == null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase purchase = new Purchase(purchaseJson(params.skuDetails.getSku(), token));
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        }
        // Reports OK at once and ignores the activity; the library shows the Play purchase screen
        // over it.
        return new BillingResult(BillingResponseCode.OK);
    }

    private String purchaseJson(String sku, String purchaseToken) {
        try {
            return new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", purchaseToken)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builder of a BillingClient.
     */
    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Accepts pending purchases; this store makes none, so there is nothing to set. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no listener or without enablePendingPurchases; the library throws
         * IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
