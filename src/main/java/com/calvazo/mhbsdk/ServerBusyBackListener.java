/*
 * Dialog button listener with the same effect as the no-data one: it dismisses the dialog, then
 * finishes the DataProductionActivity it holds.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

/**
 * 伺服器忙碌訊息的返回鈕：關閉資料選擇頁
 */
final class ServerBusyBackListener implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    ServerBusyBackListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
