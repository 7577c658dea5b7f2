/*
 * Rebuilds the list from MHBHelper.getFileInfoList in showData, which runs on create, after a
 * successful fetch and after every delete attempt. Both SDK actions start with configure, which
 * shows an error and returns null when MHB.configure throws, so callers only need to stop.
 * fetchMHB collects the download password in a dialog, and fetch hands that same string to
 * mhb.fetchData and to MHBHelper.saveToFile. Row clicks and delete buttons find their item by
 * position in dataList, so the adapter and dataList must always come from the same showData call.
 */
package com.dradetor.hospital.sinlau.MHB;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvazo.mhbsdk.MHB;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.MHBHelper;
import com.dradetor.mobile.library.data.MHBFileInfoItem;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 健康存摺：已取回的檔案（新的在前），點選以 MHBContent 開啟，或刪除。開啟健康存摺服務（SDK 的
 * startProc），或以製作資料時設定的下載密碼取回檔案（fetchData），取回的檔案以同一密碼存入 MHBHelper。
 */
public class MHBList extends CommonFunctionCallBackActivity {
    private ListView base;
    /**
     * Replaced whole by showData; positions from the adapter index into it, so it must hold as
     * many items as the adapter has rows.
     */
    private ArrayList<MHBFileInfoItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mhb_list);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.mhbList);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before every screen change started from this list, as onStarProcSuccess also
                // does.
                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(MHBList.this, MHBContent.class);
                // MHBContent receives the file info as Gson JSON under its FileInfoItem key and
                // has to decode it the same way.
                intent.putExtra(MHBContent.FileInfoItem, new Gson().toJson(dataList.get(position)));
                startActivityForResult(intent, 0);
            }
        });
        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }

    public void showData() {
        dataList = MHBHelper.getFileInfoList();
        // The adapter only needs a count: the array is dataList.size() empty slots, and getView
        // takes each row's data from dataList. With three saved files it gets a String[3] of nulls
        // and draws three rows.
        base.setAdapter(new MyCustomAdapter(this, R.layout.mhb_list_item, new String[dataList.size()]));
    }

    /** 開啟健康存摺服務 */
    public void openMHB(View view) {
        MHB mhb = configure();
        if (mhb == null) {
            return;
        }
        mhb.startProc(new MHB.StartProcCallback() {
            @Override
            public void onStarProcSuccess() {
                // the SDK opens its login screen next
                share.setGotoNextPage(true);
            }

            @Override
            public void onStartProcFailure(String errorMessage) {
                // showMessage falls back to the fixed text when the SDK gives an empty or null
                // message.
                showMessage(errorMessage, "無法開啟健康存摺服務，請稍後再試。");
            }
        });
    }

    /** 以下載密碼取回製作好的檔案 */
    public void fetchMHB(View view) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("取回檔案")
                .setMessage("請輸入製作資料時設定的下載密碼")
                .setView(input)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, empty included; nothing is checked before
                        // the SDK call.
                        fetch(input.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void fetch(final String key) {
        MHB mhb = configure();
        if (mhb == null) {
            return;
        }
        mhb.fetchData(key, new MHB.FetchDataCallback() {
            @Override
            public void onFetchDataFailure(String errorMessage) {
                showMessage(errorMessage, "無法取回健康存摺檔案，請稍後再試。");
            }

            @Override
            public void onFetchDataSuccess(FileInputStream fileInputStream, String originFilePath) {
                // The password given to fetchData is stored with the file; on a failed save the
                // list is left unchanged.
                if (MHBHelper.saveToFile(fileInputStream, key)) {
                    showData();
                } else {
                    showMessage("", "檔案儲存失敗。");
                }
            }
        });
    }

    private MHB configure() {
        try {
            return MHB.configure(this, MHBHelper.APIKey);
        } catch (Exception e) {
            // Callers treat null as already reported, so the message must be shown here.
            showMessage(e.getMessage(), "無法開啟健康存摺服務，請稍後再試。");
            return null;
        }
    }

    private void showMessage(String message, String otherwise) {
        // TextUtils.isEmpty counts null and "" alike, so an exception without a message still
        // shows the fallback text.
        CommonFunction.showAlertDialog(context, "健康存摺", TextUtils.isEmpty(message) ? otherwise : message);
    }

    private void delete(final MHBFileInfoItem item) {
        new AlertDialog.Builder(context)
                .setTitle("健康存摺")
                .setMessage("確定刪除 " + item.getDisplayName() + " 的資料？")
                .setPositiveButton("刪除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!MHBHelper.deleteFileInfo(item)) {
                            showMessage("", "刪除失敗。");
                        }
                        // The list is reloaded after a failed delete too, so it shows whatever
                        // entries remain.
                        showData();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, and its delete button is
            // bound to the item at this position.
            View row = getLayoutInflater().inflate(R.layout.mhb_list_item, parent, false);
            final MHBFileInfoItem item = dataList.get(position);
            ((TextView) row.findViewById(R.id.mhbItemName)).setText(item.getDisplayName());
            row.findViewById(R.id.mhbItemDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(item);
                }
            });
            return row;
        }
    }
}
