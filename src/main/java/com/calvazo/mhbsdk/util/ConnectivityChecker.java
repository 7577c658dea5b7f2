package com.calvazo.mhbsdk.util;

/**
 * The network check under the name the screens use: the same class as network.ConnectivityChecker.
 */
public final class ConnectivityChecker extends com.calvazo.mhbsdk.network.ConnectivityChecker {
    private ConnectivityChecker() {
    }
}
