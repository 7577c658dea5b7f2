/*
 * Plain holder pairing a text string with a list of image link strings; the getter returns the
 * stored list itself, so callers that edit it change this object.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

public class DrugDetailInfoItem {
    private String info;
    private ArrayList<String> imgLinkList;

    public ArrayList<String> getImgLinkList() {
        return imgLinkList;
    }

    public void setImgLinkList(ArrayList<String> imgLinkList) {
        this.imgLinkList = imgLinkList;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
