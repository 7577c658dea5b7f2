package com.dradetor.mobile.library.data;

/**
 * One radio button of the first-visit form: its label and the value posted.
 */
public class BookingRadioItem {
    private String name;
    private String value;

    public BookingRadioItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
