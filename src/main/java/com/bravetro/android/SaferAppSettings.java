package com.bravetro.android;

import com.velrolio.sdk.Proto;

/**
 * The user's VPN settings and account state, kept in Application.sharedPreferences. The session,
 * keys, installation id and email are the values AppPrefs keeps, under the same keys.
 */
public class SaferAppSettings {

    /** The protocol chosen in the drawer: 0 automatic, 1 IKEv2, 2 OpenVPN. */
    public static class VpnProtocol {
        public static final int AUTOMATIC = 0;
        public static final int IKEV2 = 1;
        public static final int OPENVPN = 2;

        public final int id;

        VpnProtocol(int id) {
            this.id = id;
        }

        /** The SDK protocol to connect with; automatic takes OpenVPN. */
        public Proto toProto() {
            return id == IKEV2 ? Proto.IKEv2 : Proto.OpenVPN;
        }
    }

    public static VpnProtocol getVpnProtocol() {
        return new VpnProtocol(Application.sharedPreferences.getInt("VPN_PROTOCOL", VpnProtocol.AUTOMATIC));
    }

    public static boolean isKillSwitch() {
        return Application.sharedPreferences.getBoolean("kill_switch", false);
    }

    public static void setKillSwitch(boolean enabled) {
        Application.sharedPreferences.edit().putBoolean("kill_switch", enabled).commit();
    }

    public static boolean isAutomaticWiFiSecurity() {
        return Application.sharedPreferences.getBoolean("automatic_wifi_security", false);
    }

    public static void setAutomaticWiFiSecurity(boolean enabled) {
        Application.sharedPreferences.edit().putBoolean("automatic_wifi_security", enabled).commit();
    }

    public static boolean isExpired() {
        return Application.sharedPreferences.getBoolean("account_expired", false);
    }

    public static void setExpired(boolean expired) {
        Application.sharedPreferences.edit().putBoolean("account_expired", expired).commit();
    }

    public static void setTrial(boolean trial) {
        Application.sharedPreferences.edit().putBoolean("account_trial", trial).commit();
    }

    public static String getEmail() {
        return AppPrefs.getUsername();
    }

    public static void setEmail(String email) {
        AppPrefs.setUsername(email);
    }

    public static String getSessionToken() {
        return AppPrefs.getSessionToken();
    }

    public static void setSessionToken(String sessionToken) {
        AppPrefs.setSessionToken(sessionToken);
    }

    public static String getAccessKey() {
        return AppPrefs.getAccessKey();
    }

    public static void setAccessKey(String accessKey) {
        AppPrefs.setAccessKey(accessKey);
    }

    public static String getSecretKey() {
        return AppPrefs.getSecretKey();
    }

    public static void setSecretKey(String secretKey) {
        AppPrefs.setSecretKey(secretKey);
    }

    public static String getInstallationId() {
        return AppPrefs.getInstallationId();
    }

    public static void setInstallationId(String installationId) {
        AppPrefs.setInstallationId(installationId);
    }
}
