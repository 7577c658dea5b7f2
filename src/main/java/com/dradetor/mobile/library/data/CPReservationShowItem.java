/*
 * Pairs a type code with a reservation, one booking info entry, a booking index and a list of
 * booking info entries. Nothing in the class links the type to which fields are filled, so callers
 * decide that for each type.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

public class CPReservationShowItem {
    /**
     * 0 means Info here, while the same value means Invalid in CPReservationBookingInfoItem; 1 to
     * 3 line up in both classes.
     */
    public static final int CPReservationShowItemTypeInfo = 0;
    public static final int CPReservationShowItemTypeGet = 1;
    public static final int CPReservationShowItemTypeBooking = 2;
    public static final int CPReservationShowItemTypeBooked = 3;

    /**
     * Defaults to 0, the Info value, until setType is called; any int is accepted.
     */
    private int type;
    private CPReservationItem reservationItem;
    private CPReservationBookingInfoItem bookingInfoItem;

    /**
     * Defaults to 0; nothing checks it against the size of the list below.
     */
    private int bookingIndex;
    private ArrayList<CPReservationBookingInfoItem> cpReservationBookingInfoItems;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CPReservationItem getReservationItem() {
        return reservationItem;
    }

    public void setReservationItem(CPReservationItem reservationItem) {
        this.reservationItem = reservationItem;
    }

    public CPReservationBookingInfoItem getBookingInfoItem() {
        return bookingInfoItem;
    }

    public void setBookingInfoItem(CPReservationBookingInfoItem bookingInfoItem) {
        this.bookingInfoItem = bookingInfoItem;
    }

    public int getBookingIndex() {
        return bookingIndex;
    }

    public void setBookingIndex(int bookingIndex) {
        this.bookingIndex = bookingIndex;
    }

    public ArrayList<CPReservationBookingInfoItem> getCpReservationBookingInfoItems() {
        return cpReservationBookingInfoItems;
    }

    public void setCpReservationBookingInfoItems(ArrayList<CPReservationBookingInfoItem> cpReservationBookingInfoItems) {
        this.cpReservationBookingInfoItems = cpReservationBookingInfoItems;
    }
}
