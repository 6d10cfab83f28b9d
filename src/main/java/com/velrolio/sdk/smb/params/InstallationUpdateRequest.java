package com.velrolio.sdk.smb.params;

/**
 * Body of the installation update: what may change on an installation after it was created.
 */
public class InstallationUpdateRequest {

    /**
     * No device id or type here; only these four are sent on update.
     */
    private String packageName;
    private String appVersion;
    private String timeZone;
    private String pushToken;

    public InstallationUpdateRequest(String packageName, String appVersion, String timeZone, String pushToken) {
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.timeZone = timeZone;
        this.pushToken = pushToken;
    }
}
