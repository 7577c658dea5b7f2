/*
 * Robolectric tests that drive the health-record list screen and the SDK login it opens, then ask
 * the remote site which request bodies reached each endpoint. clearSite empties that record before
 * every test, so each received() call sees only the current test's requests, and an endpoint that
 * was never called reads as "". Most steps follow one pattern: tap a control, then either take the
 * next started screen or read the next message through message(), which closes that dialog so the
 * next call finds a fresh one. One test swaps the static ApiEndpoints.FETCH_DATA and restores it,
 * because every test in the run shares that field.
 */
package com.dradetor.hospital.sinlau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvazo.mhbsdk.CardLoginActivity;
import com.calvazo.mhbsdk.HelpActivity;
import com.calvazo.mhbsdk.api.ApiEndpoints;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.dialog.ValidationCodeView;
import com.dradetor.hospital.sinlau.MHB.MHBContent;
import com.dradetor.hospital.sinlau.MHB.MHBList;
import com.dradetor.mobile.library.common.MHBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Health records (MHBList, MHBContent) and the health-data SDK they start (issue 10), against the
 * stand-in health-data service (stubs/server MhbSite). The SDK hides its strings, so each of its
 * jobs is followed as far as they let it go: every request body is {"":""}.
 */
@RunWith(RobolectricTestRunner.class)
public class MHBTest {
    /**
     * The only body the site records for a request that was actually sent; received() compares
     * against it, and "" stands for an endpoint that was never hit.
     */
    private static final String HIDDEN = "{\"\":\"\"}";

    @Before
    public void clearSite() throws Exception {
        // Without this, bodies left by an earlier test would satisfy the assertions of the next
        // one.
        Screens.server("MhbSite", "clear");
    }

    @Test
    public void openingSendsBothRequestsThenShowsTheSdkLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        assertEquals("健康存摺", Screens.text(list, R.id.topTitleTV));
        list.findViewById(R.id.mhbOpen).performClick();
        Activity login = Screens.next(list);
        assertTrue(login instanceof CardLoginActivity);
        // Both requests are checked only once the login screen is up, so the start sends them
        // before opening that screen.
        assertEquals(HIDDEN, received("fetchData"));
        assertEquals(HIDDEN, received("startProc"));
        // the launch state is hidden, so the help opens each time
        assertEquals(HelpActivity.class.getName(), Screens.screen(login).getComponent().getClassName());
    }

    @Test
    public void deviceCheckRefusesAnEmulator() throws Exception {
        // The fingerprint has to be set before the tap, because the device check runs when the
        // start begins; the check expects it to stop before startProc is sent.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64xa:14/UE1A/1:userdebug/dev-keys");
        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        list.findViewById(R.id.mhbOpen).performClick();
        assertTrue(message().contains("無法開啟健康存摺服務"));
        assertEquals("", received("startProc"));
    }

    @Test
    public void unreadableReplyStopsTheStart() throws Exception {
        // The original address is kept so the finally block can put it back even if an assertion
        // fails; otherwise later tests would call the wrong address.
        String fetch = ApiEndpoints.FETCH_DATA;
        // a web page comes back in place of the service's reply
        ApiEndpoints.FETCH_DATA = "https://content.example/team/hospital/marquee.html";
        try {
            Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
            list.findViewById(R.id.mhbOpen).performClick();
            assertTrue(message().contains("無法開啟健康存摺服務"));
            // No screen was started, so the failed reply ended the start before the SDK login.
            assertNull(Screens.screen(list));
        } finally {
            ApiEndpoints.FETCH_DATA = fetch;
        }
    }

    @Test
    public void getRequestTakesADollarInAValue() throws Exception {
        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        // The value mixes a dollar sign, a space and a backslash; the test asks only that the GET
        // request finishes through one of its callbacks, not what it answers.
        params.put("pw", "a$1 b\\c");
        // A one-element array lets the anonymous callback set a flag the method can still read,
        // since captured locals must be effectively final.
        final boolean[] answered = new boolean[1];
        ApiRequest.request(list, ApiEndpoints.START_PROC + "?q=json", params, new ApiRequest.Callback() {
            @Override
            public void onFailure() {
                answered[0] = true;
            }

            @Override
            public void onResponse(String error) {
                answered[0] = true;
            }
        }, ApiRequest.HttpConnectType.HTTP_GET, null);
        Screens.waitFor("the reply", new Screens.Check() {
            @Override
            public boolean done() {
                return answered[0];
            }
        });
    }

    @Test
    public void fiveProductionsInADayStopTheStartAndOldOnesAreDropped() throws Exception {
        // The test writes straight into the SDK's preference file, whose keys are millisecond
        // times of earlier runs of the start.
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("mhbsdk_store", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Key "1000" is one second after the epoch, far older than a day, so the start is expected
        // to drop it.
        SharedPreferences.Editor editor = store.edit().putString("1000", "");
        for (int i = 1; i <= 5; i++) {
            // Five keys at one to five hours ago, e.g. i = 1 gives now − 3,600,000 ms, all fall
            // inside the last day and reach the limit.
            editor.putString(String.valueOf(now - i * 3600000L), "");
        }
        // commit() writes synchronously, so the values are in place before the activity reads
        // them.
        editor.commit();
        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        list.findViewById(R.id.mhbOpen).performClick();
        assertTrue(message().contains("無法開啟健康存摺服務"));
        // The limit stops the start before even the first request is sent.
        assertEquals("", received("fetchData"));
        assertFalse(store.contains("1000"));
        assertTrue(store.contains(String.valueOf(now - 3600000L)));
    }

    @Test
    public void loginFormRefusesBadInputThenSendsTheLogin() throws Exception {
        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        list.findViewById(R.id.mhbOpen).performClick();
        CardLoginActivity login = (CardLoginActivity) Screens.next(list);
        // With the form still empty, the first tap stops at the ID number.
        assertTrue(login(login).contains("請輸入身分證號"));
        EditText id = fill(login, com.calvazo.mhbsdk.R.id.nhisdk_identity_card_no, "a123456789");
        // The lowercase letter comes back upper-cased, so the ID field changes its input as it is
        // typed.
        assertEquals("A123456789", id.getText().toString());
        fill(login, com.calvazo.mhbsdk.R.id.nhisdk_card_no_edit1, "1234");
        fill(login, com.calvazo.mhbsdk.R.id.nhisdk_card_no_edit2, "5678");
        // Three parts of 4 + 4 + 2 digits make 10, short of the 12 the form needs.
        fill(login, com.calvazo.mhbsdk.R.id.nhisdk_card_no_edit3, "90");
        assertTrue(login(login).contains("請輸入 12 碼健保卡號"));
        fill(login, com.calvazo.mhbsdk.R.id.nhisdk_card_no_edit3, "9012");
        assertTrue(login(login).contains("請輸入健保卡密碼"));
        fill(login, com.calvazo.mhbsdk.R.id.nhisdk_card_password, "pw1234");
        EditText captcha = fill(login, com.calvazo.mhbsdk.R.id.nhisdk_validation_code_input, "x");
        assertTrue(login(login).contains("驗證碼錯誤"));
        // A wrong code also empties the code field, and no login request is sent.
        assertEquals("", captcha.getText().toString());
        assertEquals("", received("login"));

        // The right code is read from ValidationCodeView's private field "code" by reflection and
        // typed in, so the form passes its own check.
        Field code = ValidationCodeView.class.getDeclaredField("code");
        code.setAccessible(true);
        captcha.setText((String) code.get(login.findViewById(com.calvazo.mhbsdk.R.id.nhisdk_validation_code)));
        // the reply's state code is read under a hidden name: the login stops at error 095
        assertTrue(login(login).contains("資料讀取失敗（095）"));
        assertEquals(HIDDEN, received("login"));
    }

    @Test
    public void fetchSendsBothRequestsThenKeepsTheInterval() throws Exception {
        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        // The second pass repeats the fetch within the interval, so the same message must come
        // back without a new download.
        for (int i = 0; i < 2; i++) {
            list.findViewById(R.id.mhbFetch).performClick();
            Screens.type("pw1234");
            // no download is stored under the key: the fetch fails after its two requests,
            // and the second one within the interval fails without any
            assertTrue(message().contains("無法取回健康存摺檔案"));
            assertEquals(HIDDEN, received("fetchData"));
            assertEquals(HIDDEN, received("startProc"));
        }
    }

    @Test
    public void savedRecordIsListedOpenedByItsLabelsAndDeleted() throws Exception {
        // A zip holding one JSON entry is built in the cache folder, to be stored as a record.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("record.json"));
        out.write(("{\"r1\":[{\"r1_1\":\"2024/01/05\",\"r1_2\":\"新樂醫院\"}],\"note\":\"<示範>\"}")
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        // saveToFile stores the stream under the password and returns true; the first stored
        // file's display name then becomes the expected row label.
        assertTrue(MHBHelper.saveToFile(new FileInputStream(zip), "pw1234"));
        String name = MHBHelper.getFileInfoList().get(0).getDisplayName();

        Activity list = Robolectric.buildActivity(MHBList.class).setup().get();
        ListView rows = list.findViewById(R.id.mhbList);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's texts joined by "|" are the record's name and the delete label.
        assertEquals(name + "|刪除", Screens.texts(row));
        rows.performItemClick(row, 0, 0);
        Intent open = Screens.screen(list);
        assertEquals(MHBContent.class.getName(), open.getComponent().getClassName());
        Activity content = Screens.open(open);
        String html = shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // Key r1 is shown as a collapsible section under its label, and r1_1 is shown under its
        // own label beside the value.
        assertTrue(html, html.contains("<li><span class=\"caret\">門診資料</span><ul class=\"nested\"><li>就醫日期 : 2024/01/05</li>"));
        // A key with no label ("note") is shown under its own name, and its value is HTML-escaped.
        assertTrue(html, html.contains("<li>note : &lt;示範&gt;</li>"));

        row.findViewById(R.id.mhbItemDelete).performClick();
        // Deleting waits for the confirmation dialog; its positive button removes the row and the
        // stored file.
        Screens.press(Dialog.BUTTON_POSITIVE);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, MHBHelper.getFileInfoList().size());
    }

    /**
     * Asks the site for the body it last recorded at the endpoint; "" when nothing arrived.
     */
    private static String received(String endpoint) throws Exception {
        return (String) Screens.server("MhbSite", "received", endpoint);
    }

    /**
     * Sets the field's text directly and returns the field, so callers can check what the field
     * made of the input.
     */
    private static EditText fill(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    /** Taps the SDK's login button and gives the message it leads to. */
    private static String login(Activity login) throws Exception {
        login.findViewById(com.calvazo.mhbsdk.R.id.nhisdk_login_btn).performClick();
        return message();
    }

    /** The texts of the message shown next (not a progress dialog), which is then closed. */
    private static String message() throws Exception {
        String texts = Screens.answer();
        // Closing the latest dialog and running pending main-thread work lets the next call read
        // the message that follows, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.idle();
        return texts;
    }
}
