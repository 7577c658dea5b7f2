/*
 * Describes one booking entry: a post key, a list of dropdown selections, a type code, a booking
 * time string and a description.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

public class CPReservationBookingInfoItem {
    /**
     * A new object has type 0, this value, until setType is called.
     */
    public static final int CPReservationBookingInfoTypeInvalid = 0;
    /**
     * Values 1 to 3 match the Get, Booking and Booked codes in CPReservationShowItem, where 0
     * means Info instead.
     */
    public static final int CPReservationBookingInfoTypeGet = 1;                //已領        單
    public static final int CPReservationBookingInfoTypeBooking = 2;            //待領        單
    public static final int CPReservationBookingInfoTypeBooked = 3;             //完成        單

    private String postKey;
    private ArrayList<BookingDropdownItem> bookingDropdownItemList;

    private int type;
    private String bookingTime ;
    private String desc;

    public String getPostKey() {
        return postKey;
    }

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public ArrayList<BookingDropdownItem> getBookingDropdownItemList() {
        return bookingDropdownItemList;
    }

    public void setBookingDropdownItemList(ArrayList<BookingDropdownItem> bookingDropdownItemList) {
        this.bookingDropdownItemList = bookingDropdownItemList;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check; any int is stored, including values outside the four constants.
     */
    public void setType(int type) {
        this.type = type;
    }
}
