/*
 * Collects a patient ID and an ID number, checks that both are filled in and calls
 * DrugHelper.login behind a loading cover. On success the two returned date lists go to
 * DrugDateList as JSON and this page finishes; on failure the error is shown in an alert.
 * inputDataDialog opens InputHelper dialogs to fill the two input buttons, and the clear action
 * empties them.
 */
package com.dradetor.hospital.sinlau.Drug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.DrugHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.DrugDateItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DrugLogin extends CommonFunctionCallBackActivity {
    private RelativeLayout base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_login);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);
    }

    /**
     * Click handler that dispatches on the view's tag parsed as an integer: 1 submits and 2
     * clears. The tag must be numeric text, or parseInt throws.
     */
    public void allFunctionkButtonlistener(View v){
        int tag = Integer.parseInt(v.getTag().toString());
        switch(tag){
            case 1: {
                String msg = "";
                Button patientIdBtn = base.findViewById(R.id.patientIdBtn);
                Button idNumberBtn = base.findViewById(R.id.idNumberBtn);
                final String patientId = patientIdBtn.getText().toString();
                final String idNumber = idNumberBtn.getText().toString();
                // The patient ID is checked first, so when both are empty only its message
                // appears; an empty msg means validation passed.
                if (TextUtils.isEmpty(patientId)) {
                    msg = "請輸入病歷號碼";
                }
                else if (TextUtils.isEmpty(idNumber)) {
                    msg = "請輸入身分證字號";
                }
                if (msg.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", msg);
                }
                else {
                    showCover(getString(R.string.drug_dialog_title), "資料加載中，請稍候");
                    DrugHelper.login(patientId, idNumber, new DrugHelper.DrugHelperCallback()  {
                        @Override
                        public void loginDidFinish(boolean success, String errMsg, ArrayList<DrugDateItem> dateTNItemList, ArrayList<DrugDateItem> dateMDItemList) {
                            if (success) {
                                Gson gson = new Gson();
                                Intent intent = new Intent();
                                intent.setClass(context, DrugDateList.class);
                                // These keys are DrugDateList's own constants, so the two pages
                                // stay in step on the extra names.
                                intent.putExtra(DrugDateList.DateItemDataForTN, gson.toJson(dateTNItemList));
                                intent.putExtra(DrugDateList.DateItemDataForMD, gson.toJson(dateMDItemList));
                                startActivity(intent);
                                // finish removes the login page, so going back from the date list
                                // does not return here.
                                finish();
                            }
                            else {
                                CommonFunction.showAlertDialog(context, getString(R.string.drug_dialog_title), errMsg);
                            }
                            hideCover();
                        }
                    });
                }
                break;
            }
            case 2:
                // Clears both input buttons (tags 1001 and 1002)
                for (int i = 0;i < 2;i++){
                    // findViewWithTag compares tags as String values, so the buttons must be
                    // tagged with the strings 1001 and 1002, the same tags inputDataDialog parses.
                    Button btn = base.findViewWithTag(String.valueOf(i+1001));
                    btn.setText("");
                }
                break;
        }
    }

    /**
     * Opens a text input dialog for the tapped button, chosen by its tag parsed with parseInt. Tag
     * 1001 uses the same prompt as the patient ID check, and 1002 the same prompt as the ID number
     * check.
     */
    public void inputDataDialog(View v){
        switch(Integer.parseInt(v.getTag().toString())){
            case 1001:
                InputHelper.getInstance().inputText(context, (Button)v, "請輸入病歷號碼", 8, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button view, String value) {
                        // The entered value is upper-cased before it is stored, so for example
                        // a123 is shown, and later sent to login, as A123.
                        view.setText(value.toUpperCase());
                    }
                });
                break;
            case 1002:
                InputHelper.getInstance().inputText(context, (Button)v, "請輸入身分證字號", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button view, String value) {
                        view.setText(value.toUpperCase());
                    }
                });
                break;
        }
    }
}
