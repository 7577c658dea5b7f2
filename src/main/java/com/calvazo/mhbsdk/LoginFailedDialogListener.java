/*
 * Relies on the empty default onConfirm, so closing the message leaves the login screen unchanged.
 */
package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.dialog.DialogHelper;

/**
 * 登入失敗訊息：關閉後留在登入頁
 */
final class LoginFailedDialogListener implements DialogHelper.DialogCallback {
    LoginFailedDialogListener(CardLoginActivity activity) {
    }
}
