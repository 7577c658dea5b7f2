/*
 * These tests run the app end to end through Screens: launch, zone tap, menu, then the icons
 * tagged 1001 to 1021 and the arrow and back tags 2001, 2002 and 2005. They check which screen,
 * list or alert each tap produces. Three tests call CommonFunction directly: the image helpers run
 * on a worker thread and must leave drawables once the main looper idles, character references are
 * decoded, and the network check is run with only a disconnected wifi. Every test gets a fresh
 * Application, so saved choices carry over only within one test.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.alert;
import static com.dradetor.hospital.sinlau.Screens.press;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (issue 3): launcher, zone choice, main menu, every icon's screen, zone change and
 * leaving, against the stand-in servers; and the shared helpers of CommonFunction (issue 22).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void launchWaitsForAZoneThenOpensItsMenuAndASavedZoneGoesOnByItself() throws Exception {
        Activity select = Screens.launch();
        assertEquals(ClinicSelect.class, select.getClass());
        // Idling first gives the launcher time to forward on its own. With no saved zone, no
        // screen is started and the loading cover stays hidden.
        Screens.idle();
        assertNull(Screens.screen(select));
        assertEquals(View.GONE, select.findViewById(R.id.loadingLayout).getVisibility());

        tap(select, "1001");
        Activity menu = Screens.next(select);
        assertEquals(MainMenu.class, menu.getClass());
        assertEquals("特別通知|歡迎使用甲院區行動服務，門診時間以當日公告為準。|確定", alert());
        // The doctor image is already in the files dir while the startup message is still showing.
        assertTrue(new File(menu.getFilesDir(), "doctor/d1101.jpg").exists());
        press(DialogInterface.BUTTON_NEUTRAL);

        // three pages of icons: the arrows move between them and stop at either end
        ScrollLayout pages = menu.findViewById(R.id.mainScrollLayout);
        // The menu starts on page 0, and three taps on 2002 would go past the last page without
        // the stop. getCurScreen of 2 shows the stop, and one tap on 2001 steps back to 1.
        assertEquals(3, pages.getChildCount());
        tap(menu, "2002");
        tap(menu, "2002");
        tap(menu, "2002");
        assertEquals(2, pages.getCurScreen());
        tap(menu, "2001");
        assertEquals(1, pages.getCurScreen());

        // back asks, and confirming leaves the menu and the zone screen under it
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(alert().startsWith("離開？|請問是否離開醫院行動掛號?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        assertEquals(ClinicSelect.CLOSE_PAGE, shadowOf(menu).getResultCode());

        // the next launch goes on with the saved zone by itself, even past a cut-off memo file
        Files.write(new File(menu.getFilesDir(), "doctor/memo-tn.txt").toPath(), "{\"startupMessage\":\"歡".getBytes(StandardCharsets.UTF_8));
        // No zone is tapped here, because the choice made above was saved. launch() followed by
        // next() must still reach MainMenu even though the memo file now holds truncated JSON.
        assertEquals(MainMenu.class, Screens.next(Screens.launch()).getClass());
    }

    @Test
    public void everyIconOpensItsScreenAndZoneChangeOpensTheOtherZonesMenu() throws Exception {
        // Each tag from 1001 to 1020 ends one of three ways. Either the started screen is opened,
        // or a sub-list shown inside the menu is read and then closed with tag 2005, or an alert
        // is read and dismissed with its negative button. Entry i of reached belongs to tag 1001 +
        // i.
        Activity menu = Screens.readyMenu(0);
        List<String> reached = new ArrayList<String>();
        for (int tag = 1001; tag <= 1020; tag++) {
            tap(menu, String.valueOf(tag));
            Intent intent = Screens.screen(menu);
            if (intent != null) {
                reached.add(Screens.open(intent).getClass().getSimpleName());
            } else if (menu.findViewById(R.id.subFunction).getVisibility() == View.VISIBLE) {
                reached.add("list:" + shownList(menu));
                tap(menu, "2005");
            } else {
                reached.add("alert:" + alert());
                press(DialogInterface.BUTTON_NEGATIVE);
            }
        }
        // Tag 1003 may give either a list or the Register screen, and tag 1001's list is checked
        // only for one department. Both entries are checked loosely here and then replaced by
        // fixed labels so that the exact comparison below can hold.
        assertTrue(reached.get(0), reached.get(0).startsWith("list:") && reached.get(0).contains("內科"));
        assertTrue(reached.get(2), reached.get(2).startsWith("list:我的科別|所有科別|") || reached.get(2).equals("Register"));
        reached.set(0, "list");
        reached.set(2, "live");
        assertEquals(List.of("list", "OnLineBookingReaderDataInput", "live", "CPReservationDataInput",
                "PersonalRecord", "DrugLogin", "CheckReportLogin", "CervixLogin", "ColorectalLogin",
                "list:小兒科|內科|外科|骨科|復健科",
                "alert:抱歉，目前您的手機上沒有安裝醫指付App，請先到Google Play上安裝。|不用了|去安裝",
                "FloorGuideTN", "MapTN", "Setup", "News", "ENews", "FansClub", "list:總機|掛號櫃台|急診室",
                "alert:抱歉，目前您的手機上沒有安裝健康存摺App，請先到Google Play上安裝。|不用了|去安裝",
                "Info"), reached);

        // 1021: the zone screen, and a tap opens the other zone's menu with that zone's memo
        tap(menu, "1021");
        // Tag 1021 finishes the menu and starts the zone screen.
        assertTrue(menu.isFinishing());
        Activity zones = Screens.next(menu);
        assertEquals(ZoneSelect.class, zones.getClass());
        tap(zones, "1002");
        Activity other = Screens.next(zones);
        assertEquals(MainMenu.class, other.getClass());
        // The texts of the whole window begin with the menu title, which names the zone just
        // tapped.
        assertTrue(Screens.texts(other.getWindow().getDecorView()).startsWith("醫院行動掛號 乙院區"));
        assertEquals("特別通知|歡迎使用乙院區行動服務，夜間門診僅週一至週五。|確定", alert());
        press(DialogInterface.BUTTON_NEUTRAL);
        tap(other, "1018");
        // For the same tag, zone 0 listed three entries, so this list comes from the other zone's
        // data.
        assertEquals("總機|掛號櫃台", shownList(other));
    }

    @Test
    public void imagesLoadedOffTheMainThreadAreShownOnIt() throws Exception {
        // A plain Activity serves only as the window that hosts the ImageViews.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView[] views = {new ImageView(screen), new ImageView(screen), new ImageView(screen)};
        LinearLayout layout = new LinearLayout(screen);
        for (ImageView view : views) {
            layout.addView(view);
        }
        screen.setContentView(layout);
        Screens.idle();
        final CommonFunction cf = new CommonFunction("test", screen);
        final String url = "https://storage.example/team/clinic/doctor/floor_tn_1f.png";
        // An exception on the worker thread would not fail the test by itself, so it is carried
        // back in this array and checked after join.
        final Throwable[] thrown = new Throwable[1];
        // the helpers do blocking I/O, so a caller runs them off the main thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cf.LoadImageFromWeb(url, views[0], 100);
                    cf.downloadFile(url, views[1]);
                    cf.downloadFile(url, views[2], "");
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        thread.start();
        thread.join();
        // The helpers hand their images to the main thread, so the drawables appear only after the
        // looper has idled, even though the worker has finished.
        Screens.idle();
        assertNull(thrown[0]);
        for (ImageView view : views) {
            assertNotNull(view.getDrawable());
        }
    }

    @Test
    public void characterReferencesOfEveryRangeBecomeTheirCharacters() {
        // The input covers three kinds of reference: one below 128, two CJK characters, and one
        // above U+FFFF that must become a surrogate pair.
        assertEquals("it's 中文 \uD83D\uDE00!", CommonFunction.htmlUnicodeToJavaUnicode("it&#39;s &#20013;&#25991; &#128512;!"));
    }

    @Test
    public void aDeviceWithoutMobileRadioIsOnlineOnlyByWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry for the mobile type stands for a device with no mobile radio. With wifi
        // disconnected, isNetworkON must report offline and not fail on the missing info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(new CommonFunction("test", app).isNetworkON());
    }

    /** The rows of the department list the menu shows. */
    private static String shownList(Activity menu) {
        // The first visible list among the four is read. An empty string means none of them was
        // showing.
        for (int id : new int[] {R.id.subFunctionBaseLive, R.id.subFunctionBaseTimeTable, R.id.subFunctionBaseTeam, R.id.subFunctionBaseTel}) {
            ListView list = menu.findViewById(id);
            if (list.getVisibility() == View.VISIBLE) {
                return String.join("|", Screens.rowTexts(list));
            }
        }
        return "";
    }
}
