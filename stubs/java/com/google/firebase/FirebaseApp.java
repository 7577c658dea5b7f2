package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (the real SDK needs Google Play services and Google's
 * servers): initializeApp keeps the application context for FirebaseMessaging, the latest one when
 * called again (Robolectric makes a new Application for each test). Called members only.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
