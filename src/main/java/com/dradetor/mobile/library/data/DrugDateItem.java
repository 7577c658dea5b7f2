/*
 * Holds three strings and formats dt_seeDrDate as a date label, the same way CheckReportDateItem
 * formats its date.
 */
package com.dradetor.mobile.library.data;

import java.util.Locale;

public class DrugDateItem {
    private String seeDr;
    private String seeDrPlace;
    private String dt_seeDrDate;

    public String getDt_seeDrDate() {
        return dt_seeDrDate;
    }

    public void setDt_seeDrDate(String dt_seeDrDate) {
        this.dt_seeDrDate = dt_seeDrDate;
    }

    public String getSeeDrPlace() {
        return seeDrPlace;
    }

    public void setSeeDrPlace(String seeDrPlace) {
        this.seeDrPlace = seeDrPlace;
    }

    public String getSeeDr() {
        return seeDr;
    }

    public void setSeeDr(String seeDr) {
        this.seeDr = seeDr;
    }

    /**
     * Positions 0–3, 3–5 and 5–7 are year, month and day, so "1120315" gives 112, 03 and 15; fewer
     * than 7 characters throws.
     */
    public String showDate(){
        String year = dt_seeDrDate.substring(0,3);
        String month = dt_seeDrDate.substring(3,5);
        String day = dt_seeDrDate.substring(5,7);
        return String.format(Locale.TAIWAN,"領藥時間 : %s年%s月%s日",year,month,day);
    }
}
