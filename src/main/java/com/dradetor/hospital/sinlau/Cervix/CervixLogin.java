/*
 * Collects a patient number, ID number and birthday, checks that none is empty, and logs in
 * through CervixHelper.login. Each field is a button whose text is filled in by an InputHelper
 * dialog from inputDataDialog. allFunctionkButtonlistener handles the query and clear actions. A
 * successful login serializes the two returned date lists to JSON, passes them to CervixDateList
 * and closes this screen.
 */
package com.dradetor.hospital.sinlau.Cervix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.sinlau.CheckReport.CheckReportDateList;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CervixHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CervixLogin extends CommonFunctionCallBackActivity {

    /**
     * Root layout; the field buttons are looked up inside it by id when querying and by tag when
     * clearing.
     */
    private RelativeLayout base;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cervix_login);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.base );

    }

    /**
     * The view's tag is parsed as an int: 1 runs the query and 2 clears the fields, and any other
     * number does nothing. A non-numeric tag throws NumberFormatException.
     */
    public void allFunctionkButtonlistener(View view) {
        int tagInt = Integer.parseInt(view.getTag().toString());
        switch (tagInt) {
            case 1:        //查詢;
                Button patientButton = base.findViewById(R.id.patientIdBtn);
                Button idNumberButton = base.findViewById(R.id.idNumberBtn);
                Button birthdayButton = base.findViewById(R.id.birthdayStringBtn);
                String idNumberString = idNumberButton.getText().toString();
                String birthdayString = birthdayButton.getText().toString();
                String patientIdString = patientButton.getText().toString();

                // The fields are checked in order: patient number, then ID number, then birthday,
                // and only the first empty one is reported. With all three empty, only the
                // patient-number message is shown.
                String errorMessage = "";
                if (TextUtils.isEmpty(patientIdString)) {
                    errorMessage = "請輸入病歷號碼";
                } else if (TextUtils.isEmpty(idNumberString)) {
                    errorMessage = "請輸入身分證字碼";
                } else if (TextUtils.isEmpty(birthdayString)) {
                    errorMessage = "請輸入出生年月日";
                }
                if (errorMessage.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMessage);
                } else {
                    // The cover stays up until hideCover runs in the login callback.
                    showCover(getString(R.string.check_report_dialog_title), "資料加載中，請稍候");

                    CervixHelper.login(patientIdString, idNumberString, birthdayString, new CervixHelper.Callback() {
                        @Override
                        public void loginDidFinish(boolean isSuccess, String errorMessage, ArrayList<CheckReportDateItem> listForTN, ArrayList<CheckReportDateItem> listForMD) {
                            if (isSuccess) {
                                Gson gson = new Gson();
                                Intent intent = new Intent();
                                intent.setClass(context, CervixDateList.class);
                                // Both lists go to JSON so they fit in string extras;
                                // CervixDateList parses them back with the same keys.
                                String DateItemDataForTN = gson.toJson(listForTN);
                                String DateItemDataForMD = gson.toJson(listForMD);

                                intent.putExtra(CheckReportDateList.DateItemDataForTN, DateItemDataForTN);
                                intent.putExtra(CheckReportDateList.DateItemDataForMD , DateItemDataForMD);
                                startActivity(intent);
                                // Finishing removes the login screen from the back stack, so Back
                                // from the date list does not return to the form.
                                CervixLogin.this.finish();
                            } else {
                                CommonFunction.showAlertDialog(context, getString(R.string.check_report_dialog_title), errorMessage);
                            }
                            // Runs for both success and failure, closing the cover opened before
                            // the login call.
                            hideCover();
                        }

                        @Override
                        public void queryDidFinish(boolean isSuccess, String errorMessage) {

                        }
                    });
                }

                break;

            case 2:     //清除;
                // The three field buttons carry tags "1001" to "1003"; i from 0 to 2 gives 1001+i,
                // and each button's text is reset to empty.
                int count = 3;
                for(int i = 0 ; i<count ; i++) {
                    Button tempB = base.findViewWithTag(String.valueOf(1001 + i));
                    tempB.setText("");
                }

                break;
        }
    }

    /**
     * Tags 1001, 1002 and 1003 open the patient number, ID number and birthday dialogs; any other
     * tag does nothing.
     */
    public void inputDataDialog(View view){
        int tagInt = Integer.parseInt(view.getTag().toString());
        switch (tagInt){
            case 1001 ://病歷號碼
                // InputHelper writes the entered text back to the tapped button, upper-cased, and
                // case 1 later reads it from there.
                InputHelper.getInstance().inputText(context,(Button)view, "請輸入病歷號碼", 8, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button inputButton, String input) {
                        inputButton.setText(input.toUpperCase());
                    }
                });
                break;
            case 1002 ://身分證
                InputHelper.getInstance().inputText(context,(Button)view, "請輸入身分證字碼", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button inputButton, String input) {
                        inputButton.setText(input.toUpperCase());
                    }
                });
                break;
            case 1003 ://出生年月日
                // The birthday uses the numeric input variant; its text is upper-cased in the same
                // way as the others.
                InputHelper.getInstance().inputNumber(context,(Button)view, "請輸入出生年月日", 7, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button inputButton, String input) {
                        inputButton.setText(input.toUpperCase());
                    }
                });
                break;
        }
    }
}
