package com.velrolio.sdk.states;

/**
 * Connection states reported to a VpnStateListener, whatever the protocol.
 */
public enum VPNState {
    Connected,
    Connecting,
    Disconnected,
    ConnectionError,
    /**
     * Kept separate from ConnectionError so the OpenVPN case can be told apart.
     */
    OpenVPN_ConnectionErrorNeedRestart
}
