/*
 * Keeps one email and password in static fields, shared across the whole process, and copies them
 * into a Bundle under fixed keys.
 */
package com.velrolio.sdk;

import android.os.Bundle;

public class UserCredentials {
    private static final String logTag = UserCredentials.class.getSimpleName();

    private static String userEmail;
    private static String userPassword;

    public static void setCredentials(String email, String password) {
        userEmail = email;
        userPassword = password;
    }

    /**
     * Puts whatever setCredentials last stored, so both values are null if it has not run yet.
     */
    public static void putCredentials(Bundle bundle) {
        bundle.putString("user_email", userEmail);
        bundle.putString("user_password", userPassword);
    }
}
