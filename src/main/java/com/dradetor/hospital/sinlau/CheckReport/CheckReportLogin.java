/*
 * Collects an ID or chart number, a birth date and a password for the check report lookup. Each
 * value is typed through an input dialog opened from a button, and that button's text then holds
 * the value. Button taps are routed by view tag: inputDataDialog fills one field, and
 * allFunctionkButtonlistener either clears all three fields or validates them and calls
 * CheckReportHelper.login. A successful login passes both returned date lists, as JSON, to
 * CheckReportDateList and closes this screen; a failed one shows the message from the login
 * callback. The base layout found during onCreate must be set before either handler runs, because
 * both look up buttons through it.
 */
package com.dradetor.hospital.sinlau.CheckReport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CheckReportHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/***
 * 查詢檢驗報告登入頁面.
 */
public class CheckReportLogin extends
        CommonFunctionCallBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requesting the no-title feature has to come before setContentView, because Android
        // rejects window features requested after content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.check_report_login);

        ApplicationShare.getCommonList().setupTheme(this);

        this.setUpLayoutControl();
    }

    /**
     * Root layout used to look up the field buttons; it stays null until setUpLayoutControl runs
     * from onCreate.
     */
    private RelativeLayout base;

    private void setUpLayoutControl() {

        this.base = this.findViewById(R.id.base);
    }

    /**
     * Handler for the action buttons, chosen by the view tag parsed as an int, so a non-numeric
     * tag throws NumberFormatException. Tag 1 submits the form, tag 2 clears the fields, and any
     * other tag does nothing.
     */
    public void allFunctionkButtonlistener(View v) {

        int tag = Integer.parseInt(v.getTag().toString());

        switch (tag) {
            case 1:

                Button idNumberBtn = (Button) this.base
                        .findViewById(R.id.idNumberBtn);
                Button birthdayBtn = (Button) this.base
                        .findViewById(R.id.birthdayStringBtn);
                Button pwdBtn = this.base.findViewById(R.id.pwdBtn);

                String idNumber = idNumberBtn.getText().toString();
                String birthdayString = birthdayBtn.getText().toString();
                String pwd = pwdBtn.getText().toString();

                // Checks run in the order identity, birth date, password, and only the first empty
                // field is reported; for example, with identity filled but birth date and password
                // blank, only the birth-date prompt is shown.
                String errorMessage = "";

                if (TextUtils.isEmpty(idNumber)) {

                    errorMessage = "請輸入身分證字碼或病歷號碼";
                } else if (TextUtils.isEmpty(birthdayString)) {

                    errorMessage = "請輸入出生年月日";
                } else if (TextUtils.isEmpty(pwd)) {

                    errorMessage = "請輸入密碼";
                }

                // Returns before the loading cover is shown, so a failed check leaves no cover to
                // hide.
                if (errorMessage.length() > 0) {

                    CommonFunction.showAlertDialog(this.context, "驗證錯誤",
                            errorMessage);

                    return;
                }

                this.showCover(
                        this.getString(R.string.check_report_dialog_title),
                        "資料加載中，請稍候");


                // The login result arrives through this callback rather than a return value, and
                // the cover stays up until the callback runs.
                CheckReportHelper.login(idNumber,birthdayString,pwd, new CheckReportHelper.CheckReportHelperCallback(){


                    public void loginDidFinish(boolean success,String message, ArrayList<CheckReportDateItem> tnDateItemList, ArrayList<CheckReportDateItem> mdDateItemList)
                    {

                        if(success)
                        {

                            // Both lists travel as JSON strings under the CheckReportDateList key
                            // constants, and the receiving screen must read them back with the
                            // same keys.
                            Gson gson = new Gson();

                            Intent intent = new Intent();
                            intent.setClass(CheckReportLogin.this.context,
                                    CheckReportDateList.class);
                            intent.putExtra(CheckReportDateList.DateItemDataForTN,
                                    gson.toJson(tnDateItemList));
                            intent.putExtra(CheckReportDateList.DateItemDataForMD,
                                    gson.toJson(mdDateItemList));

                            CheckReportLogin.this.startActivity(intent);

                            // Finishing removes the login screen from the back stack, so Back from
                            // the date list does not return here.
                            CheckReportLogin.this.finish();
                        }
                        else
                        {

                            CommonFunction.showAlertDialog(
                                    CheckReportLogin.this.context,
                                    CheckReportLogin.this
                                            .getString(R.string.check_report_dialog_title),
                                    message);
                        }

                        // Runs for both outcomes, after the next screen has been started or the
                        // alert shown.
                        CheckReportLogin.this.hideCover();
                    }
                });

                break;
            case 2:

                // Tags "1001" to "1003" are the three input buttons that inputDataDialog also
                // handles; findViewWithTag compares with equals, so those buttons must carry these
                // exact strings as tags.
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
     * Opens the input dialog for the tapped field button; the helper hands the same button back to
     * the callback, which writes the result onto it.
     */
    public void inputDataDialog(View v) {

        switch (Integer.parseInt(v.getTag().toString())) {

            case 1001:

                InputHelper.getInstance().inputText(this.context, (Button) v,
                        "請輸入身分證字碼或病歷號碼", 10, new InputHelper.Callback() {

                            @Override
                            public void inputCompletion(Button button,
                                                        String inputString) {

                                // Identity input is upper-cased, so a lowercase letter typed in an
                                // ID number is stored as a capital.
                                button.setText(inputString.toUpperCase());
                            }
                        });
                break;
            case 1002:

                // The birth date uses the numeric input variant rather than free text.
                InputHelper.getInstance().inputNumber(this.context, (Button) v,
                        "請輸入出生年月日", 7, new InputHelper.Callback() {

                            @Override
                            public void inputCompletion(Button button,
                                                        String inputString) {

                                button.setText(inputString.toUpperCase());
                            }
                        });

                break;
            case 1003:

                InputHelper.getInstance().inputText(this.context, (Button) v,
                        "請輸入密碼", 8, new InputHelper.Callback() {

                            @Override
                            public void inputCompletion(Button button,
                                                        String inputString) {

                                // The password is kept exactly as typed, letter case included.
                                button.setText(inputString);
                            }
                        });

                break;
            default:

                break;
        }
    }
}
