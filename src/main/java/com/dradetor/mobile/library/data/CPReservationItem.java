/*
 * Holds one prescription row: five text properties and the list of its booking slots, each read
 * and written through plain accessors without checks.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

/**
 * One chronic prescription of the reservation table with its booking slots.
 */
public class CPReservationItem {
    /**
     * Kept as text, so the number keeps the exact form it was stored in, leading zeros included.
     */
    private String no;
    private String dept;
    private String doctor;
    private String date;
    private String drug;
    /**
     * Starts null rather than empty.
     */
    private ArrayList<CPReservationBookingInfoItem> cpReservationBookingInfoItems;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDrug() {
        return drug;
    }

    public void setDrug(String drug) {
        this.drug = drug;
    }

    /**
     * Returns the very list that was set, so a change made through either reference shows in both;
     * it is null if the setter never ran.
     */
    public ArrayList<CPReservationBookingInfoItem> getCpReservationBookingInfoItems() {
        return cpReservationBookingInfoItems;
    }

    public void setCpReservationBookingInfoItems(ArrayList<CPReservationBookingInfoItem> cpReservationBookingInfoItems) {
        this.cpReservationBookingInfoItems = cpReservationBookingInfoItems;
    }
}
