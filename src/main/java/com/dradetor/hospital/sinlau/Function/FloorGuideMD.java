/*
 * Lists the image files of the first floor group from the shared memo data in one ListView. Each
 * image is loaded from app storage when a downloaded copy exists, and from the remote storage
 * address otherwise. The array handed to the adapter only sets the row count; getView reads each
 * row's file name from floorList.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.LoadImageHelper;

import java.io.File;
import java.util.ArrayList;

public class FloorGuideMD extends CommonFunctionCallBackActivity {

    private ListView base ;
    private int picWidth;
    private ArrayList<String> floorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.floorguide_md);
        ApplicationShare.getCommonList().setupTheme(this);
        // The intrinsic width of a bundled floor guide image sets the width at which every row
        // image is loaded.
        picWidth = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.floorguide010001)).getIntrinsicWidth();
        base = findViewById(R.id.base);
        // Only the first entry of the floor data is shown here, and get(0) throws if there is
        // none.
        floorList = share.getMemoList.getMemoItem().getFloor().get(0);
        showData();
    }
    public void showData(){
        // dtAry holds only nulls. Its length equals floorList.size(), so the adapter makes one row
        // per file name.
        String[] dtAry = new String[floorList.size()];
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
            String fileName = floorList.get(pos);
            ImageView imageAbout = customView.findViewById(R.id.aboutIV);
            // For example, fileName "a.png" checks <filesDir>/doctor/a.png first, or else fetches
            // the same name under the remote doctor folder.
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
