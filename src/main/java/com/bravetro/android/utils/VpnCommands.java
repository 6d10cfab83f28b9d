package com.bravetro.android.utils;

import android.content.Context;

import com.bravetro.android.Application;
import com.bravetro.android.SaferAppSettings;
import com.velrolio.sdk.VpnConnectionManager;

/**
 * Stops the VPN on the user's or the server's behalf.
 */
public class VpnCommands {

    /**
     * Disconnects and records that no connection is wanted; with expired, the account is marked
     * expired too, so the main screen offers plans instead of connecting.
     */
    public static void disconnectVpn(Context context, boolean expired) {
        // commit() stores false before the disconnect, so anything reading the flag after the drop
        // sees no wanted connection.
        Application.sharedPreferences.edit().putBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, false).commit();
        if (expired) {
            SaferAppSettings.setExpired(true);
        }
        // The expired mark is written before the drop, so whatever reacts to it already sees the
        // account expired.
        VpnConnectionManager.getInstance().disconnect();
    }
}
