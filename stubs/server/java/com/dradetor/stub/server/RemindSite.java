/*
 * Stand-in (not the real servers): the vendor's visit reminder service of each zone,
 * https://app.vendor.example/hospital/tn/getUserRemindList and .../md/getUserRemindList.
 * A POST with method addRemind or deleteRemind, key (yyyyMMdd and the time slot) and token (the
 * reminder: "3,<push token with # for :>,dept,doctor id,doctor name,register no,remind no")
 * adds or deletes that reminder; the service keeps each push token's reminders per zone. A delete
 * finds its reminder by key, token, department and doctor: the app's cancels carry register and
 * remind numbers 0.
 */
package com.dradetor.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindSite implements StubServer.Handler {
    /** zone ("tn"/"md") + " " + push token -> its reminders, each "key|reminder". */
    private static final Map<String, List<String>> REMINDERS = new HashMap<String, List<String>>();

    @Override
    public void handle(Call call) throws Exception {
        String[] parts = call.path.split("/");
        // /hospital/<zone>/getUserRemindList
        if (parts.length != 4 || !parts[3].equals("getUserRemindList") || !call.method.equals("POST")
                || !(parts[2].equals("tn") || parts[2].equals("md"))) {
            return;
        }
        String key = call.param("key");
        String reminder = call.param("token");
        String[] fields = reminder.split(",", -1);
        if (!key.matches("\\d{9}") || fields.length != 7) {
            call.send(400, "{\"result\":\"1\",\"desc\":\"bad reminder\"}", "UTF-8", "application/json");
            return;
        }
        String owner = parts[2] + " " + fields[1].replace('#', ':');
        String entry = key + "|" + reminder;
        synchronized (REMINDERS) {
            List<String> list = REMINDERS.get(owner);
            if (list == null) {
                list = new ArrayList<String>();
                REMINDERS.put(owner, list);
            }
            String method = call.param("method");
            if (method.equals("addRemind")) {
                if (!list.contains(entry)) {
                    list.add(entry);
                }
            } else if (method.equals("deleteRemind")) {
                String found = key + "|" + fields[0] + "," + fields[1] + "," + fields[2] + "," + fields[3] + ",";
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).startsWith(found)) {
                        list.remove(i);
                    }
                }
            } else {
                call.send(400, "{\"result\":\"1\",\"desc\":\"unknown method\"}", "UTF-8", "application/json");
                return;
            }
        }
        call.send(200, "{\"result\":\"0\"}", "UTF-8", "application/json");
    }

    /** The reminders ("key|reminder") kept for a push token in a zone ("tn"/"md"). */
    public static List<String> reminders(String zone, String pushToken) {
        synchronized (REMINDERS) {
            List<String> list = REMINDERS.get(zone + " " + pushToken);
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }
}
