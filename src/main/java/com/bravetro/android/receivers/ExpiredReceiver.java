/*
 * Checks the stored session with the API each time a repeating wake-up alarm fires. When the
 * account has expired or the check is not successful, it disconnects the VPN. When the account is
 * still active, it may rebuild the private server profiles, if ApiUtils.isDeployNewer accepts the
 * login response headers. The scheduling and cancelling methods both build their PendingIntent
 * through createAlarmIntent with id 667, so a cancel matches the alarm that was set.
 */
package com.bravetro.android.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.VpnLocation;
import com.velrolio.sdk.smb.response.VpnLocationsResponse;
import com.velrolio.sdk.VpnProfileManager;
import com.bravetro.android.Application;
import com.bravetro.android.AppPrefs;
import com.bravetro.android.utils.ApiUtils;
import com.bravetro.android.utils.VpnCommands;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpiredReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ExpiredReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive");

        Bundle extras = intent.getExtras();
        int alarmId = extras.getInt("alarmId");

        // Broadcasts that arrive before the app sets appReady are ignored, and nothing is checked
        // until a later firing.
        if (!Application.appReady) {
            return;
        }

        ApiClient.getInstance().checkLogin(AppPrefs.getSessionToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // When handleAuthResponse returns true, the response counts as handled and no VPN
                // or profile action follows.
                if (ApiUtils.handleAuthResponse(context, response)) {
                    return;
                }

                if (response.isSuccessful()) {
                    // A successful check can still report expiry through its headers; then the VPN
                    // is disconnected and no profile import runs.
                    if (ApiUtils.isAccountExpired(response.headers())) {
                        VpnCommands.disconnectVpn(context, true);
                    } else {
                        importPrivateLocations(response, context);
                    }
                } else {
                    Log.e(LOG_TAG, "User is not authenticated. Logout.");
                    // Even on a failed status, the expiry flag is still read from the headers and
                    // passed on to disconnectVpn.
                    VpnCommands.disconnectVpn(context, ApiUtils.isAccountExpired(response.headers()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A network failure only logs, leaving the VPN as it is until the next alarm.
                Log.e(LOG_TAG, "Failure to check status of authentication");
            }
        });
    }

    /**
     * Called only after a successful, non-expired login check, whose headers decide whether
     * locations are fetched at all.
     */
    private void importPrivateLocations(Response deployCheckResponse, final Context context) {
        if (ApiUtils.isDeployNewer(deployCheckResponse.headers())) {
            ApiUtils.fetchVpnLocations(new Callback<VpnLocationsResponse>() {
                @Override
                public void onResponse(Call<VpnLocationsResponse> call, Response<VpnLocationsResponse> response) {
                    if (response.isSuccessful()) {
                        // A null private list stops the import before any profile is built or the
                        // deploy marker is stored.
                        if (response.body().getData().getVpnLocations().getPrivate() == null) {
                            return;
                        }

                        HashMap<String, Boolean> enabledMap = VpnProfileManager.getInstance(context).getProfileEnabledMap();
                        for (VpnLocation privateServer : response.body().getData().getVpnLocations().getPrivate()) {
                            // Each rebuilt profile keeps its previous enabled state, looked up by
                            // object id, so an enabled server stays enabled after the rebuild.
                            Boolean enabled = enabledMap.get(privateServer.getObjectId());
                            if (enabled == null) {
                                enabled = false; // unknown profiles default to disabled
                            }
                            ApiClient.getInstance().buildProfile(context, privateServer, AppPrefs.getConfig(), enabled, true, false, false, false);
                        }

                        Log.i(LOG_TAG, "Imported " + response.body().getData().getVpnLocations().getPrivate().size() + " vpn profiles");
                        // The deploy timestamp is saved only after every private profile has been
                        // rebuilt.
                        AppPrefs.setLastPrivateDeploy(response.headers().get("X-SVPNAPI-Last-Deploy-At"));
                    } else {
                        Log.e(LOG_TAG, "error getting private servers.");
                    }
                }

                @Override
                public void onFailure(Call<VpnLocationsResponse> call, Throwable t) {
                    Log.e(LOG_TAG, "error getting private servers");
                }
            });
        }
    }

    /** Checks the account every intervalMinutes, under alarm id 667. */
    public static void scheduleAlarm(Context context, int intervalMinutes) {
        // The long literal forces long arithmetic, so 30 minutes gives 1,800,000 ms and large
        // minute counts cannot overflow int.
        long interval = intervalMinutes * 60000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one interval from now, RTC_WAKEUP wakes the device, and inexact
        // repeating lets the system shift the firings.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, createAlarmIntent(context, 667));
    }

    public static void cancelAlarm(Context context) {
        // This must use the same id as scheduleAlarm, or the PendingIntent would not match.
        cancelAlarmById(context, 667);
    }

    private static void cancelAlarmById(Context context, int alarmId) {
        PendingIntent pendingIntent = createAlarmIntent(context, alarmId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static PendingIntent createAlarmIntent(Context context, int alarmId) {
        Intent intent = new Intent(context, ExpiredReceiver.class);
        intent.putExtra("alarmId", alarmId);

        // The id is both the extra and the request code, and FLAG_UPDATE_CURRENT keeps a matching
        // PendingIntent while replacing its extras.
        return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
