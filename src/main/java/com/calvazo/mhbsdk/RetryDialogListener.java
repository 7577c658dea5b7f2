/*
 * Retry button of the error dialog: closes it, resets the retry count so timed retries start over,
 * and sends the request again.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    RetryDialogListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.resetRetryCount();
        activity.requestData();
    }
}
