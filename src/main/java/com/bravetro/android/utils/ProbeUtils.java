package com.bravetro.android.utils;

import android.content.Context;
import android.util.Log;

import com.bravetro.android.AppPrefs;
import com.velrolio.sdk.smb.ApiClient;

import java.io.IOException;

/**
 * Tells whether the current Wi-Fi lets the app reach its API, which is what a hotspot must do
 * before the VPN can go up. Blocks: call it off the main thread.
 */
public class ProbeUtils {

    public static boolean isSecureWifi(Context context) {
        try {
            // An unsuccessful answer gives false, as does the I/O error caught below. Other
            // exceptions reach the caller.
            return ApiClient.getInstance().probe(AppPrefs.getSessionToken()).isSuccessful();
        } catch (IOException e) {
            Log.d("ProbeUtils", "probe failed: " + e.getMessage());
            return false;
        }
    }
}
