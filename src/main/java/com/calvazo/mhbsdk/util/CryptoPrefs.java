package com.calvazo.mhbsdk.util;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM for the SDK's stored values, with a software key kept in SecureStore (there is no
 * Android key store to hold it).
 */
public class CryptoPrefs {
    private static final String KEY = "AES_KEY";
    private static SecretKey secretKey;

    /** Loads the key, making and storing one on first use. */
    public CryptoPrefs() throws Exception {
        String stored = SecureStore.getInstance().getValue(KEY);
        if (stored.isEmpty()) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            secretKey = generator.generateKey();
            SecureStore.getInstance().setValue(KEY, SecureStore.encode(secretKey.getEncoded()));
        } else {
            secretKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }

    public static SecretKey getKey() {
        return secretKey;
    }

    /** Base64 of the IV followed by the AES/GCM cipher text of the text. */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] iv = cipher.getIV();
        byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return SecureStore.encode(out);
    }

    /** The text as it is stored: encrypted, with its own IV. */
    public static String wrap(Context context, String text) throws Exception {
        return encrypt(text);
    }

    /** The value stored under the name with the stored IV (the saved card number), or "" if none or unreadable. */
    public static String read(String name) {
        try {
            String stored = SecureStore.getInstance().getString(name);
            if (stored.isEmpty()) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, SecureStore.getInstance().getIv()));
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
