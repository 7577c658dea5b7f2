/*
 * showData builds the list from the department map of share.getRegisterList, the loader shared by
 * the app: for myDept it keeps allDept items whose department name matches a saved department of
 * the current zone, and for any other name it copies that name's list if the map has one.
 * refreshData shows the cover and reloads through the loader, and getRegisterListDidFinish hides
 * the cover and either rebuilds the list or shows an error. A result of 1001 from a child rebuilds
 * the list as well, and 1002 is passed on as onUserLeaveHint.
 */
package com.dradetor.hospital.sinlau.Register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.hospital.sinlau.Setup.Setup;
import com.dradetor.mobile.library.SubFunction.GetRegisterList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.RegisterItem;

import java.util.ArrayList;

/**
 * Live clinic numbers of the department in "Select Dept": one department, all departments
 * (GetRegisterList.allDept) or the departments saved in the settings (GetRegisterList.myDept).
 * The refresh button loads the numbers again with this screen as the loader's callback, so the
 * screen returns 1001 and the menu takes the callback back. With no saved department it offers
 * the settings, started with "Intent.Flag" 1001, which answer 1001 once a department is saved.
 */
public class Register extends CommonFunctionCallBackActivity implements GetRegisterList.Callback {
    public static final String SelectDept = "Select Dept";
    private static final int RequestSetup = 1001;
    /**
     * Name from the SelectDept extra; it is shown as the title, compared with myDept and used as
     * the map key.
     */
    private String deptNameString;
    private ListView base;
    private ArrayList<RegisterItem> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register);
        ApplicationShare.getCommonList().setupTheme(this);

        deptNameString = getIntent().getStringExtra(SelectDept);
        ((TextView) findViewById(R.id.showDeptTitleTV)).setText(deptNameString);
        base = findViewById(R.id.base);
        showData();
    }

    private void showData() {
        // May be null while the loader holds no allDept list; only the myDept branch reads it, and
        // it then yields an empty list.
        ArrayList<RegisterItem> allList = share.getRegisterList.getRegisterItemListByDept().get(GetRegisterList.allDept);
        ArrayList<RegisterItem> list = new ArrayList<>();
        if (GetRegisterList.myDept.equals(deptNameString)) {
            // The settings keep each department with the zone it was added for.
            String hospitalCode = String.valueOf(ApplicationShare.getCommonList().getSelectZone());
            ArrayList<DivListInfoItem> myDepts = new ArrayList<>();
            for (DivListInfoItem dept : share.setupItem.getDeptItems()) {
                if (hospitalCode.equals(dept.getHospitalID())) {
                    myDepts.add(dept);
                }
            }
            if (myDepts.size() == 0) {
                // With no saved department for this zone the list stays empty and the empty notice
                // shows under the dialog.
                askSetup();
            } else if (allList != null) {
                // Walking allList on the outside keeps the loader's order, and the break adds an
                // item once even if two saved departments share its name.
                for (RegisterItem item : allList) {
                    for (DivListInfoItem dept : myDepts) {
                        if (dept.getDivName().equals(item.getDept_Name())) {
                            list.add(item);
                            break;
                        }
                    }
                }
            }
        } else if (share.getRegisterList.getRegisterItemListByDept().get(deptNameString) != null) {
            // Copied into a new list, so dataList is never the map's own list.
            list.addAll(share.getRegisterList.getRegisterItemListByDept().get(deptNameString));
        }
        dataList = list;
        base.setAdapter(new MyCustomAdapter(context, R.layout.registeritem, dataList));
        // emptyTV shows exactly when no row is shown.
        findViewById(R.id.emptyTV).setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void askSetup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("看診進度");
        builder.setMessage("尚未設定我的科別，是否前往系統設定新增科別？");
        builder.setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(context, Setup.class);
                intent.putExtra("Intent.Flag", 1001);
                // The request code is not checked on return; onActivityResult reacts to the result
                // code 1001 alone.
                startActivityForResult(intent, RequestSetup);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void refreshData(View view) {
        showCover("", "載入中...");
        // Set before the reload starts, so the 1001 result holds however the load ends or if the
        // user leaves meanwhile.
        setResult(1001);
        // The shared loader is given this screen's context before getData, since another screen
        // may have set it last.
        share.getRegisterList.setContext(context);
        share.getRegisterList.getData();
    }

    @Override
    public void getRegisterListDidFinish(boolean isSuccessful) {
        // The cover is removed on both outcomes; a failure keeps the list as it was.
        hideCover();
        if (isSuccessful) {
            showData();
        } else {
            CommonFunction.showAlertDialog(context, "看診進度", "無法更新看診進度資料，可能是網路問題，請稍候再試。");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            showData();
        } else if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<RegisterItem> {

        public MyCustomAdapter(Context context, int resource, ArrayList<RegisterItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated fresh each time; getItem reads from dataList, the list given to
            // this adapter.
            View row = getLayoutInflater().inflate(R.layout.registeritem, parent, false);
            RegisterItem item = getItem(position);
            ((TextView) row.findViewById(R.id.deptName)).setText(item.getDept_Name());
            ((TextView) row.findViewById(R.id.docName)).setText(String.format("%s 醫師", item.getDoc_Name()));
            ((TextView) row.findViewById(R.id.roomName)).setText(item.getRoom_Name());
            ((TextView) row.findViewById(R.id.lastNo)).setText(item.getLastNo());
            return row;
        }
    }
}
