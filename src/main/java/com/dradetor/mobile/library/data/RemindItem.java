/*
 * Describes one appointment reminder, built from a ClinicItem or by parsing the text fields of a
 * BookingQueryItem, and renders it as Gson JSON, an int ID, a comma-separated string that needs
 * the token and reminder number set first, and a zero-padded check string. Years below 1000 are
 * turned into Western years by adding 1911.
 */
package com.dradetor.mobile.library.data;

import com.dradetor.mobile.library.SubFunction.CommonList;
import com.google.gson.Gson;

import java.util.Locale;

public class RemindItem {
    private int unit;
    private int year;
    private int month;
    private int day;
    private int time;
    private String docID;
    private String docName;
    private String deptName;
    private int registerNo;
    private String tokenString;
    private int remindNo;
    public RemindItem(){

    }
    public RemindItem(int unit,ClinicItem clinicItem){
        this.unit = unit;
        this.year = clinicItem.getYear();
        this.month = clinicItem.getMonth();
        this.day = clinicItem.getDay();
        this.time = clinicItem.getRemindTime();
        this.docID = clinicItem.getDocID();
        this.docName = clinicItem.getDocName();
        this.deptName = clinicItem.getDeptName();
   }

    /**
     * A date like 113/5/20 gives year 1911+113=2024, while 2024/5/20 keeps 2024. The doctor text
     * must look like Name(123), giving docName Name and docID 123; without "(" index 1 throws. The
     * register number drops 號 and spaces, so "15號" gives 15.
     */
    public RemindItem(int unit,BookingQueryItem bookingQueryItem){
        String[]dateStrings = bookingQueryItem.getDate().split("/");
        this.unit = unit;
        int parsedYear = Integer.parseInt(dateStrings[0]);
        if(parsedYear<1000){
            this.year = 1911 + parsedYear;
        }else{
            this.year = parsedYear;
        }

        this.month = Integer.parseInt(dateStrings[1]);
        this.day = Integer.parseInt(dateStrings[2]);
        this.time = bookingQueryItem.getRemindTime();
        this.docID = bookingQueryItem.getDoctor().split("\\(")[1].split("\\)")[0];
        this.docName = bookingQueryItem.getDoctor().split("\\(")[0];
        this.deptName = bookingQueryItem.getDeptName();
        this.registerNo = Integer.parseInt(bookingQueryItem.getRegisterNo().replace("號","").trim());
    }

    /**
     * Round-trips through Gson to get a copy, adds 1911 to a year below 1000 on that copy only,
     * and returns the copy's JSON, leaving this object's own year unchanged.
     */
    public String toJsonString(){
        Gson gson = new Gson();
        String rst = gson.toJson(this);
        RemindItem remindItem = gson.fromJson(rst,RemindItem.class);
        if(remindItem.getYear()<1000)
            remindItem.setYear(remindItem.getYear() + 1911);
        return gson.toJson(remindItem);
    }

    public int toLocalRemindID(){
        // Example: month 5, day 20, time 3, docID 123 gives 520, then 52003, then 520030123; a
        // time above 99 or a numeric docID above 9999 runs into the neighbouring digits.
        int rst = month * 100 + day;
        rst = rst * 100 + time;
        // Month, day and time followed by four digits of the doctor ID (9999 when it is not numeric).
        if(CommonList.isNumeric(docID))
            rst = rst * 10000 + Integer.parseInt(docID);
        else
            rst = rst * 10000 + 9999;
        return rst;
    }

    public String toRemoteString(){
        String rst = "";
        // 7:Remind type+Token+Dept+docID+docName+RegisterNo+No
        rst += "3,";
        // Throws if tokenString was never set; colons in it become #, and the fields are joined
        // with commas as given.
        rst += tokenString.replaceAll(":","#") + ",";
        rst += deptName + ",";
        rst += docID + ",";
        rst += docName + ",";
        rst += registerNo + ",";
        rst += remindNo+"";
        return rst;
    }

    public String toCheckString(){
        String rst = "";
        // Each number is padded to two digits, e.g. unit 1, month 5, day 20, time 3, docID 123
        // gives 01052003123; the year is not included.
        rst += String.format(Locale.getDefault(),"%02d",unit);
        rst += String.format(Locale.getDefault(),"%02d",month);
        rst += String.format(Locale.getDefault(),"%02d",day);
        rst += String.format(Locale.getDefault(),"%02d",time);
        rst += docID;
        return rst;
    }

    public int getUnit() {
        return unit;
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

    public int getTime() {
        return time;
    }

    public String getDocID() {
        return docID;
    }

    public String getDocName() {
        return docName;
    }

    public String getDeptName() {
        return deptName;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }
}
