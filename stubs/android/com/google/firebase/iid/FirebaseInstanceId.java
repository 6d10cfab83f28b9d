// Stand-in for the Firebase Instance ID service (firebase-iid): the real one gets push tokens from
// Google's servers through Google Play services, which this host does not have. This one makes the
// token on the device once and keeps it in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravetro.android.Application;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The device's push-token service: one token per installation, made on first use and kept.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A completed task holding this installation's token. */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = Application.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
