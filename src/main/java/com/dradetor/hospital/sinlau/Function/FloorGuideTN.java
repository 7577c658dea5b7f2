/*
 * Shows floor guide images grouped by floor, with three tab buttons that switch which floor's list
 * fills a shared ListView. Floor lists from the shared memo data are stored under the string keys
 * "1", "2" and so on. nowShowIndex gives both the key being shown and, minus one, the selected
 * button in allItems. Each row loads its image from local storage when present, and otherwise from
 * the remote address.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.LoadImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorGuideTN extends CommonFunctionCallBackActivity {

    private ListView base ;
    private int picWidth;
    /**
     * Maps the 1-based floor number, as a string, to that floor's list of image file names.
     */
    private HashMap<String,ArrayList<String>> aboutDataByIndex;
    /**
     * The 1-based number of the floor being shown, from 1 to 3 with the three buttons below.
     */
    private int nowShowIndex;
    private int[] allItems ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.floorguide_tn);
        ApplicationShare.getCommonList().setupTheme(this);
        picWidth = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.floorguide010001)).getIntrinsicWidth();
        base = findViewById(R.id.base);
        aboutDataByIndex = new HashMap<String,ArrayList<String>>();
        // floors are keyed by their 1-based index, matching the button tags
        for(int i = 0 ; i < share.getMemoList.getMemoItem().getFloor().size() ; i++){
            aboutDataByIndex.put(String.valueOf(i + 1),share.getMemoList.getMemoItem().getFloor().get(i));
        }
        nowShowIndex = 1;
        // The button at allItems[i] must carry tag i + 1, because deselection finds the old button
        // through nowShowIndex - 1.
        allItems = new int[]{R.id.about01 , R.id.about02 , R.id.about03};
        for(int i = 0 ; i < allItems.length ; i++){
            ImageButton bItem = findViewById(allItems[i]);
            bItem.setOnClickListener(this.showPage);
            if(i == (nowShowIndex - 1)){ bItem.setSelected(true); }
        }
        showData(nowShowIndex);
    }
    private View.OnClickListener showPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with floor 1 shown, tapping the button tagged "2" deselects allItems[0],
            // selects the tapped button and rebuilds the list from key "2". Tapping the tab
            // already shown does nothing.
            int newShow = Integer.parseInt( v.getTag().toString());
            if(nowShowIndex != newShow){
                ImageButton lastB = findViewById(allItems[nowShowIndex - 1]);
                lastB.setSelected(false);
                nowShowIndex = Integer.parseInt( v.getTag().toString());
                ImageButton newB = (ImageButton) v;
                newB.setSelected(true);
                showData(nowShowIndex);
            }
        }
    };
    public void showData(int index){
        // If a key has no floor list, get returns null and this line throws, so the memo data
        // needs a list for every tab.
        String[] dtAry = new String[aboutDataByIndex.get(String.valueOf(index)).size()];
        MyCustomAdapter mCAdapter = new MyCustomAdapter(context, R.layout.floorguideitem, dtAry);
        base.setAdapter(mCAdapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int pos, View cView, ViewGroup parent) {
            View customView = getLayoutInflater().inflate(R.layout.floorguideitem, parent, false);
            // nowShowIndex is read when each row is drawn, so it must already hold the new floor
            // before showData swaps the adapter.
            String fileName = aboutDataByIndex.get(String.valueOf(nowShowIndex)).get(pos);
            ImageView imageAbout = customView.findViewById(R.id.aboutIV);
            String localPath = context.getFilesDir() +"/doctor/" + fileName;
            String imgUrl="https://storage.example/team/clinic/doctor/" + fileName;
            File dFile = new File(localPath);
            // prefer the downloaded copy, fall back to the remote image
            if (dFile.exists()) {
                LoadImageHelper.load(dFile,picWidth,0,imageAbout);
            }
            else {
                LoadImageHelper.load(imgUrl,picWidth,0,imageAbout);
            }

            return customView;
        }
    }

}
