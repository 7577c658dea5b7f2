/*
 * Drives the drug history from menu entry "1006" through its screens: a login with a patient
 * number and an ID, a list of pickup dates, the visits on one date, and the detail of one drug
 * with its picture. Each step clicks a row and takes the screen started next, casting it to its
 * class so that a wrong screen fails the test. The network test fails one request at each screen,
 * then repeats the same tap to show that the following request succeeds. The last two tests check
 * that a refused or incomplete login starts no screen.
 */
package com.dradetor.hospital.sinlau;

import static com.dradetor.hospital.sinlau.Screens.alert;
import static com.dradetor.hospital.sinlau.Screens.answer;
import static com.dradetor.hospital.sinlau.Screens.fill;
import static com.dradetor.hospital.sinlau.Screens.menu;
import static com.dradetor.hospital.sinlau.Screens.next;
import static com.dradetor.hospital.sinlau.Screens.open;
import static com.dradetor.hospital.sinlau.Screens.row;
import static com.dradetor.hospital.sinlau.Screens.rowTexts;
import static com.dradetor.hospital.sinlau.Screens.tap;
import static com.dradetor.hospital.sinlau.Screens.text;
import static com.dradetor.hospital.sinlau.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dradetor.hospital.sinlau.Drug.DrugDateList;
import com.dradetor.hospital.sinlau.Drug.DrugDetailInfo;
import com.dradetor.hospital.sinlau.Drug.DrugInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Drug history (menu 1006) through its screens against the stand-in drug pages (stubs/server
 * DrugSite, data in drugcp.json): Big5 pages behind the 302 of the login.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugTest {

    @Test
    public void drugHistoryShowsDatesVisitsAndADrugWithItsPicture() throws Exception {
        Activity login = open(menu(0), "1006");
        fill(login, R.id.patientIdBtn, "0001234");
        fill(login, R.id.idNumberBtn, "a123456789");
        // The ID field upper-cases what is typed into it.
        assertEquals("A123456789", text(login, R.id.idNumberBtn));
        tap(login, "1");
        Activity dates = (DrugDateList) next(login);
        assertEquals("用藥查詢", text(dates, R.id.topTitleTV));
        // TN header, TN dates newest first, MD header, MD date
        assertEquals(List.of("", "領藥時間 : 113年04月15日", "領藥時間 : 113年02月20日", "", "領藥時間 : 112年11月05日"),
                rowTexts(dates));
        // Header rows have empty text, so the date rows sit at 1, 2 and 4, and row 2 is the second
        // date of the first group.
        row(dates, 2).performClick();
        Activity visits = (DrugInfo) next(dates);
        // two doctors that day, each page fetched through its JumpPage link
        assertEquals(List.of("", "領藥時間 : 113年02月20日",
                "病歷號：0001234\n看診醫師：王志明\n看診科別：內科\n看診日期：113/02/20\n處方清單 :", "普拿疼500mg",
                "領藥時間 : 113年02月20日",
                "病歷號：0001234\n看診醫師：李美玲\n看診科別：皮膚科\n看診日期：113/02/20\n處方清單 :", "Cetirizine10mg"),
                rowTexts(visits));
        // Row 6 is the second visit's drug: two rows of pickup date and visit info precede each
        // drug row.
        row(visits, 6).performClick();
        Activity detail = (DrugDetailInfo) next(visits);
        // The detail rows are the name at 0, the picture at 1 and the text at 2. The picture is
        // checked on its own below because it loads later.
        List<String> rows = rowTexts(detail);
        assertEquals(List.of("Cetirizine10mg", "藥品名稱：Cetirizine 10mg\n適應症：過敏性鼻炎、蕁麻疹\n用法：每日1次，睡前服用\n注意事項：可能嗜睡\n"),
                List.of(rows.get(0), rows.get(2)));
        final ImageView picture = row(detail, 1).findViewById(R.id.drugImgIV);
        // waitFor polls until the ImageView has a drawable, because the picture arrives in the
        // background.
        waitFor("the picture", new Screens.Check() {
            @Override
            public boolean done() {
                return picture.getDrawable() != null;
            }
        });
        // the picture is scaled to the width of drugs09
        assertEquals(280, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aDroppedConnectionShowsTheNetworkMessageOnEachScreen() throws Exception {
        String network = "用藥查詢|發生不明錯誤，可能是網路問題，請稍後再試。|確定";
        Activity login = open(menu(0), "1006");
        fill(login, R.id.patientIdBtn, "0001234");
        fill(login, R.id.idNumberBtn, "A123456789");
        // Each failure is armed just before its own tap. The repeated tap then succeeds, showing
        // that only one request was dropped.
        Screens.dropNext("/SLH_DIG/");
        tap(login, "1");
        assertEquals(network, answer());
        tap(login, "1");
        Activity dates = (DrugDateList) next(login);
        Screens.dropNext("/SLH_DIG/");
        row(dates, 2).performClick();
        assertEquals(network, answer());
        row(dates, 2).performClick();
        Activity visits = (DrugInfo) next(dates);
        Screens.dropNext("/SLH_DIG/");
        row(visits, 6).performClick();
        assertEquals(network, answer());
    }

    @Test
    public void wrongIdNumberShowsTheServersAlert() throws Exception {
        Activity login = open(menu(0), "1006");
        fill(login, R.id.patientIdBtn, "0001234");
        fill(login, R.id.idNumberBtn, "A123456780");
        tap(login, "1");
        // The server's refusal comes back as an answer titled like the screen.
        assertEquals("用藥查詢|病歷號碼或身分證字號錯誤|確定", answer());
        // Because of the refusal, no dates screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedAndClearEmptiesBoth() throws Exception {
        Activity login = open(menu(0), "1006");
        fill(login, R.id.patientIdBtn, "0001234");
        fill(login, R.id.idNumberBtn, "A123456789");
        // Button "2" empties both fields. Validation then checks the patient number before the ID,
        // so each empty field gets its own alert.
        tap(login, "2");
        assertEquals("|", text(login, R.id.patientIdBtn) + "|" + text(login, R.id.idNumberBtn));
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入病歷號碼|確定", alert());
        fill(login, R.id.patientIdBtn, "0001234");
        tap(login, "1");
        assertEquals("驗證錯誤|請輸入身分證字號|確定", alert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
