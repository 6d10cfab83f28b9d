package com.velrolio.sdk.smb.params;

/**
 * Body of the sign-in request made with a licence code instead of an email and password.
 */
public class LicenseCodeParams {

    /**
     * This is the only field, so the body carries the code alone.
     */
    private String licenseCode;

    public LicenseCodeParams(String licenseCode) {
        this.licenseCode = licenseCode;
    }
}
