/*
 * Holds a type code, two image resource ids and an optional CheckReportDateItem for one entry of a
 * date list.
 */
package com.dradetor.mobile.library.data;

public class CheckReportDateListShowItem {
    /**
     * A new object has type 0, this title value, until setType is called; setType accepts any int.
     */
    public static final int CheckReportDateListShowItemTypeTitle = 0;
    public static final int CheckReportDateListShowItemTypeData = 1;

    private int type;

    /**
     * Both resource ids default to 0 when never set.
     */
    private int titleImageResId;
    private int dateImageResId;
    private CheckReportDateItem dateItem;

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

    public CheckReportDateItem getDateItem() {
        return dateItem;
    }

    public void setDateItem(CheckReportDateItem dateItem) {
        this.dateItem = dateItem;
    }
}
