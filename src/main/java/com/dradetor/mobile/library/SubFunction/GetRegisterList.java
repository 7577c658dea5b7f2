/*
 * Downloads the register list as JSON on a pooled AsyncTask and keeps only entries whose lastNo is
 * a nonzero number. It indexes the kept entries by department and adds an allDept entry holding
 * all of them. It also builds one expanded DivSystemInfoItem listing myDept, allDept and then the
 * sorted department names. setContext must be called before getData, with a Context that
 * implements Callback, for the result to be reported on the UI thread. A failed run leaves both
 * the map and the group list as they were.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRegisterList {
    private Context context;
    private ArrayList<DivSystemInfoItem> divSystemInfoItems;
    /**
     * Department name to its register items in response order, plus the allDept key for all of
     * them; myDept appears only in the name list, never as a key here.
     */
    private HashMap<String, ArrayList<RegisterItem>> registerItemListByDept = new HashMap<>();
    private Callback callback;

    public void getData() {
        GetData getData = new GetData();
        getData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * These labels are also lookup names: allDept is a key in registerItemListByDept, and both
     * allDept and myDept head the department list built below.
     */
    public static String allDept = "所有科別";
    public static String allDeptTag = "fmAllDept";
    public static String myDept = "我的科別";
    public static String myDeptTag = "fmMyDept";

    /**
     * Set true only after a response with a non-null dtl field has been fully processed and never
     * reset by a later run, so after one success it stays true.
     */
    private boolean isGetInternetData = false;

    public interface Callback {
        void getRegisterListDidFinish(boolean isSuccessful);
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
        // The cast requires context to implement Callback, or ClassCastException is thrown;
        // without this call callback stays null and getData reports nothing.
        this.callback = (Callback) context;
    }

    public HashMap<String, ArrayList<RegisterItem>> getRegisterItemListByDept() {
        return this.registerItemListByDept;
    }

    public void setRegisterItemListByDept(HashMap<String, ArrayList<RegisterItem>> registerItemListByDept) {
        this.registerItemListByDept = registerItemListByDept;
    }

    public boolean isGetInternetData() {
        return this.isGetInternetData;
    }

    public ArrayList<DivSystemInfoItem> getDivSystemInfoItems() {
        return this.divSystemInfoItems;
    }

    public void setDivSystemInfoItems(ArrayList<DivSystemInfoItem> divSystemInfoItems) {
        this.divSystemInfoItems = divSystemInfoItems;
    }

    private class GetData extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;

        @Override
        protected Void doInBackground(Void... strings) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().getRegisterUrl());
            try {
                TaskReturn taskReturn = NetworkHelper.gets(taskParams);

                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String responseMessage = taskReturn.getResponseMessage();
                    JSONObject allRegisterJSON = new JSONObject(responseMessage);

                    // A missing or null dtl field leaves isSuccessful false and does not touch the
                    // existing data.
                    if (!allRegisterJSON.isNull("dtl")) {
                        ArrayList<RegisterItem> allRegisterItems = new ArrayList<>();
                        HashMap<String, ArrayList<RegisterItem>> registerItemListByDept = new HashMap<>();
                        Gson gson = new Gson();
                        // dtl is read as a string and parsed again, so it is accepted either as a
                        // nested array or as a string that holds array JSON.
                        JSONArray jsonArray = new JSONArray(allRegisterJSON.getString("dtl"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RegisterItem registerItem = gson.fromJson(jsonArray.getString(i), RegisterItem.class);
                            // Entries whose lastNo is blank or parses to 0 are left out. Example:
                            // "" and "0" are dropped and "12" is kept, while "abc" makes parseInt
                            // throw and ends the whole load in the catch.
                            if (registerItem.getLastNo().trim().length() != 0) {
                                if (Integer.parseInt(registerItem.getLastNo()) != 0) {
                                    allRegisterItems.add(registerItem);
                                    String deptString = registerItem.getDept_Name();
                                    ArrayList<RegisterItem> array = registerItemListByDept.get(deptString);
                                    if (array == null)
                                        array = new ArrayList<>();
                                    array.add(registerItem);
                                    registerItemListByDept.put(deptString, array);
                                }
                            }
                        }
                        // Put in after the loop, so allDept maps to every kept item across all
                        // departments, in response order.
                        registerItemListByDept.put(allDept, allRegisterItems);


                        GetRegisterList.this.registerItemListByDept = registerItemListByDept;

                        LinkedList<String> deptNames = new LinkedList<>(registerItemListByDept.keySet());
                        // allDept is removed before sorting and put back at the front, and then
                        // myDept goes in front of it. Example: departments B and A give myDept,
                        // allDept, A, B. The sort uses plain String order, not a locale collator.
                        deptNames.remove(allDept);
                        Collections.sort(deptNames);
                        deptNames.addFirst(allDept);
                        deptNames.addFirst(myDept);

                        ArrayList<DivSystemInfoItem> divSystemInfoItems = new ArrayList<>();

                        ArrayList<DivListInfoItem> divListInfoItems = new ArrayList<>();
                        DivSystemInfoItem divSystemInfoItem = new DivSystemInfoItem();

                        for (String d : deptNames) {
                            DivListInfoItem divListInfoItem = new DivListInfoItem();
                            divListInfoItem.setDivName(d);
                            divListInfoItems.add(divListInfoItem);
                        }

                        divSystemInfoItem.setDivListInfoItems(divListInfoItems);
                        divSystemInfoItem.setExpand(true);
                        divSystemInfoItems.add(divSystemInfoItem);

                        GetRegisterList.this.divSystemInfoItems = divSystemInfoItems;
                        isSuccessful = true;
                        isGetInternetData = true;
                    }

                }

            } catch (Exception e) {
                // Only the message is logged; the callback then reports false.
                nslog(e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; callback is null when setContext was never called.
            if (GetRegisterList.this.callback != null)
                callback.getRegisterListDidFinish(isSuccessful);
        }
    }

    public void nslog(String s) {
        if (s != null)
            Log.d(getClass().getSimpleName(), s);
    }
}
