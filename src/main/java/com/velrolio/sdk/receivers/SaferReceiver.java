/*
 * Handles Parse push broadcasts: opening a push starts the SDK's expired-account activity when its
 * uri mentions PushExpiredAccActivity, and otherwise the default activity, passing along the push
 * extras.
 */
package com.velrolio.sdk.receivers;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;
import com.velrolio.sdk.SaferSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SaferReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onPushOpen(Context context, Intent intent) {
        String uri = null;
        try {
            String json = intent.getStringExtra("com.parse.Data");
            if (json == null) {
                return;
            }
            // A missing uri key or malformed JSON falls through to the default activity.
            uri = new JSONObject(json).optString("uri");
        } catch (JSONException e) {
        }

        Intent nextIntent;
        if (uri != null && uri.contains("PushExpiredAccActivity")) {
            nextIntent = new Intent(context, SaferSdk.getInstance().getExpiredAccountActivityClass());
        } else {
            nextIntent = new Intent(context, SaferSdk.getInstance().getDefaultActivityClass());
        }
        nextIntent.putExtras(intent.getExtras());
        // A receiver context has no task of its own, so NEW_TASK is needed.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nextIntent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("com.parse.Data");

        // A push without the Parse data payload returns before super, so it is ignored.
        if (json == null) {
            return;
        }
        super.onPushReceive(context, intent);
    }

}
