/*
 * Waits 3.5 seconds, ticking each second with nothing to do, then calls requestData again;
 * MedicalDataCallback starts it after an empty reply.
 */
package com.calvazo.mhbsdk;

import android.os.CountDownTimer;

final class RequestRetryTimer extends CountDownTimer {
    private DataProductionActivity activity;

    RequestRetryTimer(DataProductionActivity activity) {
        super(3500, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(long milliSecondsUntilFinished) {

    }

    @Override
    public final void onFinish() {
        activity.requestData();
    }
}
