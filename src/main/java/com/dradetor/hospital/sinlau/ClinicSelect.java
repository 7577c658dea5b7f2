/*
 * Lets the user pick a clinic zone, stores it in the shared preferences and the common list, then
 * downloads that zone's memo with GetMemoList to learn whether member login is required.
 * getMemoCallback opens MainMenu when login isn't required. Otherwise it configures MemberManager
 * and either verifies the saved login, with the outcome arriving in memberManagerCallback, or
 * opens the login flow. The loading view and cover go up before the fetch. gotoMainPage,
 * gotoMemberPage and a failed configuration each take both down again.
 */
package com.dradetor.hospital.sinlau;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class ClinicSelect extends CommonFunctionCallBackActivity {

    /**
     * A started activity returning this result code makes this screen finish.
     */
    public static final int CLOSE_PAGE = 8888;
    /**
     * Result code that reruns the saved-zone login check.
     */
    public static final int CHECK_LOGIN = 9999;

    private ViewGroup loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zone_select);
        loadingLayout = findViewById(R.id.loadingLayout);
        // Only a saved zone (not -1) starts the check; otherwise the screen waits for a zone tap.
        checkLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback that memberManagerConfig handed to the MemberManager singleton.
        MemberManager.getInstance().removeCallback(memberManagerCallback);
        hideCover();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("離開？");
            alert.setMessage("請問是否離開範例診所APP?");
            alert.setNeutralButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.setNegativeButton("取消", null);
            alert.show();
            // KEYCODE_0 is passed to super so its default back handling doesn't finish the screen
            // before the dialog is answered.
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks resultCode, not requestCode; MainMenu is started with request code 0.
        if (resultCode == CLOSE_PAGE) {
            finish();
        } else if (resultCode == CHECK_LOGIN) {
            checkLogin();
        }
    }

    private void showLoadingView() {
        // Posted to the UI thread so the memo and member callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    public void zoneSelectClick(View view) {
        // Tag 1001 maps to zone 0 and 1003 to zone 2; a non-numeric tag throws
        // NumberFormatException.
        int zone = Integer.parseInt(view.getTag().toString()) - 1001;
        share.appPreferenceItem.setSelectZone(zone);
        share.appPreferenceItem.save();
        ApplicationShare.getCommonList().setSelectZone(zone);
        checkLoginStatus(zone);

    }


    private void checkLogin() {
        if (share.appPreferenceItem.getSelectZone() != -1) {
            checkLoginStatus(share.appPreferenceItem.getSelectZone());
        }
    }

    /**
     * The loading view stays up until one of the goto methods hides it, or the member module
     * cannot be set up for the zone. The outcome arrives in getMemoCallback.
     */
    private void checkLoginStatus(int zone) {
        showLoadingView();
        showCover("", "加載中");
        share.appPreferenceItem.setSelectZone(zone);
        share.appPreferenceItem.save();
        ApplicationShare.getCommonList().setSelectZone(zone);
        // Each check replaces the shared GetMemoList, and getMemoCallback reads the memo back
        // through share.getMemoList.
        share.getMemoList = new GetMemoList();
        share.getMemoList.setCallback(getMemoCallback);
        share.getMemoList.getData();
    }

    private final GetMemoList.Callback getMemoCallback = new GetMemoList.Callback() {

        // A nonzero memberLoginLock means login is needed: once memberManagerConfig succeeds, a
        // saved login is verified, otherwise the login flow opens.
        @Override
        public void getMemoDidFinish() {
            //  利用GetMemoList取得是否需要登入
            if (share.getMemoList.getMemoItem().getMemberLoginLock() != 0) {
                //   參數設置和啟動會員系統
                if (CommonFunction.memberManagerConfig(context, ApplicationShare.getCommonList().getSelectZone(), share.fcmHelper.getDeviceToken(), true, memberManagerCallback)) {
                    //  檢查會員是否登入
                    if (MemberManager.getInstance().isLogin()) {
                        //  送出登入要求
                        MemberManager.getInstance().verification();
                    } else {
                        //  開啟登入介面
                        gotoMemberPage();
                    }
                } else {
                    // Configuration failed, so no page opens and the user stays on the zone
                    // picker.
                    hideCover();
                    hideLoadingView();
                }
            } else {
                gotoMainPage();
            }
        }
    };

    /**
     * Verification success goes to MainMenu, and failure goes to the login flow.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {

        @Override
        public void verificationSuccess() {
            gotoMainPage();
        }

        @Override
        public void verificationFail() {
            gotoMemberPage();
        }

        @Override
        public void pushNewsItemClick(PushNewsItem pushNewsItem) {
            Log.d("aaa","clinic select PushNewsItem");
        }
    };

    private void gotoMemberPage() {
        MemberManager.getInstance().start();
        hideCover();
        hideLoadingView();
    }

    /**
     * Started for result so that CLOSE_PAGE or CHECK_LOGIN set by the started screen reaches
     * onActivityResult.
     */
    private void gotoMainPage() {
        Intent intent = new Intent();
        intent.setClass(context, MainMenu.class);
        startActivityForResult(intent, 0);
        hideCover();
        hideLoadingView();
    }
}
