// Stand-in for the Google Ads conversion tracking SDK's InstallReceiver: the real one reports the
// install referrer to Google's ad servers. This one logs it.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver of the install-referrer broadcast; logs the referrer.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("InstallReceiver", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
