/*
 * Reopens DataLoadActivity from the note button after setting the pending flag, which makes the
 * screen ignore that loader's returning result.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class NoteClickListener implements View.OnClickListener {
    private DataProductionActivity activity;

    NoteClickListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.updateRequestPending();
        activity.openDataLoad();
    }
}
