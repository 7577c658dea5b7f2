package com.calvazo.mhbsdk.domain;

import java.util.List;

/**
 * One category of a DownloadRequest and the months picked in it (none when all are).
 */
public class CategorySelection {
    private String category;
    private String title;
    private List<String> selectedItems;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
