/*
 * Tests for push registration, pushed messages and visit reminders, run in the started
 * application, whose remindHelper and fcmHelper they call directly. started() polls until a push
 * token is in the "RemindPlst" preferences and the push site knows it, and every test relies on
 * that token. A reminder added through remindHelper is expected to set an alarm aimed at
 * RemindNotification and to appear as an entry on the remind site; waitForRemote polls that site
 * until an entry appears or disappears. day(), item() and key() build the calendar day, the
 * RemindItem and the entry key that the expected entries are made from.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.alert;
import static com.dradetor.hospital.sinlau.Screens.press;
import static com.dradetor.hospital.sinlau.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dradetor.hospital.sinlau.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.sinlau.Function.PersonalRecord;
import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.SubFunction.RemindNotification;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Push messages and visit reminders (issue 9) against the stand-in push register and remind
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * The running application cast to ApplicationShare, which holds the helpers the tests call and
     * replace.
     */
    private ApplicationShare share;
    /**
     * Filled by started(), then used to build and look up the expected remote entries.
     */
    private String token;

    /** The app has started: its token is kept and registered (job 1 checks this in full). */
    @Before
    public void started() throws Exception {
        share = (ApplicationShare) RuntimeEnvironment.getApplication();
        Screens.waitFor("the push token registered", new Screens.Check() {
            @Override
            public boolean done() throws Exception {
                // The token is read again on each check because it may only be written after the
                // test begins.
                token = share.getSharedPreferences("RemindPlst", 0).getString("token", null);
                return token != null && server("PushSite", "registered", token) != null;
            }
        });
    }

    @Test
    public void atStartTheTokenIsKeptAndRegistered() throws Exception {
        assertEquals("YOUR_APP_NAME,3", server("PushSite", "registered", token));
        assertEquals(token, share.fcmHelper.getDeviceToken());
    }

    @Test
    public void aPushedMessageNotifiesAndTheNextMenuShowsItOnce() throws Exception {
        // setupService creates the service through its lifecycle, so onMessageReceived runs as it
        // would for a real push.
        FCMHelper service = Robolectric.setupService(FCMHelper.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "門診異動")
                .addData("message", "內科王醫師本週四停診").build());
        Notification notification = lastNotification();
        // With a title present, the title rather than the message becomes the notification text.
        assertEquals("門診異動", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        Activity menu = Screens.menu(0);
        Dialog notice = Screens.dialog();
        String shown = Screens.texts(notice.getWindow().getDecorView());
        // The notice shows the title, a publish time as yyyy/MM/dd HH:mm, the message and the
        // close label, joined by "|".
        assertTrue(shown, shown.matches("門診異動\\|發佈日期:\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d\\|內科王醫師本週四停診\\|關閉"));
        notice.findViewById(R.id.dissmiss).performClick();
        Screens.idle();
        // A second menu shows no notice, so a notice is shown once and cleared when closed.
        Robolectric.buildActivity(MainMenu.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // without a title: the text alone, and no notice for the menu
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "請攜帶健保卡").build());
        assertEquals("請攜帶健保卡", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notice slot reads "null", so a message without a title leaves nothing for the menu.
        assertEquals("null", new SharedPerferenceHelper(menu, "UserInfo.ini").getData("notification"));
    }

    @Test
    public void aStoredReminderSetsTheAlarmAndTheRemoteEntryAndItsScreenNotifies() throws Exception {
        Calendar day = day(3);
        // Register number 12 gives remind number max(1, 12 − 5) = 7, which is the last field of
        // the remote entry below.
        RemindItem item = item(day, 1, "內科,1101,王志明", 12);
        share.remindHelper.remindListAdd(item);

        ShadowAlarmManager alarms = shadowOf(share.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // For session 1 the alarm is expected at 12:00 on the visit day; both times are cut to
        // seconds so milliseconds don't count.
        day.set(Calendar.HOUR_OF_DAY, 12);
        assertEquals(day.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RemindNotification.class.getName(), fired.getComponent().getClassName());
        waitForRemote("null", key(day, 1) + "|3,null,內科,1101,王志明,12,7", true);

        // The activity is created with the alarm's own intent, as if the alarm had fired.
        Robolectric.buildActivity(RemindNotification.class, fired).create();
        // Calendar months count from 0, hence the + 1 in the expected text.
        String text = String.format(Locale.TAIWAN, "提醒您今日(%d/%d)預約掛號的資訊為內科王志明醫生，就診號為12",
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(text, lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void remindersAreListedDeletedDroppedWhenPastAndMovedToANewToken() throws Exception {
        // stored before the token came (the first start): kept under the token "null"
        Calendar day = day(2);
        // This reminder is two days in the past, so the next start should drop it.
        share.remindHelper.remindListAdd(item(day(-2), 2, "骨科,1401,林文雄", 3));
        share.remindHelper.remindListAdd(item(day, 0, "外科,1201,張建國", 8));
        // Entries carry the token with ':' replaced by '#'; register 8 gives remind number 8 − 5 =
        // 3.
        String entry = key(day, 0) + "|3," + token.replace(':', '#') + ",外科,1201,張建國,8,3";
        waitForRemote("null", entry.replace(token.replace(':', '#'), "null"), true);

        // the next start drops the past one and moves the other to the device's token
        share.remindHelper = new RemindHelper(null, share, "RemindPlst");
        assertEquals(1, share.remindHelper.getAllremind().size());
        waitForRemote(token, entry, true);
        // The copy kept under "null" has to vanish, or the reminder would exist twice on the site.
        waitForRemote("null", entry.replace(token.replace(':', '#'), "null"), false);

        Activity menu = Screens.menu(0);
        // The neutral button closes the dialog the menu opens with, so the icon can be tapped.
        press(DialogInterface.BUTTON_NEUTRAL);
        Screens.tap(menu, "1005");
        Activity record = Screens.next(menu);
        assertEquals(PersonalRecord.class, record.getClass());
        ListView list = record.findViewById(R.id.base);
        String row = Screens.texts(list.getAdapter().getView(0, null, list));
        String date = String.format(Locale.TAIWAN, "%d年%d月%d日", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertTrue(row, row.startsWith("看診提醒 1(甲院區)|" + date + " "));
        // DAY_OF_WEEK runs from 1 for Sunday, so it indexes the weekday characters; e.g. Wednesday
        // is 4, giving substring(3, 4).
        assertTrue(row, row.contains("日一二三四五六".substring(day.get(Calendar.DAY_OF_WEEK) - 1, day.get(Calendar.DAY_OF_WEEK))));
        assertTrue(row, row.contains("|上午|外科|張建國 醫師|看診號碼: 8|提醒號: 3"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteIB).performClick();
        assertTrue(alert().startsWith("取消看診提醒|確定要取消 " + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 外科 張建國醫師"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) record.findViewById(R.id.base)).getAdapter().getCount());
        // Deleting also cancels the alarm: no scheduled alarm may still aim at RemindNotification.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(share.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertNotEquals(RemindNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        waitForRemote(token, entry, false);

        // sync: the patient's bookings (one seeded in two days, stubs/server/data/booking-schedule.json) become reminders
        record.findViewById(R.id.syncBookingIB).performClick();
        Intent sync = Screens.started(record);
        Activity reader = Screens.open(sync);
        assertEquals(OnLineBookingReaderDataInput.class, reader.getClass());
        // The ID field opens an input dialog; the typed ID picks the patient whose bookings are
        // synced.
        reader.findViewById(R.id.idNO).performClick();
        Screens.type("B223456782");
        Screens.tap(reader, "1");
        // The synced booking has register number 1, so its remind number is max(1, 1 − 5) = 1.
        waitForRemote(token, key(day, 0) + "|3," + token.replace(':', '#') + ",內科,1101,王志明,1,1", true);
        assertTrue(reader.isFinishing());
        // The record screen receives the reader's result, and after that its list shows the synced
        // reminder.
        shadowOf(record).receiveResult(sync, Activity.RESULT_CANCELED, null);
        assertTrue(Screens.texts(list.getAdapter().getView(0, null, list)).contains("|上午|內科|王志明 醫師|看診號碼: 1|提醒號: 1"));
    }

    /** A day from today in Taipei, at midnight. */
    private static Calendar day(int fromToday) {
        // Taipei time keeps day boundaries the same as the app's, whatever zone the test machine
        // uses.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** A reminder of zone 0 for the session ("dept,doctor id,doctor name") with its register number. */
    private static RemindItem item(Calendar day, int time, String session, int registerNo) {
        // %tF formats the day as yyyy-MM-dd.
        String date = String.format(Locale.TAIWAN, "%tF", day);
        String[] s = session.split(",");
        // The clinic record is one comma-separated string built from the session parts, the date
        // and the time number; the other fields are fixed.
        RemindItem item = new RemindItem(0, new ClinicItem(s[0] + ",1," + date + ",一," + time + "," + s[1] + "," + s[2] + ",0,," + date + " 08:00"));
        item.setRegisterNo(registerNo);
        // The remind number is five below the register number but never under 1: 12 gives 7, 3
        // gives 1.
        item.setRemindNo(Math.max(1, registerNo - 5));
        return item;
    }

    private static String key(Calendar day, int time) {
        // Four-digit year, two-digit month and day, then the session number, all run together.
        return String.format(Locale.TAIWAN, "%tY%<tm%<td%d", day, time);
    }

    /**
     * Polls the remind site's list for the token until it contains the entry exactly when kept is
     * true, so one method waits for both arrival and removal.
     */
    private static void waitForRemote(final String pushToken, final String entry, final boolean kept) throws Exception {
        Screens.waitFor((kept ? "" : "no ") + "remote reminder " + entry, new Screens.Check() {
            @Override
            public boolean done() throws Exception {
                return ((List<?>) server("RemindSite", "reminders", "tn", pushToken)).contains(entry) == kept;
            }
        });
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf(share.getSystemService(NotificationManager.class)).getAllNotifications();
        // The newest notification is last in the list; the call throws if none was posted.
        return all.get(all.size() - 1);
    }
}
