/*
 * Runs off the UI thread after the medical data reply is parsed. It turns each history's raw month
 * strings into unchecked DataYearMonth entries and clears each record's all-select flag. UI work
 * is posted back through runOnUiThread: first the select-all button is shown, then the adapter is
 * built once preparation ends. When the list is null or empty, a no-data dialog is posted instead.
 * The progress dialog is dismissed at the end on both branches.
 */
package com.calvazo.mhbsdk;

import android.view.View;

import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.ArrayList;
import java.util.List;

final class DataPreparationTask implements Runnable {
    final MedicalDataCallback callback;

    DataPreparationTask(MedicalDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (null != callback.activity.medicalInfoList
                && callback.activity.medicalInfoList.size() > 0){
            callback.activity.runOnUiThread(new Runnable(){
                @Override
                public final void run() {
                    callback.activity.allCheckButton.setVisibility(View.VISIBLE);
                }
            });

            for (MedicalInfoData medicalInfo : callback.activity.medicalInfoList) {
                if (medicalInfo.getoDataHistory() != null && medicalInfo.getoDataHistory().size() > 0) {
                    // A fresh list is set on every history of a record that has histories, even a
                    // history with no months, so later readers find a non-null list.
                    for (MedicalDataHistory history: medicalInfo.getoDataHistory()){
                        List<DataYearMonth> yearMonths = new ArrayList<DataYearMonth>();
                        if ( history.getoMonth() != null && history.getoMonth().size() > 0) {
                            for (String month : history.getoMonth()) {
                                DataYearMonth yearMonth = new DataYearMonth();
                                yearMonth.setYearMonth(month);
                                yearMonth.setCheck(false);
                                yearMonths.add(yearMonth);
                            }
                        }
                        history.setDataYearMonthList(yearMonths);
                    }
                    // Only records with at least one history get their all-select flag reset here.
                    medicalInfo.setAllSelect(false);
                }
            }
            callback.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Posted after the loop, so the adapter is built from fully prepared month
                    // lists.
                    callback.activity.populateAdapter();
                }
            });
        } else {
            callback.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    callback.activity.showNoDataDialog();
                }
            });
        }
        // Reached on both branches once the UI work has been queued.
        callback.activity.progressDialog.dismiss();
    }
}
