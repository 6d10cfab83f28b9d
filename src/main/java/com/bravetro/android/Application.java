package com.bravetro.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.appsflyer.AppsFlyerLib;
import com.bravetro.android.utils.ConnectivityChangeReceiver;
import com.bravetro.android.utils.UnlockReceiver;
import com.bravetro.android.utils.Watchdog;
import com.velrolio.sdk.VpnConnectionManager;

/**
 * Process-wide state the app's screens and receivers read: preferences, the app context and a few
 * flags.
 */
public class Application extends android.app.Application {

    public static SharedPreferences sharedPreferences;
    public static Context appContext;
    /** Set once a sign-in has loaded config and locations. */
    public static boolean appReady = false;
    /** Switched in SecretConfigActivity and kept in the preferences. */
    public static boolean debugMode = false;
    public static ConnectivityManager.NetworkCallback networkCallback;

    private static final String PARSE_URL = "https://parse.service.example/parse/";
    private static final String PARSE_APP_ID = "bravetro";

    private static String lastKnownOriginalIp;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        sharedPreferences = getSharedPreferences("com.bravetro.android", Context.MODE_PRIVATE);
        debugMode = sharedPreferences.getBoolean("debug_mode", false);

        VpnConnectionManager.setAppContext(appContext);
        VpnConnectionManager.getInstance().initParse(this, System.getProperty("parse.url", PARSE_URL), PARSE_APP_ID);
        ConnectivityChangeReceiver.register(this);
        // USER_PRESENT reaches only receivers registered at run time
        registerReceiver(new UnlockReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
        ConnectivityChangeReceiver.scheduleJob(this);
        new Watchdog().schedule(this);
        AppsFlyerLib.getInstance().init(null, new AppsFlyerListener(), this).start(this);
    }

    public static void setReferrer(String referrer) {
        sharedPreferences.edit().putString("referrer", referrer).commit();
    }

    public static boolean hasSession() {
        return AppPrefs.getSessionToken() != null;
    }

    public static String getLastKnownOriginalIp() {
        return lastKnownOriginalIp;
    }

    public static void setLastKnownOriginalIp(String ip) {
        lastKnownOriginalIp = ip;
    }
}
