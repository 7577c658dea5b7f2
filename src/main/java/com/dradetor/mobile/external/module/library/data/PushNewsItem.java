package com.dradetor.mobile.external.module.library.data;

/**
 * One pushed news item of a member as the member service sends it: its number, text, date and an
 * action (a JSON object text such as {"news":"<url>"}, or empty when the item opens nothing).
 */
public class PushNewsItem {
    private int no;
    private String message = "";
    private String date = "";
    private String action = "";

    public int getNo() {
        return no;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public boolean isHaveAction() {
        return action != null && action.length() > 0;
    }
}
