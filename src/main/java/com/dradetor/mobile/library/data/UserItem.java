/*
 * Wraps an ID number and builds a masked form for display.
 */
package com.dradetor.mobile.library.data;

public class UserItem {
    private String idNumber;
    public UserItem(){

    }
    public UserItem(PatientItem patientItem){
        this.idNumber = patientItem.getIdNumber();
    }
    /**
     * A 10-character ID keeps 3 leading and 4 trailing characters, e.g. A123456789 becomes
     * A12xxx6789; longer than 5 keeps 2 and drops 3, e.g. AB12345 becomes ABxxx45; 5 or fewer is
     * shown unmasked. A null ID throws.
     */
    public String toHideUserIDString(){
        StringBuilder rst = new StringBuilder();
        if (idNumber.length() == 10){
            rst.append(idNumber.substring(0,3));
            rst.append("xxx");
            rst.append(idNumber.substring(6));
        }else if(idNumber.length() > 5){
            rst.append(idNumber.substring(0,2));
            rst.append("xxx");
            rst.append(idNumber.substring(5));
        }else{
            rst.append(idNumber);
        }
        return rst.toString();
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
