/*
 * Holds contact details, a reminder flag, one main CPReservationBookingDataItem and a list of
 * further ones.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

public class CPReservationBookingItem {
    /**
     * tel and mail start as empty strings rather than null, so they can be read before being set.
     */
    private String tel = "";
    private String mail = "";
    private boolean isRemind = false;

    /**
     * Both booking fields stay null until set.
     */
    private CPReservationBookingDataItem bookingDataItem;
    private ArrayList<CPReservationBookingDataItem> otherBookingDataItemList;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public CPReservationBookingDataItem getBookingDataItem() {
        return bookingDataItem;
    }

    public void setBookingDataItem(CPReservationBookingDataItem bookingDataItem) {
        this.bookingDataItem = bookingDataItem;
    }

    /**
     * The field is named isRemind, so the accessors are isRemind and setRemind.
     */
    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }

    public ArrayList<CPReservationBookingDataItem> getOtherBookingDataItemList() {
        return otherBookingDataItemList;
    }

    public void setOtherBookingDataItemList(ArrayList<CPReservationBookingDataItem> otherBookingDataItemList) {
        this.otherBookingDataItemList = otherBookingDataItemList;
    }

}
