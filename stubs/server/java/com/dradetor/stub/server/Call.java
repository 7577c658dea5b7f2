/*
 * Stand-in (not the real servers): one request to the stand-in servers and its answer.
 */
package com.dradetor.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    public final HttpExchange exchange;
    public final String host;
    public final String method;
    public final String path;
    private final String rawQuery;
    private byte[] body;
    private boolean sent = false;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
        String h = exchange.getRequestHeaders().getFirst("Host");
        if (h == null) {
            h = "localhost";
        }
        int colon = h.indexOf(':');
        this.host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase();
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
    }

    public boolean isSent() {
        return sent;
    }

    /** The query string's parameters, decoded as UTF-8. */
    public Map<String, String> query() {
        return parse(rawQuery, "UTF-8");
    }

    /** The form body's parameters, decoded with the given charset. */
    public Map<String, String> form(String charset) throws IOException {
        return parse(bodyText("ISO-8859-1"), charset);
    }

    public Map<String, String> form() throws IOException {
        return form("UTF-8");
    }

    /** A query or form parameter ("" when absent). */
    public String param(String name) throws IOException {
        String v = form().get(name);
        if (v == null) {
            v = query().get(name);
        }
        return v == null ? "" : v;
    }

    public String bodyText(String charset) throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        return new String(body, charset);
    }

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The value of one cookie the client sent, or null. */
    public String cookie(String name) {
        for (String line : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    public void setCookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/");
    }

    public void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(302, "");
    }

    public void send(int code, String text) {
        send(code, text, "UTF-8", "text/html");
    }

    public void send(int code, String text, String charset, String contentType) {
        try {
            send(code, text.getBytes(charset), contentType + "; charset=" + charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void send(int code, byte[] data, String contentType) {
        if (sent) {
            return;
        }
        sent = true;
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // No connection is kept for a next request: the JDK's https server can leave a request
            // that arrives on a kept connection unread until the client gives up.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Map<String, String> parse(String text, String charset) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
                map.put(k, v);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }
}
