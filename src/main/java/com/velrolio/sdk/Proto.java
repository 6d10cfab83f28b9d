package com.velrolio.sdk;

/**
 * The VPN protocols the SDK can connect with.
 */
public enum Proto {
    /**
     * valueOf() matches these names exactly, case included.
     */
    OpenVPN,
    IKEv2
}
