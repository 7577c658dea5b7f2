/*
 * Shows two sections of dates, each under a header image, from JSON lists passed in the launching
 * intent, and opens DrugInfo for a tapped date. onCreate parses both lists, then showData flattens
 * them into showData, the row list the adapter reads by position. Tapping a date row runs
 * DrugHelper.query behind a loading cover. On success the tapped row and the returned info list
 * are sent as JSON to DrugInfo; on failure the error message is shown in an alert. DrugLogin is
 * the sender of both extras.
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
import com.dradetor.mobile.library.data.DrugDateItem;
import com.dradetor.mobile.library.data.DrugDateListShowItem;
import com.dradetor.mobile.library.data.DrugInfoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DrugDateList extends CommonFunctionCallBackActivity {
    /**
     * Intent extra keys, written by DrugLogin; each value must be a JSON array of DrugDateItem,
     * since showData iterates the parsed lists directly.
     */
    public static final String DateItemDataForTN = "Date Item Data For TN";
    public static final String DateItemDataForMD = "Date Item Data For MD";
    private ArrayList<DrugDateItem> dateItemListForTN;
    private ArrayList<DrugDateItem> dateItemListForMD;
    /**
     * Flattened rows in display order, rebuilt by showData; getView looks rows up by list
     * position, so this list must stay the same length as the adapter's array.
     */
    private ArrayList<DrugDateListShowItem> showData;
    private ListView base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_datelist);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.base);
        Gson gson = new Gson();
        String dateItemDataForTN = getIntent().getStringExtra(DateItemDataForTN);
        String dateItemDataForMD = getIntent().getStringExtra(DateItemDataForMD);
        // The TypeToken keeps the generic element type, so Gson builds DrugDateItem objects rather
        // than untyped maps.
        dateItemListForTN = gson.fromJson(dateItemDataForTN, new TypeToken<ArrayList<DrugDateItem>>(){}.getType());
        dateItemListForMD = gson.fromJson(dateItemDataForMD, new TypeToken<ArrayList<DrugDateItem>>(){}.getType());
        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a page started with startActivityForResult returns result code 1002, this page runs
        // onUserLeaveHint too.
        if (resultCode == 1002) {onUserLeaveHint();}
    }

    // Builds the list: a TN header with its dates, then an MD header with its dates
    private void showData() {
        ArrayList<DrugDateListShowItem> itemList =  new ArrayList<DrugDateListShowItem>();
        DrugDateListShowItem showItem = new DrugDateListShowItem();
        showItem.setType(DrugDateListShowItem.DrugDateListShowItemTypeTitle);
        showItem.setTitleImageResId(R.mipmap.drugs0501);
        itemList.add(showItem);
        for (DrugDateItem dateItem : dateItemListForTN) {
            showItem = new DrugDateListShowItem();
            // Data rows also carry their section's header image, because DrugInfo draws its top
            // row from the title image of the row it receives.
            showItem.setTitleImageResId(R.mipmap.drugs0501);
            showItem.setDateImageResId(R.mipmap.drugs06);
            showItem.setType(DrugDateListShowItem.DrugDateListShowItemTypeData);
            showItem.setDateItem(dateItem);
            itemList.add(showItem);
        }
        showItem = new DrugDateListShowItem();
        showItem.setType(DrugDateListShowItem.DrugDateListShowItemTypeTitle);
        showItem.setTitleImageResId(R.mipmap.drugs0502);
        itemList.add(showItem);
        for (DrugDateItem dateItem : dateItemListForMD) {
            showItem = new DrugDateListShowItem();
            showItem.setTitleImageResId(R.mipmap.drugs0502);
            showItem.setDateImageResId(R.mipmap.drugs06);
            showItem.setType(DrugDateListShowItem.DrugDateListShowItemTypeData);
            showItem.setDateItem(dateItem);
            itemList.add(showItem);
        }
        // For 2 TN and 3 MD dates this yields 7 rows: a header at 0, the TN dates at 1-2, a header
        // at 3 and the MD dates at 4-6.
        showData = itemList;
        // The array's contents are never read; it only fixes the adapter's count at
        // itemList.size(), while getView takes every row from showData.
        String [] dummyData = new String[itemList.size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context,R.layout.drug_datelist_item ,dummyData);
        base.setAdapter(adapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a fresh row layout.
            LayoutInflater layoutInflater = getLayoutInflater();
            View vi = layoutInflater.inflate(R.layout.drug_datelist_item, parent, false);
            TextView selectedItem = vi.findViewById(R.id.titleTV);
            DrugDateListShowItem showItem = showData.get(position);
            // The row is stored as the view's tag so the click listener can recover it without
            // knowing the position.
            selectedItem.setTag(showItem);
            if (showItem.getType() == DrugDateListShowItem.DrugDateListShowItemTypeTitle) {
                selectedItem.setText("");
                selectedItem.setBackgroundResource(showItem.getTitleImageResId());
            }
            else {
                selectedItem.setText(showItem.getDateItem().showDate());
                selectedItem.setBackgroundResource(showItem.getDateImageResId());
            }
            selectedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DrugDateListShowItem showItem = (DrugDateListShowItem)v.getTag();
                    // Header rows are tappable but do nothing.
                    if (showItem.getType() != DrugDateListShowItem.DrugDateListShowItemTypeData) return;
                    showCover(getString(R.string.drug_dialog_title), "資料加載中");
                    DrugHelper.query(showItem.getDateItem(), new DrugHelper.DrugHelperCallback() {
                        @Override
                        public void queryDidFinish(boolean success, String errMsg, ArrayList<DrugInfoItem> drugInfoItemList) {
                            if (success) {
                                Gson gson = new Gson();
                                Intent intent = new Intent();
                                intent.setClass(context, DrugInfo.class);
                                // The whole show item is sent, not just its date, because DrugInfo
                                // uses both its title image and its date.
                                intent.putExtra(DrugInfo.DateListData, gson.toJson(showItem));
                                intent.putExtra(DrugInfo.DrugInfoData, gson.toJson(drugInfoItemList));
                                share.setGotoNextPage(true);
                                startActivityForResult(intent, 0);
                            } else {
                                CommonFunction.showAlertDialog(context, getString(R.string.drug_dialog_title), errMsg);
                            }
                            // The cover is hidden on both outcomes, after the next page has been
                            // started on success.
                            hideCover();
                        }
                    });
                }
            });
            return vi;
        }
    }
}
