/*
 * Receives the medical data API reply for DataProductionActivity. A transport failure or a parse
 * exception shows a retry dialog, and a non-success result code shows an error dialog. An empty
 * payload counts one retry, then either restarts RequestRetryTimer or, at the third, dismisses
 * progress and shows the server-busy dialog. Otherwise the JSON list is parsed with Gson and
 * DataPreparationTask runs on a new thread. Response keys and the success code are built at run
 * time by decode, a routine fed by CharMixer.
 */
package com.calvazo.mhbsdk;

import com.lorrivel.CharMixer;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.util.json.ResponseParser;

import java.util.AbstractMap;

final class MedicalDataCallback implements ApiRequest.Callback {
    /**
     * These static values are XORed into every output char of decode, together with the mixed key
     * state.
     */
    private static int keyMask;
    private static char keyChar = '\ue3f9';
    private static long keySeed;
    final DataProductionActivity activity;

    MedicalDataCallback(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
        activity.showRetryDialog(activity.getString(R.string.nhisdk_error_code_099));//錯誤
    }

    @Override
    public final void onResponse(String body) {
        try {
            AbstractMap<String, String> response = ResponseParser.parse(body);
            String resultCode = response.get(decode('\0', -2039435846, "", "", "\0\0\0\0").intern());

            if ( ! resultCode.equals(decode('\ufb91', 0, "", "", "\0\0\0\0").intern()) ) {
                activity.showErrorDialog(response.get(""));
            } else {
                String jsonStr = response.get("");

                // A null or empty payload is treated as a timeout and counted as a retry instead
                // of being parsed.
                boolean isNetWorkTimeOutErr = jsonStr == null;
                if ( ! isNetWorkTimeOutErr ) {
                    isNetWorkTimeOutErr = jsonStr.equals("");
                }
                if ( ! isNetWorkTimeOutErr ) {
                    // The element type for Gson comes from MedicalDataTypeToken.
                    activity.medicalInfoList = activity.gson.fromJson(response.get("sub"), new MedicalDataTypeToken(this).getType());
                    // The progress dialog is shown again while the nested month lists are prepared
                    // on a new thread, off the UI thread.
                    activity.progressDialog.show();
                    (new Thread(new DataPreparationTask(this))).start();
                } else {
                    activity.retryCount ++;
                    // Example: retryCount goes 1, 2, 3 on three empty replies in a row; the first
                    // two restart the 3.5-second timer, and the third gives up.
                    if ( activity.retryCount < 3 ) {
                        activity.requestTimer.start();
                    } else {
                        activity.progressDialog.dismiss();
                        activity.showServerBusyDialog();
                    }
                }
            }
        } catch (Exception e) {
            activity.showRetryDialog(activity.getString(R.string.nhisdk_error_code_095));//錯誤
        }

        // Runs on every path through onResponse, including after an exception, so the buttons
        // follow the current medicalInfoList.
        activity.updateConfirmButtonState();
    }

    /**
     * 以串流金鑰還原字串
     */
    private static String decode(char seed, int shift, String data, String state, String counter) {
        char[] counterChars = counter != null ? counter.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        // CharMixer works on clones of the state and counter arrays.
        char[] keyState = stateChars.clone();
        char[] keyCounter = counterChars.clone();
        // The seed is XORed into the first state char, and shift is added to the third counter
        // char, before mixing starts.
        keyState[0] = (char) (seed ^ keyState[0]);
        keyCounter[2] += (char) shift;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            CharMixer.mixPair(keyState, keyCounter, i);
            // Each data char is XORed with one state char picked by (i + 3) % 4 and with the three
            // static key fields; for i = 0 that is state index 3.
            out[i] = (char) (dataChars[i] ^ keyState[(i + 3) % 4] ^ keySeed ^ keyMask ^ keyChar);
        }
        return new String(out);
    }
}
