/*
 * Wraps one list row, where type tells which of the two held items the row uses.
 */
package com.dradetor.mobile.library.data;

/**
 * One row of a main-menu department list: type 1000 is a group header, 2000 a department row.
 */
public class DivItem {
    /**
     * Defaults to 0, which is neither 1000 nor 2000, until setType runs.
     */
    private int type;
    /**
     * Both items can be set at once; nothing here keeps them in line with type.
     */
    private DivSystemInfoItem divSystemInfoItem;
    private DivListInfoItem divListInfoItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DivSystemInfoItem getDivSystemInfoItem() {
        return divSystemInfoItem;
    }

    public void setDivSystemInfoItem(DivSystemInfoItem divSystemInfoItem) {
        this.divSystemInfoItem = divSystemInfoItem;
    }

    public DivListInfoItem getDivListInfoItem() {
        return divListInfoItem;
    }

    public void setDivListInfoItem(DivListInfoItem divListInfoItem) {
        this.divListInfoItem = divListInfoItem;
    }
}
