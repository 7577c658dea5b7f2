/*
 * Keeps the app's setup, a user list, a department list and a user password, as Gson JSON
 * compressed by ZipUtils in one SharedPreferences entry; load copies the saved values into this
 * object and save writes it back. The department getter sorts, and the lookup helpers build on it
 * to group departments by hospital and to find existing users and departments.
 */
package com.dradetor.mobile.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.ZipUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SetupItem{
    private ArrayList<UserItem>userItems;
    private ArrayList<DivListInfoItem> deptItems;
    private String userPwd;
    /**
     * transient keeps these names and limits out of the saved JSON; Gson also skips static fields.
     */
    private final transient String PreferencesFileName = "FMSetup";
    private final transient String PreferencesKey = "Setup";
    public static final transient int PasswordMaxLength = 12;
    public static final transient int UserIdMaxLength = 10;
    
    public SetupItem(){
        
    }

    /**
     * With no saved entry, the fields keep their current values; returns this so new
     * SetupItem().load() can be chained.
     */
    public SetupItem load(){
        SharedPreferences settings = ApplicationShare.getAppContext().getSharedPreferences
                (PreferencesFileName, Context.MODE_PRIVATE);
        String zippedString = settings.getString(PreferencesKey,"");
        if(!TextUtils.isEmpty(zippedString)){
            String jsonString = ZipUtils.gxunzip(zippedString);
            Gson gson = new Gson();
            // The parsed copy's fields are read through its getters, so a missing list comes back
            // empty and departments come back sorted.
            SetupItem setupItem = gson.fromJson(jsonString,SetupItem.class);
            userItems = setupItem.getUserItems();
            deptItems = setupItem.getDeptItems();
            userPwd = setupItem.getUserPwd();
        }
        return this;
    }
    
    public SetupItem save(){
        SharedPreferences settings = ApplicationShare.getAppContext().getSharedPreferences
                (PreferencesFileName, Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(this);
        String zippedString = ZipUtils.gxzip(jsonString);
        // apply writes in the background, so readers in this process see the new value at once
        // while the disk write may lag.
        settings.edit().putString(PreferencesKey, zippedString).apply();
        return this;
    }
    
    public ArrayList<UserItem> getUserItems() {
        if(userItems==null) 
            userItems = new ArrayList<>();
        return userItems;
    }

    public ArrayList<DivListInfoItem> getDeptItems() {
        if(deptItems==null)
            deptItems = new ArrayList<>();
        // Sorts the stored list in place by department name on every call, so callers see it
        // reordered; a null name throws.
        Collections.sort(deptItems, new Comparator<DivListInfoItem>() {
            @Override
            public int compare(DivListInfoItem lhs, DivListInfoItem rhs) {
                return lhs.getDivName().compareTo(rhs.getDivName());
            }
        });
        return deptItems;
    }

    public HashMap<String,ArrayList<DivListInfoItem>> getDeptItemsByHospitalID(){
        HashMap<String,ArrayList<DivListInfoItem>> rst = new HashMap<>();
        for (DivListInfoItem item : getDeptItems()){
            String hospitalID = item.getHospitalID();
            // Creates a bucket on the first sight of each hospital ID; since the input is sorted,
            // each bucket stays in name order.
            ArrayList<DivListInfoItem> items = rst.get(hospitalID);
            if(items==null)
                items = new ArrayList<>();
            items.add(item);
            rst.put(hospitalID,items);
        }
        return rst;
    }
    
    public String getUserPwd() {
        return userPwd;
    }

    public void setUserItems(ArrayList<UserItem> userItems) {
        this.userItems = userItems;
    }

    public void setDeptItems(ArrayList<DivListInfoItem> deptItems) {
        this.deptItems = deptItems;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }
    
    public boolean isUserExist(UserItem userItem){
        boolean rst = false;
        for (UserItem item:getUserItems()){
            // Matches by ID number only; a stored user with a null ID throws.
            if(item.getIdNumber().equals(userItem.getIdNumber())){
                rst = true;
                break;
            }
        }
        return rst;
    }
    public boolean isDeptExist(DivListInfoItem item,String hospitalID){
        boolean rst = false;
        // Looks only within the given hospital and matches by name, so an unknown hospital returns
        // false.
        ArrayList<DivListInfoItem> divItems = getDeptItemsByHospitalID().get(hospitalID);
        if(divItems!=null){
            for(DivListInfoItem div : divItems){
                if(div.getDivName().equals(item.getDivName())){
                    rst = true;
                    break;
                }
            }

        }
        return rst;
    }
}
