// Stand-in for Firebase Analytics: the real one sends events to Google's servers. This one keeps
// the events it is given in a list (read by tests) and writes them to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics event recorder: every logged event (name and parameters) is kept for this process.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any event name is kept here, while Firebase Analytics drops events whose names it does not
     * accept.
     */
    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    /** The events logged so far in this process, oldest first (the live list). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }
}
