/*
 * Loads a two-certificate PEM resource in two ways: inline, by prefixing VpnProfile.INLINE_TAG to
 * the text, and by file path. Inline gives the whole chain, while the file path gives only the
 * first certificate.
 */
package com.velrolio.sdk.classes.core;

import static org.junit.Assert.assertEquals;

import com.velrolio.sdk.VpnProfile;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class CertificateLoaderTest {

    private static String subject(Certificate cert) {
        return ((X509Certificate) cert).getSubjectX500Principal().getName();
    }

    @Test
    public void anEmbeddedChainGivesEveryCertificateAFileOnlyTheFirst() throws Exception {
        // chain.pem is a resource stored next to this test class's package.
        File file = new File(getClass().getResource("chain.pem").toURI());
        String pem = new String(Files.readAllBytes(file.toPath()), "US-ASCII");

        Certificate[] chain = CertificateLoader.loadCertificates(VpnProfile.INLINE_TAG + pem);
        assertEquals(2, chain.length);
        assertEquals("CN=vpn.test", subject(chain[0]));
        assertEquals("CN=Test CA", subject(chain[1]));
        // verify throws unless chain[0] is signed by chain[1]'s key, so this also checks the
        // leaf-then-CA order.
        chain[0].verify(chain[1].getPublicKey());

        Certificate[] fromFile = CertificateLoader.loadCertificates(file.getPath());
        assertEquals(1, fromFile.length);
        assertEquals("CN=vpn.test", subject(fromFile[0]));
    }
}
