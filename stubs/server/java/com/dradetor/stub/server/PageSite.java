/*
 * Stand-in (not the real servers): plain pages the app shows in WebViews, the campus fan pages
 * https://social.example/hospital.tn/ and hospital.md/, and the main menu's marquee
 * https://content.example/team/hospital/marquee.html, from stubs/server/data/pages.json.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonElement;

public class PageSite implements StubServer.Handler {
    @Override
    public void handle(Call call) throws Exception {
        String key;
        if (call.host.equals("content.example")) {
            key = call.path.equals("/team/hospital/marquee.html") ? "marquee" : null;
        } else {
            key = call.path.replace("/", "");
        }
        JsonElement body = key == null ? null : Data.json("pages.json").getAsJsonObject().get(key);
        if (body != null) {
            call.send(200, "<html><head><meta charset=\"utf-8\"></head><body>" + body.getAsString() + "</body></html>");
        }
    }
}
