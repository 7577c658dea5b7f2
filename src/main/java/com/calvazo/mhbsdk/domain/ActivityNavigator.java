package com.calvazo.mhbsdk.domain;

import android.app.Activity;
import android.content.Intent;

/**
 * Goes back to a screen of the SDK, closing the screens above it.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void navigateTo(Activity activity, Class<?> target) {
        Intent intent = new Intent();
        intent.setClass(activity, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
