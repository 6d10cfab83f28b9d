/*
 * Turns a certificate source into a chain of X.509 certificates. When VpnProfile.isEmbedded says
 * the string holds the certificate text itself, every PEM block found in it is parsed in order.
 * Otherwise the string is treated as a file path and exactly one certificate is read from that
 * file. Parse failures surface as CertificateException and a missing file as
 * FileNotFoundException.
 */
package com.velrolio.sdk.classes.core;

import com.velrolio.sdk.VpnProfile;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Vector;

public class CertificateLoader {

    public static Certificate[] loadCertificates(String path) throws FileNotFoundException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Vector<Certificate> certificateList = new Vector<>();

        // Example: markers at offsets 10 and 900 parse at 10, then the search from 11 finds 900,
        // then the search from 901 returns -1 and ends the loop with two certificates.
        if (VpnProfile.isEmbedded(path)) {
            int certStart = path.indexOf("-----BEGIN CERTIFICATE-----");
            do {
                // With no marker, indexOf gives -1, so parsing starts at offset 0 and the whole
                // string must then be one certificate.
                certStart = Math.max(0, certStart);
                ByteArrayInputStream inStream = new ByteArrayInputStream(path.substring(certStart).getBytes());
                Certificate cert = certificateFactory.generateCertificate(inStream);
                certificateList.add(cert);

                // Try to find another certificate in this file
                certStart = path.indexOf("-----BEGIN CERTIFICATE-----", certStart + 1);
            } while (certStart > 0);

            Certificate[] certChain = new Certificate[certificateList.size()];
            return certificateList.toArray(certChain);
        } else {
            FileInputStream in = new FileInputStream(path);
            Certificate cert = certificateFactory.generateCertificate(in);
            Certificate[] certChain = new Certificate[1];
            certChain[0] = cert;

            return certChain;
        }
    }

}
