/*
 * Sends analytics events asynchronously through a Retrofit interface that is built lazily from the
 * analytics link in the remote config. Each event carries the account id, the Parse installation
 * id, the event name, the app version and the platform string android, plus any extra fields.
 * Replies and failures are only logged.
 */
package com.velrolio.sdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.velrolio.sdk.VpnConnectionManager;

import java.util.Map;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Posts the app's analytics events, as form fields through TrackerApi, to the analytics link of
 * the remote config.
 */
public class AnalyticsTracker {

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    private static AnalyticsTracker instance;

    /**
     * Built by the first event that finds a link and kept after that. A later change of link
     * changes only the full url passed with each call, not the base.
     */
    private TrackerApi api;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Sends one event of the account, with extra fields when params is not null. Nothing is sent
     * while the remote config has no analytics link.
     */
    public void trackEvent(String accountId, String event, Map<String, String> params) {
        String url = VpnConnectionManager.getInstance().getConfigValue("analyticsBaseLink", null);
        if (url == null) {
            Log.w(TAG, "No analytics link in the config; dropped " + event);
            return;
        }
        if (api == null) {
            // The base is the link's root. For example, a link whose path is /a/track gives the
            // same scheme and host with path /.
            api = new Retrofit.Builder().baseUrl(HttpUrl.parse(url).resolve("/")).build().create(TrackerApi.class);
        }
        String instId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // If the package cannot be found, the version is null and the event is still sent.
        String version = appVersion(Parse.getApplicationContext());
        Call<Void> call = params == null
                ? api.sendEvent(url, accountId, instId, event, version, "android")
                : api.sendEvent(url, accountId, instId, event, version, "android", params);
        // The call runs in the background, so trackEvent returns at once without waiting for the
        // reply.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(TAG, event + " sent: " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.w(TAG, event + " not sent", t);
            }
        });
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
