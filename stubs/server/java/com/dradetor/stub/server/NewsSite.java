/*
 * Stand-in (not the real servers): the hospital site's news, http://www.hospital.example/
 * 01_news.asp?da=<campus>&page=<n> (the list, ten items a page, pinned items first, then the newest)
 * and news_detail.asp?id=<id> (one item's page), from stubs/server/data/news.json. Each list row
 * carries the markers the app's parser splits on: class="text03"> before the date, then the link's
 * href and title, and the word 置頂 on pinned items. A test can take the site down (answers 503) to
 * see the app's failure path.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NewsSite implements StubServer.Handler {
    private static final int PAGE_SIZE = 10;
    private static volatile boolean down = false;

    /** Takes the news site down: every call answers 503 until bringUp. */
    public static void takeDown() {
        down = true;
    }

    public static void bringUp() {
        down = false;
    }

    @Override
    public void handle(Call call) throws Exception {
        if (down) {
            call.send(503, "<html><body>Service Unavailable</body></html>");
            return;
        }
        Map<String, String> q = call.query();
        JsonObject all = Data.json("news.json").getAsJsonObject();
        if (call.path.equals("/01_news.asp")) {
            JsonArray items = all.getAsJsonArray(String.valueOf(q.get("da")));
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
            if (items == null || page < 1) {
                call.send(404, "not found");
                return;
            }
            call.send(200, listPage(items, page));
        } else if (call.path.equals("/news_detail.asp")) {
            for (Map.Entry<String, JsonElement> campus : all.entrySet()) {
                for (JsonElement e : campus.getValue().getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.get("id").getAsString().equals(q.get("id"))) {
                        call.send(200, "<html><head><meta charset=\"utf-8\"><title>" + esc(item.get("title").getAsString())
                                + "</title></head><body><h2>" + esc(item.get("title").getAsString()) + "</h2><p>"
                                + item.get("date").getAsString() + "</p><p>" + esc(item.get("body").getAsString())
                                + "</p></body></html>");
                        return;
                    }
                }
            }
        }
    }

    private static String listPage(JsonArray items, int page) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : items) {
            list.add(e.getAsJsonObject());
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                boolean pa = a.get("pinned").getAsBoolean();
                boolean pb = b.get("pinned").getAsBoolean();
                if (pa != pb) {
                    return pa ? -1 : 1;
                }
                return b.get("date").getAsString().compareTo(a.get("date").getAsString());
            }
        });
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>最新消息</title></head>"
                + "<body><table class=\"news\"><tr><th>日期</th><th>標題</th></tr>\n");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            JsonObject item = list.get(i);
            String title = esc(item.get("title").getAsString());
            html.append("<tr><td class=\"text03\">").append(item.get("date").getAsString())
                    .append("</td><td><a href=\"news_detail.asp?id=").append(item.get("id").getAsString())
                    .append("\" title=\"").append(title).append("\">").append(title).append("</a>");
            if (item.get("pinned").getAsBoolean()) {
                html.append(" <span class=\"pin\">置頂</span>");
            }
            html.append("</td></tr>\n");
        }
        html.append("</table></body></html>");
        return html.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
