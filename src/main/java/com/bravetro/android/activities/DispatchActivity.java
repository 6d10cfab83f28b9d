/*
 * Decides which screen to show when the app starts. onCreate finishes at once if the launch only
 * brought an existing task forward, locks phones to portrait, and registers the push token when
 * both a session token and an installation id exist. onStart forces the English locale and then
 * chooses a route: a first run shows the welcome fragment and clears the first-run flag. Missing
 * network, the VPN or kill-switch condition, or no session sends the user to login. Otherwise the
 * config is loaded and MainActivity is started.
 */
package com.bravetro.android.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.fragments.WelcomeFragment;
import com.bravetro.android.utils.ActivityLauncher;
import com.bravetro.android.utils.ApiUtils;
import com.bravetro.android.utils.ConnectivityChangeReceiver;
import com.bravetro.android.utils.NetworkUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Do all the predecessor of starting up the actual UI
 */
public class DispatchActivity extends BaseActivity {

    public static final String TAG = DispatchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      logScreenSize();

      // launched only to bring an existing task to the front
      if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
        finish();
        return;
      }

      // isTablet is a boolean resource, so only layouts where it is false are locked to portrait.
      if(!getResources().getBoolean(R.bool.isTablet)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      // Push registration needs both session token and installation id, because both are sent with the token.
      if (SaferAppSettings.getSessionToken() != null && SaferAppSettings.getInstallationId() != null) {
        // send push token
        registerPushToken();
      }

    }


  @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart()
    {
      super.onStart();
      forceEnglishLocale();

      SharedPreferences prefs = Application.sharedPreferences;
      // Defaults to true, so a fresh install counts as the first run.
      boolean isFirstRun = prefs.getBoolean("isFirstRun", true);
      // Defaults to false when ConnectivityChangeReceiver has never written the key.
      boolean isVpnConnectedDeliberately = prefs.getBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, false);
      boolean isKillSwitch = SaferAppSettings.isKillSwitch();
      boolean hasSession = Application.hasSession();

      if (isFirstRun) {
          // Must run before the flag is written below, because showStartScreen reads the same flag
          // again and would otherwise go to login instead of the welcome fragment.
          showStartScreen();
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("isFirstRun", false);
          editor.commit();
          getWindow().setBackgroundDrawableResource(R.drawable.activity_dispatch_bg);

      } else if (!NetworkUtils.isNetworkAvailable(this)) {
        showStartScreen();
      } else if (
              !isVpnConnectedDeliberately && (NetworkUtils.isVpnConnected(this) || isKillSwitch)
                      || !hasSession
        ) {
          // && binds tighter than ||, so this branch is taken when there is no session, or when
          // the VPN is up or the kill switch is on without a deliberate connection. For example,
          // with a session, the VPN connected and deliberate set to true, the code falls through
          // to MainActivity.
          showStartScreen();

      } else {
          // The config load is asynchronous and its result is ignored by onApiResponse.
          // MainActivity starts at once without waiting, and this activity is not finished.
          ApiUtils.loadConfig(this, response -> onApiResponse(response));
          startActivity(new Intent(this, MainActivity.class));
      }


    }

  protected void showStartScreen() {

    // After the first run this goes to login. Only during the first run, before onStart clears the
    // flag, is the welcome fragment shown.
    if (!Application.sharedPreferences.getBoolean("isFirstRun", true)) {
      ActivityLauncher.startLogin(this, true, false);
    } else {
      setContentView(R.layout.activity_dispatch);

      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(R.id.content_frame, new WelcomeFragment(), "WF_TAG");
      // The transaction is added to the back stack, so pressing back pops the welcome fragment.
      fragmentTransaction.addToBackStack("");
      fragmentTransaction.commit();
    }

  }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logScreenSize() {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bucket. The result is
        // only logged.
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Log.i("Screen size" , "xlarge");
        }
        else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Log.i("Screen size" , "large");
        }
        else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Log.i("Screen size" , "normal");
        }
        else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            Log.i("Screen size" , "small");
        } else {
            Log.i("Screen size" , "other");
        }

        // densityDpi exists only from API 17 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i("Screen size","density = " + getResources().getConfiguration().densityDpi);
        }
    }

    /**
     * Sets both the JVM default locale and the application resources to "en" on every onStart, so
     * strings resolve in English whatever the device locale.
     */
    private void forceEnglishLocale() {
      Resources resources = getApplicationContext().getResources();
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      Locale forceLocale = new Locale("en");
      Locale.setDefault(forceLocale);
      Configuration configuration = new Configuration();
      configuration.locale = forceLocale;
      resources.updateConfiguration(configuration, displayMetrics);
    }


  private static void onApiResponse(Response response) {
    // the config response is not inspected here
  }

  private void registerPushToken() {

    // Fetches the Firebase instance token asynchronously and sends it with the stored installation
    // id and session token. Only a failure to fetch the token is logged; the server's reply is
    // ignored.
    FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
              @Override
              public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                  Log.w(TAG, "getInstanceId failed", task.getException());
                  return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                ApiClient
                        .getInstance()
                        .updateInstallation(DispatchActivity.this, SaferAppSettings.getInstallationId(), SaferAppSettings.getSessionToken(), token, new Callback<BaseResponse>() {
                          @Override
                          public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                          }

                          @Override
                          public void onFailure(Call<BaseResponse> call, Throwable t) {

                          }
                        });
              }
            });

  }
}
