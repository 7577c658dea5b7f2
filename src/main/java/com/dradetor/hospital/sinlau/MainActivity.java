/*
 * Entry screen that forwards at once to ClinicSelect and then finishes. The shared gotoNextPage
 * flag decides what onPause does. When it is false, leaving stops logging and closes the shared
 * application state. Setting it to true before moving on keeps both alive for the next screen.
 */
package com.dradetor.hospital.sinlau;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dradetor.mobile.library.common.ApplicationShare;

public class MainActivity extends Activity {

    private ApplicationShare share;
    // 紀錄Context
    private final Context context = this;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        share = (ApplicationShare) getApplication();

        // 是否要離開APP
        share.setGotoNextPage(false);
        gotoZoneSelect();
    }
    @Override
    protected void onStart() {
        super.onStart();
        //  是否要離開APP
        share.setGotoNextPage(false);
        //  開始Log的紀錄
        share.changeParent(getClass().getSimpleName(), this);
        share.cf.startLog("YOUR_ANALYTICS_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        share.cf.nslog("onResume");
        if (!share.isContinue())
            share.restart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("onPause");
        // Only a pause that isn't a move to another screen of the app stops the log and closes the
        // shared state.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    protected void backToMenu() {
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            backToMenu();
            // Swapping in KEYCODE_0 keeps super from running its own back handling, since
            // backToMenu already finishes.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoZoneSelect() {
        Intent intent = new Intent();
        intent.setClass(this, ClinicSelect.class);
        // The flag is raised before leaving so the shared state is kept for ClinicSelect.
        share.setGotoNextPage(true);
        startActivity(intent);
        finish();
    }
}
