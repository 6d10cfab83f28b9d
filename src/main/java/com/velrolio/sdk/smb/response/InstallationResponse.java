package com.velrolio.sdk.smb.response;

/**
 * Answer to the installation registration: the id the API gave this installation.
 */
public class InstallationResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * AppTestHost.signIn passes this id on to login and keeps it.
         */
        private String installationId;

        public String getInstallationId() {
            return installationId;
        }
    }
}
