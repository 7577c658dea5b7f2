/*
 * Every dialog comes from builder(), which sets the message and turns off cancelling, so the back
 * key and outside touches cannot close it; only a button can. The public methods build two shapes:
 * a single button, or two buttons with the first as the positive one, and several names lead to
 * the same shape. All of them except showMessage show the dialog at once.
 */
package com.calvazo.mhbsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The SDK's message dialogs.
 */
public final class DialogHelper {

    /** Told when the message of show() is closed with its button. */
    public interface DialogCallback {
        default void onConfirm() {
        }
    }

    private DialogHelper() {
    }

    public static void show(Activity activity, String msg, String button, final DialogHelper.DialogCallback callback) {
        builder(activity, msg).setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The callback must not be null; the dialog is already dismissed when onConfirm
                // runs.
                callback.onConfirm();
            }
        }).show();
    }

    public static void showDialog(Activity activity, String msg, String retryButton, String backButton,
                                  DialogInterface.OnClickListener retry, DialogInterface.OnClickListener back) {
        // The retry listener becomes the positive button and the back listener the negative one.
        showChoiceDialog(activity, msg, retryButton, backButton, retry, back);
    }

    public static void showChoiceDialog(Activity activity, String msg, String buttonA, String buttonB,
                                        DialogInterface.OnClickListener a, DialogInterface.OnClickListener b) {
        builder(activity, msg).setPositiveButton(buttonA, a).setNegativeButton(buttonB, b).show();
    }

    public static void showSingleButton(Activity activity, String msg, String button, DialogInterface.OnClickListener listener) {
        // AlertDialog dismisses the dialog after a button's listener runs, so a null listener
        // still closes it.
        builder(activity, msg).setPositiveButton(button, listener).show();
    }

    /**
     * This four-argument overload gives one button, as showSingleButton does.
     */
    public static void showChoiceDialog(Activity activity, String msg, String button, DialogInterface.OnClickListener listener) {
        showSingleButton(activity, msg, button, listener);
    }

    public static void showErrorDialog(Activity activity, String msg, String button, DialogInterface.OnClickListener listener) {
        showSingleButton(activity, msg, button, listener);
    }

    public static void showMessageDialog(Activity activity, String msg, String button, DialogInterface.OnClickListener listener) {
        showSingleButton(activity, msg, button, listener);
    }

    /** Not shown yet; its button closes it. */
    public static AlertDialog showMessage(Activity activity, String msg, String button) {
        // create() builds the dialog without showing it, so the caller must call show().
        return builder(activity, msg).setPositiveButton(button, null).create();
    }

    private static AlertDialog.Builder builder(Activity activity, String msg) {
        return new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false);
    }
}
