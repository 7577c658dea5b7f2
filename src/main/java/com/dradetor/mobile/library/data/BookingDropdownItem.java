package com.dradetor.mobile.library.data;

/**
 * One option of a form's select list: the text shown, the value posted and whether the page marks
 * it selected.
 */
public class BookingDropdownItem {
    private String name;
    private String value;
    private boolean selected;

    public BookingDropdownItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public BookingDropdownItem(String name, String value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
