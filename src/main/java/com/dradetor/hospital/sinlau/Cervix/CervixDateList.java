/*
 * Shows the dates returned by the cervix login as a two-section list and opens a report when a
 * date is tapped. onCreate reads two JSON strings from the launching intent, turns them into the
 * TN and MD date lists, and then calls showData. showData flattens both lists into row objects,
 * each section led by a title row, and stores them in showData for the adapter. Tapping a data row
 * runs CervixHelper.query behind a loading cover. On success the returned text is passed to
 * FMWebView; on failure it is shown in an alert.
 */
package com.dradetor.hospital.sinlau.Cervix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.CheckReport.CheckReportDateList;
import com.dradetor.hospital.sinlau.Function.FMWebView;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CervixHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.library.data.CheckReportDateListShowItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CervixDateList extends CommonFunctionCallBackActivity{
    /**
     * List view that hosts the flattened rows; it gets a new adapter each time showData runs.
     */
    private ListView base;

    /**
     * Parsed from the intent extra keyed by CheckReportDateList.DateItemDataForTN and shown as the
     * first section; the MD list below forms the second.
     */
    private ArrayList<CheckReportDateItem> dateItemListForTN;
    private ArrayList<CheckReportDateItem> dateItemListForMD;
    /**
     * Rows in display order, indexed directly by adapter position in getView.
     */
    private ArrayList<CheckReportDateListShowItem> showData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cervix_datelist);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);
        Gson gson = new Gson();
        // The keys are the constants declared in CheckReportDateList, the same keys CervixLogin
        // uses when it writes these extras.
        String DateItemDataForTN = getIntent().getStringExtra(CheckReportDateList.DateItemDataForTN);
        String DateItemDataForMD = getIntent().getStringExtra(CheckReportDateList.DateItemDataForMD);


        // The TypeToken carries the full generic type, so Gson builds CheckReportDateItem elements
        // instead of generic maps, which erasure would otherwise force.
        dateItemListForTN = gson.fromJson(DateItemDataForTN , new TypeToken<ArrayList<CheckReportDateItem>>(){}.getType());
        dateItemListForMD = gson.fromJson(DateItemDataForMD , new TypeToken<ArrayList<CheckReportDateItem>>(){}.getType());

        // Runs after both lists are parsed, because showData iterates them.
        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A page started from here that returns result code 1002 triggers onUserLeaveHint on this
        // activity.
        if(resultCode == 1002){
            onUserLeaveHint();
        }
    }

    /**
     * With 2 TN and 3 MD dates the list has 1+2+1+3 = 7 rows: a TN title at 0, TN dates at 1–2, an
     * MD title at 3 and MD dates at 4–6.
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

        // Assigned before the adapter is attached, so getView can index it as soon as the list
        // asks for rows.
        showData = arrayList;
        // This array only sets the adapter's row count to match showData; its entries stay null
        // and are never read.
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
            // A new row is inflated on every call and convertView is not used, so each row's tag
            // and listener are set on a fresh view.
            View view = getLayoutInflater().inflate(R.layout.cervix_datelist_item, parent, false);
            TextView titleTV = view.findViewById(R.id.titleTV);

            CheckReportDateListShowItem item = showData.get(position);
            // The tag carries the row object to the click listener, which reads it back from the
            // view instead of from the position.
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
                    // Title rows have no date item, so taps on them return before any query
                    // starts.
                    if(item.getType() != CheckReportDateListShowItem.CheckReportDateListShowItemTypeData){
                        return;
                    }

                    showCover(getString(R.string.check_report_dialog_title),"資料加載中");

                    // Only queryDidFinish does any work for this call; the loginDidFinish override
                    // is left empty.
                    CervixHelper.query(item.getDateItem(), new CervixHelper.Callback() {
                        @Override
                        public void queryDidFinish(boolean isSuccess, String errorMessage) {
                            if (isSuccess) {
                                // On success the string named errorMessage holds the report
                                // content: it is logged, then passed to FMWebView under
                                // SHOW_Content with a fixed page name.
                                share.cf.nslog(errorMessage);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString(FMWebView.SHOW_Content, errorMessage);
                                bundle.putString(FMWebView.FUN_Name, "報告結果");
                                intent.putExtras(bundle);
                                intent.setClass(CervixDateList.this, FMWebView.class);
                                share.setGotoNextPage(true);
                                startActivityForResult(intent, 0);
                            } else {
                                CommonFunction.showAlertDialog(context, getString(R.string.cervix_dialog_title), errorMessage);
                            }
                            // Runs after both branches, so the cover opened before the query
                            // always closes once the callback arrives.
                            hideCover();
                        }

                        @Override
                        public void loginDidFinish(boolean isSuccess, String errorMessage, ArrayList<CheckReportDateItem> listForTN, ArrayList<CheckReportDateItem> listForMD) {

                        }


                    });
                }
            });

            return view;
        }
    }

}
