/*
 * Base activity that ties each screen to the shared ApplicationShare and its gotoNextPage and
 * continue flags. onStart clears gotoNextPage and registers the screen as the current parent.
 * onPause closes the shared state unless gotoNextPage was set, which every finishing path here
 * sets before calling finish. onResume calls share.restart() once continue has been turned off, as
 * onUserLeaveHint does. A cancelable ProgressDialog cover backs the ICallbackUtils progress
 * methods, and cancelling it returns to the menu.
 */
package com.dradetor.mobile.library.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.data.ICallbackUtils;

public class CommonFunctionCallBackActivity extends AppCompatActivity implements ICallbackUtils {
    protected final Context context = this;
    protected ApplicationShare share;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Application must be an ApplicationShare, or this cast throws.
        share = (ApplicationShare) getApplication();

        setTheme(R.style.AppTheme);
    }

    protected void coverCancel(){
        hideCover();
        backToMenu();
    }

    protected void showCover(String title,String message){
        // The cover is indeterminate and can be cancelled with Back but not by touching outside
        // it; cancelling hides it and finishes the screen.
        pd = ProgressDialog.show(context, title, message,
                true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        coverCancel();
                    }
                });
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    protected void hideCover(){
        // The null check lets hideCover be called before any showCover.
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reset on every start, so a pause without navigation counts as leaving the app and closes
        // the shared state.
        this.share.setGotoNextPage(false);

        share.changeParent(this.getClass().getSimpleName(), this);

        share.cf.startLog("8PSG5NKY9NGY3SFTFG56");

    }

    @Override
    protected void onResume() {
        super.onResume();
        share.cf.nslog("onResume");
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("onPause");
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View view) {
        backToMenu();
    }

    protected void backToMenu() {
        // The flag must be set before finish, so that the onPause which follows skips
        // share.close().
        this.share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            backToMenu();
            // 已自行處理，改傳其他鍵碼給父類別
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Skipped when the screen is navigating. Otherwise continue is turned off, so a later
        // onResume calls restart, and the following onPause closes the shared state.
        if (!this.share.isGotoNextPage()) {
            this.share.setContinue(false);
            this.share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void navBaseActivityFinish() {
        this.share.setGotoNextPage(true);
        finish();
    }

    @Override
    public void showProgress(String strTitle, String strValue) {
        showCover(strTitle, strValue);
    }

    @Override
    public void hideProgress(){
        hideCover();
    }

}
