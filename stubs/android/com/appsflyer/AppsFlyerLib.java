// Stand-in for the AppsFlyer SDK's AppsFlyerLib (af-android-sdk): the real one gets the install's
// attribution from AppsFlyer's servers. This one reports the install referrer that the app kept
// (preferences "com.bravetro.android", key "referrer") as the conversion data, or a failure when
// there is none.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad attribution: reports the install's conversion data to the listener given to init.
 */
public class AppsFlyerLib {

    private static AppsFlyerLib instance;

    private AppsFlyerConversionListener listener;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * The dev key and context go unused here; the SDK needs the key to reach AppsFlyer.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.listener = conversionListener;
        return this;
    }

    /** Reports the conversion data to the listener, on the main thread. */
    public void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.bravetro.android", Context.MODE_PRIVATE);
        String referrer = prefs.getString("referrer", null);
        AppsFlyerConversionListener target = listener;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (referrer == null) {
            mainHandler.post(() -> target.onConversionDataFail("no referrer"));
        } else {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("install_referrer", referrer);
            conversionData.put("af_status", "Non-organic");
            mainHandler.post(() -> target.onConversionDataSuccess(conversionData));
        }
    }
}
