/*
 * Stores two settings, a selected zone and a phone-permission flag, as one JSON object under a
 * single shared preferences key. load fills the fields from the stored string after
 * ZipUtils.gxunzip, and save writes both fields back through ZipUtils.gxzip. Both return this, so
 * a caller can write new AppPreferenceItem().load() and read the getters.
 */
package com.dradetor.mobile.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.ZipUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferenceItem {
    private final String PreferencesFileName = "FMPreference";
    private final String PreferencesKey = "AppPreference";

    /**
     * Stays -1 when nothing has been saved or the stored object lacks this key.
     */
    private int selectZone = -1;
    private Boolean askPhonePermission = false;

    public AppPreferenceItem load(){
        SharedPreferences sp =  ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
        String jsonString = sp.getString(PreferencesKey,"");
        // With nothing stored the fields keep their current values, so a fresh object reports -1
        // and false.
        if (!TextUtils.isEmpty(jsonString)){
            jsonString = ZipUtils.gxunzip(jsonString);
            JSONObject json;
            try{
                json = new JSONObject(jsonString);
                // Each key is read only when present and not JSON null; a parse error is printed
                // and keeps any field already assigned, e.g. selectZone read before
                // askPhonePermission fails.
                if(!json.isNull("selectZone")){
                    selectZone = json.getInt("selectZone");
                }
                if(!json.isNull("askPhonePermission")){
                    askPhonePermission = json.getBoolean("askPhonePermission");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return this;
    }

    public AppPreferenceItem save(){
        SharedPreferences sp =  ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);

        JSONObject json = new JSONObject();
        try{
            json.put("selectZone",this.selectZone);
            json.put("askPhonePermission",this.askPhonePermission);
            String jsonString = json.toString();

            jsonString = ZipUtils.gxzip(jsonString);
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following load already reads the new values.
            sp.edit().putString(PreferencesKey,jsonString).apply();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return this;
    }

    public int getSelectZone() {
        return selectZone;
    }

    public void setSelectZone(int selectZone) {
        this.selectZone = selectZone;
    }

    public Boolean getAskPhonePermission() {
        return askPhonePermission;
    }

    public void setAskPhonePermission(Boolean askPhonePermission) {
        this.askPhonePermission = askPhonePermission;
    }
}
