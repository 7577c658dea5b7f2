/*
 * Closes the dialog, then finishes the given DataProductionActivity; dismissing first keeps the
 * dialog from outliving the activity that is closing.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

/**
 * 查無資料訊息的確定鈕：關閉資料選擇頁
 */
final class NoDataDialogListener implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    NoDataDialogListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
