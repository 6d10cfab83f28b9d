/*
 * Describes one install as fields of a request body. The app name and the time zone are read from
 * the device when the object is built, and deviceType is always "android".
 */
package com.velrolio.sdk.smb.response;

import android.content.Context;

import java.util.TimeZone;

/**
 * One install of the app on one device, as it registers itself with the API.
 */
public class Installation {

    private String deviceType = "android";
    private String deviceId;
    private String appVersion;
    private String appName;
    private String packageName;
    private String language;
    private String timeZone;
    private String pushToken;

    public Installation(Context context, String deviceId, String appVersion, String packageName, String language, String pushToken) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        // Loads the app's label through the package manager once, at construction.
        this.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        this.packageName = packageName;
        this.language = language;
        // This is the zone ID in effect at construction; a later change on the device is not
        // reflected.
        this.timeZone = TimeZone.getDefault().getID();
        this.pushToken = pushToken;
    }
}
