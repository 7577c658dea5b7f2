package com.calvazo.mhbsdk.domain;

import java.util.List;

/**
 * What the user asks to be produced, sent on as JSON.
 */
public class DownloadRequest {
    private String title;
    private List<CategorySelection> categories;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CategorySelection> getCategories() {
        return categories;
    }

    public void setCategories(List<CategorySelection> categories) {
        this.categories = categories;
    }
}
