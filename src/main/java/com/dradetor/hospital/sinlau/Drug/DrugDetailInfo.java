/*
 * Shows one drug's detail page, with its name, a picture for each image link and the detail text,
 * all from JSON passed by DrugInfo. onCreate parses the tapped link row and the detail item and
 * measures the picture width. showData then flattens them into showData. The adapter picks one of
 * three row layouts by each row's type.
 */
package com.dradetor.hospital.sinlau.Drug;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.LoadImageHelper;
import com.dradetor.mobile.library.data.DrugDetailInfoItem;
import com.dradetor.mobile.library.data.DrugDetailInfoShowItem;
import com.dradetor.mobile.library.data.DrugInfoShowItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DrugDetailInfo extends CommonFunctionCallBackActivity {
    /**
     * Intent extra keys, written by DrugInfo: InfoData holds a DrugInfoShowItem whose link item
     * names the drug, and DrugDetailInfoData holds a DrugDetailInfoItem.
     */
    public static final String InfoData = "Info Data";
    public static final String DrugDetailInfoData = "Drug Info Data";
    private ArrayList<DrugDetailInfoShowItem> showData;
    private DrugInfoShowItem infoShowItem;
    private DrugDetailInfoItem detailInfoItem;
    private ListView base;
    /**
     * Intrinsic width in pixels of the drugs09 image, used as the target width for every loaded
     * picture.
     */
    private int picWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_detail_info);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.base);
        Gson gson = new Gson();
        String infoData = getIntent().getStringExtra(InfoData);
        String detailInfoData = getIntent().getStringExtra(DrugDetailInfoData);
        infoShowItem = gson.fromJson(infoData, DrugInfoShowItem.class);
        detailInfoItem = gson.fromJson(detailInfoData, DrugDetailInfoItem.class);
        // The cast assumes drugs09 resolves to a BitmapDrawable; any other drawable type would
        // throw ClassCastException here.
        picWidth = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.drugs09)).getIntrinsicWidth();
        showData();
    }

    // Builds the list: title, one row per image, then the detail text
    private void showData() {
        ArrayList<DrugDetailInfoShowItem> itemList =  new ArrayList<DrugDetailInfoShowItem>();
        DrugDetailInfoShowItem showItem = new DrugDetailInfoShowItem();
        showItem.setType(DrugDetailInfoShowItem.DrugDetailInfoShowItemTypeTitle);
        showItem.setInfoShowItem(infoShowItem);
        itemList.add(showItem);
        for (String linkImg : detailInfoItem.getImgLinkList()) {
            showItem = new DrugDetailInfoShowItem();
            showItem.setType(DrugDetailInfoShowItem.DrugDetailInfoShowItemTypeImg);
            showItem.setImgUrlString(linkImg);
            itemList.add(showItem);
        }
        showItem = new DrugDetailInfoShowItem();
        showItem.setType(DrugDetailInfoShowItem.DrugDetailInfoShowItemTypeContent);
        showItem.setDetailInfoItem(detailInfoItem);
        itemList.add(showItem);
        // With three image links the list holds five rows: the title at 0, the images at 1-3 and
        // the content at 4. With no links it holds just the title and the content.
        showData = itemList;
        // Only the array length matters: it sets the adapter's count, and getView reads rows from
        // showData by position.
        String [] dummyData = new String[itemList.size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context,R.layout.drug_detail_info_title_item ,dummyData);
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
            // The row type decides both the layout inflated and which field of the row is read;
            // each type sets only its own field in showData.
            DrugDetailInfoShowItem showItem = showData.get(position);
            int type = showItem.getType();
            switch (type) {
                case DrugDetailInfoShowItem.DrugDetailInfoShowItemTypeTitle:
                    vi = layoutInflater.inflate(R.layout.drug_detail_info_title_item, parent, false);
                    TextView selectedItem = vi.findViewById(R.id.titleTV);
                    // The name comes from the link item DrugInfo put into the tapped row, so that
                    // row must have been a link row.
                    selectedItem.setText(showItem.getInfoShowItem().getLinkItem().getDrugName());
                    break;
                case DrugDetailInfoShowItem.DrugDetailInfoShowItemTypeImg:
                    vi = layoutInflater.inflate(R.layout.drug_detail_info_img_item, parent, false);
                    ImageView drugImg = vi.findViewById(R.id.drugImgIV);
                    // Each image row starts a fresh load into a newly inflated ImageView, since
                    // convertView is never reused.
                    LoadImageHelper.load(showItem.getImgUrlString(), picWidth, 0, drugImg);
                    break;
                case DrugDetailInfoShowItem.DrugDetailInfoShowItemTypeContent:
                    vi = layoutInflater.inflate(R.layout.drug_detail_info_content_item, parent, false);
                    TextView contentTV = vi.findViewById(R.id.contentTV);
                    contentTV.setText(showItem.getDetailInfoItem().getInfo());
                    break;
            }
            return vi;
        }
    }
}
