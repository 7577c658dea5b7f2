/*
 * Subclasses call initBase to set the listener, then sendPost or sendGet; both lead to send, which
 * runs exchange on an AsyncTask and hands its string back on the main thread. A null from exchange
 * is the only failure signal, whether it comes from an HTTP status outside 2xx or from any thrown
 * exception. One listener field serves every send made on the same object.
 */
package com.calvazo.mhbsdk.api;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP transport of ApiRequest. Each request runs in the background and its outcome reaches the
 * listener on the main thread: the reply body goes to onResponse(String), as every caller reads it,
 * and onFailure() tells that no reply came (no connection, a time-out or an HTTP error status).
 */
public class BaseRequest {

    public interface RequestListener {
        void onResponse(String body);

        void onFailure();
    }

    /**
     * In milliseconds, used for both the connect and the read time-out, each counted on its own,
     * so a slow reply can take longer than this in total.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Must be set by initBase before a reply arrives, because onPostExecute calls it without a
     * null check.
     */
    private RequestListener listener;

    protected void initBase(BaseRequest.RequestListener listener) {
        this.listener = listener;
    }

    /** POST of the params as a form. */
    protected void sendPost(Context context, String url, HashMap<String, String> params) {
        send(url, params);
    }

    /** GET of the url, which already holds the params. */
    protected void sendGet(Context context, String url) {
        send(url, null);
    }

    private void send(final String url, final HashMap<String, String> form) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return exchange(url, form);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String body) {
                if (body == null) {
                    listener.onFailure();
                } else {
                    listener.onResponse(body);
                }
            }
        }.execute();
    }

    private static String exchange(String url, HashMap<String, String> form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A null form leaves the default GET. Otherwise the body is key=value pairs joined by
            // '&' and URL-encoded as UTF-8, so {a: "x y"} becomes a=x+y, and a null value is sent
            // as an empty one. The HashMap's iteration order decides the order of the pairs.
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
                // The method and output mode must be set before getOutputStream opens the
                // connection; setting them afterwards throws.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Only 2xx replies are read: 204 divides to 2 and passes, while 404 divides to 4 and
            // ends in null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every path, including paths where an exception is thrown.
            connection.disconnect();
        }
    }
}
