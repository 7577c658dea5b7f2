package com.dradetor.mobile.library.data;

/**
 * Constants shared by the app: the member service and the clinic time slots.
 */
public class CommandPool {

    /** The member service's id of this hospital and its base URL. */
    public static final String FHCId = "sinlau";
    public static final String FHCUrl = "https://member.vendor.example/fhc/";

    /** Time slots by index: morning, afternoon, evening, and the rest. */
    public static final String[] timeList = {"上午", "下午", "夜間", "其他"};
}
