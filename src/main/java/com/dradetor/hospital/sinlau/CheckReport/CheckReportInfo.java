/*
 * Shows report details passed in as JSON: each CheckReportInfoItem becomes a title row with its
 * date and form, followed by one content row for each of its report items. onCreate parses the
 * extra and showData builds the flat row list used by the adapter. getView picks a layout by row
 * type and colours a result's background by its isRed flag.
 */
package com.dradetor.hospital.sinlau.CheckReport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportInfoItem;
import com.dradetor.mobile.library.data.CheckReportInfoShowItem;
import com.dradetor.mobile.library.data.CheckReportReportItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CheckReportInfo extends CommonFunctionCallBackActivity {
    /**
     * Intent extra key; CheckReportDateList writes the JSON result under it.
     */
    public static final String InfoData = "Info Data";
    private ListView base;
    private ArrayList<CheckReportInfoItem> detailInfoItemList;
    /**
     * Flattened title and content rows, read by position in getView.
     */
    private ArrayList<CheckReportInfoShowItem> showData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_report_info);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);

        Gson gson = new Gson();
        String infoData = getIntent().getStringExtra(InfoData);
        // The TypeToken gives Gson the element type CheckReportInfoItem for the list.
        detailInfoItemList = gson.fromJson(infoData , new TypeToken<ArrayList<CheckReportInfoItem>>(){}.getType());

        showData();
    }

    /**
     * For two info items holding 3 and 1 report items the rows are T,C,C,C,T,C, six in total, each
     * title directly before its own results.
     */
    private void showData(){
        ArrayList<CheckReportInfoShowItem> arrayList = new ArrayList<CheckReportInfoShowItem>();

        for(CheckReportInfoItem infoItem : detailInfoItemList){
            CheckReportInfoShowItem info = new CheckReportInfoShowItem();
            info.setType(CheckReportInfoShowItem.CheckReportInfoShowItemTypeTitle);
            info.setInfoItem(infoItem);
            arrayList.add(info);

            for(CheckReportReportItem reportItem : infoItem.getReportItemList()){
                CheckReportInfoShowItem report = new CheckReportInfoShowItem();
                report.setType(CheckReportInfoShowItem.CheckReportInfoShowItemTypeContent);
                report.setReportItem(reportItem);
                arrayList.add(report);
            }
        }

        showData = arrayList;
        // Sets the adapter count to the number of rows; the array's null entries are not
        // displayed.
        String[] data = new String[arrayList.size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context, R.layout.check_report_info_title_item, data);
        base.setAdapter(adapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String>{

        public MyCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View view = null;
            CheckReportInfoShowItem item = showData.get(position);
            // The row type chooses between the title layout and the content layout, so each row is
            // inflated fresh with the layout its type needs.
            switch (item.getType()){
                case CheckReportInfoShowItem.CheckReportInfoShowItemTypeTitle :
                     view = inflater.inflate(R.layout.check_report_info_title_item, parent, false);
                    TextView dateTV = view.findViewById(R.id.dateTV);
                    TextView formTV = view.findViewById(R.id.formTV) ;
                    dateTV.setText(item.getInfoItem().getDate());
                    formTV.setText(item.getInfoItem().getForm());
                    break;
                case CheckReportInfoShowItem.CheckReportInfoShowItemTypeContent:
                    view = inflater.inflate(R.layout.check_report_info_content_item, parent, false);
                    TextView checkItemTV = view.findViewById(R.id.checkItemTV);
                    TextView checkResultTV = view.findViewById(R.id.checkResultTV);
                    TextView unitTV = view.findViewById(R.id.unitTV);
                    TextView minValueTV = view.findViewById(R.id.minValueTV);
                    TextView maxValueTV = view.findViewById(R.id.maxValueTV);
                    checkItemTV.setText(item.getReportItem().getCheckItem());
                    checkResultTV.setText(item.getReportItem().getCheckResult());
                    unitTV.setText(item.getReportItem().getUnit());
                    minValueTV.setText(item.getReportItem().getMinValue());
                    maxValueTV.setText(item.getReportItem().getMaxValue());
                    // A result flagged red gets the checkreport1102 background and any other gets
                    // checkreport1101; since rows are not reused, each row is set once.
                    if(item.getReportItem().isRed()) {
                        checkResultTV.setBackgroundResource(R.mipmap.checkreport1102);
                    }else{
                        checkResultTV.setBackgroundResource(R.mipmap.checkreport1101);
                    }

                    break;
            }

            return view;
        }
    }
}
