/*
 * Robolectric tests that drive the booking screens from campus selection through clinic hours, the
 * booking input, the first-visit form and the booking query, checking the dialogs and rows each
 * step shows. Each test starts with menu, and the private helpers at the end chain the taps: menu,
 * then clinicHours, then bookingInput, and firstVisit after that. Dialogs are compared as title
 * and message joined by '|', and buttons are pressed by their DialogInterface constant. Where the
 * code polls, it waits up to 300 rounds 20 ms apart, about six seconds.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.clinicHoursShown;
import static com.dradetor.hospital.sinlau.Screens.fill;
import static com.dradetor.hospital.sinlau.Screens.idle;
import static com.dradetor.hospital.sinlau.Screens.next;
import static com.dradetor.hospital.sinlau.Screens.open;
import static com.dradetor.hospital.sinlau.Screens.press;
import static com.dradetor.hospital.sinlau.Screens.rowTexts;
import static com.dradetor.hospital.sinlau.Screens.started;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static com.dradetor.hospital.sinlau.Screens.text;
import static com.dradetor.hospital.sinlau.Screens.texts;
import static com.dradetor.hospital.sinlau.Screens.titleAndMessage;
import static com.dradetor.hospital.sinlau.Screens.type;
import static com.dradetor.hospital.sinlau.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.Booking.OnLineBookingFirstClinic;
import com.dradetor.hospital.sinlau.Booking.OnLineBookingList;
import com.dradetor.hospital.sinlau.Booking.OnLineBookingSetupDataInput;
import com.dradetor.hospital.sinlau.Booking.OnLineClinicHourList;
import com.dradetor.hospital.sinlau.Function.PDFViewer;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Clinic hours (menu 1001), online booking, first visit, booking query and cancel (menu 1002) and
 * the indications PDF, through the screens against the stand-in booking sites (stubs/server
 * BookingSite, ClinicTableSite; data in booking-schedule.json, booking-form.json, patients.json).
 * Each test books its own session: the stand-in keeps bookings for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Expected dates are counted from the calendar day in Taipei, so a machine in another time
     * zone still computes the same day.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Taipei"));

    @Test
    public void clinicHoursShowTheDatesAndSessionsOfADepartmentAndRefuseAPastOne() throws Exception {
        Activity menu = menu(0);
        Activity hours = clinicHours(menu, "內科");
        // Opening a department's hours first shows this notice, which is dismissed before the
        // dates are used.
        assertEquals("特別通知|網路掛號請於看診當日提早三十分鐘報到。", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("線上掛號", text(hours, R.id.topTitleTV));
        assertEquals("內科", text(hours, R.id.showDeptTitleTV));
        // one button a day, from yesterday on: year, month and day, weekday
        LinearLayout dates = hours.findViewById(R.id.functionLayout);
        // Eight dates are expected, counted as half of the layout's children.
        assertEquals(8, dates.getChildCount() / 2);
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so value - 1 indexes the weekday
        // characters; a Sunday picks 日.
        assertEquals(TODAY.minusDays(1).getYear() + "年|" + TODAY.minusDays(1).getMonthValue() + "月"
                + TODAY.minusDays(1).getDayOfMonth() + "日|" + "一二三四五六日".charAt(TODAY.minusDays(1).getDayOfWeek().getValue() - 1),
                texts(dates.getChildAt(0)));
        // Date buttons are tagged 1000 plus the position counted from yesterday, so 1003 is
        // yesterday plus three, two days from today.
        dates.findViewWithTag(1003).performClick();
        List<String> rows = rowTexts(hours);
        assertEquals("上午", rows.get(0));
        assertEquals("王志明", rows.get(1));
        assertEquals("上午 08:30-12:00，下午 13:30-17:00，夜間 18:00-21:00", rows.get(rows.size() - 1));
        // yesterday's session still shows as bookable, but its time has passed
        dates.findViewWithTag(1000).performClick();
        // Tapping yesterday's session must give the time-passed dialog and start no input screen.
        doctor(hours, "王志明").performClick();
        assertEquals("掛號時間已過|掛號時間已經過了，現在不接受該門診掛號，請重新選擇", titleAndMessage());
        assertNull(shadowOf(hours).getNextStartedActivity());
        // the booking message is shown once
        press(DialogInterface.BUTTON_NEUTRAL);
        // Reopening the same department in this test must show no new notice dialog.
        clinicHours(menu, "內科");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bookingGivesTheNextNumberStoresAReminderAndRefusesTheSameSessionAgain() throws Exception {
        Activity menu = menu(0);
        // Day 3 is two days from today, the day used in the expected confirmation and reply below.
        Activity input = bookingInput(clinicHours(menu, "內科"), 3, "王志明");
        fill(input, R.id.userID, "a123456789");
        // The ID typed in lower case is expected back in upper case.
        assertEquals("A123456789", text(input, R.id.userID));
        tap(input, "1011");
        LocalDate day = TODAY.plusDays(2);
        assertEquals("請確認您的掛號資料是否正確，再按下確定按鍵。|預約日期 : " + day.getYear() + "/"
                + two(day.getMonthValue()) + "/" + two(day.getDayOfMonth()) + "\n班別 : 上午\n科別 : 內科\n醫師 : 王志明", titleAndMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // the stand-in holds one earlier booking of this session (booking-schedule.json)
        assertEquals("掛號回覆|看診室號 : 101\n看診編號 : 2\n您的大名 : 王小明\n病歷號碼 : 0001234\n預約日期 : "
                + roc(day) + "\n班別 : 上午\n科別 : 內科\n醫師 : 王志明", titleAndMessage());
        ApplicationShare share = (ApplicationShare) input.getApplication();
        // The reminder key is built from the booking's month and day: month 3, day 7 gives
        // 000307001101.
        assertNotNull(share.remindHelper.getAllRemindMap().get("00" + two(day.getMonthValue()) + two(day.getDayOfMonth()) + "001101"));

        // Same patient and same session a second time, which the reply must refuse.
        input = bookingInput(clinicHours(menu, "內科"), 3, "王志明");
        fill(input, R.id.userID, "A123456789");
        tap(input, "1011");
        // Reads and discards the confirmation dialog so the next press hits its OK button.
        titleAndMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("掛號回覆|您已掛號本診，請勿重複掛號", titleAndMessage());

        // the booking's reminder is at the remind service until the booking is cancelled in the query list
        String key = day.getYear() + two(day.getMonthValue()) + two(day.getDayOfMonth()) + "0|3,";
        remoteReminder(share, key, ",內科,1101,王志明,2,", true);
        Activity query = open(menu, "1002");
        fill(query, R.id.idNO, "A123456789");
        tap(query, "1");
        Activity list = next(query, OnLineBookingList.class);
        // Columns are visit number, ROC date, slot, department, doctor with code, room and the
        // cancel label.
        assertEquals("2|" + roc(day) + "|上午|內科|王志明(1101)|101|取消", rowTexts(list).get(0));
        Screens.row(list, 0).findViewById(R.id.cancelBookingIB).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消掛號回覆|已經取消完成!!", titleAndMessage());
        // The session text here leaves out the visit number, so any remaining reminder of this
        // doctor's session on that day keeps the wait going.
        remoteReminder(share, key, ",內科,1101,王志明,", false);
    }

    @Test
    public void bookingRefusesAnEmptyIdAndTakesASavedUserBehindItsPassword() throws Exception {
        Activity menu = menu(0);
        ApplicationShare share = (ApplicationShare) menu.getApplication();
        // A saved user plus a user password makes the input screen offer that user first.
        UserItem user = new UserItem();
        user.setIdNumber("B223456782");
        share.setupItem.getUserItems().add(user);
        share.setupItem.setUserPwd("0000");
        Activity input = bookingInput(clinicHours(menu, "內科"), 3, "王志明");
        assertEquals("訊息提示|請問是否以預設使用者身份掛號?", titleAndMessage());
        // Declining leaves the ID empty, and sending an empty ID is refused.
        press(DialogInterface.BUTTON_NEGATIVE);
        tap(input, "1011");
        assertEquals("驗證錯誤|請輸入身分證字號、病歷號或居留證號", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);

        input = bookingInput(clinicHours(menu, "內科"), 3, "王志明");
        titleAndMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        // A wrong password leaves the ID field empty; the right one, 0000 as set above, copies the
        // saved ID in.
        type("1234");
        assertEquals("", text(input, R.id.userID));
        input = bookingInput(clinicHours(menu, "內科"), 3, "王志明");
        titleAndMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        type("0000");
        assertEquals("B223456782", text(input, R.id.userID));
    }

    @Test
    public void aConnectionDroppedDuringBookingOrQueryShowsTheNetworkMessage() throws Exception {
        Activity input = bookingInput(clinicHours(menu(0), "內科"), 3, "王志明");
        fill(input, R.id.userID, "A123456789");
        tap(input, "1011");
        titleAndMessage();
        // the first-visit check goes through; the booking's quick-booking page does not
        Screens.dropNext("SLHPage2.aspx");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("掛號回覆|發生不明錯誤，可能是網路問題，請稍後再試。", titleAndMessage());
        // the query's first page
        Activity query = open(menu(1), "1002");
        fill(query, R.id.idNO, "D120045670");
        // Both failures must show the same network text, each under the title of its own step.
        Screens.dropNext("/branch/rt01/");
        tap(query, "1");
        assertEquals("查詢掛號回覆|發生不明錯誤，可能是網路問題，請稍後再試。", titleAndMessage());
    }

    @Test
    public void aPatientWithoutAPhoneGivesOneBeforeBooking() throws Exception {
        // Day 4 is three days from today; this patient has no phone on file, so confirming asks
        // for a number before the booking goes through.
        Activity input = bookingInput(clinicHours(menu(0), "內科"), 4, "王志明");
        fill(input, R.id.userID, "D120045670");
        tap(input, "1011");
        titleAndMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        type("0612345678");
        String reply = titleAndMessage();
        assertTrue(reply, reply.startsWith("掛號回覆|看診室號 : 101\n看診編號 : 1\n您的大名 : 陳大同\n病歷號碼 : 0009012\n預約日期 : " + roc(TODAY.plusDays(3))));
    }

    @Test
    public void anUnknownIdRegistersThroughTheFirstVisitFormAndBooksOnce() throws Exception {
        // a second form of the same new patient, opened before the first one is sent
        Activity menu = menu(0);
        Activity second = firstVisit(menu, "F223344556", "骨科", 5, "林文雄");
        Activity form = firstVisit(menu, "F223344556", "骨科", 5, "林文雄");
        assertEquals("F223344556", text(form, R.id.idNumberBtn));
        assertEquals("臺南市", text(form, R.id.addressCityBtn));
        assertEquals("男", text(form, R.id.genderBtn));
        // fillForm changes the city to 高雄市, and the district list changes with it.
        fillForm(form);
        // This replaces the drinking answer that fillForm chose.
        choose(form, "10115", "每週");
        // updateDate(1990, 4, 20) uses a zero-based month, so the button shows 79 padded to 079,
        // then 05 and 20.
        assertEquals("079/05/20", text(form, R.id.birthdayBtn));
        tap(form, "1011");
        String reply = titleAndMessage();
        // The visit number may be any digits and the chart number any seven digits; the rest of
        // the reply is fixed.
        assertTrue(reply, reply.matches("掛號回覆\\|看診室號 : 401\n看診編號 : \\d+\n您的大名 : 林新\n病歷號碼 : \\d{7}\n預約日期 : "
                + roc(TODAY.plusDays(4)) + "\n班別 : 夜間\n科別 : 骨科\n醫師 : 林文雄"));
        // Closing the reply leads to the offer to save the new patient to the user list.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("線上掛號|是否要將個人資料新增到使用者列表?", titleAndMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving ends the form with BookingRequestDone and makes this ID the first saved user.
        assertEquals(OnLineBookingFirstClinic.BookingRequestDone, shadowOf(form).getResultCode());
        assertEquals("F223344556", ((ApplicationShare) form.getApplication()).setupItem.getUserItems().get(0).getIdNumber());
        // the site refuses the form instead of redirecting: the ID has a chart now
        fillForm(second);
        // The second form, sent only after the first booking succeeded, must get the site's
        // refusal text.
        tap(second, "1011");
        assertEquals("掛號回覆|抱歉，初診填寫資料錯誤，錯誤訊息S3-200 此身份證字號已有病歷，請直接掛號，請檢查後再試。", titleAndMessage());
    }

    @Test
    public void theFirstVisitFormRefusesMissingOrWrongFields() throws Exception {
        Activity form = firstVisit(menu(0), "F998877665", "內科", 4, "王志明");
        // An empty form fails first on the name.
        tap(form, "1011");
        assertEquals("驗證錯誤|請輸入姓名", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        fillTag(form, "1002", "林新");
        tap(form, "1003");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's OK is pressed with its opening date, then the main loop runs so the form
        // receives the date.
        idle();
        tap(form, "1011");
        assertEquals("驗證錯誤|請選擇區域", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        tap(form, "10042");
        // With no district chosen, the form reported 請選擇區域; 東區 is picked from the list the
        // district field opens.
        pick("東區");
        fillTag(form, "10044", "博愛路1號");
        fillTag(form, "10051", "062345678");
        // An address without a domain fails the email check once the fields before it pass.
        fillTag(form, "1007", "lin@");
        fillTag(form, "1008", "林家人");
        fillTag(form, "10091", "062345679");
        tap(form, "1011");
        assertEquals("驗證錯誤|email格式不正確", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        fillTag(form, "1007", "lin@mail.example");
        // Tapping 10101 once makes the allergy drug text required; tapping it again later lifts
        // that requirement.
        tap(form, "10101");
        tap(form, "1011");
        assertEquals("驗證錯誤|請輸入過敏藥物", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        tap(form, "10101");
        choose(form, "10111", "沒有吸菸");
        choose(form, "10115", "沒有飲酒");
        choose(form, "10117", "沒有嚼食檳榔");
        choose(form, "10119", "無");
        // Choosing 其他 for work status makes the extra work text required.
        choose(form, "101110", "其他");
        tap(form, "1011");
        assertEquals("驗證錯誤|請輸入其它工作狀況", titleAndMessage());
        // reset empties the form but keeps the ID
        press(DialogInterface.BUTTON_NEUTRAL);
        // 1012 resets the form: the name empties and the other-work field is disabled again, while
        // the ID stays.
        tap(form, "1012");
        assertEquals("", text(form, R.id.nameBtn));
        assertTrue(!form.findViewById(R.id.workOtherBtn).isEnabled());
        assertEquals("F998877665", text(form, R.id.idNumberBtn));
    }

    @Test
    public void queryListsThePatientsBookingsAndACancelledOneIsGone() throws Exception {
        Activity input = open(menu(0), "1002");
        fill(input, R.id.idNO, "B223456782");
        tap(input, "1");
        Activity list = next(input, OnLineBookingList.class);
        assertEquals("查詢掛號", text(list, R.id.topTitleTV));
        List<String> rows = rowTexts(list);
        // This patient holds two bookings in the test data, listed by date.
        assertEquals(2, rows.size());
        assertEquals("1|" + roc(TODAY.plusDays(2)) + "|上午|內科|王志明(1101)|101|取消", rows.get(0));
        assertEquals("1|" + roc(TODAY.plusDays(4)) + "|夜間|骨科|林文雄(1401)|401|取消", rows.get(1));
        ListView base = list.findViewById(R.id.base);
        // The second row's view is built through the adapter so its cancel button can be clicked.
        base.getAdapter().getView(1, null, base).findViewById(R.id.cancelBookingIB).performClick();
        assertEquals("取消掛號確認|確定要取消 " + roc(TODAY.plusDays(4)) + " 骨科 林文雄(1401)醫師 的門診預約掛號?", titleAndMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消掛號回覆|已經取消完成!!", titleAndMessage());
        // The list refreshes asynchronously; poll until one row is left.
        for (int i = 0; i < 300 && rowTexts(list).size() != 1; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(List.of(rows.get(0)), rowTexts(list));
    }

    @Test
    public void queryOfAPatientWithNoBookingsAnswersInADialog() throws Exception {
        // campus 1, a patient with no phone on file: the phone page is skipped
        Activity input = open(menu(1), "1002");
        fill(input, R.id.idNO, "D120045670");
        tap(input, "1");
        assertEquals("查詢掛號回覆|沒有掛號資料", titleAndMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        // Closing the no-bookings dialog also finishes the query screen.
        assertTrue(input.isFinishing());
    }

    @Test
    public void indicationsPdfIsDownloadedAndShown() throws Exception {
        Activity hours = clinicHours(menu(0), "內科");
        press(DialogInterface.BUTTON_NEUTRAL);
        hours.findViewById(R.id.indicationsIB).performClick();
        // PDFViewer (another part) renders the file; here: it is started with the downloaded file
        Intent viewer = started(hours);
        assertEquals(PDFViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("適應症", viewer.getStringExtra("title string"));
        byte[] pdf = Files.readAllBytes(new File(viewer.getStringExtra("file path")).toPath());
        // A PDF file starts with the four ASCII bytes %PDF, so this checks that the saved file is
        // a PDF and not some other body.
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Picks the campus on ClinicSelect and waits for the main menu and its clinic-hour table. Once
     * a test: ClinicSelect goes on by itself to a campus picked before.
     */
    private static Activity menu(int zone) throws Exception {
        // A fresh ClinicSelect is built and brought to the resumed state on every call.
        Activity select = Robolectric.buildActivity(ClinicSelect.class).setup().get();
        // Campus buttons are tagged 1001 plus the zone, so zone 1 taps 1002.
        select.getWindow().getDecorView().findViewWithTag(String.valueOf(1001 + zone)).performClick();
        Activity menu = next(select, MainMenu.class);
        // Waits for the clinic-hour table of the main menu before returning.
        for (int i = 0; i < 300 && !clinicHoursShown(menu); i++) {
            idle();
            Thread.sleep(20);
        }
        return menu;
    }

    /** Icon 1001, then the department in the list it shows. */
    private static Activity clinicHours(Activity menu, String dept) throws Exception {
        tap(menu, "1001");
        ListView depts = menu.findViewById(R.id.subFunctionBaseTimeTable);
        for (int i = 0; i < depts.getAdapter().getCount(); i++) {
            // Rows are built from the adapter one by one, so departments outside the visible part
            // of the list are found too.
            View row = depts.getAdapter().getView(i, null, depts);
            if (dept.equals(text(row, R.id.btmText))) {
                row.findViewById(R.id.btm).performClick();
                return next(menu, OnLineClinicHourList.class);
            }
        }
        throw new AssertionError("no department " + dept);
    }

    /** The date button of the day (0 = yesterday), then the doctor's session. */
    private static Activity bookingInput(Activity hours, int day, String doctor) throws Exception {
        // A leftover notice dialog is closed first so it does not sit over the hours screen.
        Dialog message = ShadowDialog.getLatestDialog();
        if (message != null && message.isShowing()) {
            message.dismiss();
        }
        ((LinearLayout) hours.findViewById(R.id.functionLayout)).findViewWithTag(1000 + day).performClick();
        doctor(hours, doctor).performClick();
        return next(hours, OnLineBookingSetupDataInput.class);
    }

    /** The booking input of a session with an unknown ID, confirmed into the first-visit form. */
    private static Activity firstVisit(Activity menu, String id, String dept, int day, String doctor) throws Exception {
        Activity input = bookingInput(clinicHours(menu, dept), day, doctor);
        fill(input, R.id.userID, id);
        tap(input, "1011");
        titleAndMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        // For an unknown ID the answer names it in parentheses with 查無病歷號; OK there opens the
        // first-visit form.
        assertTrue(titleAndMessage().contains("(" + id + ")，查無病歷號"));
        press(DialogInterface.BUTTON_POSITIVE);
        Activity form = next(input, OnLineBookingFirstClinic.class);
        // Waits until the gender field shows 男 before handing out the form.
        waitFor(form, R.id.genderBtn, "男");
        return form;
    }

    /** Waits until the remind service holds (or no longer holds) a reminder of the app's push token with both parts. */
    private static void remoteReminder(final ApplicationShare share, final String start, final String session, final boolean kept) throws Exception {
        waitFor((kept ? "" : "no ") + "remote reminder " + start + session, new Screens.Check() {
            @Override
            public boolean done() throws Exception {
                // The app's push id, as text, selects the reminders the remind site holds for this
                // device.
                String token = String.valueOf(share.remindHelper.getPushID());
                boolean found = false;
                for (Object entry : (List<?>) Screens.server("RemindSite", "reminders", "tn", token)) {
                    // found turns true when any entry starts with the day key and contains the
                    // session text; the wait ends once found equals kept.
                    found |= entry.toString().startsWith(start) && entry.toString().contains(session);
                }
                return found == kept;
            }
        });
    }

    /** Fills the first-visit form; another city brings its own districts from the stand-in. */
    private static void fillForm(Activity form) throws Exception {
        tap(form, "10041");
        pick("高雄市");
        waitFor(form, R.id.addressCityBtn, "高雄市");
        tap(form, "10042");
        // After the city change the district list must hold exactly these two districts, in this
        // order.
        assertEquals(List.of("苓雅區", "左營區"), items());
        pick("左營區");
        fillTag(form, "1002", "林新");
        tap(form, "1003");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 means May.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        fillTag(form, "10044", "博愛路1號");
        fillTag(form, "10052", "0933123456");
        fillTag(form, "1008", "林家人");
        fillTag(form, "10092", "0933654321");
        choose(form, "10111", "沒有吸菸");
        choose(form, "10115", "已戒酒");
        choose(form, "10117", "沒有嚼食檳榔");
        choose(form, "10119", "每週3-4次");
        choose(form, "101110", "受僱");
    }

    private static View doctor(Activity hours, String name) {
        ListView list = hours.findViewById(R.id.base);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View doc = row.findViewById(R.id.docName);
            // Rows without a docName view are skipped.
            if (doc != null && name.equals(text(doc))) {
                return doc;
            }
        }
        throw new AssertionError("no session of " + name);
    }

    /** Taps the field with the tag, types into its input dialog and presses OK. */
    private static void fillTag(Activity activity, String tag, String value) throws Exception {
        tap(activity, tag);
        type(value);
    }

    /** Taps the field and picks the item of the list dialog it opens. */
    private static void choose(Activity activity, String tag, String item) {
        tap(activity, tag);
        pick(item);
    }

    private static List<String> items() {
        // The items of the latest AlertDialog's list, as strings, in adapter order.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void pick(String item) {
        // A missing item fails the test here instead of passing -1 on.
        int index = items().indexOf(item);
        assertTrue("no item " + item, index >= 0);
        Screens.pick(index);
    }

    private static String two(int n) {
        // Pads one-digit numbers: 3 gives 03, 12 stays 12.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static String roc(LocalDate day) {
        // The ROC year is not padded: 1990 gives 79, and only years from 2011 on print three
        // digits.
        return (day.getYear() - 1911) + "/" + two(day.getMonthValue()) + "/" + two(day.getDayOfMonth());
    }
}
