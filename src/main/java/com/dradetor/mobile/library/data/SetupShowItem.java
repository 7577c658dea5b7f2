/*
 * Plain holder for one row of a setup list: three int kind fields that callers compare with the
 * constants below, two list indices, an image ID, and a department or user payload.
 */
package com.dradetor.mobile.library.data;

public class SetupShowItem {
    public static final int SetupShowItemTypeTitle = 0;
    public static final int SetupShowItemTypeDetail = 1;
    /**
     * Title kinds run CreateDept 0, CreateUser 1, SetPwd 2, Reset 3, not in declaration order;
     * title and detail constants reuse the same numbers, so each must be read against its own
     * field.
     */
    public static final int SetupShowItemTitleTypeCreateUser = 1;
    public static final int SetupShowItemTitleTypeCreateDept = 0;
    public static final int SetupShowItemTitleTypeSetPwd = 2;
    public static final int SetupShowItemTitleTypeReset = 3;
    public static final int SetupShowItemDetailTypeDept = 0;
    public static final int SetupShowItemDetailTypeUser = 1;
    /**
     * All three kind fields start at 0, so an unset row reads as a title row of kind CreateDept
     * and detail kind Dept.
     */
    private int type;
    private int titleType;
    private int detailType;
    private int divIndex;
    private int userIndex;
    private int imageId;
    private DivListInfoItem divListInfoItem;
    private UserItem userItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public UserItem getUserItem() {
        return userItem;
    }

    public void setUserItem(UserItem userItem) {
        this.userItem = userItem;
    }

    public DivListInfoItem getDivListInfoItem() {
        return divListInfoItem;
    }

    public void setDivListInfoItem(DivListInfoItem divListInfoItem) {
        this.divListInfoItem = divListInfoItem;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getDivIndex() {
        return divIndex;
    }

    public void setDivIndex(int divIndex) {
        this.divIndex = divIndex;
    }
}
