package com.velrolio.sdk.smb.params;

/**
 * Body of the sign-in request: the account's email, its password and the installation that signs
 * in.
 */
public class AuthParams {

    /**
     * The body's keys follow these names, so renaming one changes the request.
     */
    private String username;
    private String password;
    private String deviceID;

    public AuthParams(String username, String password, String deviceID) {
        this.username = username;
        this.password = password;
        this.deviceID = deviceID;
    }
}
