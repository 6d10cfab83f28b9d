/*
 * Pairs a fetched ParseConfig with GeoIpInfo in one object, published as a sticky EventBus event.
 */
package com.velrolio.sdk;

import com.parse.ParseConfig;
import com.velrolio.sdk.responses.GeoIpInfo;

public class SessionConfig {

    private ParseConfig config;
    private GeoIpInfo info;

    public SessionConfig(ParseConfig config, GeoIpInfo info) {
        this.config = config;
        this.info = info;
    }

}
