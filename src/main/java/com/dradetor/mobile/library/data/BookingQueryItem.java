package com.dradetor.mobile.library.data;

/**
 * One row of a patient's booking list as the booking site shows it: date "Y/M/D" (ROC year),
 * weekday, slot text (上午, 下午 or 夜間), department, doctor "name(ID)", room, register number and
 * the id of the row's cancel button ("null" when the booking can no longer be cancelled).
 */
public class BookingQueryItem {
    private String date;
    private String weekdayName;
    private String time;
    private String deptName;
    private String doctor;
    private String roomNo;
    private String registerNo;
    private String cancelID;

    /**
     * The slot as ClinicItem.getRemindTime counts it: the place of the slot text in
     * CommandPool.timeList.
     */
    public int getRemindTime() {
        for (int i = 0; i < CommandPool.timeList.length; i++) {
            if (CommandPool.timeList[i].equals(time)) {
                return i;
            }
        }
        return 0;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getCancelID() {
        return cancelID;
    }

    public void setCancelID(String cancelID) {
        this.cancelID = cancelID;
    }
}
