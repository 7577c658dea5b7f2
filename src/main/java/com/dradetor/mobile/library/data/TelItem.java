package com.dradetor.mobile.library.data;

/**
 * One entry of the memo's phone list ("tel"): a department name and its number.
 */
public class TelItem {
    private String name;
    private String num;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
