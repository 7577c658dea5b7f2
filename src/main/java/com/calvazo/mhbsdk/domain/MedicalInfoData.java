package com.calvazo.mhbsdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One category of health data in the service's list, with its years and months.
 */
public class MedicalInfoData implements Serializable {
    private String oCtgy;
    private String oCtgyName;
    private List<MedicalDataHistory> oDataHistory;
    private boolean allSelect;

    public String getoCtgy() {
        return oCtgy;
    }

    public String getoCtgyName() {
        return oCtgyName;
    }

    public List<MedicalDataHistory> getoDataHistory() {
        return oDataHistory;
    }

    public boolean isAllSelect() {
        return allSelect;
    }

    public void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
    }
}
