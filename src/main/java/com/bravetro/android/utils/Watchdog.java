/*
 * A repeating alarm makes this receiver fire about once a minute, and each firing registers
 * ConnectivityChangeReceiver again when its static receiverActive flag is false. schedule must be
 * called to install the alarm.
 */
package com.bravetro.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Watchdog extends BroadcastReceiver {

    private static String TAG = "Watchdog";

    /**
     * Install an alarm to periodically check whether the ConnectivityChangeReceiver is active
     * @param context   The app/activity context
     */
    public void schedule(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Watchdog.class);
        // Request code 0 with no flags gives the same PendingIntent on every call, so scheduling
        // again replaces the alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Inexact, so the system may shift or batch the firings. The first one is due now, then
        // roughly every 60000 ms, waking the device if needed.
        am.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                60000L,
                pi
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the constructor sets the flag and nothing here clears it, so once any instance
        // exists in this process the check stays true.
        if (ConnectivityChangeReceiver.receiverActive) {
            Log.d(TAG, "ConnectivityChangeReceiver already active");
        } else {
            Log.d(TAG, "ConnectivityChangeReceiver inactive -- reinstalling");
            ConnectivityChangeReceiver.register(context);
        }
    }
}
