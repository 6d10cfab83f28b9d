/*
 * While it runs, keeps a ConnectivityManager network callback registered and passes network events
 * to ConnectivityChangeReceiver. A network becoming available goes through checkConnectivity; loss
 * or unavailability goes straight to handleConnectionChange and then to
 * NetworkUtils.updateVpnState. Each call passes an empty Intent, so handleSecureWifi returns
 * before disconnecting on these paths. onStopJob uses the manager and callback fields set in
 * onStartJob.
 */
package com.bravetro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;
import android.util.Log;

import com.bravetro.android.Application;

public class ConnectivityMonitoringJob extends com.firebase.jobdispatcher.JobService {

    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;

    // Job started: replace any earlier callback with a fresh network callback
    @Override
    public boolean onStartJob(com.firebase.jobdispatcher.JobParameters job) {

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Drops the callback held in Application.networkCallback, if any. Unregistering one the
        // manager does not know throws IllegalArgumentException, which is printed and ignored.
        if (Application.networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(Application.networkCallback);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Log.e(">>>>>>", "registering callback!!!");
        // The request uses the builder's defaults, and the new callback is kept in this instance's
        // field so onStopJob can unregister it.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d(">>>>>>", "Network available");

                ConnectivityChangeReceiver.checkConnectivity(ConnectivityMonitoringJob.this.getApplicationContext(), new Intent());
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.d(">>>>>>", "Network Unavailable");
                ConnectivityChangeReceiver.handleConnectionChange(ConnectivityMonitoringJob.this.getApplicationContext(), new Intent());
                NetworkUtils.updateVpnState(ConnectivityMonitoringJob.this.getApplicationContext());
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.d(">>>>>>", "Network lost");
                ConnectivityChangeReceiver.handleConnectionChange(ConnectivityMonitoringJob.this.getApplicationContext(), new Intent());
                NetworkUtils.updateVpnState(ConnectivityMonitoringJob.this.getApplicationContext());
            }
        });

        // Returning true tells the dispatcher the job is still running after this method returns,
        // so the callback stays registered.
        return true;
    }

    // Job stopped: drop the network callback
    @Override
    public boolean onStopJob(com.firebase.jobdispatcher.JobParameters job) {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        // Returning true asks the dispatcher to reschedule the job after it is stopped.
        return true;
    }
}
