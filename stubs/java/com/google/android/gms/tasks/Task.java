package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task: a task that has already succeeded with its result; as
 * with the real one, a success listener is called on the main thread. Called members only.
 */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
