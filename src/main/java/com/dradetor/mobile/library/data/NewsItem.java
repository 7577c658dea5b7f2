package com.dradetor.mobile.library.data;

/**
 * One row of the news list: its date, title and the address of its page. News passes it to
 * NewsContent as Gson JSON.
 */
public class NewsItem {
    private String title;
    private String date;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
