package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's FirebaseMessaging (the real one gets its token from Google's push
 * servers): getToken succeeds with a token made on the device the first time and kept in its
 * preferences after that. Called members only.
 */
public class FirebaseMessaging {
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            // The form of a real token: an instance id, a colon and a longer random part.
            token = random(11) + ":APA91b" + random(40);
            preferences.edit().putString("token", token).commit();
        }
        return new Task<>(token);
    }

    private static String random(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++)
            stringBuilder.append(letters.charAt(random.nextInt(letters.length())));
        return stringBuilder.toString();
    }
}
