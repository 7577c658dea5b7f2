package com.dradetor.mobile.library.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One session of the weekly clinic-hour table. A line of the table holds ten fields split by ",":
 * <pre>
 * deptName,dayIndex,yyyy-MM-dd,weekDayName,time,docID,docName,status,bookingString,deadline
 * 內科,2,2024-03-05,二,0,1234,王一,0,,2024-03-05 11:30
 * </pre>
 * dayIndex is the day's place in the table (0 to 9); time is the slot, an index into
 * CommandPool.timeList (0 上午, 1 下午, 2 夜間); status "0" takes bookings and any other integer
 * does not, bookingString then telling why; deadline is the last moment (Taiwan time) that the
 * session takes bookings.
 */
public class ClinicItem {
    private static final String DeadlineFormat = "yyyy-MM-dd HH:mm";

    private String deptName;
    private int dayIndex;
    private int year;
    private int month;
    private int day;
    private String weekDayName;
    private int time;
    private String docID;
    private String docName;
    private String status;
    private String bookingString;
    private String deadline;

    public ClinicItem() {

    }

    /**
     * A line with too few fields or a field that does not parse leaves bookingString null.
     */
    public ClinicItem(String line) {
        try {
            String[] fields = line.trim().split(",", -1);
            deptName = fields[0];
            dayIndex = Integer.parseInt(fields[1]);
            String[] date = fields[2].split("-");
            year = Integer.parseInt(date[0]);
            month = Integer.parseInt(date[1]);
            day = Integer.parseInt(date[2]);
            weekDayName = fields[3];
            time = Integer.parseInt(fields[4]);
            docID = fields[5];
            docName = fields[6];
            status = String.valueOf(Integer.parseInt(fields[7]));
            deadline = fields[9];
            deadlineDate(deadline);
            bookingString = fields[8];
        } catch (Exception e) {
            bookingString = null;
        }
    }

    private static Date deadlineDate(String deadline) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DeadlineFormat, Locale.TAIWAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return format.parse(deadline);
    }

    /**
     * True while the session's booking deadline has not passed.
     */
    public boolean canBooking() {
        try {
            return new Date().before(deadlineDate(deadline));
        } catch (Exception e) {
            return false;
        }
    }

    public String getDeptName() {
        return deptName;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The slot's label in CommandPool.timeList. */
    public int getTimeTableTime() {
        return time;
    }

    /** The slot as the booking page's shift list counts it (0 上午, 1 下午, 2 夜間). */
    public int getBookingDataTime() {
        return time;
    }

    /** The slot a reminder is set for; BookingQueryItem.getRemindTime counts the same way. */
    public int getRemindTime() {
        return time;
    }

    public String getTimeCH() {
        return CommandPool.timeList[time];
    }

    public String getDocID() {
        return docID;
    }

    public String getDocName() {
        return docName;
    }

    public String getStatus() {
        return status;
    }

    public String getBookingString() {
        return bookingString;
    }
}
