package com.dradetor.mobile.external.module.library.data;

/**
 * A reply of the member service: result "0" when the call was carried out, a message, and the
 * data of the call (null when the service sent none).
 */
public class FHCReturnItem {
    private String result = "";
    private String desc = "";
    private FHCReturnDataItem data;

    public String getResult() {
        return result;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public FHCReturnDataItem getData() {
        return data;
    }
}
