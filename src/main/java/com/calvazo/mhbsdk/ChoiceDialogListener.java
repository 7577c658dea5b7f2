/*
 * Dialog button listener that only dismisses the dialog, so the DataProductionActivity beneath
 * stays open for the user to pick again.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

/**
 * 未選取資料訊息的重新選擇鈕：回到選擇
 */
final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    ChoiceDialogListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
