package com.dradetor.hospital.sinlau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
    public void checkReportListsBothCampusesAndMarksOutOfRangeResults() {
        Activity login = openFromMenu("1007");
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
        assertEquals("檢驗日期：112/03/15|檢驗表單：生化檢驗", rows.get(0));
        assertEquals("GLU-AC|132|mg/dL|70|100", rows.get(1));
        assertEquals("檢驗表單：血液檢驗", rows.get(4).split("\\|")[1]);
        assertEquals("HB|12.1|g/dL|13.0|17.0", rows.get(6));
        assertEquals(7, rows.size());
        assertEquals(R.mipmap.checkreport1102, resultBackground(info, 1));
        assertEquals(R.mipmap.checkreport1101, resultBackground(info, 2));
        assertEquals(R.mipmap.checkreport1102, resultBackground(info, 6));
    }

    @Test
    public void checkReportWrongPasswordShowsTheServersMessage() {
        Activity login = openFromMenu("1007");
        fill(login, R.id.idNumberBtn, "a123456789");
        fill(login, R.id.birthdayStringBtn, "0700312");
        fill(login, R.id.pwdBtn, "4321");
        tap(login, "1");
        assertEquals("檢驗報告|密碼錯誤，請重新輸入", alert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void checkReportRefusesAnEmptyFieldBeforeSending() {
        Activity login = openFromMenu("1007");
        fill(login, R.id.idNumberBtn, "A123456789");
        fill(login, R.id.pwdBtn, "1234");
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入出生年月日", alert());
        // no cover, so no login was sent
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof ProgressDialog) || dialog.getOwnerActivity() != login);
        }
    }

    @Test
    public void cervixShowsTheReportPageOfADate() {
        Activity login = openFromMenu("1008");
        fill(login, R.id.patientIdBtn, "0005678");
        fill(login, R.id.idNumberBtn, "b223456782");
        fill(login, R.id.birthdayStringBtn, "0641102");
        tap(login, "1");
        Activity list = next(login, CervixDateList.class);
        assertEquals(List.of("", "檢驗日期 : 111年09月05日", "", "檢驗日期 : 112年09月12日"), rowTexts(list));
        row(list, 3).performClick();
        Activity page = next(list, FMWebView.class);
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("112/09/12") && html.contains("非典型鱗狀上皮細胞 (ASC-US)"));
    }

    @Test
    public void cervixWrongBirthdayShowsTheServersMessage() {
        Activity login = openFromMenu("1008");
        fill(login, R.id.patientIdBtn, "0005678");
        fill(login, R.id.idNumberBtn, "B223456782");
        fill(login, R.id.birthdayStringBtn, "0641103");
        tap(login, "1");
        assertEquals("檢驗報告|出生年月日與病歷資料不符，請重新輸入", alert());
    }

    @Test
    public void cervixRefusesAnEmptyChartNumber() {
        Activity login = openFromMenu("1008");
        fill(login, R.id.idNumberBtn, "B223456782");
        fill(login, R.id.birthdayStringBtn, "0641102");
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入病歷號碼", alert());
    }

    @Test
    public void colorectalShowsTheReportPageOfADate() {
        Activity login = openFromMenu("1009");
        fill(login, R.id.patientIdBtn, "0009012");
        fill(login, R.id.idNumberBtn, "D120045670");
        fill(login, R.id.birthdayStringBtn, "0490725");
        tap(login, "1");
        Activity list = next(login, ColorectalDateList.class);
        assertEquals("大腸癌篩檢報告", text(list, R.id.topTitleTV));
        assertEquals(List.of("", "檢驗日期 : 111年04月10日", "檢驗日期 : 113年03月15日", ""), rowTexts(list));
        row(list, 2).performClick();
        Activity page = next(list, FMWebView.class);
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("113/03/15") && html.contains("陽性"));
    }

    @Test
    public void colorectalUnknownPatientShowsTheServersMessage() {
        Activity login = openFromMenu("1009");
        fill(login, R.id.patientIdBtn, "0009999");
        fill(login, R.id.idNumberBtn, "D120045670");
        fill(login, R.id.birthdayStringBtn, "0490725");
        tap(login, "1");
        assertEquals("檢驗報告|身分證字碼與病歷號碼不符，請重新輸入", alert());
    }

    @Test
    public void colorectalRefusesAnEmptyBirthday() {
        Activity login = openFromMenu("1009");
        fill(login, R.id.patientIdBtn, "0009012");
        fill(login, R.id.idNumberBtn, "D120045670");
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入出生年月日", alert());
    }

    @Test
    public void clearButtonsEmptyTheForms() {
        for (String icon : new String[] {"1007", "1008", "1009"}) {
            Activity login = openFromMenu(icon);
            for (String tag : new String[] {"1001", "1002", "1003"}) {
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
    private Activity openFromMenu(String icon) {
        Activity select = Robolectric.buildActivity(ClinicSelect.class).setup().get();
        select.getWindow().getDecorView().findViewWithTag("1001").performClick();
        Activity menu = next(select, MainMenu.class);
        menu.getWindow().getDecorView().findViewWithTag(icon).performClick();
        idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull("menu icon " + icon + " started nothing", intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the field button, types into the input dialog and presses its OK button. */
    private static void fill(Activity activity, int buttonId, String value) {
        activity.findViewById(buttonId).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    /** Waits for the screen that the activity starts and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        for (int i = 0; i < 300; i++) {
            idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            pause();
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Waits for an alert and gives "title|message". */
    private static String alert() {
        for (int i = 0; i < 300; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && dialog.findViewById(android.R.id.message) != null) {
                TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                return title.getText() + "|" + ((TextView) dialog.findViewById(android.R.id.message)).getText();
            }
            pause();
        }
        throw new AssertionError("no alert shown");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the screen's list, each as its texts joined by "|". */
    private static List<String> rowTexts(Activity activity) {
        ListView list = activity.findViewById(R.id.base);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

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
        return list.getAdapter().getView(position, null, list).findViewById(R.id.titleTV);
    }

    private static int resultBackground(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.base);
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(row.findViewById(R.id.checkResultTV).getBackground()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
