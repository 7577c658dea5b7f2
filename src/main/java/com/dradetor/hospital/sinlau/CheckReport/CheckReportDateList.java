/*
 * Lists checkup report dates in two sections and opens the report details for a tapped date.
 * onCreate parses the TN and MD date lists from JSON intent extras, and showData flattens them
 * into title and data rows kept in showData for the adapter. Tapping a data row runs
 * CheckReportHelper.query behind a loading cover. A successful result is serialized to JSON and
 * handed to CheckReportInfo; a failure is shown in an alert. The two extra-key constants are
 * public and are also used by the cervix screens.
 */
package com.dradetor.hospital.sinlau.CheckReport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CheckReportHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.library.data.CheckReportDateListShowItem;
import com.dradetor.mobile.library.data.CheckReportInfoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CheckReportDateList extends CommonFunctionCallBackActivity {

    private ListView base;

    /**
     * These extra keys are shared: the cervix login and date list pass their date lists under the
     * same names.
     */
    public static final  String DateItemDataForTN = "Date Item Data For TN";
    public static final String DateItemDataForMD = "Date Item Data For MD";
    private ArrayList<CheckReportDateItem> dateItemListForTN;
    private ArrayList<CheckReportDateItem> dateItemListForMD;
    private ArrayList<CheckReportDateListShowItem> showData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_report_datelist);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);
        Gson gson = new Gson();


        String DateItemDataForTN = getIntent().getStringExtra(CheckReportDateList.DateItemDataForTN);
        String DateItemDataForMD = getIntent().getStringExtra(CheckReportDateList.DateItemDataForMD);


        // The TypeToken keeps the element type CheckReportDateItem, which Gson cannot recover from
        // the erased ArrayList class.
        dateItemListForTN = gson.fromJson(DateItemDataForTN , new TypeToken<ArrayList<CheckReportDateItem>>(){}.getType());
        dateItemListForMD = gson.fromJson(DateItemDataForMD , new TypeToken<ArrayList<CheckReportDateItem>>(){}.getType());

        // Runs after parsing, because showData loops over both lists.
        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 1002 from a page started here calls onUserLeaveHint.
        if(resultCode == 1002){
            onUserLeaveHint();
        }
    }

    /**
     * Rows run title, TN dates, title, MD dates; with 1 TN and 0 MD dates this gives 3 rows, the
     * second title at position 2 with nothing after it.
     */
    private void showData(){
        ArrayList<CheckReportDateListShowItem> arrayList = new ArrayList<CheckReportDateListShowItem>();
        CheckReportDateListShowItem d0 = new CheckReportDateListShowItem();
        d0.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeTitle);
        d0.setTitleImageResId(R.mipmap.checkreport05);
        arrayList.add(d0);
        for(CheckReportDateItem item : dateItemListForTN){
            CheckReportDateListShowItem s = new CheckReportDateListShowItem();
            s.setTitleImageResId(R.mipmap.checkreport05);
            s.setDateImageResId(R.drawable.checkreport0700);
            s.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeData);
            s.setDateItem(item);
            arrayList.add(s);
        }
        CheckReportDateListShowItem d = new CheckReportDateListShowItem();
        d.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeTitle);
        d.setTitleImageResId(R.mipmap.checkreport06);
        arrayList.add(d);
        for(CheckReportDateItem item : dateItemListForMD){
            CheckReportDateListShowItem s = new CheckReportDateListShowItem();
            s.setTitleImageResId(R.mipmap.checkreport06);
            s.setDateImageResId(R.drawable.checkreport0700);
            s.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeData);
            s.setDateItem(item);
            arrayList.add(s);
        }

        showData = arrayList;
        // Only the length matters: it sets the adapter count to the number of rows in showData,
        // and the null strings are never shown.
        String[] data = new String[arrayList.size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context, R.layout.check_report_datelist_item, data);
        base.setAdapter(adapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String>{

        public MyCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for each position, so its tag and click listener always
            // belong to the current row.
            View view = getLayoutInflater().inflate(R.layout.check_report_datelist_item, parent, false);
            TextView titleTV = view.findViewById(R.id.titleTV);

            CheckReportDateListShowItem item = showData.get(position);
            // The listener gets its row back from this tag, not from the position.
            titleTV.setTag(item);
            if(item.getType() == CheckReportDateListShowItem.CheckReportDateListShowItemTypeTitle){
                titleTV.setText("");
                titleTV.setBackgroundResource(item.getTitleImageResId());
            }else{
                titleTV.setText(item.getDateItem().showDate());
                titleTV.setBackgroundResource(item.getDateImageResId());
            }
            titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckReportDateListShowItem item = (CheckReportDateListShowItem)v.getTag();
                    // Title rows are not clickable targets, so the query runs for data rows only.
                    if(item.getType() != CheckReportDateListShowItem.CheckReportDateListShowItemTypeData){
                        return;
                    }

                    showCover(getString(R.string.check_report_dialog_title),"資料加載中");

                    // The helper returns a list of CheckReportInfoItem; each item later becomes a
                    // title row with its own result rows in CheckReportInfo.
                    CheckReportHelper.query(item.getDateItem(), new CheckReportHelper.CheckReportHelperCallback() {
                        @Override
                        public void queryDidFinish(boolean isSuccess, String errorMessage, ArrayList<CheckReportInfoItem> checkReportInfoItemList) {
                            if(isSuccess){
                                Gson gson = new Gson();
                                Intent intent = new Intent();
                                intent.setClass(context, CheckReportInfo.class);
                                // The results travel as a JSON string under
                                // CheckReportInfo.InfoData and are parsed back in its onCreate.
                                String infoData = gson.toJson(checkReportInfoItemList);
                                intent.putExtra(CheckReportInfo.InfoData , infoData);
                                // Started with request code 0; any result code comes back through
                                // onActivityResult above.
                                share.setGotoNextPage(true);
                                startActivityForResult(intent, 0);
                            }else{
                                CommonFunction.showAlertDialog(context, getString(R.string.check_report_dialog_title), errorMessage);
                            }
                            // Closes the cover in both branches once the query has answered.
                            hideCover();
                        }
                    });
                }
            });

            return view;
        }
    }

}
