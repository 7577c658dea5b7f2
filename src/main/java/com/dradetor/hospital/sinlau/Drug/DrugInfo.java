/*
 * Shows the information recorded for one date picked in DrugDateList and lets the user open a
 * drug's detail page. onCreate parses the tapped date row and the info list from the intent.
 * showData flattens them into rows: a header, then for each info item a date row, a text row and
 * one row per linked drug. Tapping a drug row runs DrugHelper.queryDetail behind a loading cover.
 * On success the row and the returned detail are passed as JSON to DrugDetailInfo; on failure the
 * error is shown in an alert.
 */
package com.dradetor.hospital.sinlau.Drug;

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

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.DrugHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.DrugDateListShowItem;
import com.dradetor.mobile.library.data.DrugDetailInfoItem;
import com.dradetor.mobile.library.data.DrugInfoItem;
import com.dradetor.mobile.library.data.DrugInfoShowItem;
import com.dradetor.mobile.library.data.DrugLinkItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DrugInfo extends CommonFunctionCallBackActivity {
    /**
     * Intent extra keys written by DrugDateList; the DrugInfoData value must be a JSON array of
     * DrugInfoItem.
     */
    public static final String DateListData = "Data List Data";
    public static final String DrugInfoData = "Drug Info Data";
    private ArrayList<DrugInfoItem> drugInfoItemList;
    /**
     * The date row tapped in DrugDateList; it supplies the header image and the date shown above
     * each info item.
     */
    private DrugDateListShowItem dateListShowItem;
    private ArrayList<DrugInfoShowItem> showData;
    private ListView base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_info);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.base);
        Gson gson = new Gson();
        String dateListData = getIntent().getStringExtra(DateListData);
        String drugInfoData = getIntent().getStringExtra(DrugInfoData);
        dateListShowItem = gson.fromJson(dateListData, DrugDateListShowItem.class);
        drugInfoItemList = gson.fromJson(drugInfoData, new TypeToken<ArrayList<DrugInfoItem>>(){}.getType());

        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1002 from a child page makes this page run onUserLeaveHint as well, the same
        // handling DrugDateList uses.
        if (resultCode == 1002) {onUserLeaveHint();}
    }

    // Builds the list: header, then per info item its date row, content row and drug link rows
    private void showData() {
        ArrayList<DrugInfoShowItem> itemList =  new ArrayList<DrugInfoShowItem>();
        DrugInfoShowItem showItem = new DrugInfoShowItem();
        showItem.setType(DrugInfoShowItem.DrugInfoShowItemTypeTitleUnit);
        // The header row reuses the section title image from the tapped date row, so the header
        // matches the section the date came from.
        showItem.setDateListShowItem(dateListShowItem);
        itemList.add(showItem);
        for (DrugInfoItem info : drugInfoItemList) {
            showItem = new DrugInfoShowItem();
            // Every info item gets its own date row, and all of them point at the same date row,
            // so the date repeats above each block.
            showItem.setType(DrugInfoShowItem.DrugInfoShowItemTypeTitleDate);
            showItem.setDateListShowItem(dateListShowItem);
            itemList.add(showItem);
            showItem = new DrugInfoShowItem();
            showItem.setType(DrugInfoShowItem.DrugInfoShowItemTypeContent);
            showItem.setInfoItem(info);
            itemList.add(showItem);
            // A link row is added for each DrugLinkItem; an info item with no links contributes
            // only its date row and text row.
            for (DrugLinkItem linkItem : info.getDrugLinkItems()) {
                showItem = new DrugInfoShowItem();
                showItem.setType(DrugInfoShowItem.DrugInfoShowItemTypeLink);
                showItem.setLinkItem(linkItem);
                itemList.add(showItem);
            }
        }
        // With two info items, the first having two links and the second none, the list has 1 + (2
        // + 2) + (2 + 0) = 7 rows.
        showData = itemList;
        // The array is never read; its length gives the adapter its count, while getView reads
        // rows from showData.
        String [] dummyData = new String[itemList.size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context,R.layout.drug_info_title_item ,dummyData);
        base.setAdapter(adapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View vi = null;
            DrugInfoShowItem showItem = showData.get(position);
            int type = showItem.getType();
            switch (type) {
                case DrugInfoShowItem.DrugInfoShowItemTypeTitleUnit:
                    vi = layoutInflater.inflate(R.layout.drug_info_title_item, parent, false);
                    TextView selectedItem = vi.findViewById(R.id.titleTV);
                    // The header shows no text; the image set as its background is its only
                    // content.
                    selectedItem.setText("");
                    selectedItem.setBackgroundResource(showItem.getDateListShowItem().getTitleImageResId());
                    break;
                case DrugInfoShowItem.DrugInfoShowItemTypeTitleDate:
                    vi = layoutInflater.inflate(R.layout.drug_info_title_item, parent, false);
                    TextView dateTV = vi.findViewById(R.id.titleTV);
                    dateTV.setText(showItem.getDateListShowItem().getDateItem().showDate());
                    dateTV.setBackgroundResource(showItem.getDateListShowItem().getDateImageResId());
                    break;
                case DrugInfoShowItem.DrugInfoShowItemTypeContent:
                    vi = layoutInflater.inflate(R.layout.drug_info_content_item, parent, false);
                    TextView contentTV = vi.findViewById(R.id.contentTV);
                    contentTV.setText(showItem.getInfoItem().getInfo());
                    break;
                case DrugInfoShowItem.DrugInfoShowItemTypeLink:
                    vi = layoutInflater.inflate(R.layout.drug_info_link_item, parent, false);
                    TextView linkTV = vi.findViewById(R.id.linkTV);
                    linkTV.setText(showItem.getLinkItem().getDrugName());
                    // The tag carries the row to the listener, which reads the link item back from
                    // it.
                    linkTV.setTag(showItem);
                    linkTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCover(getString(R.string.drug_dialog_title), "資料加載中");
                            final DrugInfoShowItem showItem = (DrugInfoShowItem)v.getTag();
                            // Only queryDetailDidFinish is overridden; the callback receives a
                            // success flag, an error message and the detail item.
                            DrugHelper.queryDetail(showItem.getLinkItem(), new DrugHelper.DrugHelperCallback() {
                                @Override
                                public void queryDetailDidFinish(boolean success, String errMsg, DrugDetailInfoItem drugDetailInfoItem) {
                                    if (success) {
                                        Gson gson = new Gson();
                                        Intent intent = new Intent();
                                        intent.setClass(context, DrugDetailInfo.class);
                                        // The row is sent whole because DrugDetailInfo takes the
                                        // drug name for its title from the row's link item.
                                        intent.putExtra(DrugDetailInfo.InfoData, gson.toJson(showItem));
                                        intent.putExtra(DrugDetailInfo.DrugDetailInfoData, gson.toJson(drugDetailInfoItem));
                                        share.setGotoNextPage(true);
                                        startActivityForResult(intent, 0);
                                    } else {
                                        CommonFunction.showAlertDialog(context, getString(R.string.drug_dialog_title), errMsg);
                                    }
                                    // Runs on both outcomes, after the detail page has been
                                    // started on success.
                                    hideCover();
                                }
                            });
                        }
                    });
                    break;
            }
            return vi;
        }
    }
}
