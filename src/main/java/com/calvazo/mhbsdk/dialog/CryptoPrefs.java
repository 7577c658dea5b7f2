package com.calvazo.mhbsdk.dialog;

/**
 * The SDK's encryption under the name the login screen uses: the same class as util.CryptoPrefs.
 */
public final class CryptoPrefs extends com.calvazo.mhbsdk.util.CryptoPrefs {
    private CryptoPrefs() throws Exception {
    }
}
