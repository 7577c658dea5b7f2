package com.dradetor.mobile.library.data;

import java.io.Serializable;

/**
 * A department: its name, a number (the phone number in the phone list) and the campus it was
 * saved for in the settings.
 */
public class DivListInfoItem implements Serializable {
    private String DivName;
    private String DivNo;
    private String HospitalID;
    private String HospitalName;

    public String getDivName() {
        return DivName;
    }

    public void setDivName(String divName) {
        DivName = divName;
    }

    public String getDivNo() {
        return DivNo;
    }

    public void setDivNo(String divNo) {
        DivNo = divNo;
    }

    public String getHospitalID() {
        return HospitalID;
    }

    public void setHospitalID(String hospitalID) {
        HospitalID = hospitalID;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }
}
