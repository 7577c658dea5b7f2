/*
 * Each test reaches the settings screen from a zone-0 menu and then works its list through header
 * rows. title(n) taps the n-th row that has a titleIB button, which opens a picker, a text-field
 * dialog or a confirmation, and Screens.type and press answer those dialogs. The list is read back
 * through rows(), and what was kept is checked by loading fresh SetupItem and AppPreferenceItem
 * objects. The field setup is set by open(), so open() must run before any other helper.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.alert;
import static com.dradetor.hospital.sinlau.Screens.press;
import static com.dradetor.hospital.sinlau.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.Setup.Setup;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.AppPreferenceItem;
import com.dradetor.mobile.library.data.SetupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings (menu 1014): departments, default users and the registration password, kept across
 * restarts, and the rules that refuse duplicates and wrong passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * The settings activity under test; every helper below reads it, so it is null and unusable
     * until open() has run.
     */
    private Activity setup;

    @Test
    public void departmentsUsersAndPasswordAreKeptAndCleared() throws Exception {
        open();
        addDept("內科");
        user("a123456789");
        // Split on "|", this gives six rows: header, department row, header, user row, header,
        // header. The four header rows explain the empty fields, and the id typed in lower case
        // comes back upper-cased and masked in the middle.
        assertEquals("|內科(甲院區)|刪除||A12xxx6789|刪除||", rows());

        // leaving with a user but no password warns, and its second button stays
        setup.findViewById(R.id.ret).performClick();
        assertTrue(alert().startsWith("離開？|設定密碼將減少被盜用掛號資訊的可能"));
        // The negative button keeps the activity open, so the password steps below run on the same
        // screen.
        press(DialogInterface.BUTTON_NEGATIVE);

        // With no password yet, the first tap takes one directly. Once one exists, a tap asks to
        // change it, then wants the old one typed, then shows the two-field new-password dialog.
        // The old one is typed here as ABC1 against the abc1 given, and NEW9 is stored below, so
        // letter case is folded.
        title(2);
        type("abc1");
        title(2);
        press(DialogInterface.BUTTON_POSITIVE);
        type("ABC1");
        newPassword("new9", "new9");

        // A fresh load reads what was persisted rather than the Application's copy in memory.
        SetupItem kept = new SetupItem().load();
        assertEquals("NEW9", kept.getUserPwd());
        assertEquals("A123456789", kept.getUserItems().get(0).getIdNumber());
        // Zone 0 was chosen in readyMenu, and the department carries it as hospital id "0".
        assertEquals("0", kept.getDeptItems().get(0).getHospitalID());

        // delete the department, then clear all
        Screens.row(setup, 1).findViewById(R.id.deleteIB).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("||A12xxx6789|刪除||", rows());
        // Header 3 clears everything. After confirming, only the header rows remain, the stored
        // password and users are gone, and the saved zone choice is reset to -1.
        title(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("|||", rows());
        kept = new SetupItem().load();
        assertNull(kept.getUserPwd());
        assertEquals(0, kept.getUserItems().size());
        assertEquals(-1, new AppPreferenceItem().load().getSelectZone());
    }

    @Test
    public void duplicatesAndWrongPasswordsAreRefused() throws Exception {
        open();
        addDept("外科");
        // Adding the same department twice, and the same id in two letter cases, still leaves one
        // row each.
        addDept("外科");
        user("b223456782");
        user("B223456782");
        assertEquals("|外科(甲院區)|刪除||B22xxx6782|刪除||", rows());
        title(1);
        type("");
        assertEquals("沒有輸入身分證號碼、居留證號或本院病歷號|確定", alert());
        press(DialogInterface.BUTTON_NEUTRAL);

        title(2);
        type("");
        assertEquals("密碼至少要一個字，請重新輸入|確定", alert());
        press(DialogInterface.BUTTON_NEUTRAL);
        title(2);
        // The password is set to pw here. The later change attempt with px is refused, and the
        // attempt with PW is accepted.
        type("pw");
        title(2);
        press(DialogInterface.BUTTON_POSITIVE);
        type("px");
        assertEquals("輸入的密碼不正確|確定", alert());
        press(DialogInterface.BUTTON_NEUTRAL);
        title(2);
        press(DialogInterface.BUTTON_POSITIVE);
        type("PW");
        // The two new entries differ only in case, and the change is refused, so this comparison
        // is case-sensitive, unlike the old-password check.
        newPassword("abc", "ABC");
        assertEquals("兩次輸入的新密碼不同|確定", alert());
        // The Application's live SetupItem still holds the earlier password, upper-cased, after
        // the refused change.
        assertEquals("PW", ((ApplicationShare) setup.getApplication()).setupItem.getUserPwd());
    }

    private void open() throws Exception {
        Activity menu = Screens.readyMenu(0);
        Screens.tap(menu, "1014");
        setup = Screens.next(menu);
        assertEquals(Setup.class, setup.getClass());
        assertEquals("系統設定", Screens.texts(setup.findViewById(R.id.topTitleTV)));
    }

    /**
     * Header 0 opens a list dialog of department names. Every entry equal to the name is clicked,
     * passing a null view, and if none matches, nothing is clicked.
     */
    private void addDept(String name) throws Exception {
        title(0);
        ListView items = ((AlertDialog) Screens.dialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        Screens.idle();
    }

    private void user(String id) throws Exception {
        title(1);
        type(id);
    }

    /**
     * This expects the two-field dialog that follows a correct old password. It sets both fields
     * directly and then confirms.
     */
    private void newPassword(String password, String again) throws Exception {
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        ((EditText) dialog.findViewById(R.id.pwdET)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirmPwdET)).setText(again);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the n-th header row: 0 department, 1 user, 2 password, 3 clear all. */
    private void title(int n) {
        ListView list = setup.findViewById(R.id.base);
        // seen starts at -1, so the first header row found makes it 0. If n is past the last
        // header, nothing is tapped and no error is raised.
        int seen = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Screens.row(setup, i).findViewById(R.id.titleIB) != null && ++seen == n) {
                // The row is built afresh from the adapter, not taken from the screen, so the
                // click runs on a new view of that row.
                Screens.row(setup, i).findViewById(R.id.titleIB).performClick();
                Screens.idle();
                return;
            }
        }
    }

    /** The list's rows, header rows empty, joined by "|". */
    private String rows() {
        return String.join("|", Screens.rowTexts(setup));
    }
}
