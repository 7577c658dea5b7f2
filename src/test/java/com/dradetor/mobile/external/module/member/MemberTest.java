/*
 * Drives the app's member flows under Robolectric. Each test reaches the Member page either from
 * the zone screen or from the main menu through Screens, acts on its views and dialogs, and checks
 * alert messages, view texts and the MemberManager singleton's login flags. Most helpers follow
 * one pattern: an action opens a dialog, a Screens.waitFor loop polls ShadowDialog.getLatestDialog
 * until it is the wanted one, and a button press followed by Screens.idle lets the app react.
 * State carries across steps in three places: a login file written before launch, the stub.data
 * system property, and MemberManager.
 */
package com.dradetor.mobile.external.module.member;

import static com.dradetor.hospital.sinlau.Screens.fill;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static com.dradetor.hospital.sinlau.Screens.text;
import static com.dradetor.hospital.sinlau.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dradetor.hospital.sinlau.MainMenu;
import com.dradetor.hospital.sinlau.Screens;
import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.member.tool.MemberConfigItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.data.CommandPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Member accounts from the app's start through the member page (Member) against the stand-in
 * member service (stubs/server MemberSite, data in members.json). Zone 0 needs no login; the lock
 * tests serve zone 0 a memo with memberLoginLock set.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Read once when the class loads, so it keeps the data directory that was set before any test
     * ran. lockZone replaces the property, and serveTheUsualMemos writes this value back.
     */
    private static final String DATA = System.getProperty("stub.data", "stubs/server/data");
    /**
     * Taken from the app module's R, not the member module's R imported above. A name appearing in
     * this menu view shows that a login reached the main menu.
     */
    private static final int MENU_NAME = com.dradetor.hospital.sinlau.R.id.memberNameTV;

    /** The view-model factory keeps the first Application it saw; each test has a new one. */
    @Before
    public void forgetTheLastTestsApplication() {
        // The field is static and not public, so it is reset by reflection before every test.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    @After
    public void serveTheUsualMemos() {
        // Runs after every test, including one that failed, so a memo locked by lockZone never
        // reaches the next test.
        System.setProperty("stub.data", DATA);
    }

    @Test
    public void lockedZoneLogsInAndOpensTheMenu() throws Exception {
        // Must run before the launch. With the lock set, picking the zone leads to the Member
        // page, as the cast on the next screen shows.
        lockZone();
        Activity select = pickZone();
        Member member = (Member) Screens.next(select);
        // The first attempt uses the wrong password, so an alert must show and the login form must
        // stay on screen.
        login(member, "A123456789", 1981, 3, 12, "4321");
        assertEquals("密碼錯誤，請重新輸入", alert());
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        // With the right password, the screen started after the zone screen is now the main menu,
        // and it shows the member once the data has loaded.
        login(member, "A123456789", 1981, 3, 12, "6789");
        waitFor(menu(Screens.next(select)), MENU_NAME, "王小明");
        assertTrue(MemberManager.getInstance().isMemberVerification());
    }

    @Test
    public void storedLoginIsVerifiedAndDroppedWhenRefused() throws Exception {
        lockZone();
        // Stored before the launch, so the app finds a login from an earlier session and verifies
        // it without any form.
        storeLogin("G223456787", "1990/09/09", "ABC123");
        waitFor(menu(Screens.next(pickZone())), MENU_NAME, "黃淑芬");
        // the password is changed on another device
        post("changePwd", "idNo=G223456787&birthday=1990/09/09&pwd=ABC123&newPwd=XYZ789");
        // The second launch verifies the stored password again. The service refuses it, so the
        // login form shows and the login flag is cleared.
        Member member = (Member) Screens.next(pickZone());
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        assertFalse(MemberManager.getInstance().isLogin());
    }

    @Test
    public void registersANewMemberWhoIsThenLoggedIn() throws Exception {
        MainMenu menu = menu(Screens.menu(0));
        Member member = openMember(menu);
        Screens.tap(member, "3");
        fill(member, R.id.nameBtn, "周家豪");
        fill(member, R.id.idNOBtn, "h124680240");
        pickDate(member, R.id.birthdayBtn, 1992, 4, 18);
        fill(member, R.id.phoneBtn, "0956789012");
        fill(member, R.id.emailBtn, "chou@mail.example");
        fill(member, R.id.confirmPwdBtn, "0240");
        // A single alert ends the registration. After it closes, the page and the menu behind it
        // both show the new member, and the manager reports a login.
        assertEquals("您已成功加入會員", sendAndAlert(member));
        waitFor(member, R.id.userStatusTV, "周家豪");
        assertTrue(MemberManager.getInstance().isLogin());
        waitFor(menu, MENU_NAME, "周家豪");
    }

    @Test
    public void registrationFormRefusesBadDataBeforeSending() throws Exception {
        Member member = openMember(menu(Screens.menu(0)));
        Screens.tap(member, "3");
        fill(member, R.id.nameBtn, "吳小華");
        // This id is refused as soon as it is filled in, before any send.
        fill(member, R.id.idNOBtn, "K220004516");
        assertEquals("輸入的身分證字號不正確", alert());
        pickDate(member, R.id.birthdayBtn, 1988, 1, 2);
        fill(member, R.id.phoneBtn, "0967890123");
        fill(member, R.id.emailBtn, "wu@mail.example");
        // The sends that follow each correct one field and spoil the next. Every alert therefore
        // comes from a different check, in the order id, e-mail, password match.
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
    public void forgotPasswordShowsTheServicesAnswer() throws Exception {
        Member member = openMember(menu(Screens.menu(0)));
        ((EditText) member.findViewById(R.id.memberIdNoET)).setText("B223456782");
        // Only the birthday differs between the two requests: the first date matches the member
        // and the next day does not. The alert shows each answer from the service as it is.
        pickDate(member, R.id.memberBirthdayBtn, 1975, 11, 2);
        Screens.tap(member, "2");
        assertEquals("密碼已寄至您的電子信箱 m***@mail.example", alert());
        pickDate(member, R.id.memberBirthdayBtn, 1975, 11, 3);
        Screens.tap(member, "2");
        assertEquals("查無此會員資料，請確認身分證字號及出生日期", alert());
    }

    @Test
    public void memberIconShowsUnreadNewsUntilTheProfileOpens() throws Exception {
        storeLogin("B223456782", "1975/11/02", "5678");
        MainMenu menu = menu(Screens.menu(0));
        final View icon = menu.findViewById(com.dradetor.hospital.sinlau.R.id.functionMember);
        waitFor(menu, MENU_NAME, "林美華");
        // While news is unread, the icon's background is built from join000200. shadowOf gives the
        // resource id it was created from.
        assertEquals(com.dradetor.hospital.sinlau.R.drawable.join000200, shadowOf(icon.getBackground()).getCreatedFromResId());
        Member member = openMember(menu);
        waitFor(member, R.id.profilePhoneTV, "0923456789");
        assertEquals("mei@mail.example", text(member, R.id.profileEmailTV));
        ListView news = member.findViewById(R.id.base);
        // The news list has three rows, and row 1 is checked by its title view.
        assertEquals(3, news.getAdapter().getCount());
        assertEquals("乳房攝影篩檢提醒", ((TextView) news.getAdapter().getView(1, null, news).findViewById(R.id.newString)).getText().toString());
        // The badge clears some time after the profile opens, so this condition is polled instead
        // of asserted once.
        Screens.waitFor("the badge cleared", new Screens.Check() {
            @Override
            public boolean done() {
                return shadowOf(icon.getBackground()).getCreatedFromResId() == com.dradetor.hospital.sinlau.R.drawable.join000000;
            }
        });
    }

    @Test
    public void updatesTheProfileAfterThePasswordPrompt() throws Exception {
        storeLogin("D120045670", "1960/07/25", "5670");
        Member member = openMember(menu(Screens.menu(0)));
        waitFor(member, R.id.userStatusTV, "陳大同");
        // The update button first asks for the password, and Screens.type enters it into that
        // prompt.
        tap(member, R.id.updateProfileIB);
        Screens.type("5670");
        waitFor(member, R.id.nameBtn, "陳大同");
        // The id cannot be edited in the update form.
        assertFalse(member.findViewById(R.id.idNOBtn).isEnabled());
        fill(member, R.id.phoneBtn, "0978901234");
        fill(member, R.id.emailBtn, "tung@mail.example");
        tap(member, R.id.sendIB);
        waitFor(member, R.id.profileEmailTV, "tung@mail.example");
        assertEquals("0978901234", text(member, R.id.profilePhoneTV));
        // A fresh login made outside the app shows that the service stored the new e-mail, not
        // only the page.
        assertTrue(post("login", "idNo=D120045670&birthday=1960/07/25&pwd=5670").contains("tung@mail.example"));
    }

    @Test
    public void changedPasswordLogsOutAndIsTheNewLogin() throws Exception {
        storeLogin("F123456784", "1985/06/20", "6784");
        Member member = openMember(menu(Screens.menu(0)));
        // new98 does not match new99, so this attempt ends in an alert. The second attempt
        // matches.
        newPassword(member, "new98");
        assertEquals("兩次輸入的新密碼不同", alert());
        newPassword(member, "new99");
        assertEquals("密碼已變更，請以新密碼重新登入", alert());
        // A successful change logs the member out, and the new password then logs in.
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        assertFalse(MemberManager.getInstance().isLogin());
        login(member, "F123456784", 1985, 6, 20, "new99");
        waitFor(member, R.id.userStatusTV, "張志豪");
    }

    @Test
    public void changedPasswordIsTheStoredLoginWhenItsMessageIsClosed() throws Exception {
        storeLogin("D120045670", "1960/07/25", "5670");
        Member member = openMember(menu(Screens.menu(0)));
        try {
            // The current password is passed in full, because this member's password is not the
            // 6784 of the short overload.
            newPassword(member, "5670", "new70", "new70");
            // the message is closed with Back and the app started again
            AlertDialog done = shownAlert();
            assertEquals("密碼已變更，請以新密碼重新登入", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
            // The alert is closed with Back instead of its button. The next launch still has to
            // verify, which it can only do if the stored login holds the new password.
            done.onBackPressed();
            waitFor(menu(Screens.menu(0)), MENU_NAME, "陳大同");
        } finally {
            // Runs even after a failed assert, so the member keeps 5670 for the other tests that
            // store it.
            post("changePwd", "idNo=D120045670&birthday=1960/07/25&pwd=NEW70&newPwd=5670");
        }
    }

    @Test
    public void verificationWithNoPageListeningStillCounts() throws Exception {
        storeLogin("A123456789", "1981/03/12", "6789");
        // Configured by hand with the application context and CommandPool's id and URL, since no
        // activity is started in this test.
        MemberConfigItem config = new MemberConfigItem();
        config.setContext(RuntimeEnvironment.getApplication());
        config.setFhcId(CommandPool.FHCId);
        config.setFhcUrl(CommandPool.FHCUrl);
        MemberManager.getInstance().setup(config);
        // Verification is asked for while no activity is open. The poll shows that it still
        // finishes and sets the flag.
        MemberManager.getInstance().verification();
        Screens.waitFor("the verification", new Screens.Check() {
            @Override
            public boolean done() {
                return MemberManager.getInstance().isMemberVerification();
            }
        });
    }

    @Test
    public void logsOutFromTheProfile() throws Exception {
        storeLogin("A123456789", "1981/03/12", "6789");
        MainMenu menu = menu(Screens.menu(0));
        waitFor(menu, MENU_NAME, "王小明");
        Member member = openMember(menu);
        tap(member, R.id.logOutIB);
        // The log-out button asks for confirmation, and the positive button confirms it.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(member.findViewById(R.id.memberLoginLL).isShown());
        assertFalse(MemberManager.getInstance().isLogin());
        // The menu stays alive below the Member page and empties its name view.
        assertEquals("", text(menu, MENU_NAME));
    }

    @Test
    public void newsRowOpensItsPage() throws Exception {
        storeLogin("A123456789", "1981/03/12", "6789");
        Member member = openMember(menu(Screens.menu(0)));
        waitFor(member, R.id.userStatusTV, "王小明");
        ListView news = member.findViewById(R.id.base);
        // Clicks row 1 with id 1. The item's page then loads into the WebView of the same Member
        // activity.
        news.performItemClick(news.getAdapter().getView(1, null, news), 1, 1);
        Screens.idle();
        WebView web = member.findViewById(R.id.webView);
        assertEquals("https://member.vendor.example/fhc/news/flu-vaccine", shadowOf(web).getLastLoadedUrl());
        // the profile's view is gone, and its binding no longer watches the member
        assertFalse(ViewModelProviders.of(member).get(MemberVM.class).getMemberItem().hasObservers());
    }

    // ---------------------------------------------------------------------------------------

    /** Serves zone 0 a memo with memberLoginLock set (a copy of the data files). */
    private static void lockZone() throws Exception {
        // Copies every data file into a new temp directory, so the shared directory stays
        // untouched, and edits only memo-tn.json.
        File dir = Files.createTempDirectory("member-data").toFile();
        for (File file : new File(DATA).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        File memo = new File(dir, "memo-tn.json");
        String text = new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8);
        // A plain text replacement. It depends on the file spelling the field exactly as
        // "memberLoginLock": 0. Any other spacing leaves the memo unlocked, and the lock tests
        // then fail.
        Files.write(memo.toPath(), text.replace("\"memberLoginLock\": 0", "\"memberLoginLock\": 1").getBytes(StandardCharsets.UTF_8));
        // Undone after the test by serveTheUsualMemos.
        System.setProperty("stub.data", dir.getPath());
    }

    /** A login kept on the device from an earlier session. */
    private static void storeLogin(String idNo, String birthday, String pwd) {
        // Written to the application's storage with login set to true, so the next launch treats
        // it as a logged-in member.
        MemberItem item = new MemberItem();
        item.setIdNo(idNo);
        item.setBirthday(birthday);
        item.setPwd(pwd);
        item.setLogin(true);
        item.writeToFile(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and taps zone 0. */
    private static Activity pickZone() throws Exception {
        Activity select = Screens.launch();
        Screens.tap(select, "1001");
        // Returns the zone screen itself, so callers pass it to Screens.next to get the activity
        // it started.
        return select;
    }

    private static MainMenu menu(Activity activity) {
        return (MainMenu) activity;
    }

    /** Taps the menu's member icon once a stored login is verified. */
    private static Member openMember(MainMenu menu) throws Exception {
        Screens.waitFor("the verification", new Screens.Check() {
            @Override
            public boolean done() {
                // Ends once a stored login is either verified or dropped. With no stored login,
                // isLogin is false and the condition holds immediately.
                return MemberManager.getInstance().isMemberVerification() || !MemberManager.getInstance().isLogin();
            }
        });
        Screens.tap(menu, "2003");
        return (Member) Screens.next(menu);
    }

    private static void login(Member member, String idNo, int year, int month, int day, String pwd) {
        ((EditText) member.findViewById(R.id.memberIdNoET)).setText(idNo);
        pickDate(member, R.id.memberBirthdayBtn, year, month, day);
        ((EditText) member.findViewById(R.id.memberPwdET)).setText(pwd);
        // Does not wait for a result, so callers check it through alert() or waitFor.
        Screens.tap(member, "1");
    }

    /** Change password: the current one (6784), then the new one and its repeat (new99). */
    private static void newPassword(Member member, String repeat) throws Exception {
        // The fixed current password 6784 and the new99 password belong to the member stored in
        // changedPasswordLogsOutAndIsTheNewLogin.
        newPassword(member, "6784", "new99", repeat);
    }

    /** Change password: the current one, then the new one and its repeat. */
    private static void newPassword(Member member, String current, String pwd, String repeat) throws Exception {
        tap(member, R.id.changePwdIB);
        // The change button first prompts for the current password.
        Screens.type(current);
        // The prompt is itself a dialog, so the wait lasts until the latest dialog is the one that
        // holds pwdET.
        Screens.waitFor("the new-password dialog", new Screens.Check() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.pwdET) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwdET)).setText(pwd);
        ((EditText) dialog.findViewById(R.id.confirmPwdET)).setText(repeat);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String sendAndAlert(Member member) throws Exception {
        tap(member, R.id.sendIB);
        return alert();
    }

    private static void pickDate(Activity activity, int buttonId, int year, int month, int day) {
        tap(activity, buttonId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 1, and DatePicker counts from 0. For example,
        // pickDate(..., 1981, 3, 12) calls updateDate(1981, 2, 12), which is March 12.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the app's date listener run before the next field is touched.
        Screens.idle();
    }

    /** Waits for an alert, gives its message and presses its button. */
    private static String alert() throws Exception {
        AlertDialog dialog = shownAlert();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Some alerts have only a neutral button. When the positive button is not visible, the
        // neutral one is clicked instead.
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        (ok.getVisibility() == View.VISIBLE ? ok : dialog.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
        // Idles after the click, so whatever the app does when the alert closes has run before the
        // caller goes on.
        Screens.idle();
        return message;
    }

    /** The alert on screen, waited for. */
    private static AlertDialog shownAlert() throws Exception {
        Screens.waitFor("an alert", new Screens.Check() {
            @Override
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog of another kind, or one without a message view such as a prompt, does
                // not count as the alert.
                return dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A call to the member service as another device makes it. */
    private static String post(String call, String form) throws Exception {
        // Writing to the output stream turns the request into a POST. A 4xx or 5xx answer makes
        // getInputStream throw, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://member.vendor.example/fhc/" + call).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
