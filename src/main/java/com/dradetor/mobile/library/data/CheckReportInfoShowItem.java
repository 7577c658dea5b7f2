/*
 * Holds a type code, a CheckReportInfoItem and a CheckReportReportItem; which object is set for
 * each type is left to the caller.
 */
package com.dradetor.mobile.library.data;

public class CheckReportInfoShowItem {
    /**
     * type defaults to 0, this title value; setType accepts any int.
     */
    public static final int CheckReportInfoShowItemTypeTitle = 0;
    public static final int CheckReportInfoShowItemTypeContent = 1;

    private int type;
    private CheckReportInfoItem infoItem;
    private CheckReportReportItem reportItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CheckReportInfoItem getInfoItem() {
        return infoItem;
    }

    public void setInfoItem(CheckReportInfoItem infoItem) {
        this.infoItem = infoItem;
    }

    public CheckReportReportItem getReportItem() {
        return reportItem;
    }

    public void setReportItem(CheckReportReportItem reportItem) {
        this.reportItem = reportItem;
    }

}
