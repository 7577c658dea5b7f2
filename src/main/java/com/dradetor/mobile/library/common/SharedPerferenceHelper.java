/*
 * Wraps Android shared preferences for string values and keeps a snapshot map of one file's
 * entries plus its key list. The two-argument constructor names the file and takes the snapshot;
 * both saveItTo methods write with commit and then refresh the snapshot from the file just
 * written. getData(key) and getIntData read only the snapshot, while getData(fileName, key) reads
 * the file itself. The one-argument constructor leaves file name and snapshot null.
 */
package com.dradetor.mobile.library.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SharedPerferenceHelper {
    private Context context;
    private String fileName;
    private Map<String,?> perferenceMap;
    private ArrayList<String> allKeys;

    public SharedPerferenceHelper(Context context){
        this.context = context;
    }
    public SharedPerferenceHelper(Context context,String fileName){
        this.context = context;
        setFileName(fileName);
        SharedPreferences fileSharedPerference = context.getSharedPreferences(fileName,Activity.MODE_PRIVATE);
        perferenceMap = fileSharedPerference.getAll();
        setAllKeys(new ArrayList(perferenceMap.keySet()));
    }

    /**
     * Refreshes the snapshot from this fileName, not the one named at construction, so later
     * getData(key) calls read this file's entries.
     */
    public void saveItTo(String fileName,String key,String data){
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,data);
        // commit writes synchronously, so getAll below sees the new value.
        editor.commit();
        perferenceMap = sp.getAll();
        setAllKeys(new ArrayList(perferenceMap.keySet()));
    }

    /**
     * The snapshot and key list are not refreshed, so getData(key) still returns the cleared
     * values until the next save.
     */
    public void removeAllValue(String fileName){
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public void saveItTo(String key,String data){
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,data);
        editor.commit();
        perferenceMap = sp.getAll();
        setAllKeys(new ArrayList(perferenceMap.keySet()));
    }

    /**
     * An absent key yields "nil"; a non-string value under the key makes getString throw
     * ClassCastException.
     */
    public String getData(String fileName,String key){
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        return sp.getString(key,"nil");
    }

    /**
     * Returns "" without a snapshot and null when the key is absent; any stored type becomes text
     * via toString, e.g. Integer 5 gives "5".
     */
    public String getData(String key){
        String value = "";
        if(perferenceMap == null)
            return value;
        if(perferenceMap.get(key) != null){
            value = perferenceMap.get(key).toString();
        }else {
            value = null;
        }
        return value;
    }

  /**
   * Returns -1 without a snapshot or when the key is absent; otherwise the text is parsed, so "12"
   * gives 12 and "abc" throws NumberFormatException.
   */
  public int getIntData(String key){
        int value = -1;
        if (perferenceMap == null)
            return value;
        if (perferenceMap.get(key) != null){
            value = Integer.parseInt(perferenceMap.get(key). toString());
        }
        return value;
    }

    /**
     * Returns the list itself; each save replaces it with a new list rather than updating it.
     */
    public ArrayList<String> getAllKeys() {
        return allKeys;
    }

    public void setAllKeys(ArrayList<String> allKeys) {
        this.allKeys = allKeys;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
