/*
 * Plain holder pairing a drug name with a URL string; both stay null until their setters run.
 */
package com.dradetor.mobile.library.data;

public class DrugLinkItem {
    private String drugName;
    private String urlString;

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }
}
