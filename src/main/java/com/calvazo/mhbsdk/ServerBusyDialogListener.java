/*
 * Retry button of the server-busy dialog: closes it, resets the retry count, shows the existing
 * progress dialog again if hidden, and repeats the data request.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class ServerBusyDialogListener implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    ServerBusyDialogListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.resetRetryCount();
        // The busy path dismissed the progress dialog, so it is shown again here; the null check
        // covers a screen where none was created.
        if(activity.progressDialog!=null && !activity.progressDialog.isShowing()){
            activity.progressDialog.show();
        }
        activity.requestData();
    }
}
