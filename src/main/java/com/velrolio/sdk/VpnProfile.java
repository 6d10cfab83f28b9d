package com.velrolio.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.UUID;

/**
 * One VPN location the app can connect to: its OpenVPN remote, IKEv2 gateway, credentials and the
 * flags and map position the location lists show.
 */
public class VpnProfile implements Serializable {

    /**
     * Profiles are kept as Java-serialized bytes. Changing this value makes every stored profile
     * fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** Marks a value that holds the certificate text itself rather than a file path. */
    public static final String INLINE_TAG = "[[INLINE]]";
    public static final String EXTRA_PROFILE_UUID = "com.velrolio.sdk.profileUUID";

    /**
     * Each new profile gets a fresh random id. It is the key under which the profile is stored,
     * looked up and chosen as current.
     */
    private String mUuid = UUID.randomUUID().toString();

    public String mName;
    public String mServerName = "";
    /**
     * The port is parsed as an int when connecting, so it must stay numeric.
     */
    public String mServerPort = "1194";
    public String mUsername;
    public String mPassword;
    public String mFlagImageUrl;
    public String mMapImageUrl;
    public float mMapImagePx;
    public float mMapImagePy;
    public String mIkev2ServerName;
    public String mIdentityOverride;
    public String mPrimaryDns;
    public String mAlternateDns;
    public boolean isFavorite;
    public boolean isPrivate;
    public boolean isPublic;
    public boolean isMostRecommended;
    public boolean isNearest;
    public boolean isAutomatic;
    public boolean isSplitTunnel;

    public String getName() {
        return mName;
    }

    public String getUUID() {
        return mUuid;
    }

    public void setUUID(String uuid) {
        mUuid = uuid;
    }

    public static boolean isEmbedded(String data) {
        // Null counts as not embedded.
        return data != null && data.startsWith(INLINE_TAG);
    }

    /** The intent that starts the given OpenVPN service for this profile. */
    public Intent getStartServiceIntent(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        // Only the id travels in the intent, and the service looks the profile up again by it.
        intent.putExtra(EXTRA_PROFILE_UUID, mUuid);
        return intent;
    }
}
