/*
 * Looks up the device's public IP and country off the main thread, then publishes the result as a
 * sticky EventBus event. doInBackground delegates to fetchAndPublish. That method reads the remote
 * ParseConfig and downloads JSON from the URL under publicIPInfoUrl. It maps the country code to a
 * domain key, which it stores in SettingsStore, then posts a SessionConfig and passes the IP to
 * VpnConnectionManager. If the lookup or any step before the post fails, the result is null and
 * nothing is posted.
 */
package com.velrolio.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.parse.ParseConfig;
import com.velrolio.sdk.settings.SettingsStore;
import com.velrolio.sdk.responses.GeoIpInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoIpLookupTask extends AsyncTask<String, Void, Void> {
    public static final String TAG = GeoIpLookupTask.class.getSimpleName();

    @Override
    protected Void doInBackground(String... params) {
        // The SessionConfig returned here is dropped, so this path reaches subscribers only
        // through the EventBus post.
        fetchAndPublish();
        return null;
    }

    /**
     * Returns null when the download fails or any step throws, because every exception is caught
     * below.
     */
    public SessionConfig fetchAndPublish() {
        try {
            ParseConfig config = ParseConfig.get();
            GeoIpInfo info = fetchGeoIpInfo(config.getString("publicIPInfoUrl"));

            if (info == null) {
                return null;
            }

            // find the proper domain name
            String domainName = findDomainName(config, info.country_code);

            // keep this object around for later lookups
            SettingsStore.setDomainName(domainName);  // store for later lookups

            // we use an event bus to publish the data
            SessionConfig sessionConfig = new SessionConfig(config, info);
            // Subscribers run according to their own thread mode; the original IP below is set
            // only after posting.
            EventBus.getDefault().postSticky(sessionConfig);
            // This runs after postSticky, so a subscriber that runs at once on this thread cannot
            // read the original IP from the manager yet.
            VpnConnectionManager.getInstance().setOriginalIp(info.ip);
            return sessionConfig;
        } catch (Exception e) {
            // The exception is swallowed after printing, so callers see only the null below.
            e.printStackTrace();
        }

        return null;
    }

    private GeoIpInfo fetchGeoIpInfo(String urlStr) throws IOException {
        HttpURLConnection conn = null;
        int retryCount = 0;
        // With the loop condition retryCount <= RETRY_LIMIT, this allows three attempts (counts 0,
        // 1 and 2), and the third failure logs and stops.
        int RETRY_LIMIT = 2;

        URL url = new URL(urlStr);

        while (retryCount <= RETRY_LIMIT) {
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 5000 ms and read timeout is 10000 ms, so a single attempt can
                // block for roughly 15 seconds.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
                ObjectMapper mapper = new ObjectMapper();
                return mapper.readValue(input, GeoIpInfo.class);
            } catch (Exception e) {
                // A malformed body returns null immediately without a retry, since another request
                // to the same URL is expected to give the same body.
                if (e instanceof JsonParseException || e instanceof JsonMappingException) {
                    return null;
                }

                if (retryCount == RETRY_LIMIT) {
                    Log.e(TAG, "Unexpected exception while retrieving remote settings.", e);
                    break;
                }

                retryCount++;
            } finally {
                // This runs after the return on success as well, and it closes only the connection
                // from the current attempt because conn is reassigned on each pass.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return null;
    }

    /**
     * domainNames is a JSON object whose values are strings. The first key, in keys() order, whose
     * value contains countryCode as a substring wins. For example, with {"eu":"DE,FR","us":"US"}
     * and "FR", the result is "eu".
     */
    private String findDomainName(ParseConfig config, String countryCode) throws JSONException {
        JSONObject domains = new JSONObject(config.getString("domainNames"));
        Iterator<String> keys = domains.keys();

        while (keys.hasNext()) {
            String shortCode = keys.next();
            String list = domains.getString(shortCode);
            boolean found = list.contains(countryCode);

            if (found) {
                return shortCode;
            }
        }

        // no match: fall back to the first domain
        keys = domains.keys();
        // With no match, the first key is returned. If the object is empty, next() throws
        // NoSuchElementException, which fetchAndPublish catches.
        return keys.next();
    }

}
