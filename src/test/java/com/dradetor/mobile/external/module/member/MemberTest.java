package com.dradetor.mobile.external.module.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.dradetor.hospital.sinlau.ClinicSelect;
import com.dradetor.hospital.sinlau.MainMenu;
import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Member accounts through the member page (Member) against the stand-in member service
 * (stubs/server MemberSite, data in members.json). Zone 0 ("1001") needs no login; the lock tests
 * serve zone 0 a memo with memberLoginLock set.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private static final String DATA = System.getProperty("stub.data", "stubs/server/data");

    /** The view-model factory keeps the first Application it saw; each test has a new one. */
    @Before
    public void forgetTheLastTestsApplication() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    @After
    public void serveTheUsualMemos() {
        System.setProperty("stub.data", DATA);
    }

    @Test
    public void lockedZoneLogsInAndOpensTheMenu() throws Exception {
        lockZone();
        Activity select = pickZone();
        Member member = next(select, Member.class);
        login(member, "A123456789", 1981, 3, 12, "4321");
        assertEquals("密碼錯誤，請重新輸入", alert());
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        login(member, "A123456789", 1981, 3, 12, "6789");
        MainMenu menu = next(select, MainMenu.class);
        waitFor(menu, com.dradetor.hospital.sinlau.R.id.memberNameTV, "王小明");
        assertTrue(MemberManager.getInstance().isMemberVerification());
    }

    @Test
    public void storedLoginIsVerifiedAndDroppedWhenRefused() throws Exception {
        lockZone();
        storeLogin("G223456787", "1990/09/09", "ABC123");
        MainMenu menu = next(pickZone(), MainMenu.class);
        waitFor(menu, com.dradetor.hospital.sinlau.R.id.memberNameTV, "黃淑芬");
        // the password is changed on another device
        post("changePwd", "idNo=G223456787&birthday=1990/09/09&pwd=ABC123&newPwd=XYZ789");
        Activity select = pickZone();
        Member member = next(select, Member.class);
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        assertFalse(MemberManager.getInstance().isLogin());
    }

    @Test
    public void registersANewMemberWhoIsThenLoggedIn() {
        MainMenu menu = openMenu();
        Member member = openMember(menu);
        tapTag(member, "3");
        fill(member, R.id.nameBtn, "周家豪");
        fill(member, R.id.idNOBtn, "h124680240");
        pickDate(member, R.id.birthdayBtn, 1992, 4, 18);
        fill(member, R.id.phoneBtn, "0956789012");
        fill(member, R.id.emailBtn, "chou@mail.example");
        fill(member, R.id.confirmPwdBtn, "0240");
        tap(member, R.id.sendIB);
        assertEquals("您已成功加入會員", alert());
        waitFor(member, R.id.userStatusTV, "周家豪");
        assertTrue(MemberManager.getInstance().isLogin());
        waitFor(menu, com.dradetor.hospital.sinlau.R.id.memberNameTV, "周家豪");
    }

    @Test
    public void registrationFormRefusesBadDataBeforeSending() {
        Member member = openMember(openMenu());
        tapTag(member, "3");
        fill(member, R.id.nameBtn, "吳小華");
        fill(member, R.id.idNOBtn, "K220004516");
        assertEquals("輸入的身分證字號不正確", alert());
        pickDate(member, R.id.birthdayBtn, 1988, 1, 2);
        fill(member, R.id.phoneBtn, "0967890123");
        fill(member, R.id.emailBtn, "wu@mail.example");
        assertEquals("請檢查身分證字號是否正確", sendAndAlert(member));
        fill(member, R.id.idNOBtn, "K220004515");
        fill(member, R.id.emailBtn, "wu.mail.example");
        assertEquals("請檢查E-MAIL是否正確", sendAndAlert(member));
        fill(member, R.id.emailBtn, "wu@mail.example");
        fill(member, R.id.confirmPwdBtn, "4516");
        assertEquals("密碼和確認密碼不同", sendAndAlert(member));
        // nothing reached the service
        assertTrue(post("forgetPassword", "idNo=K220004515&birthday=1988/01/02").contains("\"isValid\":\"1\""));
    }

    @Test
    public void forgotPasswordShowsTheServicesAnswer() {
        Member member = openMember(openMenu());
        ((EditText) member.findViewById(R.id.memberIdNoET)).setText("B223456782");
        pickDate(member, R.id.memberBirthdayBtn, 1975, 11, 2);
        tapTag(member, "2");
        assertEquals("密碼已寄至您的電子信箱 m***@mail.example", alert());
        pickDate(member, R.id.memberBirthdayBtn, 1975, 11, 3);
        tapTag(member, "2");
        assertEquals("查無此會員資料，請確認身分證字號及出生日期", alert());
    }

    @Test
    public void memberIconShowsUnreadNewsUntilTheProfileOpens() {
        storeLogin("B223456782", "1975/11/02", "5678");
        MainMenu menu = openMenu();
        View icon = menu.findViewById(com.dradetor.hospital.sinlau.R.id.functionMember);
        waitFor(menu, com.dradetor.hospital.sinlau.R.id.memberNameTV, "林美華");
        assertEquals(com.dradetor.hospital.sinlau.R.drawable.join000200, shadowOf(icon.getBackground()).getCreatedFromResId());
        Member member = openMember(menu);
        waitFor(member, R.id.profilePhoneTV, "0923456789");
        assertEquals("mei@mail.example", text(member, R.id.profileEmailTV));
        ListView news = member.findViewById(R.id.base);
        assertEquals(3, news.getAdapter().getCount());
        assertEquals("乳房攝影篩檢提醒", ((TextView) news.getAdapter().getView(1, null, news).findViewById(R.id.newString)).getText().toString());
        for (int i = 0; i < 300 && shadowOf(icon.getBackground()).getCreatedFromResId() != com.dradetor.hospital.sinlau.R.drawable.join000000; i++) {
            idle();
        }
        assertEquals(com.dradetor.hospital.sinlau.R.drawable.join000000, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void updatesTheProfileAfterThePasswordPrompt() {
        storeLogin("D120045670", "1960/07/25", "5670");
        Member member = openMember(openMenu());
        waitFor(member, R.id.userStatusTV, "陳大同");
        tap(member, R.id.updateProfileIB);
        answerDialog("5670");
        waitFor(member, R.id.nameBtn, "陳大同");
        assertFalse(member.findViewById(R.id.idNOBtn).isEnabled());
        fill(member, R.id.phoneBtn, "0978901234");
        fill(member, R.id.emailBtn, "tung@mail.example");
        tap(member, R.id.sendIB);
        waitFor(member, R.id.profileEmailTV, "tung@mail.example");
        assertEquals("0978901234", text(member, R.id.profilePhoneTV));
        assertTrue(post("login", "idNo=D120045670&birthday=1960/07/25&pwd=5670").contains("tung@mail.example"));
    }

    @Test
    public void changedPasswordLogsOutAndIsTheNewLogin() {
        storeLogin("F123456784", "1985/06/20", "6784");
        Member member = openMember(openMenu());
        tap(member, R.id.changePwdIB);
        answerDialog("6784");
        AlertDialog dialog = waitForDialog(R.id.pwdET);
        ((EditText) dialog.findViewById(R.id.pwdET)).setText("new99");
        ((EditText) dialog.findViewById(R.id.confirmPwdET)).setText("new98");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("兩次輸入的新密碼不同", alert());
        tap(member, R.id.changePwdIB);
        answerDialog("6784");
        dialog = waitForDialog(R.id.pwdET);
        ((EditText) dialog.findViewById(R.id.pwdET)).setText("new99");
        ((EditText) dialog.findViewById(R.id.confirmPwdET)).setText("new99");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("密碼已變更，請以新密碼重新登入", alert());
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        assertFalse(MemberManager.getInstance().isLogin());
        login(member, "F123456784", 1985, 6, 20, "new99");
        waitFor(member, R.id.userStatusTV, "張志豪");
    }

    @Test
    public void logsOutFromTheProfile() {
        storeLogin("A123456789", "1981/03/12", "6789");
        MainMenu menu = openMenu();
        waitFor(menu, com.dradetor.hospital.sinlau.R.id.memberNameTV, "王小明");
        Member member = openMember(menu);
        tap(member, R.id.logOutIB);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        assertFalse(MemberManager.getInstance().isLogin());
        assertEquals("", text(menu, com.dradetor.hospital.sinlau.R.id.memberNameTV));
    }

    @Test
    public void newsRowOpensItsPage() {
        storeLogin("A123456789", "1981/03/12", "6789");
        Member member = openMember(openMenu());
        ListView news = member.findViewById(R.id.base);
        waitFor(member, R.id.userStatusTV, "王小明");
        news.performItemClick(news.getAdapter().getView(1, null, news), 1, 1);
        idle();
        WebView web = member.findViewById(R.id.webView);
        assertNotNull(web);
        assertEquals("https://member.vendor.example/fhc/news/flu-vaccine", shadowOf(web).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------------------------------

    /** Serves zone 0 a memo with memberLoginLock set (a copy of the data files). */
    private static void lockZone() throws Exception {
        File dir = Files.createTempDirectory("member-data").toFile();
        for (File file : new File(DATA).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        File memo = new File(dir, "memo-tn.json");
        String text = new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8);
        Files.write(memo.toPath(), text.replace("\"memberLoginLock\": 0", "\"memberLoginLock\": 1").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.data", dir.getPath());
    }

    /** A login kept on the device from an earlier session. */
    private static void storeLogin(String idNo, String birthday, String pwd) {
        MemberItem item = new MemberItem();
        item.setIdNo(idNo);
        item.setBirthday(birthday);
        item.setPwd(pwd);
        item.setLogin(true);
        item.writeToFile(RuntimeEnvironment.getApplication());
    }

    private static Activity pickZone() {
        Activity select = Robolectric.buildActivity(ClinicSelect.class).setup().get();
        select.getWindow().getDecorView().findViewWithTag("1001").performClick();
        return select;
    }

    private static MainMenu openMenu() {
        return next(pickZone(), MainMenu.class);
    }

    private static Member openMember(MainMenu menu) {
        for (int i = 0; i < 300 && !MemberManager.getInstance().isMemberVerification() && MemberManager.getInstance().isLogin(); i++) {
            idle();
        }
        menu.getWindow().getDecorView().findViewWithTag("2003").performClick();
        return next(menu, Member.class);
    }

    private static void login(Member member, String idNo, int year, int month, int day, String pwd) {
        ((EditText) member.findViewById(R.id.memberIdNoET)).setText(idNo);
        pickDate(member, R.id.memberBirthdayBtn, year, month, day);
        ((EditText) member.findViewById(R.id.memberPwdET)).setText(pwd);
        tapTag(member, "1");
    }

    private static String sendAndAlert(Member member) {
        tap(member, R.id.sendIB);
        return alert();
    }

    /** Taps the field button, types into the input dialog and presses OK. */
    private static void fill(Activity activity, int buttonId, String value) {
        tap(activity, buttonId);
        answerDialog(value);
    }

    private static void answerDialog(String value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickDate(Activity activity, int buttonId, int year, int month, int day) {
        tap(activity, buttonId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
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

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tapTag(Activity activity, String tag) {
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
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return activity;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Waits for a shown alert, gives its message and presses its button. */
    private static String alert() {
        for (int i = 0; i < 300; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
                String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
                View ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                (ok.getVisibility() == View.VISIBLE ? ok : ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
                idle();
                return message;
            }
        }
        throw new AssertionError("no alert shown");
    }

    private static AlertDialog waitForDialog(int viewId) {
        for (int i = 0; i < 300; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static void waitFor(Activity activity, int id, String expected) {
        for (int i = 0; i < 300 && !expected.equals(text(activity, id)); i++) {
            idle();
        }
        assertEquals(expected, text(activity, id));
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A call to the member service as another device makes it. */
    private static String post(String call, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://member.vendor.example/fhc/" + call).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main thread, lets a frame pass and gives background tasks a moment. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
