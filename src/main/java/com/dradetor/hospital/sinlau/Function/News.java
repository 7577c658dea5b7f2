/*
 * Lists news items fetched through GetNews and opens one in NewsContent when tapped. A loading
 * cover is shown before the fetch and is hidden in the callback whether or not the fetch worked.
 * On success the items are stored in dataList and an adapter is attached; on failure an alert is
 * shown. A tapped item is turned into JSON with Gson and passed to NewsContent as an intent extra.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.GetNews;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class News extends CommonFunctionCallBackActivity {
    private ListView base;
    private ArrayList<NewsItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news);
        ApplicationShare.getCommonList().setupTheme(this);

        showCover("", "載入中...");
        base = findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Gson gson = new Gson();
                // The move is marked as in-app before NewsContent starts, so the pause that
                // follows does not end the shared session.
                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(News.this, NewsContent.class);
                intent.putExtra(NewsContent.NewsContentData, gson.toJson(dataList.get(position)));
                startActivityForResult(intent, 0);
            }
        });

        GetNews.getData(new GetNews.Callback() {
            @Override
            public void getNewsDidFinish(boolean ok, ArrayList<NewsItem> dataList) {
                if (ok) {
                    News.this.dataList = dataList;
                    showData();
                } else {
                    CommonFunction.showAlertDialog(context, "新聞中心", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }

                hideCover();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that reports 1002 is handled as this screen's own leave hint, which carries the
        // exit further up.
        if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }

    public void showData() {
        // The array only sets the adapter's row count to match dataList. Its entries stay null,
        // and getView reads the NewsItem from dataList by position.
        String[] newsStrings = new String[dataList.size()];
        MyCustomAdapter customAdapter = new MyCustomAdapter(this, R.layout.newsitem, newsStrings);
        base.setAdapter(customAdapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position, and convertView is never reused.
            View row = getLayoutInflater().inflate(R.layout.newsitem, parent, false);
            NewsItem item = dataList.get(position);
            TextView newString = row.findViewById(R.id.newString);
            newString.setText(item.getTitle());
            TextView dateToShow = row.findViewById(R.id.dateSTring);
            dateToShow.setText(item.getDate());

            return row;
        }
    }
}
