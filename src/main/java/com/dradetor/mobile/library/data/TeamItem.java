package com.dradetor.mobile.library.data;

/**
 * One doctor of the memo's team list. The field names are the memo's JSON keys; "booking" tells
 * whether the doctor's name opens the clinic hours. educationalShown, specialityShown and p3 are
 * the row's toggle states on the team screen and are not part of the memo.
 */
public class TeamItem {
    private String id;
    private String name;
    private String deptName;
    private String pictureID;
    private String title;
    private String educational;
    private String speciality;
    private boolean booking;
    private transient boolean educationalShown;
    private transient boolean specialityShown;
    private transient boolean p3;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getPictureID() {
        return pictureID;
    }

    public String getTitle() {
        return title;
    }

    public String getEducational() {
        return educational;
    }

    public String getSpeciality() {
        return speciality;
    }

    public boolean canBooking() {
        return booking;
    }

    public boolean isEducationalShown() {
        return educationalShown;
    }

    public void setEducationalShown(boolean educationalShown) {
        this.educationalShown = educationalShown;
    }

    public boolean isSpecialityShown() {
        return specialityShown;
    }

    public void setSpecialityShown(boolean specialityShown) {
        this.specialityShown = specialityShown;
    }

    public boolean isP3() {
        return p3;
    }

    public void setP3(boolean p3) {
        this.p3 = p3;
    }
}
