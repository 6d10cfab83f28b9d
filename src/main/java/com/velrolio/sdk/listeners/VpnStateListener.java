package com.velrolio.sdk.listeners;

import com.velrolio.sdk.states.VPNState;

/**
 * Hears the state of the VPN connection bound through VpnConnectionManager.bindVpnService.
 */
public interface VpnStateListener {
    /**
     * Receives the state whichever protocol carries the connection.
     */
    void onStateChanged(VPNState state);
}
