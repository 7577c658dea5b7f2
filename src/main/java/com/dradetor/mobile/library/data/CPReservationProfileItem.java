/*
 * Holds the seven text fields of the profile. Five have a getter and a setter, while phone and
 * mail have only setters, so they can be stored here but not read back through this class.
 */
package com.dradetor.mobile.library.data;

/**
 * The patient profile shown above the reservation table.
 */
public class CPReservationProfileItem {
    private String name;
    /**
     * idNumber and patientId are separate fields, and either may be set without the other.
     */
    private String idNumber;
    private String birthday;
    private String gender;
    private String patientId;
    private String phone;
    private String mail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * Write-only here; nothing in this class reads phone or mail back.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
