package com.calvazo.mhbsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's stored values (device id, download tickets, production times, saved card number and
 * its IV, launch state), kept in the SDK's own preferences.
 */
public class SecureStore {
    private static final String FILE = "mhbsdk_store";
    private static final String LAUNCH_STATE = "LAUNCH_STATE";
    private static final String IV = "IV";

    private static SecureStore instance;
    static String cachedValue;
    private SharedPreferences preferences;

    private SecureStore() {
    }

    public static void init(Context context) {
        instance = new SecureStore();
        instance.preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SecureStore getInstance() {
        return instance;
    }

    /** The device id that MHB.configure stores; its slot name is hidden there, the same empty name here. */
    public String getSavedKey() {
        return getValue("");
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    /** A copy, so that entries can be removed while it is walked. */
    public Map<String, ?> getEntries() {
        return new HashMap<String, Object>(preferences.getAll());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public String getLaunchState() {
        return getValue(LAUNCH_STATE);
    }

    public void setLaunchState(String state) {
        setValue(LAUNCH_STATE, state);
    }

    public void setIv(byte[] iv) {
        setValue(IV, encode(iv));
    }

    public byte[] getIv() {
        return Base64.decode(getValue(IV), Base64.NO_WRAP);
    }

    public void putString(String key, String value) {
        setValue(key, value);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static void cacheValue(String value) {
        cachedValue = value;
    }
}
