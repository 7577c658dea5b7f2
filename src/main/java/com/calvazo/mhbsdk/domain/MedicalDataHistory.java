package com.calvazo.mhbsdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One year of a category: its months as the service lists them, and the months as picked.
 */
public class MedicalDataHistory implements Serializable {
    private String oYear;
    private List<String> oMonth;
    private List<DataYearMonth> dataYearMonthList;

    public String getoYear() {
        return oYear;
    }

    public List<String> getoMonth() {
        return oMonth;
    }

    public List<DataYearMonth> getDataYearMonthList() {
        return dataYearMonthList;
    }

    public void setDataYearMonthList(List<DataYearMonth> dataYearMonthList) {
        this.dataYearMonthList = dataYearMonthList;
    }
}
