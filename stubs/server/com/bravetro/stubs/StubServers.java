// Stand-in for the service's servers, wired together as one service: the VPN server (VpnServer)
// takes the keys that the API (ApiServer) hands out, and the API's config names the VPN port (the
// OpenVPN remote; the IKEv2 stand-in reads it from ikev2.port).
package com.bravetro.stubs;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Starts the VPN and API stand-ins once per class loader and points the app at them through the
 * system properties api.url, parse.url, ip.url and ikev2.port. Run main to serve them alone.
 */
public final class StubServers {

    private static ApiServer api;

    private StubServers() {
    }

    /** Starts both servers on the first call (data from stubs/server under the working directory). */
    public static synchronized ApiServer start() throws IOException {
        if (api == null) {
            ApiServer server = new ApiServer(Paths.get("stubs", "server"));
            VpnServer vpn = new VpnServer(server::keysValid);
            server.start(vpn.start());
            api = server;
        }
        System.setProperty("api.url", api.baseUrl());
        System.setProperty("parse.url", api.baseUrl() + "/parse/");
        System.setProperty("ip.url", api.baseUrl() + "/ip");
        System.setProperty("ikev2.port", String.valueOf(api.vpnPort()));
        return api;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start();
        System.out.println("api.url=" + System.getProperty("api.url"));
        System.out.println("parse.url=" + System.getProperty("parse.url"));
        System.out.println("ip.url=" + System.getProperty("ip.url"));
        System.out.println("ikev2.port=" + System.getProperty("ikev2.port"));
        System.out.println("Serving " + server.baseUrl() + " until stopped");
    }
}
