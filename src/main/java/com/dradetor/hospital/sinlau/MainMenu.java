/*
 * Main menu of the hospital app. setupMenu lays out three swipeable pages of function icons, each
 * tagged with a numeric code. allFunctionkButtonlistener turns a tapped icon's code into one of
 * four things: a child screen, an external app launch, a department sub-list, or a menu action.
 * Department lists are built by prepareSubMenu into the shared divItems list and shown through
 * ShowSubTable. The row listeners then open a per-department screen. Lifecycle methods keep the
 * shared ApplicationShare state in step: share.setGotoNextPage(true) before each launch keeps
 * onPause from closing it, and member-manager callbacks refresh the member badge.
 */
package com.dradetor.hospital.sinlau;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.sinlau.Booking.OnLineClinicHourList;
import com.dradetor.hospital.sinlau.CPReservation.CPReservationDataInput;
import com.dradetor.hospital.sinlau.Cervix.CervixLogin;
import com.dradetor.hospital.sinlau.CheckReport.CheckReportLogin;
import com.dradetor.hospital.sinlau.Colorectal.ColorectalLogin;
import com.dradetor.hospital.sinlau.Drug.DrugLogin;
import com.dradetor.hospital.sinlau.Function.ENews;
import com.dradetor.hospital.sinlau.Function.FMWebView;
import com.dradetor.hospital.sinlau.Function.FansClub;
import com.dradetor.hospital.sinlau.Function.Info;
import com.dradetor.hospital.sinlau.Function.News;
import com.dradetor.hospital.sinlau.Function.PersonalRecord;
import com.dradetor.hospital.sinlau.Function.Team;
import com.dradetor.hospital.sinlau.Register.Register;
import com.dradetor.hospital.sinlau.Setup.Setup;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetRegisterList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.ScrollLayout;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.DivItem;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.data.TelItem;
import com.dradetor.mobile.library.data.UserItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenu extends Activity implements GetClinicHourList.Callback,
        GetRegisterList.Callback {
    /**
     * These values must equal the tags that setupMenu puts on the icons (position+1001). The
     * switch in allFunctionkButtonlistener matches on them.
     */
    private final int FuncTypeTimeTable = 1001;
    private final int FuncTypeBookingReader = 1002;
    private final int FuncTypeLive = 1003;
    private final int FuncTypeCPReservation = 1004;
    private final int FuncTypePersonalRecord = 1005;
    private final int FuncTypeDrug = 1006;
    private final int FuncTypeCheckReport = 1007;
    private final int FuncTypeCervix = 1008;
    private final int FuncTypeColorectal = 1009;
    private final int FuncTypeTeam = 1010;
    private final int FuncTypeEPay = 1011;
    private final int FuncTypeFloorGuide = 1012;
    private final int FuncTypeMap = 1013;
    private final int FuncTypeSetup = 1014;
    private final int FuncTypeNews = 1015;
    private final int FuncTypeENews = 1016;
    private final int FuncTypeFansClub = 1017;
    private final int FuncTypeDeptTel = 1018;
    private final int FuncTypeMHB = 1019;
    private final int FuncTypeInfo = 1020;
    private final int FuncTypeZoneSelect = 1021;
    /**
     * Lies outside the 1001–1021 range that setupMenu assigns, so a view carrying this tag gets it
     * from somewhere other than setupMenu.
     */
    private final int FuncTypeMember = 2003;

    /**
     * The three-page icon pager. Cases 2001 and 2002 move it one page at a time, and
     * mainScrollAndFuncBtnVisibility hides it while a department list is open.
     */
    private ScrollLayout mainScroll;

    private ApplicationShare share;
    private Context baseActivity;
    private ImageButton functionMember;
    private TextView memberNameTV;

    private ImageView subFunctionTop;
    private ListView subFunctionBaseLive;
    private ListView subFunctionBaseTimeTable;
    private ListView subFunctionBaseTeam;
    private ListView subFunctionBaseTel;
    private LinearLayout subFunction;

    /**
     * One adapter per department list view, created lazily on first use by the matching
     * showDeptListBy method and reused afterwards.
     */
    private ShowSubTable listViewAdapterLive;
    private ShowSubTable listViewAdapterTimeTable;
    private ShowSubTable listViewAdapterTeam;
    private ShowSubTable listViewAdapterTel;

    private ProgressDialog statusShower;
    /**
     * Code of the last tapped menu function. ShowSubTable.getView reads it when it binds a row, to
     * pick which click listener the row button gets.
     */
    private int nowSelectFunction;
    /**
     * Private deep copy of the clinic-hour department groups, taken in getClinicHourListDidFinish
     * and used by the timetable case.
     */
    private ArrayList<DivSystemInfoItem> timeTableDivList;
    /**
     * Rows for the department list currently being prepared. prepareSubMenu replaces it with a new
     * list, and the adapters are built from it.
     */
    private ArrayList<DivItem> divItems;

    private final Context context = this;

    /**
     * Row click for the visit-progress list. Rows of type 1000 are group headers and are ignored;
     * any other row opens Register for its department name.
     */
    private final View.OnClickListener showLiveDataByDept = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DivItem item = (DivItem) v.getTag();
            if (item.getType() != 1000) {
                showDeptList(item.getDivListInfoItem().getDivName());
            }
        }
    };
    /**
     * Row click for the timetable list. It opens OnLineClinicHourList only when the shared
     * clinic-hour map has an entry for the department; otherwise it shows an alert saying there is
     * no clinic information.
     */
    private final View.OnClickListener showTimetableByDept = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DivItem item = (DivItem) v.getTag();
            if (item.getType() != 1000) {
                String selectDept = item.getDivListInfoItem().getDivName();
                if (share.getClinicHourList.getClinicHourList().get(selectDept) == null)
                    CommonFunction.showAlertDialog(context, "線上掛號", "目前沒有該科別的門診資訊");
                else
                    showTimetable(selectDept);
            }
        }
    };

    /**
     * Builds three pages of nine buttons each, 27 slots in all, but only 21 images exist. Slot
     * position = page*9 + button index, and its tag is position+1001. For example, page 1, button
     * 2 gives position 11 and tag "1012" (FuncTypeFloorGuide). Positions 21–26 stay invisible.
     */
    private void setupMenu() {
        // Image order must follow the FuncType codes, since index n is paired with tag n+1001.
        int imgRes[] = {R.drawable.home0100, R.drawable.home0200, R.drawable.home0300,
                R.drawable.home0400, R.drawable.home0500, R.drawable.home2200,
                R.drawable.home2300, R.drawable.home2600, R.drawable.home2400,
                R.drawable.home0600, R.drawable.home2500, R.drawable.home0700,
                R.drawable.home0800, R.drawable.home0900, R.drawable.home1000,
                R.drawable.home2100, R.drawable.home1100, R.drawable.home1200,
                R.drawable.home1300, R.drawable.home1400, R.drawable.home1500};

        int btnRes[] = {R.id.function1,R.id.function2,R.id.function3,R.id.function4,R.id.function5,R.id.function6,R.id.function7,R.id.function8,R.id.function9};

        ScrollLayout mainScrollLayout = findViewById(R.id.mainScrollLayout);
        for (int i = 0; i < 3; i++) {

            View view = View.inflate(context, R.layout.mainmenu_page, null);
            for (int j = 0; j < 9; j++) {
                ImageButton imageView = view.findViewById(btnRes[j]);

                int position = (i * 9) + j;

                if (position < 21) {
                    imageView.setBackgroundResource(imgRes[position]);
                    // Stored as a String; allFunctionkButtonlistener parses it back to an int.
                    imageView.setTag(String.valueOf(position+1001));
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
            mainScrollLayout.addView(view);
        }

    }
    /**
     * Row click for the medical-team list. Header rows are skipped, and showTeam decides whether
     * the department has team data.
     */
    private final View.OnClickListener showTeamByDept = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DivItem item = (DivItem) v.getTag();
            if (item.getType() != 1000) {
                showTeam(item.getDivListInfoItem().getDivName());
            }
        }
    };
    /**
     * Row click for the phone list. getDeptTelDivList stores the phone number in the row's divNo,
     * so it is passed to callThePhone along with the name.
     */
    private final View.OnClickListener showTelByDept = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DivItem item = (DivItem) v.getTag();
            if (item.getType() != 1000) {
                share.cf.callThePhone(context, item.getDivListInfoItem().getDivNo(), item
                        .getDivListInfoItem().getDivName());
            }
        }
    };

    /**
     * Shows a pending notification once per stored value, every time the activity becomes visible.
     */
    @Override
    protected void onStart() {

        super.onStart();
        // Reset so that onPause closes shared state unless a launch below sets the flag again.
        share.setGotoNextPage(false);
        share.changeParent(this.getClass().getSimpleName(), this);
        share.cf.changeParentFunction(getPackageName(), this);

        final SharedPerferenceHelper userList = new SharedPerferenceHelper(this,
                "UserInfo.ini");

        share.cf.nslog(userList.getData("notification"));

        final String data = userList.getData("notification");
        // The stored value is compared against the literal string "null", which is what dismissing
        // writes back. A Java null (never stored) is also skipped.
        if (data != null && !data.equals("null")) {
            String[] strData = data.split("#");
            // Expects exactly three '#'-separated fields, in the order date, memo, title, matching
            // the id array below. For example, "A#B#C" fills date with the label plus "A", memo
            // with "B" and title with "C". Any other field count shows nothing and leaves the
            // value stored.
            if ( strData.length == 3 ) {


                strData[0] = "發佈日期:" + strData[0];
                final Dialog dialog = new Dialog(this,
                        android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.notification_view);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));

                int[] id = { R.id.date, R.id.memo, R.id.title };

                for (int i = 0; i < 3; i++) {
                    TextView txt_data = dialog.findViewById(id[i]);
                    txt_data.setText(strData[i]);
                }

                ((Button) dialog.findViewById(R.id.dissmiss)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Marks the notification as seen so the next onStart does not show
                                // it again. The dismiss listener writes the same value, so closing
                                // the dialog by other means also clears it.
                                userList.saveItTo("notification", "null");
                                dialog.dismiss();
                            }
                        });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        userList.saveItTo("notification", "null");
                    }

                });

                dialog.show();

            }

        }

    }

    /**
     * Restarts the shared services unless the share was told to continue, for example after a
     * push-news launch that sets continue to true.
     */
    @Override
    protected void onResume() {

        super.onResume();
        share.cf.nslog("on resume");
        if (!share.isContinue()) {
            share.restart();
        }
    }

    /**
     * Shared services stay up only when this pause is caused by launching a child screen. Any
     * other pause, such as leaving the app, closes them.
     */
    @Override
    protected void onPause() {

        super.onPause();
        share.cf.nslog("pause");
        if (!share.isGotoNextPage()) {
            share.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and Home are both intercepted and replaced with an exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("離開？");
            builder.setMessage(String.format(Locale.TAIWAN, "請問是否離開%s?", getString(R.string.app_name)));
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Closes the progress dialog first so it is not left attached to a finishing
                    // activity.
                    if (statusShower != null && statusShower.isShowing()) {
                        statusShower.dismiss();
                    }

                    Intent intent = new Intent();

                    // Clearing continue makes the next onResume restart the shared services
                    // instead of carrying on.
                    share.setContinue(false);
                    // ClinicSelect, below the menu, closes on this code, so the app is left.
                    setResult(ClinicSelect.CLOSE_PAGE, intent);
                    finish();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            // Swaps in a neutral key code so the default back handling does not also finish the
            // activity while the dialog is up.
            keyCode = KeyEvent.KEYCODE_0;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses the progress dialog if one is showing; does nothing otherwise.
     */
    public void hideCover() {

        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }

    }

    /**
     * Makes exactly one of the four department list views visible and hides the other three. The
     * phone list gets its own header image, and every other list uses the common one. Finally the
     * icon pager and its arrows are hidden so the list takes their place.
     */
    private void showSubFunctionBaseById(int Id) {

        int[] allSubMenuByID = {R.id.subFunctionBaseLive, R.id.subFunctionBaseTimeTable,
                R.id.subFunctionBaseTeam, R.id.subFunctionBaseTel};

        for (int i = 0; i < 4; i++) {
            int eachID = allSubMenuByID[i];
            ListView listView = findViewById(eachID);
            if (eachID == Id) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
            if(Id==R.id.subFunctionBaseTel){
                subFunctionTop.setBackgroundResource(R.mipmap.home180001);
            }else {
                subFunctionTop.setBackgroundResource(R.mipmap.home1800);
            }



        }
        mainScrollAndFuncBtnVisibility(View.INVISIBLE);
    }

    /**
     * Applies one visibility to the pager and to both page-arrow buttons together. Case 2005 calls
     * it with VISIBLE to restore the menu.
     */
    private void mainScrollAndFuncBtnVisibility(int status) {

        mainScroll.setVisibility(status);
        int[] allIds = {R.id.functionLeft, R.id.functionRight};
        for (int i = 0; i < 2; i++) {
            ImageButton imageView = findViewById(allIds[i]);
            imageView.setVisibility(status);
        }
    }

    /**
     * Copies every group with DivSystemInfoItem.deepCopy, so later expand/collapse changes on the
     * shared clinic-hour list do not reach the timetable menu.
     */
    private ArrayList<DivSystemInfoItem> deepCopyDivList(ArrayList<DivSystemInfoItem> source) {

        ArrayList<DivSystemInfoItem> copyList = new ArrayList<DivSystemInfoItem>();
        for (DivSystemInfoItem each : source) {
            copyList.add((DivSystemInfoItem) DivSystemInfoItem.deepCopy(each));
        }
        return copyList;
    }

    /**
     * Single click handler for every menu icon, bound by view tag. A tap either opens a department
     * sub-list, launches an app or child activity, or runs an in-place action. needStart decides
     * whether the prepared intent is finally started.
     */
    public void allFunctionkButtonlistener(View v) {

        Intent intent = new Intent();

        boolean needStart = true;
        // The tag must hold a decimal integer string; setupMenu stores "1001" to "1021".
        int Id = Integer.parseInt(String.valueOf(v.getTag()));
        Log.d("sam",String.valueOf(v.getTag()));


        // Saved before the switch so ShowSubTable can pick row listeners for the list about to be
        // shown.
        nowSelectFunction = Id;

        share.getRegisterList.setContext(null); // 恢復
        switch (Id) {
            case FuncTypeTimeTable:
                // The timetable and team lists, and Setup, all need the clinic-hour download to
                // have finished. Otherwise an alert asks the user to retry later and nothing is
                // started.
                if (share.getClinicHourList.isGetInternetData()) {
                    // Uses the copy saved in getClinicHourListDidFinish, not the live shared list.
                    prepareSubMenu(timeTableDivList);
                    showDeptListByTimeTable();
                    needStart = false;
                } else {
                    CommonFunction.showAlertDialog(this, "線上掛號", "尚未取得科別，可能是網路問題，請稍候再試。");
                    needStart = false;
                }
                break;
            case FuncTypeBookingReader:
                intent.setClass(this, OnLineBookingReaderDataInput.class);
                break;
            case FuncTypeLive:
                // If register data has not arrived, an alert is shown. Once data exists,
                // showRegisterDeptMenu either shows a list or opens Register directly.
                if (share.getRegisterList.isGetInternetData()) {
                    showRegisterDeptMenu();
                    needStart = false;
                } else {
                    CommonFunction.showAlertDialog(this, "看診進度", "尚未取得看診進度資料，可能是網路問題，請稍候再試。");
                    needStart = false;
                }
                break;
            case FuncTypeCPReservation:
                intent.setClass(this, CPReservationDataInput.class);
                break;
            case FuncTypePersonalRecord:
                intent.setClass(this, PersonalRecord.class);
                break;
            case FuncTypeDrug:
                intent.setClass(this, DrugLogin.class);
                break;
            case FuncTypeCheckReport:
                intent.setClass(this, CheckReportLogin.class);
                break;
            case FuncTypeCervix:
                intent.setClass(this, CervixLogin.class);
                break;
            case FuncTypeColorectal:
                intent.setClass(this, ColorectalLogin.class);
                break;
            case FuncTypeTeam:
                if (share.getClinicHourList.isGetInternetData()) {
                    prepareSubMenu(getTeamDivList());
                    showDeptListByTeam();
                    needStart = false;
                } else {
                    CommonFunction.showAlertDialog(this, "醫療團隊", "尚未取得科別，可能是網路問題，請稍候再試。");
                    needStart = false;
                }
                break;
            // If the payment app is installed, its launch intent is started. Otherwise showEpay
            // offers to install it. Either way the generic intent is not started.
            case FuncTypeEPay: {
                Intent packageIntent = this.getPackageManager()
                        .getLaunchIntentForPackage("com.cphealthcare.EHealthpay");

                if (packageIntent != null) {
                    startActivity(packageIntent);
                } else {
                    showEpay();
                }
                needStart = false;
                break;
            }
            case FuncTypeFloorGuide:
                // The floor-guide and map screen classes come from the common list configuration
                // rather than being fixed here.
                intent.setClass(this, ApplicationShare.getCommonList().getFloorGuideClass());
                break;
            case FuncTypeMap:
                intent.setClass(this, ApplicationShare.getCommonList().getMapClass());
                break;
            case FuncTypeSetup:
                if (share.getClinicHourList.isGetInternetData()) {
                    intent.setClass(this, Setup.class);
                } else {
                    CommonFunction.showAlertDialog(this, "系統設定", "尚未取得科別，可能是網路問題，請稍候再試。");
                    needStart = false;
                }
                break;
            case FuncTypeNews:
                intent.setClass(this, News.class);
                break;
            case FuncTypeENews:
                intent.setClass(this, ENews.class);
                break;
            case FuncTypeFansClub:
                intent.setClass(this, FansClub.class);
                break;

            case FuncTypeDeptTel:
                // Needs no download check, because it builds the list from the memo item's phone
                // entries.
                prepareSubMenu(getDeptTelDivList());
                showDeptListByTel();
                needStart = false;
                break;

            // Same launch-or-install pattern as FuncTypeEPay, with the install prompt from
            // showNHI.
            case FuncTypeMHB:
                Intent packageIntent = this.getPackageManager()
                        .getLaunchIntentForPackage("com.nhiApp.v1");

                if (packageIntent != null) {
                    startActivity(packageIntent);
                } else {
                    showNHI();
                }
                needStart = false;
                break;
            // Any code without its own case, including FuncTypeInfo (1020), opens Info. Its place
            // before the later cases does not matter, since Java matches every listed case exactly
            // first.
            default:
                intent.setClass(this, Info.class);
                break;
            case FuncTypeZoneSelect:
                // zoneSelect finishes this activity, so the generic start below must be skipped.
                zoneSelect();
                needStart = false;
                break;
            // Previous page: bounded at page 0, so tapping on the first page does nothing.
            case 2001:
                int curScreen = mainScroll.getCurScreen();
                if (curScreen > 0) {
                    mainScroll.snapToScreen(curScreen - 1);
                }
                needStart = false;
                break;
            case 2002:
                curScreen = mainScroll.getCurScreen();
                // Next page: the upper bound 2 is the last of the three pages that setupMenu
                // builds.
                if (curScreen < 2) {
                    mainScroll.snapToScreen(curScreen + 1);
                }
                needStart = false;
                break;
            case FuncTypeMember:
                needStart = false;
                // A logged-in member whose verification has not completed gets a wait message.
                // Everyone else, logged out or verified, enters the member flow.
                if (!MemberManager.getInstance().isMemberVerification() && MemberManager.getInstance().isLogin()) {
                    CommonFunction.showAlertDialog(context,"","尚未取得會員資訊，請稍後再試。");
                } else {
                    MemberManager.getInstance().start();
                }
                break;
            // Closes the department list and brings back the icon pager.
            case 2005:
                subFunction.setVisibility(View.GONE);
                mainScrollAndFuncBtnVisibility(View.VISIBLE);
                needStart = false;
                break;
        }

        if (needStart) {
            share.setGotoNextPage(true);
            share.cf.nslog("Goto next page");
            // The function code doubles as the request code, so onActivityResult receives it as
            // requestCode.
            startActivityForResult(intent, Id);
        }
    }

    /**
     * Opens the zone picker flagged as coming from the menu, then finishes the menu. The next-page
     * flag is cleared so that onPause closes shared state for this instance.
     */
    private void zoneSelect() {

        Intent intent = new Intent();
        intent.setClass(this, ZoneSelect.class);
        intent.putExtra(ZoneSelect.IsFromMainMenu, true);
        share.setGotoNextPage(false);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Clinic-hour download callback. On success it snapshots the department groups. On failure it
     * keeps any earlier snapshot, or null if none exists.
     */
    @Override
    public void getClinicHourListDidFinish(boolean success) {

        if (success) {
            timeTableDivList = deepCopyDivList(share.getClinicHourList.getDivSystemInfoItems());
        }
    }

    /**
     * Flattens groups into list rows. Only expanded groups add their children, each as a type-2000
     * row, and a collapsed group adds nothing. For example, groups A (expanded, 3 children) and B
     * (collapsed, 5 children) give 3 rows.
     */
    private void prepareSubMenu(ArrayList<DivSystemInfoItem> source) {

        ArrayList<DivItem> items = new ArrayList<DivItem>();
        for (DivSystemInfoItem x : source) {
            DivItem item = new DivItem();
            item.setDivSystemInfoItem(x);
            item.setType(1000);
            if (x.getExpand()) {
                for (DivListInfoItem dli : x.getDivListInfoItems()) {
                    DivItem subItem = new DivItem();
                    subItem.setDivListInfoItem(dli);
                    subItem.setType(2000);
                    items.add(subItem);
                }
            }
        }
        divItems = items;
    }

    /**
     * Adapter for all four department lists. It inflates a fresh row for every position and wires
     * its button according to nowSelectFunction.
     */
    public class ShowSubTable extends ArrayAdapter<DivItem> {

        public ShowSubTable(Context context, int textViewResourceId, ArrayList<DivItem> objects) {

            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            DivItem divItem = getItem(position);

            // Only type-2000 rows have a view; header rows and any other type return null.
            if (divItem.getType() == 1000) { // header
                return null;
            } else if (divItem.getType() != 2000) {
                return null;
            }

            View item =
                    inflater.inflate(R.layout.sub_menu_sub_item, parent, false);
            DivListInfoItem item1 = divItem.getDivListInfoItem();
            String divName = item1.getDivName();

            TextView txtDiv = item.findViewById(R.id.btmText);
            // Long names get a smaller font. A 6-character name is shown at 16sp, and a
            // 5-character one at 18sp.
            if (divName.length() > 5) {
                txtDiv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                txtDiv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }



            txtDiv.setTypeface(null, Typeface.BOLD);
            SpannableString s = SpannableString.valueOf(divName);
            // Bold is applied both as typeface and as a span over the whole text.
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);

            txtDiv.setText(s);

            ImageButton imgButton = item.findViewById(R.id.btm);
            // Row listeners read the DivItem back from this tag.
            imgButton.setTag(divItem);



                // A function code with no listed case leaves the button without a click listener.
                switch (nowSelectFunction) {
                    case FuncTypeTimeTable:

                        imgButton.setOnClickListener(showTimetableByDept);
                        break;
                    case FuncTypeLive:
                        imgButton.setOnClickListener(showLiveDataByDept);
                        break;
                    case FuncTypeTeam:

                        imgButton.setOnClickListener(showTeamByDept);
                        break;
                    case FuncTypeDeptTel:

                        imgButton.setOnClickListener(showTelByDept);
                        break;

                }

            return item;
        }
    }

    /**
     * Runs on the UI thread because getRegisterListDidFinish can reach it from a background
     * callback. Unlike the other three lists, an existing adapter is refilled from the current
     * divItems, since register data can change between openings.
     */
    private void showDeptListByLive() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                subFunction.setVisibility(View.VISIBLE);

                if (listViewAdapterLive == null) {
                    listViewAdapterLive =
                            new ShowSubTable(baseActivity, R.layout.sub_menu_item, divItems);
                    subFunctionBaseLive.setAdapter(listViewAdapterLive);
                } else {
                    listViewAdapterLive.clear();
                    listViewAdapterLive.addAll(divItems);
                    listViewAdapterLive.notifyDataSetChanged();
                }

                showSubFunctionBaseById(R.id.subFunctionBaseLive);
            }
        });
    }

    /**
     * The adapter is created on the first call only; later calls show the adapter as first built.
     */
    private void showDeptListByTimeTable() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                subFunction.setVisibility(View.VISIBLE);

                if (listViewAdapterTimeTable == null) {
                    listViewAdapterTimeTable =
                            new ShowSubTable(baseActivity, R.layout.sub_menu_item, divItems);
                    subFunctionBaseTimeTable.setAdapter(listViewAdapterTimeTable);
                }

                showSubFunctionBaseById(R.id.subFunctionBaseTimeTable);
            }
        });
    }

    /**
     * Like the timetable list, the adapter is only created on the first call.
     */
    private void showDeptListByTeam() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                subFunction.setVisibility(View.VISIBLE);

                if (listViewAdapterTeam == null) {
                    listViewAdapterTeam =
                            new ShowSubTable(baseActivity, R.layout.sub_menu_item, divItems);
                    subFunctionBaseTeam.setAdapter(listViewAdapterTeam);
                }

                showSubFunctionBaseById(R.id.subFunctionBaseTeam);
            }
        });
    }

    /**
     * Phone-number list, with the adapter created on the first call only.
     */
    private void showDeptListByTel() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                subFunction.setVisibility(View.VISIBLE);

                if (listViewAdapterTel == null) {
                    listViewAdapterTel =
                            new ShowSubTable(baseActivity, R.layout.sub_menu_item, divItems);
                    subFunctionBaseTel.setAdapter(listViewAdapterTel);
                }

                showSubFunctionBaseById(R.id.subFunctionBaseTel);
            }
        });
    }

    /**
     * Child screens signal through resultCode. 1001 points the register list's callbacks back at
     * this menu, so a refreshed list calls getRegisterListDidFinish. 1002 is treated as the user
     * leaving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Re-binds the common function helper to this activity, since child screens rebind it to
        // themselves.
        share.cf.changeParentFunction(getPackageName(), baseActivity);
        share.cf.nslog("Get At MainMenu");
        switch (resultCode) {
            case 1001:
                share.getRegisterList.setContext(context);
                break;
            case 1002:
                onUserLeaveHint();
                break;

        }

    }

    /**
     * Builds the screen, attaches the shared application state, looks up the views, and starts
     * background setup. Then it configures the member manager and the marquee web view, and lays
     * out the menu pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ApplicationShare.getCommonList().getMainMenuContentLayout());
        share = (ApplicationShare) getApplication();
        share.setGotoNextPage(false);
        share.changeParent(this.getClass().getSimpleName(), this);

        baseActivity = this;

        // 0 matches no function code, so no row listener is chosen until an icon is tapped.
        nowSelectFunction = 0;

        mainScroll = findViewById(R.id.mainScrollLayout);
        subFunctionTop = findViewById(R.id.subFunctionTop);
        subFunctionBaseLive = findViewById(R.id.subFunctionBaseLive);
        subFunctionBaseTimeTable = findViewById(R.id.subFunctionBaseTimeTable);
        subFunctionBaseTeam = findViewById(R.id.subFunctionBaseTeam);
        subFunctionBaseTel = findViewById(R.id.subFunctionBaseTel);
        subFunction = findViewById(R.id.subFunction);



        share.systemSetup(context);
        // the permission check runs after the popup memo has been shown
        share.getMemoList.showPopupMessage(context, 0, new GetMemoList.AfterShowMemoCallback() {
            @Override
            public void afterShowMemo() {

                checkPermission();
            }
        });

        functionMember = findViewById(R.id.functionMember);
        memberNameTV = findViewById(R.id.memberNameTV);
        // Member verification starts only when the configuration call reports success. Results
        // arrive in memberManagerCallback.
        if (CommonFunction.memberManagerConfig(context,ApplicationShare.getCommonList().getSelectZone(),share.fcmHelper.getDeviceToken(),false,memberManagerCallback)) {
            MemberManager.getInstance().verification();
        }

        WebView wv = findViewById(R.id.webView);
        wv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Skips the web cache so the marquee content is fetched fresh each time.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = "https://content.example/team/hospital/marquee.html";
        wv.loadUrl(url);
        setupMenu();
    }

    /**
     * Opens Register for one department. The next-page flag keeps onPause from closing shared
     * state during the switch.
     */
    public void showDeptList(String deptName) {

        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, Register.class);

        intent.putExtra(Register.SelectDept, deptName);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the clinic-hour list for one department, guarded by the same next-page flag.
     */
    public void showTimetable(String deptName) {

        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, OnLineClinicHourList.class);

        intent.putExtra(OnLineClinicHourList.SelectDept, deptName);
        startActivityForResult(intent, 0);
    }

    /**
     * Launches Team only when the memo list holds team items for the department. Otherwise it
     * shows an alert saying there is no team information.
     */
    public void showTeam(String deptName) {

        if (share.getMemoList.getTeamItemListByDept().get(deptName) == null)
            CommonFunction.showAlertDialog(context, "醫療團隊", "目前沒有該科別的醫療團隊資訊");
        else {
            share.setGotoNextPage(true);
            Intent intent = new Intent();
            intent.setClass(this, Team.class);

            intent.putExtra(Team.SelectDept, deptName);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Register-list refresh callback. On success it rebuilds the visit-progress menu on the UI
     * thread; on failure it does nothing.
     */
    @Override
    public void getRegisterListDidFinish(boolean success) {

        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showRegisterDeptMenu();
                }
            });
        }
    }

    /**
     * Reads the all-departments entry. More than three entries shows the per-department list, and
     * three or fewer opens Register for all departments at once. For example, 3 items open
     * Register directly, while 4 open the list. With no entry, nothing happens.
     */
    private void showRegisterDeptMenu() {

        ArrayList<RegisterItem> nowList =
                share.getRegisterList.getRegisterItemListByDept().get(GetRegisterList.allDept);
        if (nowList != null) {
            if (nowList.size() > 3) {
                // Points register-list callbacks at this menu so a later refresh can rebuild the
                // list.
                share.getRegisterList.setContext(context);
                prepareSubMenu(share.getRegisterList.getDivSystemInfoItems());
                showDeptListByLive();
            } else {
                showDeptList(GetRegisterList.allDept);
            }
        }
    }

    /**
     * Wraps every phone entry from the memo item into one expanded group. Its name becomes the row
     * text and its number is stored as divNo, which showTelByDept dials.
     */
    private ArrayList<DivSystemInfoItem> getDeptTelDivList() {

        ArrayList<DivSystemInfoItem> dsii = new ArrayList<DivSystemInfoItem>();
        DivSystemInfoItem each = new DivSystemInfoItem();
        ArrayList<DivListInfoItem> dlis = new ArrayList<DivListInfoItem>();

        for (TelItem y : share.getMemoList.getMemoItem().getTel()) {
            DivListInfoItem dli = new DivListInfoItem();
            dli.setDivName(y.getName());
            dli.setDivNo(y.getNum());
            dlis.add(dli);
        }
        each.setDivListInfoItems(dlis);
        each.setExpand(true);
        dsii.add(each);

        return dsii;
    }

    /**
     * Collects each distinct department from the team list, sorts the names, and wraps them in one
     * expanded group. Duplicates collapse through the HashSet.
     */
    private ArrayList<DivSystemInfoItem> getTeamDivList() {

        HashSet<String> deptSet = new HashSet<String>();

        for (TeamItem item : share.getMemoList.getMemoItem().getTeamlist()) {
            deptSet.add(item.getDeptName());
        }
        ArrayList<String> deptList = new ArrayList<String>(deptSet);
        Collator collator = Collator.getInstance(Locale.TAIWAN);
        // Primary strength compares base characters only, so names that differ just by accent or
        // case sort as equal.
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(deptList, collator);

        ArrayList<DivSystemInfoItem> dsii = new ArrayList<DivSystemInfoItem>();
        DivSystemInfoItem each = new DivSystemInfoItem();
        ArrayList<DivListInfoItem> dlis = new ArrayList<DivListInfoItem>();

        for (String y : deptList) {
            DivListInfoItem dli = new DivListInfoItem();
            dli.setDivName(y);
            dlis.add(dli);
        }
        each.setDivListInfoItems(dlis);
        each.setExpand(true);
        dsii.add(each);

        return dsii;
    }

    /**
     * Offers to open the store listing for the missing health-record app. The new-task flag is set
     * on the store intent.
     */
    private void showNHI() {

        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
        mBuilder.setMessage("抱歉，目前您的手機上沒有安裝健康存摺App，請先到Google Play上安裝。");
        mBuilder.setPositiveButton("去安裝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhiApp.v1&hl=zh_TW"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        mBuilder.setNegativeButton("不用了",null);
        mBuilder.show();
    }
    /**
     * Tries the market: scheme first. If no activity handles it, the same intent is retried with
     * the web store page.
     */
    private void showEpay() {

        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
        mBuilder.setMessage("抱歉，目前您的手機上沒有安裝醫指付App，請先到Google Play上安裝。");
        mBuilder.setPositiveButton("去安裝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String pkgName ="com.cphealthcare.EHealthpay";
                Intent intent =new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse("market://details?id=" + pkgName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                    startActivity(intent);
                }

            }
        });
        mBuilder.setNegativeButton("不用了",null);
        mBuilder.show();
    }


    /**
     * On API 33 and later it asks for phone-call and notification permissions. When both are
     * missing they are requested together with a combined rationale; otherwise only the missing
     * one is requested. Older versions ask only for phone calls. Called once the popup memo has
     * been shown.
     */
    private void checkPermission () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permission = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
            if (!EasyPermissions.hasPermissions(this, permission)) {
                String errorMessage = "";
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    errorMessage = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    permission = new String[] {Manifest.permission.CALL_PHONE};
                    errorMessage = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    permission = new String[] {Manifest.permission.POST_NOTIFICATIONS};
                    errorMessage = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                }
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, permission)
                                .setRationale(errorMessage)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        } else {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, Manifest.permission.CALL_PHONE)
                                .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        }
    }

    /**
     * Sets the member badge to match the unread push count, clamped to the last of 11 images. A
     * count of 3 uses index 3, while 15 uses index 10. It also shows the member's name, and runs
     * on the UI thread because member callbacks can come from elsewhere.
     */
    private void updateMemberIcon () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int btmRes[] = {R.drawable.join000000, R.drawable.join000100, R.drawable.join000200,
                        R.drawable.join000300, R.drawable.join000400, R.drawable.join000500, R.drawable.join000600,
                        R.drawable.join000700, R.drawable.join000800, R.drawable.join000900, R.drawable.join001000};
                int count = MemberManager.getInstance().getPushNewsCount();

                if ( count >= 10 ) {
                    functionMember.setBackgroundResource(btmRes[10]);
                }else {
                    functionMember.setBackgroundResource(btmRes[count]);
                }
                memberNameTV.setText(MemberManager.getInstance().getMemberItem().getName());
            }
        });
    }

    /**
     * Member-manager events. Success and push-count updates refresh the badge. A verification
     * failure or logout closes the menu when the memo item's login lock is non-zero.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
        @Override
        public void verificationSuccess() {
            updateMemberIcon();
            MemberItem memberItem = MemberManager.getInstance().getMemberItem();
            // 檢查是否有存在，沒有存在便加入
            boolean hadIt = false;
            // Matches on ID number, so each member is added to the local user list at most once.
            // It is saved only when a new user is appended.
            for (int i=0; i< share.setupItem.getUserItems().size(); i++) {
                if (share.setupItem.getUserItems().get(i).getIdNumber().equals(memberItem.getIdNo())) {
                    hadIt = true;
                    break;
                }
            }

            if (!hadIt) {
                UserItem newUser = new UserItem();
                newUser.setIdNumber(memberItem.getIdNo());
                share.setupItem.getUserItems().add(newUser);
                share.setupItem.save();
            }
        }

        @Override
        public void verificationFail() {
            if (share.getMemoList.getMemoItem().getMemberLoginLock() != 0) {
                finish();
            }
        }

        @Override
        public void updatePushCountSuccess() {
            updateMemberIcon();
        }

        @Override
        public void logoutSuccess() {
            if (share.getMemoList.getMemoItem().getMemberLoginLock() != 0) {
                finish();
            } else {
                // With no login lock, the menu stays open and the badge is reset for the
                // logged-out state.
                updateMemberIcon();
            }
        }

        @Override
        public void pushNewsItemClick(PushNewsItem item) {
            Log.d("Aaa",item.getAction());
            // The push action must be a JSON object whose "news" field holds the page address
            // shown in FMWebView.
            JsonObject jsonObject = JsonParser.parseString(item.getAction()).getAsJsonObject();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(FMWebView.SHOW_URL,jsonObject.get("news").getAsString());
            bundle.putString(FMWebView.FUN_Name,"最新消息");
            intent.putExtras(bundle);
            intent.setClass( MainMenu.this, FMWebView.class);
            share.setGotoNextPage(true);
            // Setting continue as well keeps onResume from restarting the shared services when the
            // user returns from the news page.
            share.setContinue(true);
            startActivityForResult(intent, 0);
        }
    };
}
