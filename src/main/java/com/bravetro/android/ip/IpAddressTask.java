/*
 * Looks up the device's public IP on a background thread and hands it to an IpAddressListener on
 * the UI thread. The lookup URL comes from a system property with a built-in default, and the VPN
 * manager's publicIPInfoUrl setting may replace it. After a 1.5 s wait, it fetches JSON and reads
 * the ip or IP field. It retries when the fetch returns nothing, throws, or still reports the last
 * known original IP.
 */
package com.bravetro.android.ip;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrolio.sdk.VpnConnectionManager;
import com.bravetro.android.Application;
import com.bravetro.android.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

public class IpAddressTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = IpAddressTask.class.getSimpleName();
    private IpAddressListener listener;

    public IpAddressTask(IpAddressListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return queryPublicIp();
        } catch (Exception ex) {
            // Any failure, including an interrupted sleep, passes null to the listener.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        listener.onIpResolved(ip);
    }

    private String queryPublicIp() throws IOException, InterruptedException {
        String ipInfoUrl = System.getProperty("ip.url", "https://www.trackip.net/ip?json");

        try {
            ipInfoUrl = VpnConnectionManager.getInstance().getConfigValue("publicIPInfoUrl", ipInfoUrl);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        int i = 0;

        // Initial delay before the first query
        Thread.sleep(1500);

        // Allows at most three attempts (i = 0, 1, 2); each empty reply, stale IP or exception
        // uses one.
        while (i <= 2) {
            try {
                String json = HttpUtils.get(ipInfoUrl);

                if (json == null) {
                    i++;
                    Thread.sleep(500);
                    continue;
                }

                // Parse response
                ObjectMapper mapper = new ObjectMapper();
                Map<String, Object> jsonData = mapper.readValue(json, Map.class);
                String ip = (String) jsonData.get("ip");

                // Falls back to the upper-case key when the lower-case one is absent.
                if (ip == null) ip = (String) jsonData.get("IP");

                String lastDetectedOriginalIp = Application.getLastKnownOriginalIp();

                // An IP equal to the pre-VPN one means the service has not yet seen the new route,
                // so the loop waits 1 s and retries; after the third match it returns null.
                if (ip != null && lastDetectedOriginalIp != null && ip.equals(lastDetectedOriginalIp)) {
                    // IP information not updated yet after VPN connection, wait and try again
                    i++;
                    Thread.sleep(1000);
                    continue;
                }

                return ip;
            } catch (Throwable e) {
                // Only the third failure is logged; earlier failures retry at once without
                // sleeping.
                if (i == 2) {
                    Log.e(TAG, "Unexpected exception while checking ip address after VPN connection established.", e);
                    return null;
                } else {
                    i++;
                }
            }
        }

        return null;
    }

}
