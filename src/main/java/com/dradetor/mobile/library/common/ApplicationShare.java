package com.dradetor.mobile.library.common;

import android.app.Application;
import android.content.Context;

import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetRegisterList;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.data.AppPreferenceItem;
import com.dradetor.mobile.library.data.SetupItem;

/**
 * The Application: holds the state every screen shares (zone settings, the memo, the clinic-hour
 * and live-number lists, reminders, the push token) and the two flags that tell whether a pause
 * is in-app navigation (gotoNextPage) or the user left the app (continue).
 */
public class ApplicationShare extends Application {
    private static Context appContext;
    private static final CommonList commonList = new CommonList();

    public CommonFunction cf;
    public AppPreferenceItem appPreferenceItem;
    public SetupItem setupItem;
    public FCMHelper fcmHelper;
    public GetMemoList getMemoList;
    public GetClinicHourList getClinicHourList;
    public GetRegisterList getRegisterList;
    public RemindHelper remindHelper;
    public DownloadPDF downloadPDF;

    private boolean gotoNextPage = false;
    private boolean isContinue = true;

    public static CommonList getCommonList() {
        return commonList;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: SetupItem, AppPreferenceItem and MHBHelper read it while loading.
        appContext = getApplicationContext();
        cf = new CommonFunction(getClass().getSimpleName(), this);
        appPreferenceItem = new AppPreferenceItem().load();
        setupItem = new SetupItem().load();
        getClinicHourList = new GetClinicHourList();
        getRegisterList = new GetRegisterList();
        fcmHelper = new FCMHelper(this);
        // FCMHelper keeps the token in the preferences "RemindPlst", where RemindHelper reads it.
        remindHelper = new RemindHelper(fcmHelper.getDeviceToken(), this, "RemindPlst");
    }

    /**
     * Starts the zone's downloads for the main menu; the clinic-hour result goes to ctx, which
     * must implement GetClinicHourList.Callback.
     */
    public void systemSetup(Context ctx) {
        getClinicHourList.getData(ctx);
        getRegisterList.getData();
    }

    public void changeParent(String tag, Context ctx) {
        cf.changeParentFunction(tag, ctx);
    }

    public void restart() {
        isContinue = true;
    }

    public void close() {
        removeHandle();
    }

    public void removeHandle() {
    }

    public boolean isGotoNextPage() {
        return gotoNextPage;
    }

    public void setGotoNextPage(boolean gotoNextPage) {
        this.gotoNextPage = gotoNextPage;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }
}
