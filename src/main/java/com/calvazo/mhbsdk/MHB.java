/*
 * Serves a device-gated client for a remote service, keeping its state in static fields shared by
 * every instance. configure builds the instance and a shared parameter map from the given key, a
 * persistent device id, the package name, the model and the OS release, so it must be called
 * before anything else. startProc and fetchData check the context, the OS level, root and emulator
 * status and connectivity, then post two requests in parallel. Each reply lands in
 * handleStartResult, and only the later of the two acts. A start run ends by launching
 * CardLoginActivity, while a fetch run chains to a download request whose follow-up steps use the
 * static file and confirm helpers.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.lorrivel.CharMixer;
import com.lorrivel.CharPermuter;
import com.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.guardsquare.dexguard.runtime.detection.RootDetector;
import com.calvazo.mhbsdk.api.ApiEndpoints;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.network.ConnectivityChecker;
import com.calvazo.mhbsdk.util.CryptoPrefs;
import com.calvazo.mhbsdk.util.ExpiryChecker;
import com.calvazo.mhbsdk.util.SecureStore;
import com.calvazo.mhbsdk.util.json.ResponseParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class MHB {
    private static int charOffset = -1296482288;
    /**
     * Static, so a later startProc call replaces the callback that any reply still in flight will
     * report to.
     */
    private static StartProcCallback startProcCallback;
    /**
     * Package-private, unlike startProcCallback, and replaced on each fetchData call in the same
     * way.
     */
    static FetchDataCallback fetchDataCallback;
    public static String token;
    private static int decodeSalt = 439579266;
    /**
     * Recreated by the constructor; every request sends a copy, so keys added for the download or
     * confirm calls never reach this shared map.
     */
    public static HashMap<String, String> requestParams;
    public static String idNumber;
    private static int decodeOffset = 123;
    /**
     * Filled only by a start reply whose status field matches the expected value.
     */
    public static ArrayList<HashMap<String, String>> resultList;
    private static short[] shortKeyTable;
    /**
     * Replaced on each configure call, so there is at most one live instance at a time.
     */
    private static MHB instance;
    private static byte[] byteKeyTable = {};
    // Number of responses still expected before the result is handled.
    private static int pendingReplies = 2;
    /**
     * Null until the first fetchData call passes its checks; after that, calls are refused until
     * ExpiryChecker reports this timestamp expired.
     */
    private static Long lastFetchTime = null;
    /**
     * Reset at the start of each run and written by the start reply.
     */
    public static String errorMessage = "";

    /**
     * Written by the fetch reply. An empty value is the success path in both start and fetch mode
     * of handleStartResult.
     */
    private String fetchStateCode = "";
    Context context;
    /**
     * Stays null if creating the dialog failed; the show and dismiss helpers check for null and
     * skip it.
     */
    private ProgressDialog progressDialog;

    private MHB(Context context) {
        this.context = context;
        // The store has to be initialised here, because configure calls SecureStore.getInstance
        // right after this constructor returns.
        SecureStore.init(context);
        try {
            // Built for its side effects alone; a failure is printed and construction goes on.
            new CryptoPrefs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestParams = new HashMap<>();

        try {
            // The dialog is created and dismissed at once, so later runs only need to call show()
            // on it.
            this.progressDialog = ProgressDialog.show(context, "", "", true);
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Rejects a non-Activity context because the dialog and the cast in the show and dismiss
     * helpers both need an Activity.
     */
    public static MHB configure(Context context, String currentKey) throws Exception {
        if (!(context instanceof Activity)) {
            throw new Exception("");
        }

        // The constructor replaces requestParams, so parameters from an earlier configure call are
        // discarded.
        instance = null;
        instance = new MHB(context);
        requestParams.put("", currentKey);

        // A device id that was stored earlier is sent in its encrypted form. On the first run a
        // random UUID is generated, stored in wrapped form, and sent raw this one time.
        String savedKey = SecureStore.getInstance().getSavedKey();
        if (savedKey != null && !savedKey.equals("")) {
            String savedData = CryptoPrefs.encrypt(SecureStore.getInstance().getSavedKey());
            requestParams.put("", savedData);
        } else {
            String newUuid = UUID.randomUUID().toString();
            String encrypted = CryptoPrefs.wrap(context, newUuid);
            SecureStore.getInstance().setValue("", encrypted);
            requestParams.put("", newUuid);
        }

        requestParams.put("", "");
        // The remaining entries describe the host app and the device: package name, model and OS
        // release.
        requestParams.put("", context.getPackageName());
        requestParams.put("", Build.MODEL);
        requestParams.put("", Build.VERSION.RELEASE);
        requestParams.put("", "");
        return instance;
    }

    public void startProc(StartProcCallback callback) {
        // Stored before any check, so every failure below is reported to this callback.
        startProcCallback = callback;

        try {
            if (!(context instanceof Activity)) {
                if (callback != null) {
                    callback.onStartProcFailure("");
                }
                return;
            }

            // Any version below Android 6.0 (API 23) is refused.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                return;
            }

            // The detectors return the given value when nothing was detected.
            if (RootDetector.isDeviceRooted(context, 998) != 998) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                return;
            }

            if (EmulatorDetector.isRunningInEmulator(context, 999) != 999) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                return;
            }
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
            if (startProcCallback != null) {
                startProcCallback.onStartProcFailure("");
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (startProcCallback != null) {
                startProcCallback.onStartProcFailure("");
            }
            return;
        }

        // Continues only while fewer than five unexpired stored entries exist. The reply counter
        // and both result fields are reset so values from an earlier run cannot leak into this
        // one.
        if (hasUnexpiredEntry()) {
            pendingReplies = 2;
            errorMessage = "";
            fetchStateCode = "";

            // Shown before the connectivity check, so the offline branch has to dismiss it again.
            showProgressDialog();

            if (!ConnectivityChecker.isOnline(context)) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                dismissProgressDialog();
                return;
            }

            // Mode 0 marks a start run. Both requests are in flight at once, and the order in
            // which their replies arrive does not matter.
            postFetchRequest(0, null);
            postStartRequest(0, null);
            return;
        }

        if (startProcCallback != null) {
            startProcCallback.onStartProcFailure("");
        }
    }

    public void fetchData(String requestContent, FetchDataCallback callback) {
        fetchDataCallback = callback;

        try {
            if (!(context instanceof Activity)) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (RootDetector.isDeviceRooted(context, 998) != 998) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (EmulatorDetector.isRunningInEmulator(context, 999) != 999) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            // An empty request content fails before the rate limit is touched.
            if (TextUtils.isEmpty(requestContent)) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }

        // Works as a rate limit: while the previous fetch time has not expired, the call fails at
        // once. The very first call passes because the field is still null.
        if (lastFetchTime != null && !ExpiryChecker.isExpired(lastFetchTime.longValue(), System.currentTimeMillis())) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }

        // The time is recorded before the connectivity check, so a fetch that fails offline still
        // starts the waiting period.
        lastFetchTime = System.currentTimeMillis();
        pendingReplies = 2;
        errorMessage = "";
        fetchStateCode = "";

        showProgressDialog();

        if (ConnectivityChecker.isOnline(context)) {
            // Mode 1 marks a fetch run and carries requestContent through to handleStartResult.
            postFetchRequest(1, requestContent);
            postStartRequest(1, requestContent);
            return;
        }

        if (fetchDataCallback != null) {
            fetchDataCallback.onFetchDataFailure("");
        }
        dismissProgressDialog();
    }

    private void postFetchRequest(int i, String requestContent) {
        // Posts the shared parameters to the fetch endpoint. fetchStateCode changes only when the
        // reply's status field differs from the expected value.
        ApiRequest.request(context, ApiEndpoints.FETCH_DATA, new HashMap<String, String>(requestParams), new ApiRequest.Callback() {
            private static long decodeKey = 4387617462843160507L;

            @Override
            public final void onResponse(String message) {
                AbstractMap response = null;
                try {
                    response = ResponseParser.parse(message);
                    // If the status field is absent, get returns null and the equals call throws,
                    // which the handler below catches.
                    if (!((String) response.get(decodeText("").intern())).equals(decodeText("").intern())) {
                        fetchStateCode = (String) response.get(decodeText("").intern());
                    }
                } catch (Exception e) {
                    // a reply that is no JSON object fails the start (code 095, as for the login)
                    fetchStateCode = response == null ? "095" : "";
                }

                handleStartResult(i, requestContent);
            }

            @Override
            public final void onFailure() {
                // A failed transport still counts as a reply, so the countdown in
                // handleStartResult always completes.
                fetchStateCode = "";
                handleStartResult(i, requestContent);
            }

            // Permutes the characters by decodeKey; the first four results then act as a key that
            // is XORed into each later character together with its position times decodeKey, and
            // only the characters after those four are returned.
            private static String decodeText(String str) {
                char[] chars = str != null ? str.toCharArray() : null;
                char[] result = CharPermuter.permuteByMask(decodeKey, chars);
                for (int i = 4; i < result.length; i++) {
                    result[i] = (char) ((int) (result[i] ^ result[i % 4] ^ (i - 4) * decodeKey));
                }
                return new String(result, 4, result.length - 4);
            }
        }, ApiRequest.HttpConnectType.HTTP_POST, null);
    }

    private void postStartRequest(int i, String requestContent) {
        // Posts the same parameters to the start endpoint. A matching status parses the "sub"
        // field into resultList; any other status is kept in errorMessage.
        ApiRequest.request(context, ApiEndpoints.START_PROC, new HashMap<String, String>(requestParams), new ApiRequest.Callback() {
            private static char decodeMask = '\u53ba';
            private static int decodeStep;
            private static long decodeSeed;

            @Override
            public final void onResponse(String message) {
                try {
                    AbstractMap response = ResponseParser.parse(message);
                    if (!((String) response.get(decodeText("", "", "", -436093780, '\0').intern()))
                            .equals(decodeText("", "", "", 0, '\ub391').intern())) {
                        errorMessage = (String) response.get(decodeText("", "", "", -436093780, '\0').intern());
                    } else {
                        resultList = ResponseParser.parseList((String) response.get("sub"));
                    }
                } catch (Exception e) {
                    errorMessage = "";
                }
                // Always called, whether parsing succeeded or not, so this reply is counted.
                handleStartResult(i, requestContent);
            }

            @Override
            public final void onFailure() {
                // A transport failure clears the message and still counts as a reply.
                errorMessage = "";
                handleStartResult(i, requestContent);
            }

            // Alters the first state character and the third key character before the loop. For
            // each output character, CharMixer.mixPair updates the state and key at position j,
            // and then the data character is XORed with state character (j+3)%4 and the three
            // static fields.
            private static String decodeText(String state, String key, String data, int shift, char mask) {
                char[] dataChars = data != null ? data.toCharArray() : null;
                char[] keyChars = key != null ? key.toCharArray() : null;
                char[] stateChars = state != null ? state.toCharArray() : null;
                char[] mixState = stateChars.clone();
                char[] mixKey = keyChars.clone();
                mixState[0] = (char) (mask ^ mixState[0]);
                mixKey[2] += (char) shift;

                int length = dataChars.length;
                char[] result = new char[length];
                for (int j = 0; j < length; j++) {
                    CharMixer.mixPair(mixState, mixKey, j);
                    result[j] = (char) ((int) (dataChars[j] ^ mixState[(j + 3) % 4] ^ decodeSeed ^ decodeStep ^ decodeMask));
                }
                return new String(result);
            }
        }, ApiRequest.HttpConnectType.HTTP_POST, null);
    }

    /**
     * Synchronized so that two replies arriving together cannot lose a decrement. With the counter
     * at 2, the first reply takes it to 1 and returns, and the second takes it to 0 and handles
     * the result. Any further call makes the counter negative and also returns.
     */
    private synchronized void handleStartResult(int i, String requestContent) {
        pendingReplies = pendingReplies - 1;
        if (pendingReplies != 0) {
            return;
        }

        // Fetch mode keeps the dialog open while a download is chained; notifyFetchFailure
        // dismisses it on every failure path.
        if (i != 0) {
            if (TextUtils.isEmpty(fetchStateCode)) {
                // The value stored under requestContent is sent with the download request.
                // DownloadDataCallback receives this instance and requestContent.
                String storedValue = SecureStore.getInstance().getValue(requestContent);
                if (!TextUtils.isEmpty(storedValue)) {
                    if (!ConnectivityChecker.isOnline(context)) {
                        notifyFetchFailure("");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>(requestParams);
                    params.put(unpackText(-439579266, -113, (short) 0, 1296482403, (byte) 0).intern(), storedValue);
                    ApiRequest.request(context, ApiEndpoints.DOWNLOAD_DATA, params, new DownloadDataCallback(this, requestContent),
                            ApiRequest.HttpConnectType.HTTP_POST, null);
                    return;
                }
                notifyFetchFailure("");
                return;
            }

            // A non-empty fetch code is passed on so notifyFetchFailure can choose a branch by its
            // value.
            notifyFetchFailure(fetchStateCode);
            return;
        }

        // Start mode ends here, so the dialog is dismissed before the result is reported.
        dismissProgressDialog();

        if (TextUtils.isEmpty(fetchStateCode)) {
            // Success is reported before the login screen is launched from the Activity context.
            if (startProcCallback != null) {
                startProcCallback.onStarProcSuccess();
            }
            Intent intent = new Intent();
            intent.setClass(context, CardLoginActivity.class);
            context.startActivity(intent);
            return;
        }

        // Each branch from here on reports onStartProcFailure; the branches differ only in the
        // literal they compare against.
        if (!fetchStateCode.equals("")) {
            if (fetchStateCode.equals("")) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                return;
            }

            if (!fetchStateCode.equals("")) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                return;
            }

            if (startProcCallback != null) {
                startProcCallback.onStartProcFailure("");
            }
            return;
        }

        if (startProcCallback != null) {
            startProcCallback.onStartProcFailure("");
        }
    }

    /**
     * Dismisses the dialog first, then compares stateCode against a chain of literals. Every
     * branch ends in onFetchDataFailure.
     */
    final void notifyFetchFailure(String stateCode) {
        dismissProgressDialog();

        if (stateCode.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }

        if (stateCode.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }

        if (!stateCode.equals("")) {
            if (stateCode.equals("")) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (stateCode.equals("")) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (stateCode.equals("")) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (stateCode.equals("")) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (!stateCode.equals("")) {
                if (!stateCode.equals("")) {
                    if (!stateCode.equals("")) {
                        if (stateCode.equals("")) {
                            if (fetchDataCallback != null) {
                                fetchDataCallback.onFetchDataFailure("");
                            }
                            return;
                        }

                        if (stateCode.equals("")) {
                            if (fetchDataCallback != null) {
                                fetchDataCallback.onFetchDataFailure("");
                            }
                            return;
                        }

                        if (fetchDataCallback != null) {
                            fetchDataCallback.onFetchDataFailure("");
                        }
                        return;
                    }

                    if (fetchDataCallback != null) {
                        fetchDataCallback.onFetchDataFailure("");
                    }
                    return;
                }

                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }

            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }

        if (fetchDataCallback != null) {
            fetchDataCallback.onFetchDataFailure("");
        }
    }

    // Drops outdated stored entries and returns true while fewer than five remain counted.
    public static boolean hasUnexpiredEntry() {
        // Each counted key holds a timestamp once its prefix is stripped; keys whose timestamp has
        // expired are removed from the store.
        Iterator iterator = SecureStore.getInstance().getEntries().entrySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            String key = (String) ((Map.Entry) iterator.next()).getKey();
            if (key.startsWith("")) {
                try {
                    // A key that does not parse as a number throws, and the handler skips it
                    // without counting or removing it.
                    if (!ExpiryChecker.isUnexpired(Long.valueOf(key.replace("", "")).longValue(), System.currentTimeMillis())) {
                        SecureStore.getInstance().remove(key);
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                count++;
            }
        }
        // Five or more unexpired entries give false, and startProc then fails.
        return count < 5;
    }

    private void showProgressDialog() {
        try {
            // The cast depends on configure having accepted only an Activity. A finishing Activity
            // is skipped so no window is shown for it, and any exception is swallowed.
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Package-private so code outside this class can end the dialog. If the Activity is already
     * finishing, the dialog is left as it is.
     */
    final void dismissProgressDialog() {
        try {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refuses the write when requiredKb exceeds the free space on external storage, in whole KB.
     * With 4096-byte blocks and 1000 available blocks there are 4,096,000 bytes, or 4000 KB, so a
     * requiredKb of 5000 throws.
     */
    static FileInputStream saveDownloadedFile(MHB mhb, String fileName, long requiredKb, String encodedData) throws Exception {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBytes;
        // The long getters exist from API 18; before that, the int results are widened before they
        // are multiplied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBytes = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
        } else {
            availableBytes = (long) fs.getBlockSize() * fs.getAvailableBlocks();
        }
        if (requiredKb > availableBytes / 1024L) {
            throw new Exception("");
        }
        byte[] data = Base64.decode(encodedData, Base64.DEFAULT);
        // Writes the Base64-decoded bytes into the app's private files directory and overwrites
        // any file with the same name.
        File file = new File(mhb.context.getFilesDir(), fileName);
        FileOutputStream fileStream = new FileOutputStream(file);
        OutputStream output = new BufferedOutputStream(fileStream);
        try {
            output.write(data);
            output.flush();
        } finally {
            // Closed in finally, so the file handle is released even when the write throws.
            output.close();
        }
        // A fresh stream on the written file; the caller is responsible for closing it.
        return new FileInputStream(file);
    }

    /**
     * Has the same shape as the download step in handleStartResult, but passes the stream and both
     * file names on to ConfirmDataCallback.
     */
    static void confirmDownload(MHB mhb, String requestContent, FileInputStream stream, String fileName, String originFilePath) {
        String storedValue = SecureStore.getInstance().getValue(requestContent);
        if (!TextUtils.isEmpty(storedValue)) {
            if (ConnectivityChecker.isOnline(mhb.context)) {
                HashMap<String, String> params = new HashMap<>(requestParams);
                params.put(unpackText(-439579266, -113, (short) 0, 1296482403, (byte) 0).intern(), storedValue);
                ApiRequest.request(mhb.context, ApiEndpoints.CONFIRM_DATA, params, new ConfirmDataCallback(mhb, requestContent, stream, fileName, originFilePath),
                        ApiRequest.HttpConnectType.HTTP_POST, null);
                return;
            }
            // Offline, or with no stored value for requestContent, the fetch fails and the dialog
            // is dismissed.
            mhb.notifyFetchFailure("");
            return;
        }
        mhb.notifyFetchFailure("");
    }

    static void deleteDownloadedFile(MHB mhb, String fileName) {
        // The boolean result of delete is ignored, so a missing file is not reported.
        new File(mhb.context.getFilesDir(), fileName).delete();
    }

    // Decodes a string from the key tables.
    static String unpackText(int i, int i2, short s, int i3, byte b) {
        // The length comes from i2 + decodeOffset, unless that sum is -1; in that case it is read
        // from a key table at decodeSalt + i.
        StringBuilder sb = new StringBuilder();
        int offset = decodeOffset;
        int length = i2 + offset;
        boolean fromTable = length == -1;
        if (fromTable) {
            byte[] bytes = byteKeyTable;
            if (bytes != null) {
                length = (byte) (bytes[decodeSalt + i] + offset);
            } else {
                length = (short) (shortKeyTable[decodeSalt + i] + offset);
            }
        }

        // A length of zero or less returns an empty string.
        if (length > 0) {
            // The table is read backwards from this index. Each later character is the previous
            // one plus (table entry + s) XOR b, so every output character depends on all the
            // entries before it.
            int index = i + length - 2 + decodeSalt + (fromTable ? 1 : 0);
            // The first character comes from i3 + charOffset alone.
            char c = (char) (i3 + charOffset);
            sb.append(c);
            for (int i5 = 1; i5 < length; i5++) {
                short delta;
                if (byteKeyTable != null) {
                    delta = (byte) (byteKeyTable[index] + s);
                } else {
                    delta = (short) (shortKeyTable[index] + s);
                }
                index--;
                c += delta ^ b;
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * onStarProcSuccess keeps its spelling, which implementers must match exactly.
     */
    public interface StartProcCallback {
        void onStarProcSuccess();

        void onStartProcFailure(String errorMessage);
    }

    public interface FetchDataCallback {
        /**
         * Every failure path in this class passes a message literal here, whatever the branch.
         */
        void onFetchDataFailure(String errorMessage);

        void onFetchDataSuccess(FileInputStream fileInputStream, String originFilePath);
    }
}
