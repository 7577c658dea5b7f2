package com.dradetor.mobile.external.module.library.data;

import com.dradetor.mobile.external.module.member.MemberItem;

import java.util.ArrayList;

/**
 * The data of a member service reply: isValid "0" when the service accepted the data, its message,
 * and on login the member's profile, pushed news and the number of the last news item read.
 */
public class FHCReturnDataItem {
    private String isValid = "";
    private String desc = "";
    private MemberItem member;
    private int pushnews_no;
    private ArrayList<PushNewsItem> pushnews;

    public String getIsValid() {
        return isValid == null ? "" : isValid;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public MemberItem getMemberItem() {
        return member;
    }

    public int getPushnews_no() {
        return pushnews_no;
    }

    public ArrayList<PushNewsItem> getPushNewsItems() {
        return pushnews;
    }
}
