/*
 * Shows the report dates returned by the login screen as one list with two sections. Each section
 * begins with a title row drawn as an image, followed by its date rows. The two date lists arrive
 * as JSON intent extras, and showData flattens them into the showData field, which the adapter
 * reads by position. Tapping a date row calls ColorectalHelper.query; on success it opens
 * FMWebView with the returned content as a page started for a result. A result code of 1002 coming
 * back triggers onUserLeaveHint here. A loading cover stays up while a query runs and is hidden in
 * its callback whichever way the query ends.
 */
package com.dradetor.hospital.sinlau.Colorectal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.CheckReport.CheckReportDateList;
import com.dradetor.hospital.sinlau.Function.FMWebView;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.ColorectalHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.library.data.CheckReportDateListShowItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ColorectalDateList extends CommonFunctionCallBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.colorectal_datelist);

        ApplicationShare.getCommonList().setupTheme(this);

        this.setUpLayoutControl();
    }

    /**
     * Receives the return from the page opened in the click handler with request code 0. Only the
     * result code is checked, so any request that returns 1002 triggers onUserLeaveHint.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1002) {

            this.onUserLeaveHint();
        }
    }


    /**
     * ListView holding the flattened rows.
     */
    private ListView base;

    /**
     * The two date groups decoded from the intent extras; the TN rows form the first section and
     * the MD rows the second.
     */
    private ArrayList<CheckReportDateItem> dateItemListForTN;
    private ArrayList<CheckReportDateItem> dateItemListForMD;
    /**
     * Flattened rows that the adapter reads by position; each run of showData replaces the whole
     * list.
     */
    private ArrayList<CheckReportDateListShowItem> showData;

    private void setUpLayoutControl() {

        this.base = this.findViewById(R.id.base);

        Gson gson = new Gson();

        // These keys are the CheckReportDateList constants, the same ones the login screen writes
        // under.
        String data1 = this.getIntent().getStringExtra(
                CheckReportDateList.DateItemDataForTN);
        String data2 = this.getIntent()
                .getStringExtra(CheckReportDateList.DateItemDataForMD);

        // The TypeToken subclass keeps the ArrayList element type, which erasure would otherwise
        // lose, so Gson builds CheckReportDateItem objects instead of generic maps.
        this.dateItemListForTN = gson
                .fromJson(data1, new TypeToken<ArrayList<CheckReportDateItem>>() {
                }.getType());
        this.dateItemListForMD = gson
                .fromJson(data2, new TypeToken<ArrayList<CheckReportDateItem>>() {
                }.getType());

        this.showData();
    }

    /**
     * Builds the rows in the order header, TN rows, second header, MD rows. For example, two TN
     * dates and one MD date give five rows: position 0 is a header, 1 and 2 are TN dates, 3 is a
     * header and 4 is the MD date.
     */
    private void showData() {
        ArrayList<CheckReportDateListShowItem> showItemList = new ArrayList<CheckReportDateListShowItem>();

        //標頭
        CheckReportDateListShowItem headerItem = new CheckReportDateListShowItem();
        headerItem.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeTitle);
        headerItem.setTitleImageResId(R.mipmap.checkreport05);
        showItemList.add(headerItem);


        // 依次列出資料
        for (CheckReportDateItem dateItem : this.dateItemListForTN) {

            CheckReportDateListShowItem temp = new CheckReportDateListShowItem();
            // Data rows also carry their section's title image, but getView shows only their date
            // image.
            temp.setTitleImageResId(R.mipmap.checkreport05);
            temp.setDateImageResId(R.drawable.checkreport0700);
            temp.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeData);
            temp.setDateItem(dateItem);

            showItemList.add(temp);
        }

        //標頭
        CheckReportDateListShowItem header2Item = new CheckReportDateListShowItem();
        header2Item.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeTitle);
        header2Item.setTitleImageResId(R.mipmap.checkreport06);
        showItemList.add(header2Item);


        // 依次列出資料
        for (CheckReportDateItem dateItem : this.dateItemListForMD) {

            CheckReportDateListShowItem temp = new CheckReportDateListShowItem();
            temp.setTitleImageResId(R.mipmap.checkreport06);
            temp.setDateImageResId(R.drawable.checkreport0700);
            temp.setType(CheckReportDateListShowItem.CheckReportDateListShowItemTypeData);
            temp.setDateItem(dateItem);

            showItemList.add(temp);
        }

        this.showData = showItemList;

        // The array holds only nulls; it exists so the adapter's count equals the size of
        // showItemList, while getView takes the real content from showData at the same position.
        String dateString[] = new String[showItemList.size()];

        MyCustomAdapter adapter = new MyCustomAdapter(this.context,
                R.layout.colorectal_datelist_item, dateString);

        this.base.setAdapter(adapter);
    }

    /**
     * Adapter whose backing strings are never read; each row's content comes from the enclosing
     * activity's showData.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {

            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = ColorectalDateList.this
                    .getLayoutInflater();

            // A new row is inflated on every call, and convertView is not reused.
            View row = inflater.inflate(R.layout.colorectal_datelist_item,
                    parent, false);

            TextView label = (TextView) row
                    .findViewById(R.id.titleTV);

            CheckReportDateListShowItem listShowItem = ColorectalDateList.this.showData
                    .get(position);

            // The row's item is stored on the label so the click listener can recover it from the
            // clicked view instead of capturing the position.
            label.setTag(listShowItem);

            if (listShowItem.getType() == CheckReportDateListShowItem.CheckReportDateListShowItemTypeTitle) {


                // Title rows show only their image, so the text is left empty.
                label.setText("");



                label.setBackgroundResource(listShowItem
                        .getTitleImageResId());


            } else {


                // Data rows show the item's date text over the date background image.
                label.setText(listShowItem.getDateItem()
                        .showDate());



                label.setBackgroundResource(listShowItem
                        .getDateImageResId());
            }

            label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    CheckReportDateListShowItem listShowItem = (CheckReportDateListShowItem) v
                            .getTag();

                    // Header rows also receive taps, but nothing happens for them.
                    if (listShowItem.getType() != CheckReportDateListShowItem.CheckReportDateListShowItemTypeData) {

                        return;
                    }

                    ColorectalDateList.this.showCover(
                            ColorectalDateList.this
                                    .getString(R.string.check_report_dialog_title),
                            "資料加載中");

                    // The query is asynchronous; the cover shown above is hidden only inside this
                    // callback.
                    ColorectalHelper
                            .query(listShowItem.getDateItem(),new ColorectalHelper.Callback(){

                                public void queryDidFinish(boolean success, String message){

                                    if(success)
                                    {

                                        // The returned content is logged through the shared helper
                                        // before it is displayed.
                                        ColorectalDateList.this.share.cf.nslog(message);
                                        Intent intent = new Intent();
                                        Bundle b = new Bundle();
                                        // FMWebView receives the returned content under
                                        // SHOW_Content and the page title "報告結果" (report result)
                                        // under FUN_Name.
                                        b.putString(FMWebView.SHOW_Content,
                                                message);
                                        b.putString(FMWebView.FUN_Name,
                                                "報告結果");
                                        intent.putExtras(b); // 將你的資料丟給要切換的Activity
                                        intent.setClass(ColorectalDateList.this,
                                                FMWebView.class);
                                        // The flag is set on the shared state before the next page
                                        // starts.
                                        ColorectalDateList.this.share
                                                .setGotoNextPage(true);
                                        // Uses request code 0; the result comes back to
                                        // onActivityResult above.
                                        ColorectalDateList.this.startActivityForResult(intent, 0);
                                    }
                                    else
                                    {

                                        // The failure alert takes its title from the cervix dialog
                                        // string resource rather than the check report title.
                                        CommonFunction.showAlertDialog(
                                                ColorectalDateList.this.context,
                                                ColorectalDateList.this
                                                        .getString(R.string.cervix_dialog_title),
                                                message);
                                    }

                                    ColorectalDateList.this.hideCover();
                                }

                                // Required by the shared Callback interface; this screen only runs
                                // queries, so it does nothing with login results.
                                @Override
                                public void loginDidFinish(boolean success, String message, ArrayList<CheckReportDateItem> tnDateItemList, ArrayList<CheckReportDateItem> mdDateItemList) {

                                }
                            });

                }// end for onClick()
            });

            return row;
        }
    }

}
