package com.calvazo.mhbsdk.dialog;

/**
 * The SDK's stored values under the name the login screen uses: the same class as util.SecureStore.
 */
public final class SecureStore extends com.calvazo.mhbsdk.util.SecureStore {
    private SecureStore() {
    }
}
