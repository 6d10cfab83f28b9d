package com.velrolio.sdk.smb.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to a VPN locations request: the groups asked for, and the location nearest the caller.
 */
public class VpnLocationsResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private VpnLocations vpnLocations;

        public VpnLocations getVpnLocations() {
            return vpnLocations;
        }
    }

    /** The location groups; a group that was not asked for is null. */
    public static class VpnLocations {
        private List<VpnLocation> favorite;
        /**
         * private and public are Java keywords, so the fields take other names and map back to the
         * JSON keys.
         */
        @SerializedName("private")
        private List<VpnLocation> privateLocations;
        @SerializedName("public")
        private List<VpnLocation> publicLocations;
        /**
         * Each group may be null rather than empty, so check it before iterating.
         */
        private List<VpnLocation> recommended;
        /**
         * A single location, not a list.
         */
        private VpnLocation nearest;

        public List<VpnLocation> getFavorite() {
            return favorite;
        }

        public List<VpnLocation> getPrivate() {
            return privateLocations;
        }

        public List<VpnLocation> getPublic() {
            return publicLocations;
        }

        public List<VpnLocation> getRecommended() {
            return recommended;
        }

        public VpnLocation getNearest() {
            return nearest;
        }
    }
}
