/*
 * Plain holder for one row of a date list: an int type that callers compare with the two constants
 * below, two image resource IDs and a DrugDateItem, with no check that the type matches the fields
 * set.
 */
package com.dradetor.mobile.library.data;

public class DrugDateListShowItem {
    public static final int DrugDateListShowItemTypeTitle = 0;
    public static final int DrugDateListShowItemTypeData = 1;
    /**
     * Starts at 0, which equals DrugDateListShowItemTypeTitle, until setType is called.
     */
    private int type;
    private int titleImageResId;
    private int dateImageResId;
    private DrugDateItem dateItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitleImageResId() {
        return titleImageResId;
    }

    public void setTitleImageResId(int titleImageResId) {
        this.titleImageResId = titleImageResId;
    }

    public int getDateImageResId() {
        return dateImageResId;
    }

    public void setDateImageResId(int dateImageResId) {
        this.dateImageResId = dateImageResId;
    }

    public DrugDateItem getDateItem() {
        return dateItem;
    }

    public void setDateItem(DrugDateItem dateItem) {
        this.dateItem = dateItem;
    }
}
