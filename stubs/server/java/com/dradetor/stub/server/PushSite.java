/*
 * Stand-in (not the real servers): the vendor's push-token register,
 * https://push.vendor.example/APNSupporter/GetToken. A POST with the form fields token, name
 * and type registers the device's token; the register keeps every token it was given.
 */
package com.dradetor.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushSite implements StubServer.Handler {
    /** Registered tokens and the app name and device type each was registered with. */
    private static final Map<String, String> TOKENS = new LinkedHashMap<String, String>();

    @Override
    public void handle(Call call) throws Exception {
        if (!call.path.equals("/APNSupporter/GetToken") || !call.method.equals("POST")) {
            return;
        }
        String token = call.param("token");
        if (token.isEmpty()) {
            call.send(400, "no token", "UTF-8", "text/plain");
            return;
        }
        synchronized (TOKENS) {
            TOKENS.put(token, call.param("name") + "," + call.param("type"));
        }
        call.send(200, "OK", "UTF-8", "text/plain");
    }

    /** "name,type" a token was registered with, or null. */
    public static String registered(String token) {
        synchronized (TOKENS) {
            return TOKENS.get(token);
        }
    }
}
