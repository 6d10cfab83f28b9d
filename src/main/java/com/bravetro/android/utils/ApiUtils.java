package com.bravetro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.Application;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.activities.LoginActivity;
import com.bravetro.android.receivers.ExpiredReceiver;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.ConfigResponse;
import com.velrolio.sdk.smb.response.VpnLocationsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API calls the screens share, and the reading of the account headers the API sends.
 */
public class ApiUtils {

    private static final String TAG = ApiUtils.class.getSimpleName();

    public static final String ACCOUNT_STATUS_HEADER = "X-SVPNAPI-Account-Status";
    public static final String LAST_DEPLOY_HEADER = "X-SVPNAPI-Last-Deploy-At";

    /** Loads the remote config, keeps it in AppPrefs, then calls back. */
    public static void loadConfig(final Context context, final ResponseCallback callback) {
        ApiClient.getInstance().loadConfig(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    AppPrefs.setConfig(response.body().getData().getConfig());
                    scheduleExpiryCheck(context, response.body().getData().getConfig().getExpirationCheckIntervalMin());
                    callback.onSuccess(response);
                } else {
                    Log.e(TAG, "config not loaded: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                Log.e(TAG, "config not loaded: " + t.getMessage());
            }
        });
    }

    private static void scheduleExpiryCheck(Context context, String intervalMinutes) {
        try {
            ExpiredReceiver.scheduleAlarm(context, Integer.parseInt(intervalMinutes));
        } catch (NumberFormatException e) {
            Log.w(TAG, "no expiration check interval in the config: " + intervalMinutes);
        }
    }

    /**
     * Loads the public groups and then the private locations, turns both into profiles and opens
     * the main screen.
     */
    public static void loadVpnLocations(final Activity activity, final ResponseCallback<VpnLocationsResponse> callback,
                                        final boolean connectAfterLogin, final boolean throughIntro) {
        final String sessionToken = AppPrefs.getSessionToken();
        ApiClient.getInstance().loadPublicLocations(sessionToken, new Callback<VpnLocationsResponse>() {
            @Override
            public void onResponse(Call<VpnLocationsResponse> call, Response<VpnLocationsResponse> response) {
                // A 401 ends here, also on the sign-in screen (where the helper answers false): it stays.
                if (handleAuthResponse(activity, response) || response.code() == 401) {
                    return;
                }
                if (response.isSuccessful()) {
                    ApiClient.getInstance().applyLocations(activity, response.body().getData().getVpnLocations(), AppPrefs.getConfig());
                }
                fetchVpnLocations(new Callback<VpnLocationsResponse>() {
                    @Override
                    public void onResponse(Call<VpnLocationsResponse> call, Response<VpnLocationsResponse> privateResponse) {
                        if (privateResponse.isSuccessful()) {
                            ApiClient.getInstance().applyLocations(activity, privateResponse.body().getData().getVpnLocations(), AppPrefs.getConfig());
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        ActivityLauncher.startMain(activity, throughIntro, SaferAppSettings.isExpired(), connectAfterLogin);
                    }

                    @Override
                    public void onFailure(Call<VpnLocationsResponse> call, Throwable t) {
                        Log.e(TAG, "private locations not loaded: " + t.getMessage());
                        ActivityLauncher.startMain(activity, throughIntro, SaferAppSettings.isExpired(), connectAfterLogin);
                    }
                });
            }

            @Override
            public void onFailure(Call<VpnLocationsResponse> call, Throwable t) {
                Log.e(TAG, "locations not loaded: " + t.getMessage());
            }
        });
    }

    public static void fetchVpnLocations(Callback<VpnLocationsResponse> callback) {
        ApiClient.getInstance().loadPrivateLocations(AppPrefs.getSessionToken(), callback);
    }

    /** Reads the account status header, when the answer has one, into the expired and trial flags. */
    public static void parseAccountStatus(Response response) {
        String status = response.headers().get(ACCOUNT_STATUS_HEADER);
        if (status != null) {
            SaferAppSettings.setExpired(status.equals("expired"));
            SaferAppSettings.setTrial(status.equals("trial"));
        }
    }

    public static boolean isAccountExpired(Headers headers) {
        return "expired".equals(headers.get(ACCOUNT_STATUS_HEADER));
    }

    /** True when the API reports a deploy of private locations newer than the one imported last. */
    public static boolean isDeployNewer(Headers headers) {
        String deployedAt = headers.get(LAST_DEPLOY_HEADER);
        if (deployedAt == null) {
            return false;
        }
        Date lastDeploy = AppPrefs.getLastPrivateDeploy();
        if (lastDeploy == null) {
            return true;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utc.parse(deployedAt).after(lastDeploy);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * False unless the answer is 401. A 401 means the session is gone: it is cleared and the app is
     * no longer ready; an activity sends the user to sign in, and the answer is dealt with (true).
     * The sign-in screen itself gets false, so that it falls back to a manual sign-in.
     */
    public static boolean handleAuthResponse(Context context, Response response) {
        if (response.code() != 401) {
            return false;
        }
        ApiErrorUtils.logError(response);
        AppPrefs.setSessionToken(null);
        Application.appReady = false;
        if (context instanceof LoginActivity) {
            return false;
        }
        if (context instanceof Activity) {
            ActivityLauncher.startLogin(context, true, false);
        }
        return true;
    }
}
