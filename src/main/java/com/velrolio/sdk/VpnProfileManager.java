/*
 * Holds VPN profiles in an insertion-ordered map that is loaded once, on the first getInstance,
 * from a private SharedPreferences file. Each profile is Java-serialized, Base64-encoded and
 * stored under profile_ plus its id. A JSON array of ids records which profiles exist and their
 * order, and a separate key names the current profile. addProfile changes memory only:
 * storeProfile writes one profile, saveChanges writes the id list, and saveProfiles does both for
 * every profile.
 */
package com.velrolio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The VPN profiles kept on the device and the one chosen to connect, stored in SharedPreferences:
 * the ordered list of ids, each profile serialized under its id, and the current profile's id.
 */
public class VpnProfileManager {

    private static final String TAG = VpnProfileManager.class.getSimpleName();
    private static final String PREFS_NAME = "VPNList";
    private static final String KEY_IDS = "vpnlist";
    private static final String KEY_CURRENT = "currentProfile";
    private static final String PROFILE_PREFIX = "profile_";

    private static VpnProfileManager instance;

    /**
     * Keeps profiles in the order they were added, which becomes the saved id order and the
     * fallback order of getCurrentProfile. Adding an id that is already present replaces its
     * profile in place.
     */
    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized VpnProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new VpnProfileManager();
            instance.loadProfiles(context);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context so that every caller reaches the same file,
        // whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Collection<VpnProfile> getProfiles() {
        // This is a live view of the map, so later adds or a reload show through it.
        return profiles.values();
    }

    public VpnProfile getProfile(String uuid) {
        return profiles.get(uuid);
    }

    public int getProfileCount() {
        return profiles.size();
    }

    /** Profile id to its enabled flag, which is the favorite flag it was saved with. */
    public HashMap<String, Boolean> getProfileEnabledMap() {
        HashMap<String, Boolean> enabled = new HashMap<>();
        for (VpnProfile profile : profiles.values()) {
            enabled.put(profile.getUUID(), profile.isFavorite);
        }
        return enabled;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID(), profile);
    }

    public void storeProfile(Context context, VpnProfile profile) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(profile);
            // Closing flushes the object stream, so the byte array holds the whole profile before
            // it is encoded.
            out.close();
            // Only the profile entry is written. A new id also needs saveChanges, or loadProfiles
            // will not find it.
            prefs(context).edit()
                    .putString(PROFILE_PREFIX + profile.getUUID(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .commit();
        } catch (IOException e) {
            Log.e(TAG, "Could not store profile " + profile.getUUID(), e);
        }
    }

    /** Writes the list of profile ids. */
    public void saveChanges(Context context) {
        // For example, profiles added as a then b are saved as ["a","b"].
        prefs(context).edit().putString(KEY_IDS, new JSONArray(profiles.keySet()).toString()).commit();
    }

    public void saveProfiles(Context context) {
        for (VpnProfile profile : profiles.values()) {
            storeProfile(context, profile);
        }
        saveChanges(context);
    }

    /** Replaces the profiles held in memory with those stored. */
    public void loadProfiles(Context context) {
        // The map is cleared first, so profiles no longer in storage do not stay in memory.
        profiles.clear();
        SharedPreferences prefs = prefs(context);
        try {
            JSONArray ids = new JSONArray(prefs.getString(KEY_IDS, "[]"));
            for (int i = 0; i < ids.length(); i++) {
                String stored = prefs.getString(PROFILE_PREFIX + ids.getString(i), null);
                // An id that is listed but has no stored profile is skipped.
                if (stored == null) {
                    continue;
                }
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
                addProfile((VpnProfile) in.readObject());
            }
        } catch (JSONException | IOException | ClassNotFoundException e) {
            // A bad id list or an unreadable profile ends the loop. Profiles read before it stay,
            // and the rest are not loaded.
            Log.e(TAG, "Could not load profiles", e);
        }
    }

    /**
     * The profile chosen last; without one (or when it is gone), the automatic one, else the first.
     * Null only when there are no profiles.
     */
    public VpnProfile getCurrentProfile(Context context) {
        // With no stored key, or a stored id no longer in the map, get returns null and the
        // fallbacks run.
        VpnProfile current = profiles.get(prefs(context).getString(KEY_CURRENT, ""));
        if (current != null) {
            return current;
        }
        for (VpnProfile profile : profiles.values()) {
            if (profile.isAutomatic) {
                return profile;
            }
        }
        // For example, with no automatic profile and profiles a then b, the result is a.
        return profiles.isEmpty() ? null : profiles.values().iterator().next();
    }

    public void setCurrentProfile(Context context, VpnProfile profile) {
        // Only the id is stored. The profile itself must be stored and listed for
        // getCurrentProfile to find it after a reload.
        prefs(context).edit().putString(KEY_CURRENT, profile.getUUID()).commit();
    }
}
