/*
 * Plain holder for one row of a drug info list: an int type compared with the four constants, and
 * three optional payloads, a DrugDateListShowItem, a DrugInfoItem and a DrugLinkItem, each null
 * until set.
 */
package com.dradetor.mobile.library.data;

public class DrugInfoShowItem {
    public static final int DrugInfoShowItemTypeTitleUnit = 0;
    public static final int DrugInfoShowItemTypeTitleDate = 1;
    public static final int DrugInfoShowItemTypeContent = 2;
    public static final int DrugInfoShowItemTypeLink = 3;
    /**
     * Starts at 0, which equals DrugInfoShowItemTypeTitleUnit, so a row whose type is never set
     * reads as that kind.
     */
    private int type;
    private DrugDateListShowItem dateListShowItem;
    private DrugInfoItem infoItem;
    private DrugLinkItem linkItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DrugDateListShowItem getDateListShowItem() {
        return dateListShowItem;
    }

    public void setDateListShowItem(DrugDateListShowItem dateListShowItem) {
        this.dateListShowItem = dateListShowItem;
    }

    public DrugInfoItem getInfoItem() {
        return infoItem;
    }

    public void setInfoItem(DrugInfoItem infoItem) {
        this.infoItem = infoItem;
    }

    public DrugLinkItem getLinkItem() {
        return linkItem;
    }

    public void setLinkItem(DrugLinkItem linkItem) {
        this.linkItem = linkItem;
    }
}
