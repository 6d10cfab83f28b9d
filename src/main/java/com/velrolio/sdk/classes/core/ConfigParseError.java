package com.velrolio.sdk.classes.core;

/**
 * Thrown when an OpenVPN configuration text lacks what a profile needs.
 */
public class ConfigParseError extends Exception {
    /**
     * A checked exception, so callers must handle a bad configuration.
     */
    public ConfigParseError(String message) {
        super(message);
    }
}
