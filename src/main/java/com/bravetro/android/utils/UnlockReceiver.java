/*
 * On each broadcast it receives on API 21 or later, schedules the recurring "connectivity-job" for
 * ConnectivityMonitoringJob with the same settings as ConnectivityChangeReceiver.scheduleJob.
 * Because replace-current is set, the two schedules keep a single job. When there is an active
 * network, it then runs checkConnectivity. Below API 21 it only logs.
 */
package com.bravetro.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

public class UnlockReceiver extends BroadcastReceiver {

    private static String TAG = "Unlock";
    public UnlockReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Phone unlocked!");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new com.firebase.jobdispatcher.GooglePlayDriver(context));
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
                    // A fresh empty Intent is passed, not the received one, so the VPN filter lets
                    // it through and handleSecureWifi returns before disconnecting.
                    ConnectivityChangeReceiver.checkConnectivity(context, new Intent());
                }
            }
        }
    }
}
