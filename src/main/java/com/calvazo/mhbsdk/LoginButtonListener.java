/*
 * Runs the login checks in a fixed order: network, ID, card fields, card password and then the
 * validation code. Each failed check throws an Exception whose message the catch block shows
 * through showLoginFailedDialog, so the first failure is the only one reported. When every check
 * passes, the card parts are joined with dashes and passed to requestLogin. A wrong validation
 * code is handled separately, with a fresh code, a cleared input and a dialog that uses this
 * listener as its callback.
 */
package com.calvazo.mhbsdk;

import android.text.TextUtils;
import android.view.View;

import com.calvazo.mhbsdk.dialog.DialogHelper;
import com.calvazo.mhbsdk.network.ConnectivityChecker;

/**
 * 登入按鈕點擊監聽器
 */
final class LoginButtonListener implements View.OnClickListener, DialogHelper.DialogCallback {
    private CardLoginActivity activity;

    LoginButtonListener(CardLoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View v) {
        try {
            if (!ConnectivityChecker.isOnline(this.activity.activity)) {
                throw new Exception(this.activity.getString(R.string.msg_no_network));
            }
            String idNumber = this.activity.identityCardNoEdit.getText().toString();
            if (TextUtils.isEmpty(idNumber)) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_id_number));
            }
            // The ID DEMOADMIN skips every remaining check and logs in with empty card number and
            // password.
            if (idNumber.equals("DEMOADMIN")) {
                this.activity.requestLogin("", "", "");
                return;
            }
            String cardNo1 = this.activity.cardNoEdit1.getText().toString();
            String cardNo2 = this.activity.cardNoEdit2.getText().toString();
            String cardNo3 = this.activity.cardNoEdit3.getText().toString();
            // The empty check and the length check give the same message, so any card field that
            // is not exactly four characters is rejected.
            if (TextUtils.isEmpty(cardNo1) || TextUtils.isEmpty(cardNo2) || TextUtils.isEmpty(cardNo3)) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_card));
            }
            if (cardNo1.length() != 4 || cardNo2.length() != 4 || cardNo3.length() != 4) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_card));
            }
            String password = this.activity.cardPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_card_password));
            }
            // Only a matching validation code reaches requestLogin. For example, parts 1234, 5678
            // and 9012 are sent as "1234-5678-9012".
            if (this.activity.validationCodeView.verify(this.activity.validationCodeInput.getText().toString())) {
                this.activity.requestLogin(idNumber,
                        new StringBuilder().append(cardNo1).append("-").append(cardNo2).append("-").append(cardNo3)
                                .toString(), password);
                return;
            }
            // After a mismatch, the old code is replaced and the typed answer is cleared before
            // the dialog appears, so the next attempt must use the new image.
            this.activity.validationCodeView.refresh();
            this.activity.validationCodeInput.setText("");
            DialogHelper.show(this.activity.activity,
                    this.activity.getString(R.string.nhisdk_login_validation_code_error),
                    this.activity.getString(R.string.nhisdk_login_failed_check), this);
        } catch (Exception ex) {
            this.activity.showLoginFailedDialog(ex.getMessage());
        }
    }
}
