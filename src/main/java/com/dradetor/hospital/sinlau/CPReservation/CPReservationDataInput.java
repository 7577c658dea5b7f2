/*
 * Collects a patient identifier, runs a chronic-prescription (慢箋) query and hands the results to
 * CPReservationList. onCreate reads the stored users and default password from share.setupItem;
 * when users exist it offers to query as a default user. That path may ask for the password and,
 * if several users are stored, for a choice; either way initUserInfo fills patientItem and the ID
 * button. Manual entry goes through inputDataDialog instead. The query button sends patientItem
 * through CPReservationHelper.query and, on an empty reply message, opens the list page with Gson
 * JSON extras, finishing itself when that page returns RESULT_OK.
 */
package com.dradetor.hospital.sinlau.CPReservation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CPReservationHelper;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CPReservationItem;
import com.dradetor.mobile.library.data.CPReservationProfileItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.UserItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CPReservationDataInput extends CommonFunctionCallBackActivity
{
    private RelativeLayout base;
    private PatientItem patientItem;
    /**
     * Stored users from shared setup; its size decides whether the default-user prompt appears at
     * all and whether a picker is needed (one user is taken directly, more than one is chosen from
     * a dialog).
     */
    private ArrayList<UserItem> allUserList;
    /**
     * Default password; normalised to "" in onCreate, where an empty value means the password
     * prompt is skipped.
     */
    private String password;
    private UserItem newUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cpreservation_datainput);
        ApplicationShare.getCommonList().setupTheme(this);
        
        this.base = findViewById(R.id.base);
        this.patientItem = new PatientItem();
        this.allUserList = share.setupItem.getUserItems();
        this.password = share.setupItem.getUserPwd();
        // Replacing null with "" lets askUserName call length() without a null check.
        if (this.password == null)
            this.password = "";
        // With no stored users the prompt is skipped and the identifier must be typed by hand.
        if (this.allUserList.size() > 0)
            this.askUserName();

    }

    public void returnSelectPage()
    {
        // The gotoNextPage flag is set on the shared object before finishing, for whatever reads
        // it when this page closes.
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // CPReservationList's returnSelectPage sets RESULT_OK, so finishing here as well closes
        // both pages together after a booking reply.
        if (resultCode == RESULT_OK)
        {
            finish();
        }
        else if (resultCode == 1002)
        {
            // Result code 1002 is forwarded to onUserLeaveHint as if the user had left the app.
            this.onUserLeaveHint();
        }
    }

    public void allFunctionkButtonlistener(View view)
    {
        // The clicked view's tag chooses the action: 1 runs the query, 2 clears the input, any
        // other tag does nothing.
        int index = Integer.parseInt(view.getTag().toString());
        switch (index)
        {
            case 1:
                String warn = "";
                // Validation reads only the text on the button tagged "1001"; the value actually
                // sent is patientItem, which inputDataDialog or initUserInfo fills.
                if (TextUtils.isEmpty(((Button) base.findViewWithTag("1001")).getText().toString()))
                    warn = "請輸入身分證字號、病歷號或居留證號";
                if (warn.length() > 0)
                {
                    CommonFunction.showAlertDialog(this.context, "驗證錯誤", warn);
                    break;
                }
                showCover("慢箋查詢", "慢箋查詢進行中，請稍候");
                CPReservationHelper.query(this.patientItem, new CPReservationHelper.CPReservationHelperCallback()
                {
                    @Override
                    public void queryDidFinish(boolean success, String message, ArrayList<CPReservationItem> cpReservationItems, CPReservationProfileItem profileItem)
                    {
                        CPReservationDataInput.this.hideCover();
                        if (success)
                        {
                            // A successful call with a non-empty message is treated like a failure
                            // and shown as a reply; only success with an empty message opens the
                            // list.
                            if (message.length() == 0)
                            {
                                Gson gson = new Gson();
                                Intent intent = new Intent();
                                intent.setClass(CPReservationDataInput.this.context, CPReservationList.class);
                                // The three extras are JSON strings under CPReservationList's key
                                // constants, which its onCreate parses back with Gson, so keys and
                                // types must match on both sides.
                                intent.putExtra(CPReservationList.PatientData, gson.toJson(CPReservationDataInput.this.patientItem));
                                intent.putExtra(CPReservationList.ProfileData, gson.toJson(profileItem));
                                intent.putExtra(CPReservationList.CPReservationQueryData, gson.toJson(cpReservationItems));
                                CPReservationDataInput.this.share.setGotoNextPage(true);
                                // Request code 0; the result comes back through onActivityResult
                                // above.
                                CPReservationDataInput.this.startActivityForResult(intent, 0);
                            }
                            else
                                CPReservationDataInput.this.showQueryReply(message);

                        }
                        else
                            CPReservationDataInput.this.showQueryReply(message);
                    }
                });
                break;

            case 2:
                // The loop runs once, with i = 0, so only the button tagged "1001" is cleared.
                for (int i=0;i<1;i++)
                    ((Button) base.findViewWithTag(String.valueOf(1001 + i))).setText("");
                break;
        }
    }

    public void inputDataDialog(View view)
    {
        int id = Integer.parseInt(view.getTag().toString());
        switch (id)
        {
            case 1001:
                // The value 10 is passed to InputHelper with the prompt; the callback receives the
                // tapped button as btn.
                InputHelper.getInstance().inputText(context, (Button) view, "請輸入身分證字號、病歷號或居留證號", 10, new InputHelper.Callback()
                {
                    @Override
                    public void inputCompletion(Button btn, String inputText)
                    {
                        // Uppercasing normalises letters in the ID, e.g. typed "a123456789" is
                        // stored and shown as "A123456789".
                        inputText = inputText.toUpperCase();
                        btn.setText(inputText);
                        patientItem.setIdNumber(inputText);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Posted with runOnUiThread because it is called from the query callback; pressing confirm
     * always calls returnSelectPage, so a failed or messaged query closes this page.
     */
    private void showQueryReply(final String message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(CPReservationDataInput.this.context);
                builder.setTitle("慢箋查詢回覆");
                builder.setMessage(message);
                builder.setNeutralButton("確定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CPReservationDataInput.this.returnSelectPage();
                    }
                });
                builder.show();
            }
        });
    }

    private void askUserName()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設使用者身份查詢慢箋?");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A non-empty stored password must be entered before the default user is used;
                // otherwise the user is applied or chosen at once.
                if (CPReservationDataInput.this.password.length() > 0)
                    askForPassword();
                else
                {
                    if (CPReservationDataInput.this.allUserList.size() == 1)
                    {
                        CPReservationDataInput.this.newUserInfo = CPReservationDataInput.this.allUserList.get(0);
                        initUserInfo();
                    }
                    else
                        CPReservationDataInput.this.selectUserInfo();
                }

            }
        });
        // Cancelling leaves the form for manual entry.
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    public void askForPassword()
    {
        // A null button is passed, so InputHelper has no button to fill and the typed text only
        // reaches the callback.
        InputHelper.getInstance().inputText(this.context, null, "請輸入預設密碼", 12, new InputHelper.Callback()
        {
            @Override
            public void inputCompletion(Button btn, String inputText)
            {
                // The input is uppercased before comparing, e.g. typed "abc" matches a stored
                // "ABC"; on mismatch no further step is taken.
                if (inputText.toUpperCase().equals(CPReservationDataInput.this.password))
                {
                    if (CPReservationDataInput.this.allUserList.size() == 1)
                    {
                        CPReservationDataInput.this.newUserInfo = CPReservationDataInput.this.allUserList.get(0);
                        initUserInfo();
                    }
                    else
                    {
                        CPReservationDataInput.this.selectUserInfo();
                    }
                }
            }
        });
    }

    private void selectUserInfo()
    {
        // One label per user, in list order, so the dialog's which index maps straight to
        // allUserList.
        String[] userString = new String[this.allUserList.size()];
        for (int i=0;i<this.allUserList.size();i++)
            userString[i] = this.allUserList.get(i).toHideUserIDString();
        CommonList.showItemsDialog(this.context, "請選擇預設使用者資訊", userString, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An index equal to the list size is ignored and no user is applied.
                if (which != CPReservationDataInput.this.allUserList.size())
                {
                    CPReservationDataInput.this.newUserInfo = CPReservationDataInput.this.allUserList.get(which);
                    initUserInfo();
                }
            }
        });
    }

    private void initUserInfo()
    {
        // Builds a new patientItem from the chosen user, replacing any typed identifier, and
        // mirrors the ID onto the button R.id.idNO so the validation in allFunctionkButtonlistener
        // sees text.
        this.patientItem = new PatientItem(this.newUserInfo);
        Button idNO = findViewById(R.id.idNO);
        idNO.setText(this.newUserInfo.getIdNumber());
    }
}
