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

            for (MedicalInfoData x : callback.activity.medicalInfoList) {
                if (x.getoDataHistory() != null && x.getoDataHistory().size() > 0) {
                    for (MedicalDataHistory y: x.getoDataHistory()){
                        List<DataYearMonth> idx = new ArrayList<DataYearMonth>();
                        if ( y.getoMonth() != null && y.getoMonth().size() > 0) {
                            for (String str : y.getoMonth()) {
                                DataYearMonth obj = new DataYearMonth();
                                obj.setYearMonth(str);
                                obj.setCheck(false);
                                idx.add(obj);
                            }
                        }
                        y.setDataYearMonthList(idx);
                    }
                    x.setAllSelect(false);
                }
            }
            callback.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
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
        callback.activity.progressDialog.dismiss();
    }
}
