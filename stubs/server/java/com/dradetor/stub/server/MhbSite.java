/*
 * Stand-in (not the real service): the health-data service of the SDK com.calvazo.mhbsdk,
 * https://mhb.vendor.example/mhb/api/{startProc, fetchData, login, medicalData, downloadData,
 * confirmData}. Each request of the SDK is one form field "json" whose keys the SDK hides (all
 * empty), so each endpoint is answered by its URL alone. A reply carries the fields the SDK names
 * in plain text (sub, rMsg, oType, oMsg, oToken, oCtgy, oCtgyName, oDataHistory, oYear, oMonth);
 * the fields it hides (state code, message, the download's fields) cannot be named here and are
 * left out. Notices and categories: stubs/server/data/mhb.json. The json of each request is kept
 * per endpoint for the tests (received, clear).
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MhbSite implements StubServer.Handler {
    static final String PREFIX = "/mhb/api/";
    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<String, List<String>>();

    @Override
    public void handle(Call call) throws Exception {
        String name = call.path.substring(PREFIX.length());
        if (!call.method.equals("POST")) {
            return;
        }
        JsonObject data = Data.json("mhb.json").getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (name.equals("startProc")) {
            reply.add("sub", data.get("notices"));
        } else if (name.equals("login")) {
            JsonObject session = new JsonObject();
            session.addProperty("oMsg", "");
            session.addProperty("oToken", UUID.randomUUID().toString());
            JsonArray sub = new JsonArray();
            sub.add(session);
            reply.addProperty("rMsg", "");
            reply.add("sub", sub);
        } else if (name.equals("medicalData")) {
            reply.add("sub", data.get("categories"));
        } else if (!name.equals("fetchData") && !name.equals("downloadData") && !name.equals("confirmData")) {
            return;
        }
        RECEIVED.putIfAbsent(name, new CopyOnWriteArrayList<String>());
        RECEIVED.get(name).add(call.form().get("json"));
        call.send(200, reply.toString(), "UTF-8", "application/json");
    }

    /** The json of each request to the endpoint, one a line. */
    public static String received(String name) {
        List<String> list = RECEIVED.get(name);
        return list == null ? "" : String.join("\n", list);
    }

    public static void clear() {
        RECEIVED.clear();
    }
}
