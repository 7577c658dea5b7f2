package com.dradetor.mobile.library.data;

/**
 * One row ("dtl" element) of the live clinic numbers: department, doctor, room and the number
 * being seen now. Field names are the JSON keys.
 */
public class RegisterItem {
    private String LastNo;
    private String Dept_Name;
    private String Doc_Name;
    private String Room_Name;

    public String getLastNo() {
        return LastNo;
    }

    public String getDept_Name() {
        return Dept_Name;
    }

    public String getDoc_Name() {
        return Doc_Name;
    }

    public String getRoom_Name() {
        return Room_Name;
    }
}
