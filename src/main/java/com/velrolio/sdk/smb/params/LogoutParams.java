package com.velrolio.sdk.smb.params;

/**
 * Body of the sign-out request: the id of the installation that signs out.
 */
public class LogoutParams {

    /**
     * Names the installation, not the account, that signs out.
     */
    private String objectId;

    public LogoutParams(String objectId) {
        this.objectId = objectId;
    }
}
