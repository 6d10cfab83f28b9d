/*
 * Keeps the package names the user approved as one string set in private shared preferences.
 * Adding a name that is already there leaves the set unchanged.
 */
package com.velrolio.sdk.openvpn.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the apps the user allowed to control the VPN.
 */
public class VpnAuthorizer {

    static final String PREFS_NAME = "allowed_apps";
    static final String KEY_PACKAGES = "allowed_packages";

    private final SharedPreferences prefs;

    public VpnAuthorizer(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void approvePackage(String packageName) {
        // The set returned by getStringSet must not be modified, so it is copied before adding.
        Set<String> approved = new HashSet<>(prefs.getStringSet(KEY_PACKAGES, new HashSet<>()));
        approved.add(packageName);
        // commit writes synchronously, so the name is stored when the method returns.
        prefs.edit().putStringSet(KEY_PACKAGES, approved).commit();
    }
}
