package com.dradetor.mobile.library.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date read from text with the given pattern, split into year, month (1-12), day and the
 * Chinese weekday name. Text that does not parse leaves today's date.
 */
public class DisplayTimeItem {
    private static final String[] weekDayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private Calendar calendar = Calendar.getInstance();

    public DisplayTimeItem(String dateText, String pattern) {
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.TAIWAN).parse(dateText));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getWeekDayName() {
        return weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
