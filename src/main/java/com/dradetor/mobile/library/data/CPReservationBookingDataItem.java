package com.dradetor.mobile.library.data;

/**
 * One slot to post when booking: its form field name and the chosen option.
 */
public class CPReservationBookingDataItem {
    private String postKey;
    private BookingDropdownItem bookingDropdownItem;

    public String getPostKey() {
        return postKey;
    }

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public BookingDropdownItem getBookingDropdownItem() {
        return bookingDropdownItem;
    }

    public void setBookingDropdownItem(BookingDropdownItem bookingDropdownItem) {
        this.bookingDropdownItem = bookingDropdownItem;
    }
}
