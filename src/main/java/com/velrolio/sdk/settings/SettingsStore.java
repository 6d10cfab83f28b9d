package com.velrolio.sdk.settings;

/**
 * Settings the SDK works out at run time and keeps for the process, such as the service domain
 * picked for the caller's country.
 */
public class SettingsStore {

    /**
     * Held in memory only, so each new process starts with null.
     */
    private static String domainName;

    public static void setDomainName(String name) {
        domainName = name;
    }
}
