/*
 * Plain holder for one row of a detail list: an int type compared with the three constants, plus a
 * DrugInfoShowItem, a DrugDetailInfoItem and an image URL string, each null until its setter is
 * called.
 */
package com.dradetor.mobile.library.data;

public class DrugDetailInfoShowItem{
    public static final int DrugDetailInfoShowItemTypeTitle = 0;
    public static final int DrugDetailInfoShowItemTypeImg = 1;
    public static final int DrugDetailInfoShowItemTypeContent = 2;

    /**
     * Starts at 0, the value of DrugDetailInfoShowItemTypeTitle; nothing ties the type to which
     * other fields are set.
     */
    private int type;
    private DrugInfoShowItem infoShowItem;
    private DrugDetailInfoItem detailInfoItem;
    private String imgUrlString;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DrugInfoShowItem getInfoShowItem() {
        return infoShowItem;
    }

    public void setInfoShowItem(DrugInfoShowItem infoShowItem) {
        this.infoShowItem = infoShowItem;
    }

    public DrugDetailInfoItem getDetailInfoItem() {
        return detailInfoItem;
    }

    public void setDetailInfoItem(DrugDetailInfoItem detailInfoItem) {
        this.detailInfoItem = detailInfoItem;
    }

    public String getImgUrlString() {
        return imgUrlString;
    }

    public void setImgUrlString(String imgUrlString) {
        this.imgUrlString = imgUrlString;
    }
}
