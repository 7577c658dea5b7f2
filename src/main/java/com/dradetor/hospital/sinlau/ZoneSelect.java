/*
 * Zone picker that skips itself when a zone is already saved and it wasn't opened from MainMenu:
 * it copies the saved zone into the common list and starts MainMenu directly. When opened from
 * MainMenu, or with no saved zone (-1), it shows zone_select. A tap there saves the zone, starts a
 * new memo fetch and moves on.
 */
package com.dradetor.hospital.sinlau;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class ZoneSelect extends CommonFunctionCallBackActivity {

    public static final String IsFromMainMenu = "is from main menu";
    private boolean isFromMainMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, as on a normal launch.
        isFromMainMenu = getIntent().getBooleanExtra(IsFromMainMenu, false);

        if (share.appPreferenceItem.getSelectZone() != -1) {
            if (isFromMainMenu) {
                setContentView(R.layout.zone_select);
            } else {
                ApplicationShare.getCommonList().setSelectZone(share.appPreferenceItem.getSelectZone());
                gotoNextPage();
            }
        } else {
            setContentView(R.layout.zone_select);
        }
    }

    public void zoneSelectClick(View view) {
        int zone = Integer.parseInt(view.getTag().toString()) - 1001;
        share.appPreferenceItem.setSelectZone(zone);
        share.appPreferenceItem.save();
        ApplicationShare.getCommonList().setSelectZone(zone);
        // The new zone's memo: its cached copy at once, then a fresh one in the background.
        share.getMemoList = new GetMemoList();
        share.getMemoList.getData();
        gotoNextPage();
    }

    private void gotoNextPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        share.setGotoNextPage(true);
        startActivity(intent);
        // Finishes only when opened from MainMenu; otherwise this screen stays in the back stack
        // under MainMenu.
        if(isFromMainMenu)
            finish();
    }
}
