/*
 * Holds per-zone settings for a two-zone hospital app, plus helpers for the pages that show them.
 * Most getters build a two-element list on each call and return the entry at selectZone, so index
 * 0 and index 1 each stand for one zone in every getter. A map from activity class names to title
 * strings drives setupTheme, which styles the shared top title view of an inside page. Static
 * helpers check numeric text and show a list dialog.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.Booking.OnLineBookingFirstClinic;
import com.dradetor.hospital.sinlau.Booking.OnLineBookingList;
import com.dradetor.hospital.sinlau.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.sinlau.Booking.OnLineBookingSetupDataInput;
import com.dradetor.hospital.sinlau.Booking.OnLineClinicHourList;
import com.dradetor.hospital.sinlau.CPReservation.CPReservationDataInput;
import com.dradetor.hospital.sinlau.CPReservation.CPReservationList;
import com.dradetor.hospital.sinlau.Cervix.CervixDateList;
import com.dradetor.hospital.sinlau.Cervix.CervixLogin;
import com.dradetor.hospital.sinlau.CheckReport.CheckReportDateList;
import com.dradetor.hospital.sinlau.CheckReport.CheckReportInfo;
import com.dradetor.hospital.sinlau.CheckReport.CheckReportLogin;
import com.dradetor.hospital.sinlau.Colorectal.ColorectalDateList;
import com.dradetor.hospital.sinlau.Colorectal.ColorectalLogin;
import com.dradetor.hospital.sinlau.Drug.DrugDateList;
import com.dradetor.hospital.sinlau.Drug.DrugDetailInfo;
import com.dradetor.hospital.sinlau.Drug.DrugInfo;
import com.dradetor.hospital.sinlau.Drug.DrugLogin;
import com.dradetor.hospital.sinlau.Function.ENews;
import com.dradetor.hospital.sinlau.Function.FansClub;
import com.dradetor.hospital.sinlau.Function.FloorGuideMD;
import com.dradetor.hospital.sinlau.Function.FloorGuideTN;
import com.dradetor.hospital.sinlau.Function.Info;
import com.dradetor.hospital.sinlau.Function.MapMD;
import com.dradetor.hospital.sinlau.Function.MapTN;
import com.dradetor.hospital.sinlau.Function.News;
import com.dradetor.hospital.sinlau.Function.NewsContent;
import com.dradetor.hospital.sinlau.Function.PersonalRecord;
import com.dradetor.hospital.sinlau.Function.Team;
import com.dradetor.hospital.sinlau.MHB.MHBContent;
import com.dradetor.hospital.sinlau.MHB.MHBList;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.hospital.sinlau.Register.Register;
import com.dradetor.hospital.sinlau.Setup.Setup;
import com.dradetor.mobile.library.common.FMViewSizeHelper;
import com.dradetor.mobile.library.data.HospMapItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonList {
    /**
     * Index of the selected zone, 0 or 1; every getter that reads it throws
     * IndexOutOfBoundsException for any other value, since each list holds exactly two entries.
     */
    private int selectZone = 0;

    /**
     * Double-brace initialization: an anonymous HashMap subclass whose initializer block fills the
     * map once for each CommonList instance. Keys come from Class.getName, matching what
     * setupTheme reads from getClass().getName(), and several activities of one feature share a
     * title.
     */
    private Map<String, String> insidePageTitleByClassName = new HashMap<String, String>() {
        {
            /*
             * 線上掛號功能
             * Full class name list: (Activity class name)
             * - OnLineClinicHourList
             * - OnLineBookingSetupDataInput
             * - OnLineBookingFirstClinic
             * - Register
             */
            put (OnLineClinicHourList.class.getName (), "線上掛號");
            put (OnLineBookingSetupDataInput.class.getName (), "線上掛號");
            put (OnLineBookingFirstClinic.class.getName (), "線上掛號");
            put (Register.class.getName (), "看診進度");
            /*
             * 線上掛號查詢
             * Full class name list: (Activity class name)
             * - OnLineBookingReaderDataInput
             * - OnLineBookingList
             */
            put (OnLineBookingReaderDataInput.class.getName (),"查詢掛號");
            put (OnLineBookingList.class.getName (), "查詢掛號");
            /*
             * 慢性病預約
             * Full class name list: (Activity class name)
             * - CPReservationDataInput
             * - CPReservationList
             */
            put (CPReservationDataInput.class.getName (), "慢箋預約");
            put (CPReservationList.class.getName (), "慢箋預約");
            /*
             * 提醒事項
             * Full class name list: (Activity class name)
             * - PersonalRecord
             */
            put (PersonalRecord.class.getName (), "提醒事項");
            /*
             * 醫療團隊
             * */
            put (Team.class.getName (), "醫療團隊");
            /*
             * 樓層簡介
             * Full class name list: (Activity class name)
             * - FloorGuideTN
             * - FloorGuideMD
             * */
            put (FloorGuideTN.class.getName (), "樓層簡介");
            put (FloorGuideMD.class.getName (), "樓層簡介");
            /*
             * 交通資訊
             * Full class name list: (Activity class name)
             * - MapTN
             * - MapMD
             * */
            put (MapTN.class.getName (), "交通資訊");
            put (MapMD.class.getName (), "交通資訊");
            /*
             * 系統設定
             * Full class name list: (Activity class name)
             * - Setup
             */
            put (Setup.class.getName (), "系統設定");
            /*
             * 新聞中心 & 電子報
             * Full class name list: (Activity class name)
             * - News
             * - ENews
             * - NewsContent
             */
            put (News.class.getName (), "新聞中心");
            put (ENews.class.getName (), "電子報");
            put (NewsContent.class.getName (), "新聞中心");
            /*
             * 粉絲專頁
             * Full class name list: (Activity class name)
             * - FansClub
             * */
            put (FansClub.class.getName (), "粉絲專頁");
            /*
             * 健康存摺
             * Full class name list: (Activity class name)
             * - MHBList
             * - MHBContent
             */
            put (MHBList.class.getName (), "健康存摺");
            put (MHBContent.class.getName (), "健康存摺");
            /*
             * 系統資訊
             * Full class name list: (Activity class name)
             * - Info
             * */
            put (Info.class.getName (), "系統資訊");
            /*
             * 用藥查詢
             * Full class name list: (Activity class name)
             * - DrugLogin
             * - DrugDateList
             * - DrugInfo
             * - DrugDetailInfo
             */
            put (DrugLogin.class.getName (), "用藥查詢");
            put (DrugDateList.class.getName (), "用藥查詢");
            put (DrugInfo.class.getName (), "用藥查詢");
            put (DrugDetailInfo.class.getName (), "用藥查詢");
            /*
             * 檢驗報告
             * Full class name list: (Activity class name)
             * - CheckReportLogin
             * - CheckReportDateList
             * - CheckReportInfo
             */
            put (CheckReportLogin.class.getName (), "檢驗報告");
            put (CheckReportDateList.class.getName (), "檢驗報告");
            put (CheckReportInfo.class.getName (), "檢驗報告");
            /*
             *  子宮頸抹片功能
             * Full class name list: (Activity class name)
             * - CervixLogin
             * - CervixDateList
             */
            put (CervixLogin.class.getName (), "子宮頸抹片報告");
            put (CervixDateList.class.getName (), "子宮頸抹片報告");
            put (ColorectalLogin.class.getName (), "大腸癌篩檢報告");
            put (ColorectalDateList.class.getName (), "大腸癌篩檢報告");
        }
    };

    public int getSelectZone() {
        return selectZone;
    }

    /**
     * No range check here; an out-of-range value only fails later, when a getter reads it.
     */
    public void setSelectZone(int selectZone) {
        this.selectZone = selectZone;
    }

    /**
     * Index 0 and 1 name the two zones, in the same order as every other per-zone list here.
     */
    public String getHospitalAlias() {
        ArrayList info = new ArrayList();
        info.add("甲院區");
        info.add("乙院區");
        return (String) info.get(selectZone);
    }

    /**
     * 最新消息
     * */
    public String getNewsUrl() {
        ArrayList info = new ArrayList();
        // The two entries differ only in the da query value, 1 for index 0 and 2 for index 1.
        info.add("http://www.hospital.example/01_news.asp?da=1&page=1");
        info.add("http://www.hospital.example/01_news.asp?da=2&page=1");
        return (String) info.get(selectZone);
    }

    public String getMemoUrl() {
        ArrayList info = new ArrayList();
        info.add("https://storage.vendor.example/team/hospital/memo-tn.txt");
        info.add("https://storage.vendor.example/team/hospital/memo-md.txt");
        return (String) info.get(selectZone);
    }

    public String getMemoString() {
        ArrayList info = new ArrayList();
        // A path, not a full URL, using the same file names as getMemoUrl in the same zone order.
        info.add("/doctor/memo-tn.txt");
        info.add("/doctor/memo-md.txt");
        return (String) info.get(selectZone);
    }

    /*
     * 線上看診進度
     * brn: 櫃檯代號
     * typ: 資料格式
     * */
    public String getRegisterUrl() {
        ArrayList info = new ArrayList();
        // brn is 10 for index 0 and 20 for index 1, the same branch codes ColorectalHelper uses to
        // sort report dates into its TN and MD lists.
        info.add("https://rt01.hospital.example/main/netpgm/NowNumber/SLH.aspx?brn=10&typ=JSON");
        info.add("https://rt01.hospital.example/main/netpgm/NowNumber/SLH.aspx?brn=20&typ=JSON");
        return (String) info.get(selectZone);
    }

    /**
     * ClinicHourList
     * 讀取各院區門診時間表
     * */
    public String getClinicHourListUrl() {
        // 第一院區 0030，第二院區 0031
        ArrayList info = new ArrayList();
        info.add("https://app.vendor.example/common/showWeeklyClinicTable?method=show&clinicID=0030");
        info.add("https://app.vendor.example/common/showWeeklyClinicTable?method=show&clinicID=0031");

        return (String) info.get(selectZone);
    }

    /*
     * 線上掛號網址
     * */
    public String getBookingHost() {
        ArrayList info = new ArrayList();
        // The two entries differ in host and path, not just in a query value, so both must stay in
        // zone order when edited.
        info.add("https://rt01.hospital.example/main/rt01/");
        info.add("https://mt01.hospital.example/branch/rt01/");
        return (String) info.get(selectZone);
    }

    public String getCPReservationWelcomeHost(){
        ArrayList array = new ArrayList();

        // The three reservation getters differ only in page name and share brn 10 for index 0 and
        // 20 for index 1.
        array.add("https://rt01.hospital.example/main/CPReservation/WelcomeWebForm.aspx?brn=10");
        array.add("https://rt01.hospital.example/main/CPReservation/WelcomeWebForm.aspx?brn=20");

        return (String)array.get(selectZone);
    }
    public String getCPReservationLoginHost(){
        ArrayList array = new ArrayList();

        array.add("https://rt01.hospital.example/main/CPReservation/LoginWebForm.aspx?brn=10");
        array.add("https://rt01.hospital.example/main/CPReservation/LoginWebForm.aspx?brn=20");

        return (String)array.get(selectZone);
    }
    public String getCPReservationSelectWebFormHost(){
        ArrayList array = new ArrayList();

        array.add("https://rt01.hospital.example/main/CPReservation/SelectWebForm.aspx?brn=10");
        array.add("https://rt01.hospital.example/main/CPReservation/SelectWebForm.aspx?brn=20");

        return (String)array.get(selectZone);
    }
    /*
     * 提醒事項
     * */
    public String getRemindUrl(int selectId) {
        ArrayList info = new ArrayList();
        info.add("https://app.vendor.example/hospital/tn/getUserRemindList");
        info.add("https://app.vendor.example/hospital/md/getUserRemindList");

        return (String) info.get(selectId);
    }

    /**
     * Same zone names as getHospitalAlias, but chosen by the given index.
     */
    public String getRemindUnitName(int selectId) {
        ArrayList info = new ArrayList();
        info.add("甲院區");
        info.add("乙院區");

        return (String) info.get(selectId);
    }

    /*
     * 樓層簡介 / 交通資訊 頁面類別
     * */
    public Class getFloorGuideClass() {
        // Returns the floor guide activity class of the selected zone, in the same TN then MD
        // order as getMapClass.
        ArrayList info = new ArrayList();
        info.add(FloorGuideTN.class);
        info.add(FloorGuideMD.class);

        return (Class) info.get(selectZone);
    }

    public Class getMapClass() {
        ArrayList info = new ArrayList();
        info.add(MapTN.class);
        info.add(MapMD.class);

        return (Class) info.get(selectZone);
    }

    /**
     * Builds both map items on every call, each with a position, a display name and an address,
     * and returns the one for the selected zone.
     */
    public HospMapItem getHospMapItem() {
        /*
         * 交通資訊
         * */
        ArrayList list = new ArrayList();
        list.add(
                new HospMapItem(
                        new LatLng(22.9892059, 120.2131776),
                        "甲院區醫院",
                        "70000 範例市範例區範例路1號"
                )
        );
        list.add(
                new HospMapItem(
                        new LatLng(23.1802283, 120.232868),
                        "乙院區醫院",
                        "72000 範例市範例區範例路2號"
                )
        );

        return (HospMapItem) list.get(selectZone);
    }

    /*
       * 主畫面Layout
       * */
    public Integer getMainMenuContentLayout() {
        // Returns the selected zone's main menu layout resource ID as an Integer.
        ArrayList info = new ArrayList();
        info.add(R.layout.mainmenu_tn);
        info.add(R.layout.mainmenu_md);

        return (Integer) info.get(selectZone);
    }
    /*
    * 粉絲專頁
    * */
    public String getFansClubUrl() {
        ArrayList info = new ArrayList();
        info.add("https://social.example/hospital.tn/");
        info.add("https://social.example/hospital.md/");

        return (String) info.get(selectZone);
    }

    /**
     * 內頁主題樣式設定
     */
    public void setupTheme( final Activity selectedActivity){
        // Looks up the title by the activity's runtime class name, so an activity missing from
        // insidePageTitleByClassName gets null as its title. The activity's layout must contain a
        // view with id topTitleTV, or findViewById returns null and the styling calls throw. The
        // text is set white, bold and 20 sp, with a right margin of 50 dp converted to pixels by
        // FMViewSizeHelper.
        String topTitle = insidePageTitleByClassName.get( selectedActivity.getClass().getName() );
        TextView topTitleTV = selectedActivity.findViewById(R.id.topTitleTV);
        topTitleTV.setTextColor(Color.WHITE);
        topTitleTV.setTypeface( Typeface.DEFAULT_BOLD );
        topTitleTV.setTextSize( TypedValue.COMPLEX_UNIT_SP,20 );
        topTitleTV.setText( topTitle );
        setMargins(
                topTitleTV
                ,
                0,
                0,
                (int) FMViewSizeHelper.convertDpToPixel( 50,selectedActivity ),
                0 );
    }

    /**
     * 內頁主題樣式設定 另一寫法
     */
    public void setupTheme( final Activity selectedActivity , String topTitle ){
        // Same styling, but the caller supplies the title, so an activity absent from the map can
        // still set one.
        TextView topTitleTV = selectedActivity.findViewById(R.id.topTitleTV);
        topTitleTV.setTextColor(Color.WHITE);
        topTitleTV.setTypeface( Typeface.DEFAULT_BOLD );
        topTitleTV.setTextSize( TypedValue.COMPLEX_UNIT_SP,20 );
        topTitleTV.setText( topTitle );
        setMargins(
                topTitleTV
                ,
                0,
                0,
                (int) FMViewSizeHelper.convertDpToPixel( 50,selectedActivity ),
                0 );
    }

    private void setMargins (View view, int left, int top, int right, int bottom) {
        // Changes margins only when the view's layout params support margins and otherwise does
        // nothing; requestLayout makes the new margins take effect on the next layout pass.
        if (view.getLayoutParams () instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams ();
            p.setMargins (left, top, right, bottom);
            view.requestLayout ();
        }
    }
    public static boolean isNumeric (String value) {
        try {
            // Counts as numeric any text Double.parseDouble accepts, such as "3.5", "-2", "1e3",
            // "NaN" or "Infinity", with surrounding spaces allowed; "abc" gives false, and a null
            // value throws NullPointerException, which is not caught here.
            Double.parseDouble (value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 顯示對話框
     * */
    public static void showItemsDialog (Context context, String title, String [] items, final DialogInterface.OnClickListener listener) {
        // The dialog cannot be closed with back or an outside tap, so the user must pick an item,
        // which calls listener with its index, or press the neutral button, whose null listener
        // just closes the dialog.
        new AlertDialog.Builder (context)
                .setTitle (title)
                .setItems (items, listener)
                .setNeutralButton ("取消", null)
                .setCancelable (false)
                .show ();
    }
}
