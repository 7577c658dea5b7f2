/*
 * Sends an HTTP request for a caller and reports the reply through a Callback, showing a blocking
 * progress dialog while it runs when the context is an Activity. The static entry points request
 * and postJson build an instance, set its dialog, url, params and callback, and then hand off
 * either to resolveUrl, which builds a GET url and calls sendGet, or to execute, which calls
 * sendPost. Params reach the network as one "json" entry holding the Gson text of the caller's
 * map. Replies come back through onResponse or onFailure, which close the dialog and forward to
 * the Callback. Two static counters and the static Gson are shared by every instance.
 */
package com.calvazo.mhbsdk.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The constructor is private, so instances come only from request and postJson. Each instance
 * serves one call and holds that call's context, url, params, callback and dialog.
 */
public final class ApiRequest extends BaseRequest implements BaseRequest.RequestListener {

    /**
     * BaseRequest calls this when a reply body arrives, because the constructor registered this
     * object as its listener. The dialog is dismissed before the caller's callback runs.
     * Afterwards the parity of the recomputed sTempSeedB decides whether the method returns or
     * throws a NullPointerException, which happens after the callback has already run.
     */
    @Override public final void onResponse(String body) {
        sTempSeedB = (sTempSeedA + 9) % 128;
        if (sTempSeedB % 2 != 0) {
            dismissDialog();
            this.callback.onResponse(body);
            return;
        }
        dismissDialog();
        this.callback.onResponse(body);
        throw new NullPointerException();
    }

    /**
     * Follows the same order as onResponse: the dialog is dismissed first, and then the caller is
     * told that no reply came.
     */
    @Override public final void onFailure() {
        sTempSeedB = (sTempSeedA + 75) % 128;
        dismissDialog();
        this.callback.onFailure();
        sTempSeedA = (sTempSeedB + 43) % 128;
    }

    /**
     * Selects the path in request and postJson. A null value, or any value other than these two,
     * matches neither branch, so nothing is sent and the callback is never called.
     */
    public enum HttpConnectType {
        HTTP_GET,
        HTTP_POST
    }

    /**
     * These counters are static, so every instance shares them, and nearly every method rewrites
     * them. The % 128 keeps each value in 0..127. In several branches their parity decides whether
     * a method returns or throws.
     */
    private static int sTempSeedA = 0;

    private static int sTempSeedB = 1;
    /**
     * Replaced with a new Gson on each request or postJson call, just before the params are
     * serialized.
     */
    private static Gson sGson;

    /**
     * Only showProgress assigns this, and only for an Activity context. It stays null otherwise,
     * and showDialog and dismissDialog then skip the dialog.
     */
    private ProgressDialog progressDialog;
    public interface Callback {

        /**
         * 沒有回覆
         */
        void onFailure();

        /**
         * 伺服器的回覆
         * @param body 回覆內容
         */
        void onResponse(String body);
    }

    private Context context;
    private String url;
    private HashMap<String, String> params;
    private ApiRequest.Callback callback;

    /**
     * showProgress sets this even when no dialog is built. showDialog and dismissDialog check it
     * together with progressDialog being non-null.
     */
    private boolean dialogShown;


    /**
     * initBase(this) makes this instance the listener for its own BaseRequest, so the outcome of a
     * request comes back through onResponse or onFailure.
     */
    private ApiRequest(Context context) {
        this.initBase(this);
        this.context = context;
    }


    /**
     * ProgressDialog.show with indeterminate set to true builds the dialog and displays it at
     * once. A blank title or msg is replaced here before the dialog is shown.
     */
    private ApiRequest showProgress(String title, String msg) {
        sTempSeedA = (sTempSeedB + 3) % 128;
        dialogShown = true;

        if (context instanceof Activity) {
            sTempSeedB = (sTempSeedA + 21) % 128;
            if (TextUtils.isEmpty(title)) {
                sTempSeedA = (sTempSeedB + 63) % 128;
                sTempSeedB = (sTempSeedA + 113) % 128;
                title = "Processing";
            }
            if (TextUtils.isEmpty(msg)) {
                sTempSeedB = (sTempSeedA + 51) % 128;
                sTempSeedB = (sTempSeedA + 31) % 128;
                msg = "Please wait...";
            }
            progressDialog = ProgressDialog.show(
                    context,
                    title,
                    msg,
                    true);
            sTempSeedA = (sTempSeedB + 107) % 128;
        }
        sTempSeedA = (sTempSeedB + 71) % 128;
        if (sTempSeedA % 2 == 0) {
            return this;
        }
        throw new NullPointerException();
    }

    /**
     * Shows the dialog just before the network call. The dialog is skipped when none was built,
     * when dialogShown is false, or when the Activity is already finishing.
     */
    private void showDialog() {
        int seed = sTempSeedA;
        sTempSeedB = (seed + 99) % 128;
        if (sTempSeedB % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }

        if (progressDialog != null) {
            sTempSeedB = (seed + 115) % 128;
            if (sTempSeedB % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            if (dialogShown && context instanceof Activity) {
                sTempSeedA = (sTempSeedB + 101) % 128;
                boolean finishing = ((Activity) context).isFinishing();
                if (sTempSeedA % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                if (!finishing) {
                    sTempSeedB = (sTempSeedA + 27) % 128;

                    progressDialog.show();

                    if (sTempSeedB % 2 == 0) {
                        throw new ArithmeticException("/ by zero");
                    }
                }
            }
        }
        sTempSeedA = (sTempSeedB + 99) % 128;
    }

    /**
     * The cast to Activity has no instanceof check. It is reached only when progressDialog is
     * non-null, and showProgress sets that only for an Activity context. A finishing Activity's
     * dialog is left alone.
     */
    private void dismissDialog() {
        sTempSeedA = (sTempSeedB + 37) % 128;

        if (progressDialog != null) {
            sTempSeedB = (sTempSeedA + 85) % 128;
            if (dialogShown) {
                sTempSeedA = (sTempSeedB + 11) % 128;
                if (!((Activity) context).isFinishing()) {
                    sTempSeedB = (sTempSeedA + 117) % 128;
                    progressDialog.dismiss();
                    sTempSeedA = (sTempSeedB + 87) % 128;
                }
            }
        }
        sTempSeedA = (sTempSeedB + 49) % 128;
        if (sTempSeedA % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * POST path. An empty or null url reports no reply without any network call.
     */
    private void execute() {
        sTempSeedA = (sTempSeedB + 55) % 128;
        if (TextUtils.isEmpty(url)) {
            sTempSeedB = (sTempSeedA + 63) % 128;
            boolean evenSeed = sTempSeedB % 2 == 0;
            dismissDialog();
            callback.onFailure();
            if (evenSeed) {
                throw new NullPointerException();
            }
            return;
        }
        // The dialog is shown before the send. After request or postJson, params normally hold the
        // single "json" entry.
        showDialog();
        sendPost(context, url, params);
        sTempSeedB = (sTempSeedA + 25) % 128;
    }

    /**
     * GET path. As in execute, an empty or null url reports no reply without a request.
     */
    private void resolveUrl()  {

        sTempSeedA = (sTempSeedB + 25) % 128;
        if (TextUtils.isEmpty(url)) {
            sTempSeedB = (sTempSeedA + 85) % 128;
            dismissDialog();
            callback.onFailure();
            sTempSeedA = (sTempSeedB + 23) % 128;
            return;
        }
        showDialog();
        // Params are not appended as a query string; instead, each place where the key text
        // appears in url is replaced. For example, url "api?data=json" with json = {"a":1} becomes
        // "api?data=%7B%22a%22%3A1%7D".
        String allUrl = url;
        // A null or empty map leaves the url unchanged.
        if (params != null) {
            sTempSeedA = (sTempSeedB + 21) % 128;
            if (params.size() > 0) {
                sTempSeedB = (sTempSeedA + 15) % 128;
                Iterator<String> iterator = params.keySet().iterator();
                sTempSeedA = (sTempSeedB + 9) % 128;
                String key;
                while (iterator.hasNext()) {
                    sTempSeedA = (sTempSeedB + 11) % 128;
                    key = iterator.next();
                    // Each key in the url is replaced by its value, URL-encoded and copied as it
                    // is. After request() wraps params, the only key is "json", so each "json"
                    // in the url receives the serialized JSON.
                    allUrl = allUrl.replace(key, Uri.encode(params.get(key)));
                    sTempSeedA = (sTempSeedB + 101) % 128;
                }
            }
        }
        // 開始進行網路連線
        sendGet(context, allUrl);
        sTempSeedB = (sTempSeedA + 27) % 128;
    }

    /**
     * A null showDialogMessage means no dialog is shown. Otherwise, a blank "title" or "msg" entry
     * falls back to the fixed default text. Params are then wrapped as {json: Gson text of
     * params}; a null params map serializes to the text "null".
     */
    public static void request(Context context, String url, HashMap<String, String> params, ApiRequest.Callback callback, ApiRequest.HttpConnectType httpConnectType, HashMap<String, String> showDialogMessage) {
        ApiRequest apiRequest = new ApiRequest(context);
        if (showDialogMessage != null) {
            sTempSeedB = (sTempSeedA + 91) % 128;
            String title;
            if (!TextUtils.isEmpty(showDialogMessage.get("title"))) {
                title = showDialogMessage.get("title");
                sTempSeedB = (sTempSeedA + 69) % 128;
            } else {
                sTempSeedA = (sTempSeedB + 15) % 128;
                sTempSeedA = (sTempSeedB + 67) % 128;
                title = "\u8655\u7406\u4e2d";
            }
            String msg;
            if (!TextUtils.isEmpty(showDialogMessage.get("msg"))) {
                msg = showDialogMessage.get("msg");
                sTempSeedA = (sTempSeedB + 71) % 128;
            } else {
                sTempSeedB = (sTempSeedA + 101) % 128;
                if (sTempSeedB % 2 == 0) {
                    throw new NullPointerException();
                }
                msg = "\u8acb\u7a0d\u5f8c...";
            }
            apiRequest.showProgress(title, msg);
            sTempSeedA = (sTempSeedB + 95) % 128;
        }
        apiRequest.url = url;
        HashMap<String, String> hashMap = new HashMap<>();
        sGson = new Gson();
        try {
            hashMap.put("json", sGson.toJson(params));
            sTempSeedB = (sTempSeedA + 79) % 128;
            params = hashMap;
        } catch (Exception e) {
            // the parameters are used as given when they cannot be serialized
        }
        apiRequest.params = params;
        apiRequest.callback = callback;
        // A GET goes through resolveUrl and a POST through execute. The fields must already be set
        // at this point, because both methods read url, params and callback.
        if (httpConnectType == HttpConnectType.HTTP_GET) {
            sTempSeedA = (sTempSeedB + 19) % 128;
            boolean oddSeed = sTempSeedA % 2 != 0;
            apiRequest.resolveUrl();
            if (oddSeed) {
                throw new ArithmeticException("/ by zero");
            }
            return;
        }
        if (httpConnectType == HttpConnectType.HTTP_POST) {
            sTempSeedB = (sTempSeedA + 73) % 128;
            boolean evenSeed = sTempSeedB % 2 == 0;
            apiRequest.execute();
            if (evenSeed) {
                throw new NullPointerException();
            }
            sTempSeedA = (sTempSeedB + 41) % 128;
        }
        sTempSeedA = (sTempSeedB + 121) % 128;
    }

    /**
     * Unlike request, this calls get directly on showDialogMessage, so that map must not be null,
     * and showProgress is called on every call. The params values may be any objects that Gson can
     * serialize.
     */
    public static void postJson(Context context, String url, HashMap<String, Object> params, ApiRequest.Callback callback, ApiRequest.HttpConnectType httpConnectType, HashMap<String, String> showDialogMessage) {
        HashMap<String, String> hashMap;
        ApiRequest apiRequest = new ApiRequest(context);
        String title;
        if (TextUtils.isEmpty(showDialogMessage.get("title"))) {
            sTempSeedA = (sTempSeedB + 1) % 128;
            sTempSeedA = (sTempSeedB + 91) % 128;
            title = "\u8655\u7406\u4e2d";
        } else {
            title = showDialogMessage.get("title");
            sTempSeedB = (sTempSeedA + 69) % 128;
        }
        String msg;
        if (!TextUtils.isEmpty(showDialogMessage.get("msg"))) {
            msg = showDialogMessage.get("msg");
            sTempSeedB = (sTempSeedA + 5) % 128;
        } else {
            sTempSeedB = (sTempSeedA + 123) % 128;
            sTempSeedB = (sTempSeedA + 73) % 128;
            msg = "\u8acb\u7a0d\u5f8c...";
        }
        apiRequest.showProgress(title, msg);
        apiRequest.url = url;
        hashMap = new HashMap<>();
        sGson = new Gson();
        // If serialization throws, no request is made: the dialog is dismissed and the callback
        // told that no reply came.
        try {
            hashMap.put("json", sGson.toJson(params));
        } catch (Exception e) {
            e.printStackTrace();
            apiRequest.dismissDialog();
            callback.onFailure();
            return;
        }
        sTempSeedA = (sTempSeedB + 75) % 128;
        sTempSeedB = (sTempSeedA + 89) % 128;
        // These fields are set before dispatch, because resolveUrl and execute read them.
        apiRequest.params = hashMap;
        apiRequest.callback = callback;
        if (sTempSeedB % 2 == 0) {
            throw new NullPointerException();
        }
        // The dispatch is the same as in request: GET goes to resolveUrl, POST goes to execute,
        // and any other value sends nothing while the dialog stays up.
        if (httpConnectType == HttpConnectType.HTTP_GET) {
            apiRequest.resolveUrl();
            sTempSeedB = (sTempSeedA + 105) % 128;
            if (sTempSeedB % 2 != 0) {
                return;
            }
            throw new NullPointerException();
        }
        if (httpConnectType == HttpConnectType.HTTP_POST) {
            sTempSeedB = (sTempSeedA + 101) % 128;
            apiRequest.execute();
            sTempSeedA = (sTempSeedB + 83) % 128;
        }
        sTempSeedB = (sTempSeedA + 115) % 128;
    }
}
