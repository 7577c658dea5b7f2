/*
 * Sends the user back to CardLoginActivity on a tap of the logout text; FLAG_ACTIVITY_CLEAR_TOP
 * brings an existing instance forward and closes the activities above it.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

final class GoHomeClickListener implements View.OnClickListener {
    private DataProductionActivity activity;

    GoHomeClickListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity.activity, CardLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.activity.startActivity(intent);
    }
}
