/*
 * Dialog button listener that dismisses the dialog and then finishes the DataProductionActivity it
 * holds, so the data choice screen closes as well.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

/**
 * 錯誤訊息的返回鈕：關閉資料選擇頁
 */
final class ErrorRetryDialogListener implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    ErrorRetryDialogListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
