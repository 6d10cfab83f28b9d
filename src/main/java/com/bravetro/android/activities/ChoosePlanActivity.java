/*
 * Shows a subscription purchase screen backed by Google Play Billing. onCreate wires the click
 * handlers and starts the billing connection. When setup succeeds, querySkus fills skuDetailsMap
 * for the yearly and monthly subscription ids. A card click launches the billing flow for the
 * matching id. Each purchase reported to onPurchasesUpdated is sent to the server with
 * validateReceipt, and an HTTP 200 reply clears the trial and expired flags before the screen
 * closes. Plan clicks do nothing until the sku details have arrived.
 */
package com.bravetro.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.bravetro.android.AppPrefs;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.utils.BrowserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoosePlanActivity extends AppCompatActivity implements PurchasesUpdatedListener {

  private ImageButton backButton;
  private CardView year1View;
  private CardView month1View;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_plan);

    year1View = findViewById(R.id.year_1_view);
    month1View = findViewById(R.id.month_1_view);

    backButton = findViewById(R.id.button_back);

    Button tos = findViewById(R.id.terms_of_service);
    tos.setOnClickListener(v -> onTermsClick(v));

    Button privacy = findViewById(R.id.privacy_policy);
    privacy.setOnClickListener(v -> onPrivacyClick(v));


    backButton.setOnClickListener(v -> ChoosePlanActivity.this.onBackClick(v));
    year1View.setOnClickListener(v -> ChoosePlanActivity.this.onYearPlanClick(v));
    month1View.setOnClickListener(v -> ChoosePlanActivity.this.onMonthPlanClick(v));

    initBilling();
  }

  private void onTermsClick(View v) {
      // Relies on AppPrefs config having been set before this screen opens, because getConfig
      // returns null until setConfig runs.
      BrowserUtils.openUrl(this, AppPrefs.getConfig().getB_link_tos());
  }

  private void onPrivacyClick(View v) {

    BrowserUtils.openUrl(this, AppPrefs.getConfig().getLinkPrivacy());
  }


  private void onBackClick(View v) {
    finish();
  }

  private void onYearPlanClick(View v) {
    // The id must match an entry requested in querySkus, otherwise it has no details in
    // skuDetailsMap.
    purchaseSku("sub_year_1");
  }

  private void onMonthPlanClick(View v) {
    purchaseSku("sub_month_1");
  }


  private BillingClient billingClient;
  /**
   * Stays null until the first sku details response arrives; purchaseSku treats null as "not
   * ready".
   */
  private HashMap<String, SkuDetails> skuDetailsMap;

  private void initBilling() {
    billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // 0 is BillingResponseCode.OK. With any other code no details are queried, so both plan
        // cards stay inert.
        if (billingResult.getResponseCode() == 0) {
          querySkus();
        }
      }
      @Override
      public void onBillingServiceDisconnected() {}
    });
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    // Acts only on an OK result with a non-null list, so cancelled or failed purchases send
    // nothing to the server.
    if (billingResult.getResponseCode() == 0 && purchases != null) {
      for (Purchase purchase: purchases) {
        sendPurchaseToServer(purchase);
      }
    }
  }

  private void querySkus() {
    List<String> skuList = new ArrayList<>();
    skuList.add("sub_year_1");
    skuList.add("sub_month_1");
    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
    // "subs" is the subscription sku type, which these two ids are queried as.
    builder.setSkusList(skuList).setType("subs");
    billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Replaced on each response and keyed by sku id, e.g. "sub_year_1" maps to its details.
        // The response code is not checked here.
        skuDetailsMap = new HashMap<>();
        for (SkuDetails skuDetails : skuDetailsList) {
          skuDetailsMap.put(skuDetails.getSku(), skuDetails);
        }
      }
    });
  }

  private void purchaseSku(String sku) {
    if (skuDetailsMap == null) {
      return;
    }

    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetailsMap.get(sku))
            .build();
    billingClient.launchBillingFlow(this, flowParams);
  }

  private void sendPurchaseToServer(Purchase purchase) {
    ApiClient
            .getInstance()
            .validateReceipt(AppPrefs.getSessionToken(), purchase.getOriginalJson(), getPackageName(), purchase.getPurchaseToken(), new Callback<BaseResponse>() {
              @Override
              public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                // Shows the HTTP status for every reply, not only for successful ones.
                Toast.makeText(ChoosePlanActivity.this, "Received from API " + response.code(), Toast.LENGTH_LONG).show();

                if (response.code() == 200) {
                  // server informed about successful purchase
                  SaferAppSettings.setTrial(false);
                  SaferAppSettings.setExpired(false);
                }

                // Closes the screen for any HTTP reply. On a network failure the screen stays open
                // instead.
                finish();
              }
              @Override
              public void onFailure(Call<BaseResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ChoosePlanActivity.this, "Error received from API", Toast.LENGTH_LONG).show();
              }
            });
  }

}
