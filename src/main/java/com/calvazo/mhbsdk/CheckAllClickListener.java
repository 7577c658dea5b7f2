/*
 * Forwards a tap on the select-all button to the screen's data adapter, asking it to toggle its
 * select-all state.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class CheckAllClickListener implements View.OnClickListener {
    private DataProductionActivity activity;

    CheckAllClickListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.dataAdapter.toggleAll();
    }
}
