/*
 * Click listener that finishes the CardLoginActivity it was given, closing that screen and doing
 * nothing more.
 */
package com.calvazo.mhbsdk;

import android.view.View;

/**
 * 關閉按鈕：離開 SDK
 */
final class CloseButtonListener implements View.OnClickListener {
    private CardLoginActivity activity;

    CloseButtonListener(CardLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
