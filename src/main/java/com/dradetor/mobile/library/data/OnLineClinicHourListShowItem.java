package com.dradetor.mobile.library.data;

/**
 * One row of the clinic-hour list: type 0 a slot header, whose item carries only the slot, and
 * type 1 a session.
 */
public class OnLineClinicHourListShowItem {
    private int type;
    private ClinicItem item;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ClinicItem getItem() {
        return item;
    }

    public void setItem(ClinicItem item) {
        this.item = item;
    }
}
