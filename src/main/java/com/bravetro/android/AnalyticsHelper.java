package com.bravetro.android;

/**
 * The user that analytics events are reported for; reset when an account changes.
 */
public class AnalyticsHelper {

    private static String user;

    public static void reset() {
        user = null;
    }

    /** Only the email identifies the user; the password is not kept. */
    public static void setUser(String email, String password) {
        user = email;
    }
}
