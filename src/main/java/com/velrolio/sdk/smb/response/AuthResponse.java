package com.velrolio.sdk.smb.response;

/**
 * Answer to sign-in and registration: the VPN keys of the account, the session token and the
 * account's own id and invite link.
 */
public class AuthResponse extends BaseResponse {

    /**
     * Null when the body has no data field; callers read through it.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * A part the answer leaves out stays null.
     */
    public static class Data {
        private Vpn vpn;
        private Jwt jwt;
        private Account account;

        public Vpn getVpn() {
            return vpn;
        }

        public Jwt getJwt() {
            return jwt;
        }

        public Account getAccount() {
            return account;
        }
    }

    /** The keys the VPN servers take as username and password. */
    public static class Vpn {
        private String accessKey;
        private String secretKey;

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }
    }

    /** The session token that authorizes later requests. */
    public static class Jwt {
        /**
         * Sent with later requests as the session token, for example to load locations.
         */
        private String token;

        public String getToken() {
            return token;
        }
    }

    /** The signed-in account: its id and the link it shares to invite friends. */
    public static class Account {
        /**
         * The account's id, not the installation's id.
         */
        private String id;
        private String inviteLink;

        public String getId() {
            return id;
        }

        public String getInviteLink() {
            return inviteLink;
        }
    }
}
