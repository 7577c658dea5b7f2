package com.dradetor.mobile.library.network;

import java.util.HashMap;

/**
 * One request of NetworkHelper: the URL, the form fields, the request headers and the charset that
 * encodes the form and decodes the answer (UTF-8 unless set).
 */
public class TaskParams {

    private String urlString;
    private int tag;
    private HashMap<String, String> params = new HashMap<>();
    private HashMap<String, String> header = new HashMap<>();
    private String charsetString = "UTF-8";

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header == null ? new HashMap<String, String>() : header;
    }

    public String getCharsetString() {
        return charsetString;
    }

    public void setCharsetString(String charsetString) {
        this.charsetString = charsetString;
    }
}
