/*
 * Looks up the system proxy for the profile's server. The profile's host and port become an https
 * URL, which getSystemProxy hands to the default ProxySelector. getProxyAddress returns an address
 * only when it is an InetSocketAddress, and null otherwise. URL errors are logged and also give
 * null.
 */
package com.velrolio.sdk.classes.core;

import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnStatus;
import com.velrolio.sdk.R;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class ProxyHelper {

    static SocketAddress getProxyAddress(final VpnProfile vp) {
        try {
            Proxy proxy = getSystemProxy(new URL(
                    String.format("https://%s:%s", vp.mServerName, vp.mServerPort)));
            // Any other address type is ignored, so the caller sees null just as when no proxy
            // applies.
            if (proxy != null) {
                SocketAddress address = proxy.address();
                if (address instanceof InetSocketAddress) {
                    return address;
                }
            }
        } catch (MalformedURLException e) {
            VpnStatus.logError(R.string.getproxy_error, e.getLocalizedMessage());
        } catch (URISyntaxException e) {
            VpnStatus.logError(R.string.getproxy_error, e.getLocalizedMessage());
        }
        return null;
    }

    static Proxy getSystemProxy(URL url) throws URISyntaxException {
        // Set before select so the default selector consults the OS proxy settings; the property
        // stays set for the whole process.
        System.setProperty("java.net.useSystemProxies", "true");
        List<Proxy> proxylist = ProxySelector.getDefault().select(url.toURI());

        if (proxylist != null) {
            for (Proxy proxy : proxylist) {
                // Proxy.NO_PROXY has a null address, so a DIRECT-only list ends in null.
                if (proxy.address() != null) {
                    return proxy;
                }
            }
        }
        return null;
    }

}
