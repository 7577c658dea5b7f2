/*
 * Keeps the user's appointment reminders as newline-separated JSON in SharedPreferences and
 * mirrors each one both as a local alarm and as a remote registration. The constructor loads the
 * stored list, drops entries dated before today, re-arms the alarm of every remaining one, and
 * re-registers remotely any item whose stored token differs from the current one. Adding or
 * removing an item updates the in-memory list, the stored string, the alarm and the server in that
 * order. Server calls run on AsyncTask subclasses that post a key built from the date and time
 * slot.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    private final String sharePreferencesName;
    private final Context context;
    /**
     * Each stored line holds one RemindItem as JSON.
     */
    private final String PreferencesKey = "RemindPlst";//以\n分隔
    /**
     * Replaced in remindListReader by the stored "token" preference, or by "null" when none is
     * stored, so the value given to the constructor lasts only until that read.
     */
    private String pushID;
    private ArrayList<RemindItem> allremind;
    private HashMap<String,String> allRemindMap = new HashMap<String, String>();



    private void remindListReader(){
        allremind = new ArrayList<RemindItem>();
        SharedPreferences preferences = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        // The default "null" marks an empty store; an empty string, as written for an empty list,
        // splits to one blank line that the loop skips.
        String plist = preferences.getString(PreferencesKey,"null");
        pushID = preferences.getString("token", "null");
        if(plist.endsWith("null")) {
            //Nothing to read
        }else{
            String[] part = plist.split("\n");
            for(int i=0;i<part.length;i++){
                if(part[i].trim().length()!=0){
                    String item = part[i];
                    allremind.add(new Gson().fromJson(item,RemindItem.class));
                }
            }
        }

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        // Dates become comparable integers of the form year*1000000 + month*1000 + day, so 5 March
        // 2024 gives 2024003005. Calendar months are zero-based, hence the +1.
        int n= calendar.get(Calendar.YEAR)*1000000+(calendar.get(Calendar.MONTH)+1)*1000 + calendar.get(Calendar.DATE);
        boolean writeback = false;
        for(int i=0;i<allremind.size();i++){
            RemindItem item = allremind.get(i);
            int year = item.getYear();
            // Years below 1000 are read as Minguo years, so 113 becomes 2024.
            if(year<1000)
                year += 1911;
            int m = year*1000000+(item.getMonth())*1000+item.getDay();
            if(m<n) {//Remove this
                allremind.remove(i);
                // Stepping back keeps the next item from being skipped after the removal shifts
                // the list; the m >= n test below then fails for this removed item.
                i--;
                writeback = true;
            }
            if(m >= n) {
                localNotificationCreate(allremind.get(i));
                // A token that differs from the current one means the server registration is
                // stale: it is deleted under the old token and added again under the new one, and
                // the change is persisted.
                if (!item.getTokenString().equals(pushID)) {//Token changed
                    Log.d("sam", "pushID is changed, old is " + item.getTokenString() + "new is " + pushID);
                    //All remid has to remove from remote and add new

                    remoteRemindListRemove(item);
                    item.setTokenString(pushID);
                    remoteRemindListAdd(item);
                    writeback = true;
                }
            }
        }
        if(writeback)
            remindListWriter();
    }

    private void remindListWriter(){
        // Each item is followed by "\n", including the last, which the reader tolerates by
        // skipping blank parts.
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<allremind.size();i++){
            stringBuilder.append(allremind.get(i).toJsonString());
            stringBuilder.append("\n");
        }
        SharedPreferences preferences = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PreferencesKey,stringBuilder.toString());
        // apply() commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Does not check for duplicates; addRemindData filters by check string before calling here.
     */
    public boolean remindListAdd(RemindItem item){
        item.setTokenString(pushID);
        allremind.add(item);
        remindListWriter();
        localNotificationCreate(item);
        remoteRemindListAdd(item);
        return true;
    }

    private void remoteRemindListAdd(RemindItem item){
        int year = item.getYear();
        if(year < 1000)
            year = year + 1911;
        // The key is the Gregorian date plus the time slot, so year 113, month 3, day 5, slot 1
        // gives "2024030501". The same format is used when cancelling so the server can match the
        // pair.
        String key = String.format(Locale.TAIWAN,"%04d%02d%02d%d",year,item.getMonth(),item.getDay(),item.getTime());
        String value = item.toRemoteString();
        // The value from toRemoteString travels in the task's token field and is posted as the
        // "token" parameter.
        CreateRemoteNotification task = new CreateRemoteNotification(item.getUnit(),key,value);
        task.execute();
    }

    public boolean remindListRemove(RemindItem item){
        // Stamping the current token before comparing makes the remote delete go out under the
        // current token.
        item.setTokenString(pushID);
        for(int i=0;i<allremind.size();i++){
            // Every stored item with an equal check string is removed, so duplicates go together.
            if(item.toCheckString().equals(allremind.get(i).toCheckString())){
                allremind.remove(i);
                i--;
            }
        }

        localNotificationRemove(item);
        remoteRemindListRemove(item);
        remindListWriter();
        return true;
    }

    private void remoteRemindListRemove(RemindItem item){
        int year = item.getYear();
        if(year < 1000)
            year = year + 1911;
        String key = String.format(Locale.TAIWAN,"%04d%02d%02d%d",year,item.getMonth(),item.getDay(),item.getTime());
        String value = item.toRemoteString();
        CancelRemoteNotification task = new CancelRemoteNotification(item.getUnit(),key,value);
        task.execute();
    }

    private boolean localNotificationCreate(RemindItem item){
        int year = item.getYear();
        if(year < 1000)
            year = year + 1911; //西元年
        Calendar remindDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        remindDate.set(Calendar.YEAR,year);
        remindDate.set(Calendar.MONTH,item.getMonth()-1);
        remindDate.set(Calendar.DAY_OF_MONTH,item.getDay());
        int[] hour = {8,12,17};
        // The time slot indexes the hour table: 0 is 08:00, 1 is 12:00, 2 is 17:00. Any other slot
        // throws ArrayIndexOutOfBoundsException.
        int h = hour[item.getTime()];
        remindDate.set(Calendar.HOUR_OF_DAY,h);
        remindDate.set(Calendar.MINUTE,0);
        remindDate.set(Calendar.SECOND,0);

        String notificationText = String.format(Locale.TAIWAN,"提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d", item.getMonth(),item.getDay(),item.getDeptName(),item.getDocName(),item.getRegisterNo());

        Calendar localNow = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        // Reminders whose hour has already passed get no alarm; they stay in the stored list until
        // their date is past.
        if(remindDate.getTimeInMillis() > localNow.getTimeInMillis()){//安排在本地端
            Intent intent = new Intent(context,RemindNotification.class);
            intent.putExtra("notification content",notificationText);
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare a mutability flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code from toLocalRemindID identifies this alarm. PendingIntent
                // matching ignores extras, so localNotificationRemove finds it through the same
                // component and request code.
                pendingIntent = PendingIntent.getActivity(this.context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this.context, item.toLocalRemindID(), intent, PendingIntent.FLAG_ONE_SHOT);
            }

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time even when the device is asleep; a later set()
            // with an equal PendingIntent replaces this alarm.
            manager.set(AlarmManager.RTC_WAKEUP,remindDate.getTimeInMillis(),pendingIntent);
        }
        return true;
    }
    private boolean localNotificationRemove(RemindItem item){
        // Rebuilds the same intent and flags as localNotificationCreate so the resulting
        // PendingIntent equals the scheduled one and cancel() can remove it.
        String notificationText = String.format(Locale.TAIWAN,"提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d", item.getMonth(),item.getDay(),item.getDeptName(),item.getDocName(),item.getRegisterNo());
        Intent intent = new Intent(context,RemindNotification.class);
        intent.putExtra("notification content",notificationText);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this.context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this.context, item.toLocalRemindID(), intent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        return true;
    }

    public RemindHelper(String pushID, Context context, String sharePreferencesName){
        this.pushID = pushID;
        this.context = context;
        this.sharePreferencesName = sharePreferencesName;
        // Loading here can prune stored items, schedule alarms and start network tasks during
        // construction.
        remindListReader();
    }

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<RemindItem> getAllremind() {
        return allremind;
    }

    public void setAllremind(ArrayList<RemindItem> allremind) {
        this.allremind = allremind;
    }

    public HashMap<String, String> getAllRemindMap() {
        // Rebuilt from the list on every call; only the keys matter, and they serve as a set of
        // check strings.
        allRemindMap.clear();
        for(RemindItem item : allremind){
            allRemindMap.put(item.toCheckString(),"");
        }
        return allRemindMap;
    }

    public void setAllRemindMap(HashMap<String, String> allRemindMap) {
        this.allRemindMap = allRemindMap;
    }

    public void addRemindData(ArrayList<RemindItem> data){
        for(RemindItem item : data){
            // The map is rebuilt for each item, so an item added earlier in the same batch is
            // found and a repeat within the batch is skipped.
            if(this.getAllRemindMap().get(item.toCheckString())==null){ //Map不存在，要加入
                int remindno = item.getRegisterNo();
                // Register numbers below 6 get remind number 1; others get the number minus 5, so
                // 12 becomes 7.
                if(remindno<6){
                    item.setRemindNo(1);
                }else {
                    remindno = remindno - 5;
                    item.setRemindNo(remindno);
                }
                remindListAdd(item);
            }
        }
    }



    public void nslog(String txt){
    }


    public class CreateRemoteNotification extends AsyncTask<String,Void,Void> {
        private final int unit;
        private final String key;
        private final String token;

        public CreateRemoteNotification(int unit, String key, String token) {
            super();
            this.unit = unit;
            this.key = key;
            this.token = token;
        }

        @Override
        protected Void doInBackground(String... voids) {
            // Runs off the main thread; the endpoint depends on the item's unit.
            String url = ApplicationShare.getCommonList().getRemindUrl(unit);
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            taskParams.setTag(101);
            taskParams.getParams().put("key",key);
            taskParams.getParams().put("method","addRemind");
            taskParams.getParams().put("token",token);
            // Any network or parsing exception is caught here, so a failed add is neither retried
            // nor reported to the caller.
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                nslog(""+taskReturn.getResponseCode());
                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }
    }

    public class CancelRemoteNotification extends AsyncTask<String,Void,Void>{
        private final int unit;
        private final String key;
        private final String token;

        public CancelRemoteNotification(int unit, String key, String token) {
            super();
            this.unit = unit;
            this.key = key;
            this.token = token;
        }

        @Override
        protected Void doInBackground(String... voids) {
            String url = ApplicationShare.getCommonList().getRemindUrl(unit);
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            taskParams.setTag(101);
            taskParams.getParams().put("key",key);
            // Same request as CreateRemoteNotification, differing only in the method parameter.
            taskParams.getParams().put("method","deleteRemind");
            taskParams.getParams().put("token",token);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                nslog("" + taskReturn.getResponseCode());
                if(taskReturn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }
    }
}
