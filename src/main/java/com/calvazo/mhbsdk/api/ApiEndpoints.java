package com.calvazo.mhbsdk.api;

/**
 * Addresses of the health-data service. Plain statics, not constants, so that they are read at
 * run time; an empty one makes ApiRequest skip the call.
 */
public class ApiEndpoints {
    private static final String BASE = "https://mhb.vendor.example/mhb/api/";

    public static String LOGIN = BASE + "login";
    public static String MEDICAL_DATA = BASE + "medicalData";
    public static String FETCH_DATA = BASE + "fetchData";
    public static String START_PROC = BASE + "startProc";
    public static String DOWNLOAD_DATA = BASE + "downloadData";
    public static String CONFIRM_DATA = BASE + "confirmData";
}
