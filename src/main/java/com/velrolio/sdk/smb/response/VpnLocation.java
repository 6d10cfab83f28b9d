/*
 * A read-only holder with no setters or constructor, so its fields get values only from
 * reflection-based deserialization. A field missing from the answer stays at the Java default:
 * null for strings and objects, false for booleans, 0.0 for doubles.
 */
package com.velrolio.sdk.smb.response;

/**
 * One VPN location: its server names, flag image and place on the map.
 */
public class VpnLocation {

    private String objectId;
    private String name;
    private String dns;
    private String alternateDns;
    private String ikev2Hostname;
    private Icon icon;
    private GeoPoint geoPoint;
    private boolean j2Servers;
    private boolean splitTunnelingEnabled;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getDns() {
        return dns;
    }

    public String getAlternateDns() {
        return alternateDns;
    }

    public String getIkev2Hostname() {
        return ikev2Hostname;
    }

    /**
     * Null when the answer has no icon object, so callers must check before reading the URL.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Null when the answer has no geoPoint, which is different from a point at 0,0.
     */
    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public boolean isJ2Servers() {
        return j2Servers;
    }

    public boolean isSplitTunnelingEnabled() {
        return splitTunnelingEnabled;
    }

    /** The location's flag image. */
    public static class Icon {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** Where the location is, in degrees. */
    public static class GeoPoint {
        /**
         * A missing coordinate reads as 0.0, which cannot be told apart from a real zero.
         */
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
