/*
 * Collects a patient identifier, queries that patient's bookings, and then either stores them as
 * reminders or opens OnLineBookingList with them. onCreate starts with an empty PatientItem and,
 * if saved users exist, offers the default user; that path may ask for a password and then a user
 * choice before initUserInfo replaces patientItem and fills in the ID button. Manual entry through
 * inputDataDialog uppercases the value and writes it into patientItem. allFunctionkButtonlistener
 * dispatches on the view tag: 1 validates the input and runs the query, and 2 clears the field.
 */
package com.dradetor.hospital.sinlau.Booking;

import android.app.Activity;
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
import com.dradetor.mobile.library.SubFunction.BookingHelper;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingQueryItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.UserItem;
import com.dradetor.mobile.utils.helper.InputHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity{
    /**
     * Boolean extra; when true, the query results become reminders instead of opening the list
     * page.
     */
    public static final String IsFromRemind = "Is From Remind";
    
    private ArrayList<UserItem> allUserList;
    private UserItem newUserInfo;
    private String password;
    private RelativeLayout base;
    private PatientItem patientItem;
    private boolean isFromRemind;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // Here the feature request follows super.onCreate, but it still precedes setContentView,
        // which is the order Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.onlinebookingreaderdatainput);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);
        isFromRemind = this.getIntent().getBooleanExtra(IsFromRemind, false);
        patientItem =  new PatientItem();
        
        allUserList = share.setupItem.getUserItems();
        password = share.setupItem.getUserPwd();
        // A missing password becomes empty, so the length check in askUserName treats it as no
        // password and skips the prompt.
        if (password == null){
            password = "";
        }
        // With no saved users the prompt is skipped, and the ID has to be typed in manually.
        if (allUserList.size() > 0){
            askUserName();
        }
    }
    
    public void returnSelectPage(){
        share.setGotoNextPage(true);
        OnLineBookingReaderDataInput.this.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OnLineBookingList's backToMenu returns RESULT_OK, so this page finishes too and both
        // pages close together.
        if (resultCode == Activity.RESULT_OK) {
            OnLineBookingReaderDataInput.this.finish();
        }
        else if(resultCode == 1002){
            this.onUserLeaveHint();
        }
    }
    
    public void allFunctionkButtonlistener(View view){
        // The tag must be numeric text; anything else makes parseInt throw NumberFormatException.
        int tagID = Integer.parseInt(view.getTag().toString());
        String errorMessage = "";
        switch (tagID){
        case 1:
            // Validation reads the button text rather than patientItem; both inputCompletion and
            // initUserInfo set the text along with the patient data.
            String string = ((Button)base.findViewWithTag("1001")).getText().toString();
            if (TextUtils.isEmpty(string)){
                errorMessage = "請輸入身分證字號、病歷號或居留證號";
            }
            if (errorMessage.length() > 0){
                CommonFunction.showAlertDialog(context, "驗證錯誤", errorMessage);
                return;
            }
            showCover("查詢掛號", "查詢掛號進行中，請稍候");
            // The cover is hidden first. Only didFinish with an empty errorMsg takes the success
            // branches; any other result reaches showBookingReaderReply, which returns to the
            // select page.
            BookingHelper.query(patientItem, new BookingHelper.BookingHelperCallback() {
                @Override
                public void queryDidFinish(boolean didFinish, ArrayList<BookingQueryItem> bookingQueryItems, String errorMsg) {
                    hideCover();
                    if (didFinish == true) {
                        if (errorMsg.length() == 0) {
                            // Each booking is wrapped in a RemindItem with the currently selected
                            // zone, the batch is stored, and the page closes without showing the
                            // list.
                            if (isFromRemind){
                                ArrayList<RemindItem> remindItems = new ArrayList<>();
                                for (BookingQueryItem item : bookingQueryItems){
                                    RemindItem remindItem = new RemindItem(ApplicationShare.getCommonList().getSelectZone(), item);
                                    remindItems.add(remindItem);
                                }
                                share.remindHelper.addRemindData(remindItems);
                                OnLineBookingReaderDataInput.this.returnSelectPage();
                            } else {
                                Gson gson = new Gson();

                                Intent GoNext = new Intent();
                                GoNext.setClass(context, OnLineBookingList.class);
                                // These JSON strings are read back under the same keys in
                                // OnLineBookingList.onCreate, and its result arrives in
                                // onActivityResult.
                                GoNext.putExtra(OnLineBookingList.PatientData, gson.toJson(patientItem));
                                GoNext.putExtra(OnLineBookingList.BookingQueryData, gson.toJson(bookingQueryItems));
                                share.setGotoNextPage(true);
                                startActivityForResult(GoNext, 0);
                            }
                            return;
                        }
                    }
                    showBookingReaderReply(errorMsg);
                }
            });
            break;
            
        case 2:
            // The loop runs once, for i = 0, so only the button tagged "1001" is cleared.
            for (int i=0;i<1;i++){
                ((Button)base.findViewWithTag(String.valueOf(1001 + i))).setText("");
            }
            break;
        }
    }
    
    public void inputDataDialog(View view){
        String string_information = "";
        // Only the field tagged 1001 opens the input dialog; any other tag returns without doing
        // anything.
        switch (Integer.parseInt(view.getTag().toString())){
        case 1001:
            string_information = "請輸入身分證字號、病歷號或居留證號";
            break;
        default:
            return;
        }
        InputHelper.getInstance().inputText(context, (Button)view, string_information, 10, new InputHelper.Callback() {
            @Override
            public void inputCompletion(Button button, String theValue) {
                // The value is uppercased before it is stored, so the button and patientItem
                // always hold the same uppercase ID.
                String string_value = theValue.toUpperCase();
                
                button.setText(string_value);
                patientItem.setIdNumber(string_value);
            }
        });
    }
    
    private void showBookingReaderReply(final String errorMessage){
        runOnUiThread(new Runnable(){
            public void run(){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("查詢掛號回覆");
                alertDialogBuilder.setMessage(errorMessage);
                alertDialogBuilder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id){
                        returnSelectPage();
                    }
                });
                alertDialogBuilder.show();
            }
        });
    }
    
    /**
     * The positive button goes to the password prompt when a password is set, uses the only saved
     * user directly when there is exactly one, and otherwise opens the user chooser. The negative
     * button leaves manual entry.
     */
    private void askUserName(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("訊息提示");
        alertDialog.setMessage("請問是否以預設使用者身份查詢掛號?");
        alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                if(password.length() > 0){
                    OnLineBookingReaderDataInput.this.askForPassword();
                }else if(allUserList.size() == 1){
                    OnLineBookingReaderDataInput.this.newUserInfo = allUserList.get(0);
                    OnLineBookingReaderDataInput.this.initUserInfo();
                }else{
                    OnLineBookingReaderDataInput.this.selectUserInfo();
                }
            }
        });
        alertDialog.setNegativeButton("取消", null);
        alertDialog.show();
    }
    
    public void askForPassword(){
        // No button is passed, so the typed value only goes to this callback. It is uppercased
        // before the comparison, so a stored "AB12" also accepts "ab12". A mismatch silently does
        // nothing.
        InputHelper.getInstance().inputText(context, null, "請輸入預設密碼", 12, new InputHelper.Callback() {
            public void inputCompletion(Button button, String theValue){
                String string_information = theValue.toUpperCase();
                
                if (string_information.equals(OnLineBookingReaderDataInput.this.password)){
                    if(OnLineBookingReaderDataInput.this.allUserList.size() == 1){
                        OnLineBookingReaderDataInput.this.newUserInfo = allUserList.get(0);
                        OnLineBookingReaderDataInput.this.initUserInfo();
                    }else{
                        OnLineBookingReaderDataInput.this.selectUserInfo();
                    }
                }
            }
        });
    }

    private void selectUserInfo(){
        // Labels come from toHideUserIDString in list order, so the dialog index maps straight
        // onto allUserList.
        String[] allUserItems = new String[allUserList.size()];
        for(int index = 0;index < allUserList.size();index++){
            allUserItems[index] = allUserList.get(index).toHideUserIDString();
        }
        CommonList.showItemsDialog(context,"請選擇預設使用者資訊",allUserItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
                // A which equal to the list size is ignored, so only indexes 0 through size-1
                // select a user.
                if (which == allUserList.size()){
                    return;
                }
                newUserInfo = allUserList.get(which);
                initUserInfo();
            }
        });
    }
    
    private void initUserInfo(){
        // The new PatientItem is built from the chosen user, replacing any ID entered earlier, and
        // the idNO button shows that user's ID.
        patientItem = new PatientItem(newUserInfo);
        ((Button)findViewById(R.id.idNO)).setText(newUserInfo.getIdNumber());
    }
}
