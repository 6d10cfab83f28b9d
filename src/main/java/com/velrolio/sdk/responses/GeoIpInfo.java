/*
 * Holds an IP address with its country code and time zone.
 */
package com.velrolio.sdk.responses;

public class GeoIpInfo {
    public String ip;
    public String country_code;
    public String time_zone;
}
