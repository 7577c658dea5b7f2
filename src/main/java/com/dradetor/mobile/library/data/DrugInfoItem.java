package com.dradetor.mobile.library.data;

import java.util.ArrayList;

/**
 * One visit (one doctor) of a drug-history date: the info text and the links to its drugs.
 */
public class DrugInfoItem {
    private String info;
    private ArrayList<DrugLinkItem> drugLinkItems;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ArrayList<DrugLinkItem> getDrugLinkItems() {
        return drugLinkItems;
    }

    public void setDrugLinkItems(ArrayList<DrugLinkItem> drugLinkItems) {
        this.drugLinkItems = drugLinkItems;
    }
}
