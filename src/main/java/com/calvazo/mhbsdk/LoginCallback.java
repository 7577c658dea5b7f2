/*
 * Handles the login API reply. A status field in the parsed top-level map must match an expected
 * value, or rMsg is shown. The sub payload is then parsed into a list, and a non-empty oMsg in its
 * first entry is shown as the failure. On success it stores oToken and the ID in MHB, saves or
 * clears the remembered card number, and starts PlanSelectActivity for a result. Parse errors are
 * reported as error 095 and request failures as error 099.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.text.TextUtils;

import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.util.CryptoPrefs;
import com.calvazo.mhbsdk.util.json.ResponseParser;
import com.calvazo.mhbsdk.util.SecureStore;

import java.io.UnsupportedEncodingException;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * 登入 API 請求回調
 */
final class LoginCallback implements ApiRequest.Callback {
    private static char[] xorKeyChars = {};
    private CardLoginActivity activity;
    private String idNumber;

    LoginCallback(CardLoginActivity loginActivity, String idNumber) {
        this.activity = loginActivity;
        this.idNumber = idNumber;
    }

    @Override
    public final void onFailure() {
        this.activity.showLoginFailedDialog(this.activity.getString(R.string.nhisdk_error_code_099));
    }

    @Override
    public final void onResponse(String responseString) {
        AbstractList list;
        try {
            AbstractMap map = ResponseParser.parse(responseString);
            // A missing status field makes the cast value null and equals throws, which the catch
            // below reports as error 095.
            if (!((String) map.get(decryptString(new int[]{}, true, "").intern()))
                    .equals(decryptString(new int[]{}, false, "").intern())) {
                this.activity.showLoginFailedDialog((String) map.get("rMsg"));
                return;
            }
            // The list must have at least one entry, since list.get(0) on an empty list throws and
            // ends in error 095.
            list = ResponseParser.parseList((String) map.get("sub"));
            if (!TextUtils.isEmpty((CharSequence) ((HashMap) list.get(0)).get("oMsg"))) {
                this.activity.showLoginFailedDialog((String) ((HashMap) list.get(0)).get("oMsg"));
                return;
            }
        } catch (Exception exception) {
            this.activity.showLoginFailedDialog(this.activity.getString(R.string.nhisdk_error_code_095));
            return;
        }
        try {
            // These fields are set before PlanSelectActivity starts, and
            // CardLoginActivity.onActivityResult clears both again when that screen returns.
            MHB.token = (String) ((HashMap) list.get(0)).get("oToken");
            MHB.idNumber = this.idNumber;
            // Stays false when remember is unchecked or when any encryption or storage step
            // throws, so both cases fall through to clearing the stored number.
            boolean cardNumberSaved = false;
            if (this.activity.rememberCardNoCheck.isChecked()) {
                try {
                    String cardNumber = new StringBuilder().append(this.activity.cardNoEdit1.getText()).append("-")
                            .append(this.activity.cardNoEdit2.getText()).append("-")
                            .append(this.activity.cardNoEdit3.getText()).toString();
                    // In ENCRYPT_MODE, GCM gets a fresh IV from init, and that IV is stored next
                    // to the ciphertext because decryption needs the same IV.
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, CryptoPrefs.getKey());
                    SecureStore.getInstance().setIv(cipher.getIV());
                    SecureStore.getInstance().putString("HEALTH_CARD_NUMBER",
                            SecureStore.encode(cipher.doFinal(cardNumber.getBytes("UTF-8"))));
                    SecureStore.cacheValue(SecureStore.getInstance().getString("HEALTH_CARD_NUMBER"));
                    cardNumberSaved = true;
                } catch (Exception ignored) {
                }
            }
            // An unchecked box or a failed encryption overwrites HEALTH_CARD_NUMBER with an empty
            // string.
            if (!cardNumberSaved) {
                SecureStore.getInstance().putString("HEALTH_CARD_NUMBER", "");
            }

            Intent intent = new Intent();
            intent.setClass(this.activity.activity, PlanSelectActivity.class);
            // The activity is started from CardLoginActivity, so its onActivityResult gets the
            // outcome and decides whether to finish or reset the form.
            this.activity.activity.startActivityForResult(intent, CardLoginActivity.requestCode);
        } catch (Exception exception) {
            this.activity.showLoginFailedDialog(this.activity.getString(R.string.nhisdk_error_code_095));
        }
    }

    /**
     * params holds start, length, shift and rotation offset, and must have at least four entries.
     * First, length characters are copied from xorKeyChars starting at start. If bitMask is given,
     * each character becomes twice its value plus its mask bit minus the previous result: values 3
     * and 5 with bits 1 and 0 give 7, then 10-7=3. The array is then rotated left by offset,
     * optionally reversed, and finally shift is subtracted from every character.
     */
    private static String decryptString(int[] params, boolean reverse, String bitMask)
            throws UnsupportedEncodingException {
        byte[] bits = bitMask != null ? bitMask.getBytes("ISO-8859-1") : null;
        int start = params[0];
        int len = params[1];
        int shift = params[2];
        int offset = params[3];
        char[] chars = new char[len];
        System.arraycopy(xorKeyChars, start, chars, 0, len);
        if (bits != null) {
            char[] chars2 = new char[len];
            char prevChar = '\0';
            for (int i = 0; i < len; ++i) {
                if (bits[i] == 1) {
                    chars2[i] = (char) ((chars[i] << 1) + 1 - prevChar);
                } else {
                    chars2[i] = (char) ((chars[i] << 1) - prevChar);
                }
                prevChar = chars2[i];
            }
            chars = chars2;
        }
        // 偏移解密
        if (offset > 0) {
            char[] chars2 = new char[len];
            System.arraycopy(chars, 0, chars2, 0, len);
            // Rotating left: with len 5 and offset 2, "abcde" becomes "cdeab", because the first
            // offset characters move to the end.
            System.arraycopy(chars2, 0, chars, len - offset, offset);
            System.arraycopy(chars2, offset, chars, 0, len - offset);
        }

        // 反向字符
        if (reverse) {
            char[] chars2 = new char[len];
            for (int i = 0; i < len; i++) {
                chars2[i] = chars[len - i - 1];
            }
            chars = chars2;
        }

        // 關鍵碼數值還原
        if (shift > 0) {
            for (int i = 0; i < len; i++) {
                chars[i] -= shift;
            }
        }
        return new String(chars);
    }
}
