package com.velrolio.sdk.config;

import android.net.Uri;

import com.parse.ParseConfig;

/**
 * Typed reads of the remote settings.
 */
public class ConfigReader {

    /**
     * The text under key is parsed as it stands, with no check.
     */
    public static Uri getUri(String key, ParseConfig config) {
        return Uri.parse(config.getString(key));
    }
}
