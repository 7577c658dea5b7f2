/*
 * Checks the main menu's information screens: news, web pages, floor guide, map, medical team,
 * live clinic numbers, phone list, system info and outside apps. Tests start from readyMenu(0) or
 * readyMenu(1), whose screens differ, as the floor guide, live numbers and system info show. The
 * private helpers at the end hold checks shared by several tests. coverShowing reports the
 * progress dialog, picture waits for a loaded image, subRows builds the rows of a menu's
 * department list, and backTwice runs a web page through loading, history and back. Screens.server
 * takes a site down or brings it up, and the @After method restores the news site for the tests
 * that follow.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.alert;
import static com.dradetor.hospital.sinlau.Screens.idle;
import static com.dradetor.hospital.sinlau.Screens.open;
import static com.dradetor.hospital.sinlau.Screens.press;
import static com.dradetor.hospital.sinlau.Screens.readyMenu;
import static com.dradetor.hospital.sinlau.Screens.rowTexts;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static com.dradetor.hospital.sinlau.Screens.text;
import static com.dradetor.hospital.sinlau.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.hospital.sinlau.Booking.OnLineClinicHourList;
import com.dradetor.hospital.sinlau.Function.FMWebView;
import com.dradetor.hospital.sinlau.Function.NewsContent;
import com.dradetor.hospital.sinlau.Function.Team;
import com.dradetor.hospital.sinlau.Register.Register;
import com.dradetor.hospital.sinlau.Setup.Setup;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.DivListInfoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The information screens of the main menu (issue 8: news, web pages, floor guide, map, team, live
 * numbers, phone list, system info, outside apps) against the stand-in sites (NewsSite,
 * RegisterSite, PictureSite, PageSite, the memo and clinic hours) and the maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionTest {

    @After
    public void newsSiteUp() throws Exception {
        // Runs after every test, so the news site is up again even if the test that takes it down
        // fails midway.
        Screens.server("NewsSite", "bringUp");
    }

    @Test
    public void newsListsPinnedFirstAndOpensTheItemsPage() throws Exception {
        Activity news = open(readyMenu(0), "1015");
        final ListView list = news.findViewById(R.id.base);
        // The news arrive in the background, so waitFor polls until the list has an adapter.
        Screens.waitFor("the news", new Screens.Check() {
            @Override
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        // The pinned item comes first despite its date, and the rest follow newest first:
        // 2024/03/12, then 2024/02/20.
        assertEquals(List.of("春節期間門診時間 [ 置頂 ]|2024/03/01", "成人健康檢查服務說明|2024/03/12",
                "門診掛號時段調整公告|2024/02/20"), rowTexts(list));
        assertFalse(coverShowing());
        // Clicking the item at position 1 starts the content screen, which loads that item's
        // detail page in its WebView.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity page = Screens.next(news);
        assertEquals(NewsContent.class, page.getClass());
        assertEquals("新聞中心", text(page, R.id.topTitleTV));
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://www.hospital.example/news_detail.asp?id=103", shadowOf(web).getLastLoadedUrl());
        // The progress dialog covers the page until the WebViewClient reports the page finished.
        assertTrue(coverShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(coverShowing());
    }

    @Test
    public void newsSiteDownShowsTheAlert() throws Exception {
        Activity menu = readyMenu(1);
        // The site goes down after the menu is ready, so only the news request fails.
        Screens.server("NewsSite", "takeDown");
        Activity news = open(menu, "1015");
        // The alert is awaited by its title, since the latest dialog may still be the progress
        // dialog while the request is failing.
        Screens.waitFor("the alert", new Screens.Check() {
            @Override
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog.isShowing() && texts(dialog.getWindow().getDecorView()).startsWith("新聞中心");
            }
        });
        assertEquals("新聞中心|發生不明錯誤，可能是網路問題，請稍後再試。|確定", alert());
        // After the failure the list is left without an adapter.
        assertNull(((ListView) news.findViewById(R.id.base)).getAdapter());
    }

    @Test
    public void webPagesLoadTheirPageAndGoBackBeforeLeaving() throws Exception {
        Activity menu = readyMenu(1);
        // Entries "1016" and "1017" each load their own page, and backTwice returns the URL that
        // was first loaded.
        assertEquals("http://203.0.113.10/enews/main/firstpage", backTwice(open(menu, "1016")));
        Activity fans = open(menu, "1017");
        assertEquals("粉絲專頁", text(fans, R.id.topTitleTV));
        assertEquals("https://social.example/hospital.md/", backTwice(fans));

        // FMWebView can also be started directly with the URL and title as extras. Leaving through
        // the back button sets RESULT_OK.
        Intent intent = new Intent(menu, FMWebView.class).putExtra(FMWebView.SHOW_URL, "https://www.hospital.example/a")
                .putExtra(FMWebView.FUN_Name, "最新消息");
        Activity page = Robolectric.buildActivity(FMWebView.class, intent).setup().get();
        assertEquals("最新消息", text(page, R.id.topTitleTV));
        assertEquals("https://www.hospital.example/a", backTwice(page));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void aPageWithABadCertificateIsCancelledNotLoaded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMWebView.class)
                .putExtra(FMWebView.SHOW_URL, "https://www.hospital.example/a").putExtra(FMWebView.FUN_Name, "最新消息");
        WebView web = Robolectric.buildActivity(FMWebView.class, intent).setup().get().findViewById(R.id.webView);
        final List<String> answers = new ArrayList<String>();
        // The handler only records which of proceed or cancel the client calls.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("www.hospital.example", "stub", new Date(), new Date()),
                "https://www.hospital.example/a"));
        // the user taps the dialog's positive button, if it has one
        press(DialogInterface.BUTTON_POSITIVE);
        // Only cancel is recorded, even after the positive button is pressed, so the page is not
        // loaded past the certificate error.
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void floorGuideShowsTheMemosPicturesPerTabFromFilesElseStorage() throws Exception {
        Activity guide = open(readyMenu(0), "1012");
        ListView list = guide.findViewById(R.id.base);
        // The first tab lists two pictures, and the first of them is read from the app's files at
        // 200 pixels high.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(200, picture(list.getAdapter().getView(0, null, list), R.id.aboutIV).getHeight());
        // Deleting this file makes the third tab fetch its picture rather than read it from the
        // app's files.
        assertTrue(new File(guide.getFilesDir(), "doctor/floor_tn_4f.png").delete());
        guide.findViewById(R.id.about03).performClick();
        // The tabs are exclusive: selecting about03 unselects about01, and the list switches to
        // that tab's single picture.
        assertTrue(guide.findViewById(R.id.about03).isSelected());
        assertFalse(guide.findViewById(R.id.about01).isSelected());
        assertEquals(1, list.getAdapter().getCount());
        // the storage host's copy is 320x160, the bundled one 320x200
        assertEquals(160, picture(list.getAdapter().getView(0, null, list), R.id.aboutIV).getHeight());

        // The guide opened from readyMenu(1) also lists two pictures on its first tab.
        Activity guideMD = open(readyMenu(1), "1012");
        assertEquals(2, ((ListView) guideMD.findViewById(R.id.base)).getAdapter().getCount());
    }

    @Test
    public void mapShowsTheHospitalMarkerThenTheTrafficPictures() throws Exception {
        FragmentActivity map = (FragmentActivity) open(readyMenu(0), "1013");
        // idle runs pending main-thread work so the map fragment has set its camera and marker
        // before they are read.
        idle();
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map view renders as text: the camera, the marker, then the marker's title and
        // address.
        assertEquals("camera 22.9892059,120.2131776 zoom 17\nmarker 22.9892059,120.2131776\n"
                + "甲院區醫院\n70000 範例市範例區範例路1號\n", ((TextView) mapView).getText().toString());
        RecyclerView base = map.findViewById(R.id.base);
        // The traffic pictures stay hidden while the map tab is selected.
        assertEquals(View.GONE, base.getVisibility());

        // With the car picture's file deleted, the third tab's picture has to be fetched instead.
        assertTrue(new File(map.getFilesDir(), "doctor/map_tn_car.png").delete());
        map.findViewById(R.id.about03).performClick();
        assertEquals(View.GONE, mapView.getVisibility());
        assertEquals(View.VISIBLE, base.getVisibility());
        assertEquals(1, base.getAdapter().getItemCount());
        // A holder is created and bound by hand so that the adapter starts loading the picture for
        // position 0.
        RecyclerView.ViewHolder holder = base.getAdapter().createViewHolder(base, 0);
        base.getAdapter().bindViewHolder(holder, 0);
        // the blob host's copy is 320x240, the bundled one 320x200
        assertEquals(240, picture(holder.itemView, R.id.trafficInfoIV).getHeight());

        // Going back to the first tab swaps the two views again.
        map.findViewById(R.id.about01).performClick();
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertEquals(View.GONE, base.getVisibility());
    }

    /** The menu's team icon, then the department's row: the team screen it opens. */
    private static Activity openTeam(String dept) throws Exception {
        // Taps entry "1010" to show the team's department list, clicks the button of each row
        // whose label equals dept, and returns the screen started.
        Activity menu = readyMenu(0);
        tap(menu, "1010");
        for (View row : subRows(menu, R.id.subFunctionBaseTeam)) {
            if (text(row, R.id.btmText).equals(dept)) {
                row.findViewById(R.id.btm).performClick();
            }
        }
        return Screens.next(menu);
    }

    @Test
    public void teamShowsDoctorsWithTogglesAndOpensTheHoursOfThatDoctor() throws Exception {
        Activity team = openTeam("內科");
        assertEquals(Team.class, team.getClass());
        assertEquals("內科", text(team, R.id.showDeptTitleTV));
        ListView list = team.findViewById(R.id.base);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // A doctor row shows a title, a name and two toggles, and picture waits until the photo
        // has loaded.
        assertEquals("主任|王志明|學歷|專長", texts(row));
        picture(row, R.id.picture);

        // The toggles tagged "331" and "332" switch the memo between two texts. Picking one
        // unselects the other, and tapping the selected one again hides the memo. The row is
        // fetched again after each click so that it reflects the adapter's current state.
        row.findViewWithTag("331").performClick();
        row = list.getAdapter().getView(0, null, list);
        assertEquals("範例大學醫學系\n範例醫院內科住院醫師", text(row, R.id.memo));
        assertTrue(row.findViewWithTag("331").isSelected());
        row.findViewWithTag("332").performClick();
        row = list.getAdapter().getView(0, null, list);
        assertEquals("高血壓\n糖尿病", text(row, R.id.memo));
        assertFalse(row.findViewWithTag("331").isSelected());
        row.findViewWithTag("332").performClick();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.memo).getVisibility());

        // Tapping the name starts the clinic hours flagged as coming from the team. It first fills
        // the team's clinic data with only this doctor's sessions, doctor ID "1101".
        row.findViewById(R.id.name).performClick();
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(OnLineClinicHourList.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("Is From Team", false));
        ApplicationShare share = (ApplicationShare) team.getApplication();
        assertFalse(share.getClinicHourList.getClinicDataForTeam().isEmpty());
        for (ArrayList<ClinicItem> day : share.getClinicHourList.getClinicDataForTeam().values()) {
            for (ClinicItem c : day) {
                assertEquals("1101", c.getDocID());
            }
        }
    }

    @Test
    public void teamDoctorWithNoSessionsGetsTheAlert() throws Exception {
        Activity team = openTeam("外科");
        ListView list = team.findViewById(R.id.base);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("吳俊賢", text(row, R.id.name));
        // This doctor has no sessions, so the name tap shows an alert instead of starting the
        // hours.
        row.findViewById(R.id.name).performClick();
        assertEquals("醫療團隊|沒有該醫師的門診資訊|確定", alert());
    }

    @Test
    public void liveNumbersListTheDepartmentsFirstAndMyDepartmentsFromSetup() throws Exception {
        Activity menu = readyMenu(0);
        // Two saved departments with hospital IDs "0" and "1". Only the first shows up in the
        // personal list further down.
        DivListInfoItem mine = new DivListInfoItem();
        mine.setDivName("小兒科");
        mine.setHospitalID("0");
        DivListInfoItem otherZone = new DivListInfoItem();
        otherZone.setDivName("內科");
        otherZone.setHospitalID("1");
        ((ApplicationShare) menu.getApplication()).setupItem.getDeptItems().addAll(List.of(mine, otherZone));
        tap(menu, "1003");
        List<View> depts = subRows(menu, R.id.subFunctionBaseLive);
        List<String> names = new ArrayList<String>();
        for (View row : depts) {
            names.add(texts(row));
        }
        // The list opens with the personal and the all-departments entries, followed by each
        // department.
        assertEquals(List.of("我的科別", "所有科別", "內科", "外科", "小兒科"), names);

        depts.get(1).findViewById(R.id.btm).performClick();
        Activity all = Screens.next(menu);
        assertEquals(Register.class, all.getClass());
        assertEquals("看診進度", text(all, R.id.topTitleTV));
        assertEquals(List.of("內科|王大明 醫師|101診|12", "內科|林小華 醫師|102診|7", "小兒科|陳美玲 醫師|201診|25",
                "外科|張志強 醫師|301診|3"), rowTexts(all));

        depts.get(0).findViewById(R.id.btm).performClick();
        final Activity my = Screens.next(menu);
        assertEquals(List.of("小兒科|陳美玲 醫師|201診|25"), rowTexts(my));
        // Refresh reloads the list, and waitFor waits until the progress dialog has closed. The
        // screen then holds result code 1001, and the personal list still has one row.
        my.findViewById(R.id.refreshB).performClick();
        Screens.waitFor("the refresh", new Screens.Check() {
            @Override
            public boolean done() {
                return !coverShowing();
            }
        });
        assertEquals(1001, shadowOf(my).getResultCode());
        assertEquals(1, rowTexts(my).size());
    }

    @Test
    public void liveNumbersOfThreeOrFewerClinicsOpenAllDepartmentsAtOnce() throws Exception {
        Activity register = open(readyMenu(1), "1003");
        // With this menu, entry "1003" opens the all-departments screen directly instead of
        // showing the department list.
        assertEquals("所有科別", text(register, R.id.showDeptTitleTV));
        assertEquals(List.of("家醫科|吳淑芬 醫師|11診|8", "內科|趙文彬 醫師|12診|15"), rowTexts(register));
    }

    @Test
    public void myDepartmentsWithNoneSavedOfferTheSettings() throws Exception {
        Activity menu = readyMenu(0);
        tap(menu, "1003");
        subRows(menu, R.id.subFunctionBaseLive).get(0).findViewById(R.id.btm).performClick();
        Activity my = Screens.next(menu);
        // With no saved departments, the screen shows its empty text and offers the settings.
        // Accepting starts Setup with Intent.Flag set to 1001.
        assertEquals(View.VISIBLE, my.findViewById(R.id.emptyTV).getVisibility());
        assertEquals("看診進度|尚未設定我的科別，是否前往系統設定新增科別？|取消|前往設定", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent setup = shadowOf(my).getNextStartedActivity();
        assertEquals(Setup.class.getName(), setup.getComponent().getClassName());
        assertEquals(1001, setup.getIntExtra("Intent.Flag", -1));
    }

    @Test
    public void phoneListAsksBeforeCallingOnlyWithThePermission() throws Exception {
        Activity menu = readyMenu(0);
        tap(menu, "1018");
        List<View> rows = subRows(menu, R.id.subFunctionBaseTel);
        // Without CALL_PHONE, the phone row shows a permission alert and starts no call.
        shadowOf(menu.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        rows.get(1).findViewById(R.id.btm).performClick();
        assertTrue(alert().startsWith("權限不足|很抱歉，您尚未賦予本App撥打電話的權限。"));

        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission, the row asks first, and the positive button starts ACTION_CALL with
        // the row's number.
        rows.get(1).findViewById(R.id.btm).performClick();
        assertEquals("是否要撥打電話到掛號櫃台?|取消|是的", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0200000001", call.getDataString());
    }

    @Test
    public void systemInfoShowsTheVersionAndCampus() throws Exception {
        Activity info = open(readyMenu(1), "1020");
        assertEquals("系統資訊", text(info, R.id.topTitleTV));
        String shown = text(info, R.id.infoTV);
        assertTrue(shown, shown.contains("版本：1.8") && shown.contains("院區：乙院區"));
    }

    @Test
    public void outsideAppsOpenWhenInstalledElseOfferTheStore() throws Exception {
        Activity menu = readyMenu(0);
        tap(menu, "1011");
        // With that app not installed, entry "1011" offers the store, and the positive button
        // starts a market URI.
        assertEquals("抱歉，目前您的手機上沒有安裝醫指付App，請先到Google Play上安裝。|不用了|去安裝", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.cphealthcare.EHealthpay", shadowOf(menu).getNextStartedActivity().getDataString());

        // Registering a launcher activity for this package lets entry "1019" start that component.
        ComponentName nhi = new ComponentName("com.nhiApp.v1", "com.nhiApp.v1.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(nhi);
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(nhi, launcher);
        tap(menu, "1019");
        assertEquals(nhi, shadowOf(menu).getNextStartedActivity().getComponent());
    }

    // ---------------------------------------------------------------------------------------

    /** Checks the page asked for, finishes it, follows a link, then presses back twice; gives the first page. */
    private static String backTwice(Activity activity) {
        WebView web = activity.findViewById(R.id.webView);
        String first = shadowOf(web).getLastLoadedUrl();
        // The progress dialog shows until onPageFinished is delivered to the client.
        assertTrue(coverShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(coverShowing());
        // the page's history: the first page, then a link followed from it
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(first + "#next");
        // The first back press calls goBack while the page has history, and the screen stays open.
        // The second press finishes it.
        activity.findViewById(R.id.ret).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ret).performClick();
        assertTrue(activity.isFinishing());
        return first;
    }

    private static boolean coverShowing() {
        // idle runs pending work first so the dialog state is current. Only a ProgressDialog that
        // is showing counts as the cover.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Waits until the picture replaces what the ImageView showed at first, and gives it. */
    private static Bitmap picture(View row, int id) throws Exception {
        final ImageView image = row.findViewById(id);
        // The drawable is compared by identity with the one shown at first, so a placeholder
        // counts as not loaded yet.
        final Drawable first = image.getDrawable();
        Screens.waitFor("a picture", new Screens.Check() {
            @Override
            public boolean done() {
                return image.getDrawable() != first;
            }
        });
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The rows of one of the main menu's department lists. */
    private static List<View> subRows(Activity menu, int listId) {
        ListView list = menu.findViewById(listId);
        // The list must be visible, so its menu entry has to be tapped before calling this.
        assertEquals(View.VISIBLE, list.getVisibility());
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no recycled view makes getView build each row fresh.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }
}
