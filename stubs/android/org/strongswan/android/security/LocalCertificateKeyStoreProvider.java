// Stand-in for strongSwan's LocalCertificateKeyStoreProvider (the IKEv2 engine's security provider
// for locally stored certificates, not served by any registry): a named java.security.Provider that
// VpnConnectionManager installs before starting CharonVpnService.
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {

    @SuppressWarnings("deprecation")
    public LocalCertificateKeyStoreProvider() {
        // This stub registers no KeyStore service, unlike strongSwan's provider, which registers
        // one for its local certificates.
        super("LocalCertificateKeyStoreProvider", 1.0, "KeyStore provider for local certificates");
    }
}
