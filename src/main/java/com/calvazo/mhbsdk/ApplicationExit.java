/*
 * Ends the app at once by killing its own process; no onDestroy runs.
 */
package com.calvazo.mhbsdk;

import android.os.Process;

/**
 * 結束應用程式
 */
final class ApplicationExit {

    private ApplicationExit() {
    }

    static void exitApplication() {
        Process.killProcess(Process.myPid());
    }
}
