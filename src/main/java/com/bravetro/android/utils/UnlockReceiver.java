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
        // The job is only built here, never scheduled through the dispatcher, so only the
        // connectivity check that follows takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FirebaseJobDispatcher mFirebaseDispatcher = new FirebaseJobDispatcher(new com.firebase.jobdispatcher.f(context));
            mFirebaseDispatcher.a()
                    .a(ConnectivityMonitoringJob.class)
                    .a("connectivity-job")
                    .a(2)
                    .a(com.firebase.jobdispatcher.w.b)
                    .b(true)
                    .a(true)
                    .a(com.firebase.jobdispatcher.x.a(0, 0))
                    .j();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    ConnectivityChangeReceiver.checkConnectivity(context, new Intent());
                }
            }
        }
    }
}
