package com.dradetor.mobile.library.network;

import java.util.HashMap;

/**
 * The answer of one NetworkHelper request: the HTTP code, the body text (the Location of a
 * redirect from postAndGet302; never null) and the cookies that the answer set, by name.
 */
public class TaskReturn {

    private final int responseCode;
    private final String responseMessage;
    private final HashMap<String, String> cookieMap;

    TaskReturn(int responseCode, String responseMessage, HashMap<String, String> cookieMap) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage == null ? "" : responseMessage;
        this.cookieMap = cookieMap;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public HashMap<String, String> getCookieMap() {
        return cookieMap;
    }
}
