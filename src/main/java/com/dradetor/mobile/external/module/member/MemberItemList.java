/*
 * Keeps a list of members in private SharedPreferences as one JSON array under a single key. load
 * replaces the list from storage and save writes the whole list back. Members are matched by ID
 * number only, and memberIndex returns the first match.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The members that have logged in or registered on this device, one per ID number, kept in the
 * app's preferences.
 */
public class MemberItemList {
    private static final String PREFS = "MemberItemList";
    private static final String KEY = "members";

    private ArrayList<MemberItem> memberItems = new ArrayList<MemberItem>();

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ArrayList<MemberItem> items = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<ArrayList<MemberItem>>() {}.getType());
        // Gson returns null for an empty or "null" string, so the list is never left null.
        memberItems = items == null ? new ArrayList<MemberItem>() : items;
    }

    public void save(Context context) {
        // apply writes in the background and returns at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY, new Gson().toJson(memberItems)).apply();
    }

    public boolean isMemberExist(MemberItem item) {
        return memberIndex(item) != -1;
    }

    public int memberIndex(MemberItem item) {
        for (int i = 0; i < memberItems.size(); i++) {
            // The comparison is exact, case included; memberIndex gives -1 when no entry has this
            // ID number.
            if (memberItems.get(i).getIdNo().equals(item.getIdNo())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The live list is returned, so a caller's changes are stored by the next save.
     */
    public ArrayList<MemberItem> getMemberItems() {
        return memberItems;
    }
}
