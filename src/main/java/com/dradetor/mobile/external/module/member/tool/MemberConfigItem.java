package com.dradetor.mobile.external.module.member.tool;

import android.content.Context;

/**
 * What the app gives the member module: its context, the push token, the member service's id and
 * address, the theme (zone) index and whether the member page hides its return button.
 */
public class MemberConfigItem {
    private Context context;
    private String token;
    private String fhcId;
    private String fhcUrl;
    private int themeIndex;
    private boolean hiddenRetBtn;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFhcId() {
        return fhcId;
    }

    public void setFhcId(String fhcId) {
        this.fhcId = fhcId;
    }

    public String getFhcUrl() {
        return fhcUrl;
    }

    public void setFhcUrl(String fhcUrl) {
        this.fhcUrl = fhcUrl;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public boolean isHiddenRetBtn() {
        return hiddenRetBtn;
    }

    public void setHiddenRetBtn(boolean hiddenRetBtn) {
        this.hiddenRetBtn = hiddenRetBtn;
    }
}
