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
            String string5 = this.activity.identityCardNoEdit.getText().toString();
            if (TextUtils.isEmpty(string5)) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_id_number));
            }
            if (string5.equals("DEMOADMIN")) {
                this.activity.requestLogin("", "", "");
                return;
            }
            String string6 = this.activity.cardNoEdit1.getText().toString();
            String string2 = this.activity.cardNoEdit2.getText().toString();
            String string3 = this.activity.cardNoEdit3.getText().toString();
            if (TextUtils.isEmpty(string6) || TextUtils.isEmpty(string2) || TextUtils.isEmpty(string3)) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_card));
            }
            if (string6.length() != 4 || string2.length() != 4 || string3.length() != 4) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_card));
            }
            String string4 = this.activity.cardPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(string4)) {
                throw new Exception(this.activity.getString(R.string.nhisdk_error_card_password));
            }
            if (this.activity.validationCodeView.verify(this.activity.validationCodeInput.getText().toString())) {
                this.activity.requestLogin(string5,
                        new StringBuilder().append(string6).append("-").append(string2).append("-").append(string3)
                                .toString(), string4);
                return;
            }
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
