/*
 * Drives the prescription refill reservation from the main menu through its ID input screen, the
 * reservation list and the dialogs, and checks what each screen shows. Each test opens menu entry
 * "1004" from menu(0). The query helper fills the ID, taps button "1" and returns the list screen
 * started next. A booking made in one step is still there on the next query, so the first test's
 * order matters: book, query again, cancel, then query again. Screens.dropNext makes one later
 * request under a path fail, which is how the network answer is reached.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.alert;
import static com.dradetor.hospital.sinlau.Screens.answer;
import static com.dradetor.hospital.sinlau.Screens.fill;
import static com.dradetor.hospital.sinlau.Screens.menu;
import static com.dradetor.hospital.sinlau.Screens.next;
import static com.dradetor.hospital.sinlau.Screens.open;
import static com.dradetor.hospital.sinlau.Screens.pick;
import static com.dradetor.hospital.sinlau.Screens.press;
import static com.dradetor.hospital.sinlau.Screens.row;
import static com.dradetor.hospital.sinlau.Screens.rowTexts;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static com.dradetor.hospital.sinlau.Screens.text;
import static com.dradetor.hospital.sinlau.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.dradetor.hospital.sinlau.CPReservation.CPReservationList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Prescription refill reservation (menu 1004) through its screens against the stand-in reservation
 * forms (stubs/server CPReservationSite, data in drugcp.json).
 */
@RunWith(RobolectricTestRunner.class)
public class CPReservationTest {

    @Test
    public void reserveShowsBookedOnTheNextQueryAndCancelOpensItAgain() throws Exception {
        Activity menu = menu(0);
        // The ID is typed in lower case here and in upper case on the later queries. The header
        // shows it upper-cased, and both spellings reach the same patient's records.
        Activity list = query(menu, "a123456789");
        assertEquals("王小明|男|A123456789|70/03/12|0001234", text(list, R.id.nameTV) + "|" + text(list, R.id.genderTV)
                + "|" + text(list, R.id.idNumberTV) + "|" + text(list, R.id.birthdayTV) + "|" + text(list, R.id.patientIdTV));
        // Seven rows cover two prescriptions. The first has its header, its pickup record and a
        // bookable window at row 2. The second has its header followed by voided rows.
        assertEquals(List.of(
                "開立處方時間 : 113/04/01|處方箋號碼 : 1130401001|科別 : 內科|開立醫師 : 王志明|處方清單 : \nAmlodipine 5mg\nMetformin 500mg\n",
                "領藥日期：113/04/01\n已領藥\n", "可預約期間\n113/04/29~113/05/08\n|預約",
                "開立處方時間 : 113/01/15|處方箋號碼 : 1130115002|科別 : 家醫科|開立醫師 : 張建國|處方清單 : \nAtorvastatin 10mg\n",
                "該慢簽已作廢", "該慢簽已作廢", "該慢簽已作廢"), rowTexts(list));
        // Booking row 2 opens a date choice, and pick(3) selects the option that the answer then
        // reports as the booked day.
        row(list, 2).findViewById(R.id.bookingIB).performClick();
        pick(3);
        assertEquals("慢箋資訊回覆|預約成功\n處方箋號碼：1130401001\n領藥日期：113/05/01(三)|確定", answer());
        // Dismissing the success answer finishes the list with RESULT_OK, so the booking is only
        // seen by querying again.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        list = query(menu, "A123456789");
        // After booking, row 2 shows the booked date and a cancel button in place of the booking
        // button.
        assertEquals("可預約期間\n113/04/29~113/05/08\n|113/05/01(三)|取消預約", rowTexts(list).get(2));
        row(list, 2).findViewById(R.id.cancelIB).performClick();
        // Cancelling asks first, and the positive button confirms.
        assertEquals("確定要取消 113/05/01(三) 的慢箋?|不取消|確定", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("慢箋資訊回覆|取消預約成功\n處方箋號碼：1130401001\n原預約：113/05/01(三)|確定", answer());
        press(DialogInterface.BUTTON_NEUTRAL);

        // After the cancel, row 2 is back to its state before the booking, with the window offered
        // for booking again.
        assertEquals("可預約期間\n113/04/29~113/05/08\n|預約", rowTexts(query(menu, "A123456789")).get(2));
    }

    @Test
    public void savedUserBehindItsPasswordListsItsBookedSlot() throws Exception {
        // A saved user and a saved password on the shared application object make the input screen
        // offer that user before any ID is typed.
        ApplicationShare share = (ApplicationShare) RuntimeEnvironment.getApplication();
        UserItem user = new UserItem();
        user.setIdNumber("B223456782");
        share.setupItem.setUserItems(new ArrayList<UserItem>(List.of(user)));
        share.setupItem.setUserPwd("PW12");
        Activity input = open(menu(0), "1004");
        assertEquals("訊息提示|請問是否以預設使用者身份查詢慢箋?|取消|確定", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        // The password is typed in lower case against the saved upper-case one and is still
        // accepted, since the saved ID is filled in afterwards.
        type("pw12");
        assertEquals("B223456782", text(input, R.id.idNO));
        tap(input, "1");
        Activity list = (CPReservationList) next(input);
        assertEquals("林美華", text(list, R.id.nameTV));
        // This user already holds a booked date, so its row shows the cancel button without a
        // booking step first.
        assertEquals("可預約期間\n113/05/06~113/05/15\n|113/05/10(五)|取消預約", rowTexts(list).get(2));
    }

    @Test
    public void anIdWithoutPrescriptionsGetsTheAnswerAndLeaves() throws Exception {
        Activity input = open(menu(0), "1004");
        fill(input, R.id.idNO, "D120045670");
        tap(input, "1");
        // An ID with no prescriptions gets an answer instead of the list, and dismissing that
        // answer finishes the input screen.
        assertEquals("慢箋查詢回覆|查無可預約的慢性處方箋資料|確定", answer());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(input.isFinishing());
    }

    @Test
    public void aDroppedConnectionShowsTheNetworkMessageAtQueryAndAtBooking() throws Exception {
        String network = "|發生不明錯誤，可能是網路問題，請稍後再試。|確定";
        Activity menu = menu(0);
        Activity input = open(menu, "1004");
        fill(input, R.id.idNO, "A123456789");
        // Only the next request under this path fails, so the query made right after through
        // query() succeeds.
        Screens.dropNext("/CPReservation/");
        tap(input, "1");
        assertEquals("慢箋查詢回覆" + network, answer());
        Activity list = query(menu, "A123456789");
        // The failure is armed after the list is shown, so it hits the booking request and not the
        // query.
        Screens.dropNext("/CPReservation/");
        row(list, 2).findViewById(R.id.bookingIB).performClick();
        pick(3);
        assertEquals("慢箋資訊回覆" + network, answer());
    }

    @Test
    public void emptyIdIsRefusedAfterClear() throws Exception {
        Activity input = open(menu(0), "1004");
        fill(input, R.id.idNO, "A123456789");
        // Button "2" clears the ID field, and button "1" then refuses the empty field with a
        // validation alert.
        tap(input, "2");
        assertEquals("", text(input, R.id.idNO));
        tap(input, "1");
        assertEquals("驗證錯誤|請輸入身分證字號、病歷號或居留證號|確定", alert());
    }

    /** Opens the reservation from the menu and queries the ID. */
    private static Activity query(Activity menu, String id) throws Exception {
        Activity input = open(menu, "1004");
        fill(input, R.id.idNO, id);
        tap(input, "1");
        // The cast fails the test if the screen started next is not the reservation list.
        return (CPReservationList) next(input);
    }
}
