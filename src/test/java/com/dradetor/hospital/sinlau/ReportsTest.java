/*
 * Robolectric tests for three report lookups, each opened from the main menu after zone 0 is
 * picked on ClinicSelect. Each login form has three input buttons tagged 1001 to 1003; the button
 * tagged "1" sends the form and "2" clears it. Empty fields are refused locally before anything is
 * sent, while server refusals come back as an alert. Accepted logins open a list of dates grouped
 * under campus header rows, and a date opens either a results list or a web page. The helpers at
 * the bottom read the adapter views of the shared list R.id.base, joining each row's texts with
 * "|".
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.fill;
import static com.dradetor.hospital.sinlau.Screens.next;
import static com.dradetor.hospital.sinlau.Screens.open;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static com.dradetor.hospital.sinlau.Screens.text;
import static com.dradetor.hospital.sinlau.Screens.titleAndMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.Cervix.CervixDateList;
import com.dradetor.hospital.sinlau.CheckReport.CheckReportDateList;
import com.dradetor.hospital.sinlau.CheckReport.CheckReportInfo;
import com.dradetor.hospital.sinlau.Colorectal.ColorectalDateList;
import com.dradetor.hospital.sinlau.Function.FMWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-up report (menu 1007), cervix smear (1008) and colorectal screening (1009) through their
 * screens against the stand-in report sites (stubs/server ReportSite, data in reports.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void checkReportListsBothCampusesAndMarksOutOfRangeResults() throws Exception {
        Activity login = openFromMenu("1007");
        // The form's inputs are buttons that take text; fill sets each one.
        fill(login, R.id.idNumberBtn, "0001234");
        fill(login, R.id.birthdayStringBtn, "0700312");
        fill(login, R.id.pwdBtn, "1234");
        tap(login, "1");
        Activity list = next(login, CheckReportDateList.class);
        assertEquals("檢驗報告", text(list, R.id.topTitleTV));
        // TN header, two TN dates, MD header, one MD date
        assertEquals(List.of("", "檢驗日期 : 112年03月15日", "檢驗日期 : 112年10月20日", "", "檢驗日期 : 113年01月08日"),
                rowTexts(list));
        row(list, 1).performClick();
        Activity info = next(list, CheckReportInfo.class);
        List<String> rows = rowTexts(info);
        // Row 0 heads the first form, with its date and form name.
        assertEquals("檢驗日期：112/03/15|檢驗表單：生化檢驗", rows.get(0));
        // A result row holds the item, its value, the unit and the low and high limits.
        assertEquals("GLU-AC|132|mg/dL|70|100", rows.get(1));
        assertEquals("檢驗表單：血液檢驗", rows.get(4).split("\\|")[1]);
        assertEquals("HB|12.1|g/dL|13.0|17.0", rows.get(6));
        // Seven rows: one header for each of the two forms plus five results.
        assertEquals(7, rows.size());
        // 132 is above the upper limit of 100 and gets the out-of-range background; row 2 gets the
        // in-range one; 12.1 is below 13.0 and is marked again.
        assertEquals(R.mipmap.checkreport1102, resultBackground(info, 1));
        assertEquals(R.mipmap.checkreport1101, resultBackground(info, 2));
        assertEquals(R.mipmap.checkreport1102, resultBackground(info, 6));
    }

    @Test
    public void checkReportWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = openFromMenu("1007");
        fill(login, R.id.idNumberBtn, "a123456789");
        fill(login, R.id.birthdayStringBtn, "0700312");
        fill(login, R.id.pwdBtn, "4321");
        tap(login, "1");
        assertEquals("檢驗報告|密碼錯誤，請重新輸入", titleAndMessage());
        // After the refusal no next activity was started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void checkReportRefusesAnEmptyFieldBeforeSending() throws Exception {
        Activity login = openFromMenu("1007");
        fill(login, R.id.idNumberBtn, "A123456789");
        fill(login, R.id.pwdBtn, "1234");
        tap(login, "1");
        // The missing birthday is caught on the device, before any request.
        assertEquals("驗證錯誤|請輸入出生年月日", titleAndMessage());
        // no cover, so no login was sent
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof ProgressDialog) || dialog.getOwnerActivity() != login);
        }
    }

    @Test
    public void cervixShowsTheReportPageOfADate() throws Exception {
        Activity login = openFromMenu("1008");
        fill(login, R.id.patientIdBtn, "0005678");
        // A lowercase ID is accepted as the login.
        fill(login, R.id.idNumberBtn, "b223456782");
        fill(login, R.id.birthdayStringBtn, "0641102");
        tap(login, "1");
        Activity list = next(login, CervixDateList.class);
        // Row 3 is the date under the second campus header, at index 2.
        assertEquals(List.of("", "檢驗日期 : 111年09月05日", "", "檢驗日期 : 112年09月12日"), rowTexts(list));
        row(list, 3).performClick();
        Activity page = next(list, FMWebView.class);
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("112/09/12") && html.contains("非典型鱗狀上皮細胞 (ASC-US)"));
    }

    @Test
    public void cervixWrongBirthdayShowsTheServersMessage() throws Exception {
        Activity login = openFromMenu("1008");
        fill(login, R.id.patientIdBtn, "0005678");
        fill(login, R.id.idNumberBtn, "B223456782");
        // The birthday is one day off from the chart's, so the server refuses it.
        fill(login, R.id.birthdayStringBtn, "0641103");
        tap(login, "1");
        assertEquals("檢驗報告|出生年月日與病歷資料不符，請重新輸入", titleAndMessage());
    }

    @Test
    public void cervixRefusesAnEmptyChartNumber() throws Exception {
        Activity login = openFromMenu("1008");
        fill(login, R.id.idNumberBtn, "B223456782");
        fill(login, R.id.birthdayStringBtn, "0641102");
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入病歷號碼", titleAndMessage());
    }

    @Test
    public void colorectalShowsTheReportPageOfADate() throws Exception {
        Activity login = openFromMenu("1009");
        fill(login, R.id.patientIdBtn, "0009012");
        fill(login, R.id.idNumberBtn, "D120045670");
        fill(login, R.id.birthdayStringBtn, "0490725");
        tap(login, "1");
        Activity list = next(login, ColorectalDateList.class);
        assertEquals("大腸癌篩檢報告", text(list, R.id.topTitleTV));
        // The last row is a header with no dates after it.
        assertEquals(List.of("", "檢驗日期 : 111年04月10日", "檢驗日期 : 113年03月15日", ""), rowTexts(list));
        row(list, 2).performClick();
        Activity page = next(list, FMWebView.class);
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("113/03/15") && html.contains("陽性"));
    }

    @Test
    public void colorectalUnknownPatientShowsTheServersMessage() throws Exception {
        Activity login = openFromMenu("1009");
        fill(login, R.id.patientIdBtn, "0009999");
        fill(login, R.id.idNumberBtn, "D120045670");
        fill(login, R.id.birthdayStringBtn, "0490725");
        tap(login, "1");
        assertEquals("檢驗報告|身分證字碼與病歷號碼不符，請重新輸入", titleAndMessage());
    }

    @Test
    public void colorectalRefusesAnEmptyBirthday() throws Exception {
        Activity login = openFromMenu("1009");
        fill(login, R.id.patientIdBtn, "0009012");
        fill(login, R.id.idNumberBtn, "D120045670");
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入出生年月日", titleAndMessage());
    }

    @Test
    public void aDroppedConnectionShowsTheNetworkMessageAtLoginAndAtADate() throws Exception {
        String network = "發生不明錯誤，可能是網路問題，請稍後再試。";
        // icon, address, the fields tagged 1001 to 1003, title of the date list's alert
        String[][] reports = {
                {"1007", "/elwebp/", "0001234", "0700312", "1234", "檢驗報告"},
                {"1008", "/esr39nc/", "0005678", "B223456782", "0641102", "子宮頸抹片報告"},
                {"1009", "/eia/", "0009012", "D120045670", "0490725", "子宮頸抹片報告"}};
        Activity menu = Screens.menu(0);
        for (String[] report : reports) {
            Activity login = open(menu, report[0]);
            for (int i = 0; i < 3; i++) {
                // The fields are found by tag, so one loop fills all three forms even though their
                // view ids differ.
                fill(login, login.getWindow().getDecorView().findViewWithTag(String.valueOf(1001 + i)).getId(), report[2 + i]);
            }
            Screens.dropNext(report[1]);
            // The connection is dropped only for this tap, so the second tap below can log in and
            // reach the list.
            tap(login, "1");
            // The report's icon is the assertion message, so a failure names which report broke.
            assertEquals(report[0], "檢驗報告|" + network, titleAndMessage());
            tap(login, "1");
            Activity list = Screens.next(login);
            // The connection is dropped again so that loading a date's report meets the same
            // failure.
            Screens.dropNext(report[1]);
            row(list, 1).performClick();
            assertEquals(report[0], report[5] + "|" + network, titleAndMessage());
        }
    }

    @Test
    public void clearButtonsEmptyTheForms() throws Exception {
        for (String icon : new String[] {"1007", "1008", "1009"}) {
            Activity login = openFromMenu(icon);
            for (String tag : new String[] {"1001", "1002", "1003"}) {
                // Every field gets the same value, because the test only checks that each one is
                // emptied.
                fill(login, login.getWindow().getDecorView().findViewWithTag(tag).getId(), "0700312");
            }
            tap(login, "2");
            for (String tag : new String[] {"1001", "1002", "1003"}) {
                assertEquals(icon + "/" + tag, "", ((Button) login.getWindow().getDecorView().findViewWithTag(tag)).getText().toString());
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    /** Picks zone 0 on ClinicSelect, waits for the main menu and taps the icon with the tag. */
    private Activity openFromMenu(String icon) throws Exception {
        Activity select = Robolectric.buildActivity(ClinicSelect.class).setup().get();
        // The view tagged "1001" picks zone 0.
        select.getWindow().getDecorView().findViewWithTag("1001").performClick();
        return open(next(select, MainMenu.class), icon);
    }

    /** The rows of the screen's list, each as its texts joined by "|". */
    private static List<String> rowTexts(Activity activity) {
        // Each adapter view is built fresh with getView, so rows off screen are read too.
        ListView list = activity.findViewById(R.id.base);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Recursively joins the texts of a view tree in child order with "|"; a Button counts because
     * it is a TextView.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(i == 0 ? "" : "|").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.base);
        // Returns the row's title view, which is the one the tests click.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.titleTV);
    }

    private static int resultBackground(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.base);
        View row = list.getAdapter().getView(position, null, list);
        // Returns the resource id the result cell's background was made from, which tells the
        // range marks apart.
        return shadowOf(row.findViewById(R.id.checkResultTV).getBackground()).getCreatedFromResId();
    }
}
