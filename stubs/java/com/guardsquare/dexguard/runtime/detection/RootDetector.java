package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for DexGuard's RootDetector (commercial, not served): looks for an su binary in the
 * usual places and returns the given value when it finds none, another value when it finds one.
 * Called members only.
 */
public class RootDetector {
    private static final String[] SU = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su"};

    public static int isDeviceRooted(Context context, int okValue) {
        for (String path : SU) {
            if (new File(path).exists()) {
                return okValue + 1;
            }
        }
        return okValue;
    }
}
