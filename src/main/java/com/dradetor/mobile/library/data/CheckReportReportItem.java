/*
 * Holds one result row as five text fields and a flag, each with plain accessors.
 */
package com.dradetor.mobile.library.data;

/**
 * One result row of a check report: item, result, unit, range and whether the result is marked red.
 */
public class CheckReportReportItem {
    private String checkItem;
    /**
     * Kept as text, so a result that is not a number stays exactly as written.
     */
    private String checkResult;
    private String unit;
    /**
     * minValue and maxValue are text, and nothing here compares the result against them.
     */
    private String minValue;
    private String maxValue;
    /**
     * Stored as given, not worked out from the range; false until setRed runs.
     */
    private boolean red;

    public String getCheckItem() {
        return checkItem;
    }

    public void setCheckItem(String checkItem) {
        this.checkItem = checkItem;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }
}
