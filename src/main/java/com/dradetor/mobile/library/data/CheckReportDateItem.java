/*
 * Holds two string fields and formats the first as a date label.
 */
package com.dradetor.mobile.library.data;

import java.util.Locale;

public class CheckReportDateItem {
    private String web_cd;
    private String web_brn;

    public String getWeb_cd() {
        return web_cd;
    }

    public void setWeb_cd(String web_cd) {
        this.web_cd = web_cd;
    }

    public String getWeb_brn() {
        return web_brn;
    }

    public void setWeb_brn(String web_brn) {
        this.web_brn = web_brn;
    }

    /**
     * Splits web_cd by position: 0–3 year, 3–5 month, 5–7 day, so "1120315" gives 112, 03, 15;
     * shorter strings throw.
     */
    public String showDate(){
        String year = web_cd.substring(0,3);
        String month = web_cd.substring(3,5);
        String day = web_cd.substring(5,7);
        return String.format(Locale.TAIWAN,"檢驗日期 : %s年%s月%s日",year,month,day);
    }
}
