/*
 * Holds one set of memo values: plain strings, a login-lock integer, phone and team lists, and
 * floor and map tables kept as lists of string rows.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;
import java.util.List;

public class AppMemoItem {


    private String registerOn;
    private String indications;
    /**
     * Defaults to 0 when never set.
     */
    private int memberLoginLock;
    private String registerOff;
    private String startupMessage;
    private ArrayList<TelItem> tel;
    private String timetable;
    private List<TeamItem> teamlist;
    private String member_logingmemo;
    /**
     * Each inner list is one row of strings; map has the same shape.
     */
    private ArrayList<ArrayList<String>> floor;
    private ArrayList<ArrayList<String>> map;
    private String bookingMessage;      //預約提示訊息

    public String getRegisterOn() {
        return registerOn;
    }

    public String getRegisterOff() {
        return registerOff;
    }

    public String getTimetable() {
        return timetable;
    }

    public List<TeamItem> getTeamlist() {
        return teamlist;
    }

    public String getStartupMessage() {
        return startupMessage;
    }

    public String getBookingMessage() {
        return bookingMessage;
    }

    public ArrayList<ArrayList<String>> getFloor() {
        return floor;
    }

    public ArrayList<ArrayList<String>> getMap() {
        return map;
    }

    public ArrayList<TelItem> getTel() {
        return tel;
    }

    public String getIndications() { return indications; }

    /**
     * indications is the only field with a setter; every other field can only be read through this
     * class.
     */
    public void setIndications(String indications) { this.indications = indications; }

    public int getMemberLoginLock() {
        return memberLoginLock;
    }

    public String getMember_logingmemo() {
        return member_logingmemo;
    }

}
