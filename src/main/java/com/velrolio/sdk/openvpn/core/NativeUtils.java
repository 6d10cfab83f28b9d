/*
 * Loads the native helper libraries when the class is first used and declares the JNI entry points
 * for RSA signing, interface listing and closing descriptors.
 */
package com.velrolio.sdk.openvpn.core;

import android.os.Build;

import java.security.InvalidKeyException;

public class NativeUtils {

    static {
        System.loadLibrary("opvpnutil");

        // The extra crypto library is loaded only on API level 16.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
            System.loadLibrary("jbcrypto");
    }

    public static native byte[] rsasign(byte[] input, int pkey) throws InvalidKeyException;
    public static native String[] getIfconfig() throws IllegalArgumentException;
    public static native String getNativeAPI();

    public static native void jniclose(int fdint);
}
