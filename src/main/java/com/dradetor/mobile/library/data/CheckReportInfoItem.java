package com.dradetor.mobile.library.data;

import java.util.ArrayList;

/**
 * One check report of a date: the date and form texts and its result rows.
 */
public class CheckReportInfoItem {
    private String date;
    private String form;
    private ArrayList<CheckReportReportItem> reportItemList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public ArrayList<CheckReportReportItem> getReportItemList() {
        return reportItemList;
    }

    public void setReportItemList(ArrayList<CheckReportReportItem> reportItemList) {
        this.reportItemList = reportItemList;
    }
}
