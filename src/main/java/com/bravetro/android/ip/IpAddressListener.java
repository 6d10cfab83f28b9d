/*
 * Callback that receives a resolved public IP, or null when none was found.
 */
package com.bravetro.android.ip;

public interface IpAddressListener {

    void onIpResolved(String ip);

}
