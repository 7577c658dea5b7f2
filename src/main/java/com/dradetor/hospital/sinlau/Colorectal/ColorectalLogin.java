/*
 * Collects a chart number, an ID number and a birth date through field buttons, then logs in
 * through ColorectalHelper.login and opens ColorectalDateList with the two returned date lists.
 * Button taps are routed by view tag: inputDataDialog opens the input dialog for one field, and
 * allFunctionkButtonlistener either clears all fields or validates and submits them. The date
 * lists are passed as JSON strings under CheckReportDateList's key constants, which
 * ColorectalDateList reads back with the same keys. setUpLayoutControl, called from onCreate, must
 * run first because both handlers find their buttons through base.
 */
package com.dradetor.hospital.sinlau.Colorectal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.sinlau.CheckReport.CheckReportDateList;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.ColorectalHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ColorectalLogin extends CommonFunctionCallBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, or Android rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.colorectal_login);

        ApplicationShare.getCommonList().setupTheme(this);

        this.setUpLayoutControl();
    }

    /**
     * Root layout used to find the three field buttons.
     */
    private RelativeLayout base;

    private void setUpLayoutControl() {

        this.base = this.findViewById(R.id.base);
    }

    /**
     * Handler for the action buttons, chosen by the view tag parsed as an int, so a non-numeric
     * tag throws. Tag 1 submits, tag 2 clears, and any other tag does nothing.
     */
    public void allFunctionkButtonlistener(View v) {

        int tag = Integer.parseInt(v.getTag().toString());

        switch (tag) {
            case 1:

                Button patientIdBtn = (Button) this.base
                        .findViewById(R.id.patientIdBtn);
                Button idNumberBtn = (Button) this.base
                        .findViewById(R.id.idNumberBtn);
                Button birthdayBtn = (Button) this.base
                        .findViewById(R.id.birthdayStringBtn);

                String idNumber = idNumberBtn.getText().toString();
                String birthdayString = birthdayBtn.getText().toString();
                String patientId = patientIdBtn.getText().toString();

                // Checks run in the order chart number, ID number, birth date, and only the first
                // empty field is reported; with all three blank, only the chart-number prompt
                // appears.
                String errorMessage = "";
                if (TextUtils.isEmpty(patientId)) {

                    errorMessage = "請輸入病歷號碼";
                } else if (TextUtils.isEmpty(idNumber)) {

                    errorMessage = "請輸入身分證字碼";
                } else if (TextUtils.isEmpty(birthdayString)) {
                    errorMessage = "請輸入出生年月日";
                }
                // Returns before the loading cover is shown, so nothing needs hiding after a
                // failed check.
                if (errorMessage.length() > 0) {
                    CommonFunction.showAlertDialog(this.context, "驗證錯誤",
                            errorMessage);
                    return;
                }

                this.showCover(
                        this.getString(R.string.check_report_dialog_title),
                        "資料加載中，請稍候");

                // The callback object implements both methods of the shared interface, but this
                // screen uses only loginDidFinish.
                ColorectalHelper.login(patientId, idNumber, birthdayString, new ColorectalHelper.Callback() {

                    @Override
                    public void queryDidFinish(boolean success, String message) {

                    }

                    public void loginDidFinish(boolean success, String message, ArrayList<CheckReportDateItem> tnDateItemList, ArrayList<CheckReportDateItem> mdDateItemList) {
                        // The cover is hidden first, before the screen navigates away or shows the
                        // alert.
                        ColorectalLogin.this.hideCover();
                        if (success) {
                            Gson gson = new Gson();

                            Intent intent = new Intent();
                            intent.setClass(ColorectalLogin.this.context,
                                    ColorectalDateList.class);
                            // The keys come from CheckReportDateList because ColorectalDateList
                            // reads its extras with those same constants.
                            intent.putExtra(CheckReportDateList.DateItemDataForTN,
                                    gson.toJson(tnDateItemList));
                            intent.putExtra(CheckReportDateList.DateItemDataForMD,
                                    gson.toJson(mdDateItemList));

                            ColorectalLogin.this.startActivity(intent);

                            // Finishing removes the login screen from the back stack, so Back from
                            // the date list does not return here.
                            ColorectalLogin.this.finish();
                        } else {

                            CommonFunction.showAlertDialog(
                                    ColorectalLogin.this.context,
                                    ColorectalLogin.this
                                            .getString(R.string.check_report_dialog_title),
                                    message);
                        }
                    }
                });

                break;
            case 2:

                // Tags "1001" to "1003" are the three fields handled in inputDataDialog; they must
                // be string tags for findViewWithTag to match them.
                for (int indx = 0; indx < 3; indx++) {

                    Button button = this.base.findViewWithTag(String
                            .valueOf(1001 + indx));

                    button.setText("");
                }

                break;
            default:

                break;
        }
    }

    /**
     * Opens the input dialog for the tapped field; the result is written back onto the same button
     * through the callback.
     */
    public void inputDataDialog(View v) {

        switch (Integer.parseInt(v.getTag().toString())) {

            case 1001:

                InputHelper.getInstance().inputText(this.context, (Button) v,
                        "請輸入病歷號碼", 8, new InputHelper.Callback() {

                            @Override
                            public void inputCompletion(Button button,
                                                        String inputString) {

                                // The chart number is upper-cased, so letters typed in lowercase
                                // are stored as capitals.
                                button.setText(inputString.toUpperCase());
                            }
                        });
                break;
            case 1002:

                InputHelper.getInstance().inputText(this.context, (Button) v,
                        "請輸入身分證字碼", 10, new InputHelper.Callback() {

                            @Override
                            public void inputCompletion(Button button,
                                                        String inputString) {

                                // The ID number is upper-cased in the same way.
                                button.setText(inputString.toUpperCase());
                            }
                        });

                break;
            case 1003:

                // The birth date uses the numeric input variant; upper-casing in its callback
                // leaves digits unchanged.
                InputHelper.getInstance().inputNumber(this.context, (Button) v,
                        "請輸入出生年月日", 7, new InputHelper.Callback() {

                            @Override
                            public void inputCompletion(Button button,
                                                        String inputString) {

                                button.setText(inputString.toUpperCase());
                            }
                        });

                break;
            default:

                break;
        }
    }



}
