/*
 * Sends one HTTP request per call with HttpURLConnection and wraps the answer in a TaskReturn.
 * Each public method picks a verb and whether redirects are followed, then passes the TaskParams
 * to request. request applies timeouts and headers, writes a URL-encoded form for POST, then reads
 * the status, the cookies and the body. The TaskParams charset both encodes the form and decodes
 * the answer. Once the connection is opened, it is disconnected on every path, including a thrown
 * exception.
 */
package com.dradetor.mobile.library.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP calls. HTTP error codes come back in the TaskReturn with their body; only a failed
 * connection throws.
 */
public class NetworkHelper {

    /**
     * In milliseconds, used for both the connect and the read timeout, so each phase of a silent
     * request gives up after about 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    public static TaskReturn get(TaskParams taskParams) throws Exception {
        return request(taskParams, "GET", true);
    }

    /** GET of an https address. */
    public static TaskReturn gets(TaskParams taskParams) throws Exception {
        // Goes through exactly the same path as get; the https scheme comes only from the URL
        // itself.
        return request(taskParams, "GET", true);
    }

    /** POST of the params as a form. */
    public static TaskReturn post(TaskParams taskParams) throws Exception {
        return request(taskParams, "POST", true);
    }

    /** POST of the params as a form; a redirect is not followed but returned with its Location. */
    public static TaskReturn postAndGet302(TaskParams taskParams) throws Exception {
        return request(taskParams, "POST", false);
    }

    private static TaskReturn request(TaskParams taskParams, String method, boolean followRedirects) throws Exception {
        String charset = taskParams.getCharsetString();
        HttpURLConnection connection = (HttpURLConnection) new URL(taskParams.getUrlString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // With this false, a 3xx stays the answer instead of being replaced by the target
            // page, which the Location branch below depends on.
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> entry : taskParams.getHeader().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (method.equals("POST")) {
                byte[] form = formBody(taskParams.getParams(), charset).getBytes(charset);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            // Reading the code sends the request if it has not gone yet and waits for the status
            // line; cookies and body are read only after it.
            int code = connection.getResponseCode();
            HashMap<String, String> cookieMap = cookies(connection);
            String message;
            // Only when redirects are off does the Location header become the message; a 3xx
            // without that header gives null, which TaskReturn turns into an empty string.
            if (!followRedirects && code >= 300 && code < 400) {
                message = connection.getHeaderField("Location");
            } else {
                // Codes of 400 and up carry their body on the error stream; getErrorStream can
                // return null, which read turns into an empty string.
                message = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream(), charset);
            }
            return new TaskReturn(code, message, cookieMap);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order; a null value is sent empty and
     * URLEncoder writes a space as '+', so {q: "a b"} gives q=a+b.
     */
    private static String formBody(HashMap<String, String> params, String charset) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), charset)).append('=');
            body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
        }
        return body.toString();
    }

    /** name → "name=value" of every Set-Cookie of the answer. */
    private static HashMap<String, String> cookies(HttpURLConnection connection) {
        HashMap<String, String> cookieMap = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line appears in the header map under a null key, so it is skipped before
            // the name test.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String cookie : header.getValue()) {
                // Keeps only the part before the first ';', so "sid=abc; Path=/" is stored as
                // "sid=abc" under "sid"; a later cookie with the same name replaces the earlier
                // one, and a pair with no name (eq of 0 or -1) is dropped.
                String pair = cookie.split(";")[0].trim();
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookieMap.put(pair.substring(0, eq), pair);
                }
            }
        }
        return cookieMap;
    }

    private static String read(InputStream in, String charset) throws Exception {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
