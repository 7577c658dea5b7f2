package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for DexGuard's EmulatorDetector (commercial, not served): looks for the usual emulator
 * build markers and returns the given value when it finds none, another value when it finds one.
 * Called members only.
 */
public class EmulatorDetector {

    public static int isRunningInEmulator(Context context, int okValue) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.PRODUCT.startsWith("sdk");
        return emulator ? okValue + 1 : okValue;
    }
}
