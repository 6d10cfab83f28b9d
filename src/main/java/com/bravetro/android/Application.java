package com.bravetro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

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

    private static String lastKnownOriginalIp;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        sharedPreferences = getSharedPreferences("com.bravetro.android", Context.MODE_PRIVATE);
        debugMode = sharedPreferences.getBoolean("debug_mode", false);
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
