/*
 * Carries the email and both password entries as the fields of the request body. The constructor
 * stores them without comparing the two passwords.
 */
package com.velrolio.sdk.smb.params;

/**
 * Body of the account registration request.
 */
public class RegisterRequest {

    private String email;
    private String password1;
    private String password2;

    public RegisterRequest(String email, String password1, String password2) {
        this.email = email;
        this.password1 = password1;
        this.password2 = password2;
    }
}
