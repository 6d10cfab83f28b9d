/*
 * Passes the broadcast's referrer extra to Application.setReferrer, then lets the parent
 * conversion-tracking receiver handle the same intent.
 */
package com.bravetro.android;

import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends com.google.ads.conversiontracking.InstallReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Application.setReferrer(intent.getStringExtra("referrer"));
		super.onReceive(context, intent);
	}

}
