/*
 * Watches connectivity and connects or disconnects the VPN depending on whether the device is on
 * wifi and whether the VPN is up. The static lastWifiState holds the last classified state
 * ("no_wifi", "secure_wifi" or "unsecure_wifi"), so each handler acts only when the state changes.
 * onReceive handles CONNECTIVITY_CHANGE broadcasts, while checkConnectivity and
 * handleConnectionChange are also called with empty Intents from the monitoring job, the unlock
 * receiver and scheduleJob. On unsecured wifi with automatic security enabled, waitForProbe polls
 * on a background thread with growing delays until ProbeUtils reports the network secure, and then
 * connects the VPN. Watchdog reads receiverActive to decide whether to register again.
 */
package com.bravetro.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.activities.LoginActivity;

import java.util.Date;

/**
 * This broadcast receiver is triggered whenever the connectivity state changes
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static String TAG = ConnectivityChangeReceiver.class.getSimpleName();
    /**
     * An empty string means no state has been classified yet in this process; the handlers compare
     * and overwrite it.
     */
    private static String lastWifiState = "";
    /**
     * Set true by the constructor. Watchdog registers a new receiver whenever it reads false.
     */
    public static boolean receiverActive = false;
    /**
     * Per instance: while true, the next onReceive goes straight to handleConnectionChange,
     * skipping the VPN filter in checkConnectivity.
     */
    private boolean initialSetup = false;
    /**
     * While true, handleWifiOff and handleSecureWifi skip disconnectVpn. handleConnectionChange
     * clears it whenever the device is off wifi.
     */
    public static boolean disconnectPending = false;
    private static boolean wifiSecurityEnabled;

    public ConnectivityChangeReceiver() {
        Log.d(TAG, "Set up ConnectivityChangeReceiver!: " + receiverActive + ", " + lastWifiState);
        receiverActive = true;
        if (lastWifiState.equals("")) {
            // We're starting -- set the initial state
            initialSetup = true;
        }
    }

    /**
     * Register this receiver with the Android system.
     * @param context   The context to use
     */
    public static void register(Context context) {
        ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();
        // Forced true whatever lastWifiState holds, so the first broadcast this instance receives
        // is always handled in full.
        connectivityChangeReceiver.initialSetup = true;
        // Registered on the application context, so the registration is not tied to the caller's
        // lifetime.
        context.getApplicationContext().registerReceiver(connectivityChangeReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * A true value here records that a VPN connection was wanted; scheduleJob clears it once the
     * VPN is up.
     */
    public static String LAST_CONNECTION_ACTION_KEY = "SETTING_LAST_CONNECTION_ACTION_CONNECTED";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "State change (onReceive: " + intent.getAction() + ")");
        if (initialSetup) {
            initialSetup = false;

            // Actually do something on startup
            handleConnectionChange(context, intent);

        } else {
            checkConnectivity(context, intent);
        }

        updateNetworkType(context, intent);
    }

    /**
     * -1 stands for no active network, the value updateNetworkType uses when getActiveNetworkInfo
     * returns null.
     */
    private static int lastNetworkType = -1;
    private void updateNetworkType(final Context context, final Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        int newNetworkType = -1;
        if (activeNetwork != null) {
            newNetworkType = activeNetwork.getType();
        }

        // Only records a change of network type; an unchanged type leaves lastNetworkType as it
        // was.
        if (lastNetworkType != newNetworkType) {
            if (activeNetwork != null){
                activeNetwork.isConnectedOrConnecting();
            }
            lastNetworkType = newNetworkType;
        }
    }

    public static void scheduleJob(Context context) {
        // Read before the next line can clear it. Example: the flag is true, the device is on wifi
        // and the VPN is down, so the flag is left alone and a "reconnect" connection starts.
        boolean wasVpnConnectionIntended = Application.sharedPreferences.getBoolean(LAST_CONNECTION_ACTION_KEY, false);
        if (NetworkUtils.isVpnConnected(context)) {
            Application.sharedPreferences.edit().putBoolean(LAST_CONNECTION_ACTION_KEY, false).apply();
        }
        if (wasVpnConnectionIntended && NetworkUtils.isOnWifi(context) && !NetworkUtils.isVpnConnected(context)) {
            NetworkUtils.connectVpn(context, true, "reconnect");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e(">>>>>>", "registering CALLBACK JOB");
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new com.firebase.jobdispatcher.GooglePlayDriver(context));
            // UnlockReceiver builds the same job with the same tag. With replace-current set,
            // either call replaces the scheduled job instead of adding a second one.
            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    .setService(ConnectivityMonitoringJob.class)
                    .setTag("connectivity-job")
                    .setLifetime(com.firebase.jobdispatcher.Lifetime.FOREVER)
                    .setRetryStrategy(com.firebase.jobdispatcher.RetryStrategy.DEFAULT_LINEAR)
                    .setRecurring(true)
                    .setReplaceCurrent(true)
                    .setTrigger(com.firebase.jobdispatcher.Trigger.executionWindow(0, 0))
                    .build());

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // An empty Intent has no extras and no action, so it passes the VPN filter,
                    // and handleSecureWifi returns before disconnecting.
                    checkConnectivity(context, new Intent());
                }
            }
        }
    }

    /**
     * Drops broadcasts whose networkInfo extra names a network of type "VPN", so changes reported
     * for the VPN itself lead to no action. Intents without extras always go through.
     */
    public static void checkConnectivity(Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            NetworkInfo info = (NetworkInfo) bundle.get("networkInfo");
            if (info != null) {
                String networkInfoTypeName = info.getTypeName();
                if (networkInfoTypeName != null && networkInfoTypeName.equalsIgnoreCase("VPN")){
                    Log.i(TAG, "Ignoring " + networkInfoTypeName);
                    return;
                }
            }
        }

        Log.i(TAG, "Checking connectivity");
        handleConnectionChange(context, intent);
    }


    /**
     * Sends the current state to one handler: on wifi with the VPN up to handleSecureWifi, on wifi
     * without it to handleUnsecuredWifi, and off wifi to handleWifiOff.
     */
    public static void handleConnectionChange(Context context, Intent intent) {
        // Refreshed on every change, also the first one after registering, which skips
        // checkConnectivity; handleUnsecuredWifi reads this cached value, so it must run first.
        wifiSecurityEnabled = SaferAppSettings.isAutomaticWiFiSecurity();
        if (NetworkUtils.isOnWifi(context)) {
            if (NetworkUtils.isVpnConnected(context)) {
                // VPN connected
                handleSecureWifi(context, intent);
            } else {
                handleUnsecuredWifi(context);
            }

        } else {
            // Cleared before handleWifiOff, so leaving wifi disconnects on a state change even if
            // a disconnect had been held back earlier.
            disconnectPending = false;
            handleWifiOff(context, intent);
        }
    }

    /**
     * Volatile because the probe thread and callers on other threads both read and write it.
     */
    private static volatile boolean probeRunning = false;
    /**
     * Uses Application.appContext rather than a caller's context, so it takes no arguments and can
     * be called from anywhere.
     */
    public static synchronized void waitForProbe() {
        final long startTime = new Date().getTime() / 1000;
        final Context context = Application.appContext;
        // The flag is set here, before the thread starts, so a second call cannot start another.
        if (probeRunning) {
            Log.d(TAG, "Ignoring waitForProbe -- already underway");
            return;
        }
        probeRunning = true;
        Log.e(TAG, "starting in waitForProbe()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the VPN is already up, the loop body never runs and the finally block clears
                // the flag.
                boolean isDisconnected = !NetworkUtils.isVpnConnected(context);
                // Read once, so every pass of the loop tests the wifi state as it was when the
                // thread started.
                boolean isOnWifi = NetworkUtils.isOnWifi(context);
                Log.e(TAG, "probeRunning! " + isDisconnected);
                try {
                    while (isDisconnected) {
                        try {
                            isDisconnected = !NetworkUtils.isVpnConnected(context);
                            // Connects only when the probe reports the network secure, wifi was on
                            // at start, and the VPN is still down. The success path clears the
                            // flag itself before returning.
                            if (isSecure(context) && isOnWifi && isDisconnected && probeRunning) {

                                Log.d(TAG, "Probe success");
                                NetworkUtils.connectVpn(context, "wifi-security");
                                probeRunning = false;
                                return;
                            }

                            Log.e(TAG, "probe failed");
                            // Example: 90 s after start the delay is 10 s; after 901 s it is 60 s.
                            long secondsRunning = (new Date().getTime() / 1000) - startTime;
                            long timeoutSec = 1;
                            if (secondsRunning > 60 * 15) {
                                // Over 15 minutes -- check once per minute
                                timeoutSec = 60;
                            } else if (secondsRunning > 60) {
                                // Over 1 minute -- check once per 10 seconds
                                timeoutSec = 10;
                            } else if (secondsRunning > 15) {
                                // Over 15 seconds -- check once every 2 seconds
                                timeoutSec = 2;
                            } else {
                                // < 15 seconds -- check once a second
                                timeoutSec = 1;
                            }
                            // An interrupted sleep is ignored and the loop just polls again.
                            // Delays: 1 s up to 15 s, 2 s past 15 s, 10 s past 60 s, 60 s past 900
                            // s.
                            try {
                                long delay = timeoutSec * 1000;
                                Log.d(TAG, "probe delay = " + delay);
                                Thread.sleep(delay);
                            } catch (Exception ex) {
                            }
                        } catch (Exception ex) {
                            // Any other exception ends polling; the finally block then clears the
                            // flag so a later call can start a new probe.
                            ex.printStackTrace();
                            break;
                        }
                    }
                } finally {
                    // Runs on every exit: success, a VPN that comes up by itself, or an exception.
                    Log.d(TAG, "Probe ended");
                    probeRunning = false;
                }
            }
        }).start();
    }
    /**
     * Delegates to ProbeUtils; the probe loop calls it on each pass.
     */
    public static boolean isSecure(Context context) {
        return ProbeUtils.isSecureWifi(context);
    }

    private static void handleWifiOff(Context context, Intent intent) {
        // Computed before the state is overwritten, and the state is recorded even when a later
        // check returns early. Example: last state "secure_wifi" gives changed true and a
        // disconnect; the next call sees "no_wifi" and does nothing.
        boolean wifiStateChanged = !lastWifiState.equals("no_wifi");
        lastWifiState = "no_wifi";
        Log.i(TAG, "Wifi is off");
        if (!NetworkUtils.isLoggedIn(context)) {
            Log.e(TAG, "Not logged in -- bailing out");
            return;
        }

        // A user-present intent returns without disconnecting, but "no_wifi" is already recorded,
        // so the next call sees no change.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // Ignore the user-present action
            Log.d(TAG, "Ignoring action");
            return;
        }

        if (wifiStateChanged && !disconnectPending) {
            Log.d(TAG, "Disconnecting...");
            NetworkUtils.disconnectVpn(context);
        }
    }

    private static void handleSecureWifi(Context context, Intent intent) {
        // True when the state just changed to secure wifi.
        boolean wifiStateChanged = !lastWifiState.equals("secure_wifi");
        lastWifiState = "secure_wifi";
        Log.i(TAG, "Wifi is secure");
        if (!NetworkUtils.isLoggedIn(context)) {
            Log.e(TAG, "Not logged in -- bailing out");
            return;
        }

        // Only act on intents that carry an action other than user-present
        if (intent.getAction() == null || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            return;
        }

        if (wifiStateChanged && !disconnectPending) {
            NetworkUtils.disconnectVpn(context);
        }
    }

    private static void handleUnsecuredWifi(Context context) {
        Log.d(">>>>>", "UNSECURED_WIFI");
        // Repeated events on the same unsecured network are ignored, so the notification or probe
        // happens once per move into this state.
        if (lastWifiState.equals("unsecure_wifi")) {
            // It is already connected
            Log.d(">>>>>", "already connected, return");
            return;
        }

        // Recorded before the login check, so a logged-out user gets the login notification once
        // per move into this state, not on every broadcast.
        lastWifiState = "unsecure_wifi";
        if (!NetworkUtils.isLoggedIn(context)) {
            Log.e(TAG, "Not logged in -- showing prompt");
            // Show connected to unsafe wifi notification with login tip.
            NetworkUtils.showNotification(
                    context,
                    context.getString(R.string.warning_unsecured_network),
                    context.getString(R.string.you_just_connected_to_unsecured_hotspot_login),
                    NetworkUtils.NOTIFICATION_ICON,
                    LoginActivity.class,
                    "notification_service",
                    true
            );

            return;
        }

        // Uses the value refreshed by handleConnectionChange just before this call. With security
        // off, the notification appears only while the app is not ready and debug mode is on.
        if (wifiSecurityEnabled) {
            Log.e(TAG, "Wifi is insecure");
            waitForProbe();
        } else if (!Application.appReady && Application.debugMode){
            NetworkUtils.showNotification(
                    context,
                    context.getString(R.string.wifi_security_enabled),
                    context.getString(R.string.you_just_connected_to_unsecured_hotspot),
                    NetworkUtils.NOTIFICATION_ICON,
                    LoginActivity.class,
                    "notification_service",
                    false
            );
        }
    }
}
