package com.calvazo.mhbsdk.domain;

import java.io.Serializable;

/**
 * A month that can be picked, and whether it is.
 */
public class DataYearMonth implements Serializable {
    private String yearMonth;
    private boolean check;

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
