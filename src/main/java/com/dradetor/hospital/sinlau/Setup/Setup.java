/*
 * Runs the settings screen, where the user keeps a list of preset departments and users, sets or
 * changes a password, or clears everything, all shown in one ListView. showData turns
 * share.setupItem into a flat list of rows and hands it to MyCustomAdapter. Title rows are action
 * buttons, and detail rows show one saved department or user, each with a delete button. Every
 * action that changes share.setupItem saves it and then calls showData again, so the stored row
 * indices always match the current lists. The return button goes through returnSelectPage, which
 * may warn first and may set result 1001 before finishing.
 */
package com.dradetor.hospital.sinlau.Setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.SetupShowItem;
import com.dradetor.mobile.library.data.UserItem;
import com.dradetor.mobile.utils.helper.InputHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps no copy of the settings data: every read and write goes straight to share.setupItem, so
 * the list on screen is only as fresh as the last showData call.
 */
public class Setup  extends CommonFunctionCallBackActivity
{
    /**
     * List that shows all setup rows; its adapter is created on the first showData call and reused
     * after that.
     */
    private ListView base;
    /**
     * True only when the launching intent carried Intent.Flag equal to 1001; it decides whether
     * leaving this screen sets a result.
     */
    private boolean isBackToRegister;
    /*~ ~~ Cycle Procedures ~~~~~~~*/
    @Override
    public void onCreate(Bundle savedInstanceState)
    //==========================================================
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);

        ApplicationShare.getCommonList().setupTheme(this);
        // getIntExtra returns -1 when the extra is missing, so a plain launch leaves
        // isBackToRegister false.
        isBackToRegister = getIntent().getIntExtra("Intent.Flag", -1) == 1001;

        ((ImageButton)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        base = findViewById(R.id.base);

        // First build of the rows; later rebuilds come from the add, delete and clear actions.
        showData();
    } // End -- public void onCreate(Bundle savedInstanceState)
    /*~ End -- Cycle Procedures ~~~~~~~*/
    
    /*~ Unit Procedures ~~~~~~~*/
    private void showData()
    //==========================================================
    {
        // Rows are built in a fixed order: department title, each department, user title, each
        // user, password title, reset title. For example, 2 departments and 1 user give 7 rows:
        // title, detail, detail, title, detail, title, title.
        ArrayList<SetupShowItem> setupShowItems = new ArrayList<>();

        SetupShowItem titleItem;

        titleItem = new SetupShowItem();
        titleItem.setType(SetupShowItem.SetupShowItemTypeTitle);
        titleItem.setTitleType(SetupShowItem.SetupShowItemTitleTypeCreateDept);
        titleItem.setImageId(R.drawable.data0200);
        setupShowItems.add(titleItem);
        // divIndex stores the department's place in getDeptItems so the delete button removes the
        // right entry; this holds because the list is rebuilt after every change.
        for (int i = 0; i < share.setupItem.getDeptItems().size(); i++) {
            DivListInfoItem item = share.setupItem.getDeptItems().get(i);
            SetupShowItem showItem = new SetupShowItem();
            showItem.setType(SetupShowItem.SetupShowItemTypeDetail);
            showItem.setDetailType(SetupShowItem.SetupShowItemDetailTypeDept);
            showItem.setDivListInfoItem(item);
            showItem.setDivIndex(i);
            setupShowItems.add(showItem);
        }

        titleItem = new SetupShowItem();
        titleItem.setType(SetupShowItem.SetupShowItemTypeTitle);
        titleItem.setTitleType(SetupShowItem.SetupShowItemTitleTypeCreateUser);
        titleItem.setImageId(R.drawable.data0300);
        setupShowItems.add(titleItem);
        // userIndex plays the same role for getUserItems and stays valid for the same reason.
        for (int i = 0; i < share.setupItem.getUserItems().size(); i++){
            UserItem userItem = share.setupItem.getUserItems().get(i);
            SetupShowItem showItem = new SetupShowItem();
            showItem.setType(SetupShowItem.SetupShowItemTypeDetail);
            showItem.setDetailType(SetupShowItem.SetupShowItemDetailTypeUser);
            showItem.setUserItem(userItem);
            showItem.setUserIndex(i);
            setupShowItems.add(showItem);
        }

        // The password and reset titles are plain action buttons with no detail rows under them.
        titleItem = new SetupShowItem();
        titleItem.setType(SetupShowItem.SetupShowItemTypeTitle);
        titleItem.setTitleType(SetupShowItem.SetupShowItemTitleTypeSetPwd);
        titleItem.setImageId(R.drawable.data0900);
        setupShowItems.add(titleItem);

        titleItem = new SetupShowItem();
        titleItem.setType(SetupShowItem.SetupShowItemTypeTitle);
        titleItem.setTitleType(SetupShowItem.SetupShowItemTitleTypeReset);
        titleItem.setImageId(R.drawable.data1000);
        setupShowItems.add(titleItem);

        // The cast relies on base only ever being given a MyCustomAdapter, which showData alone
        // sets.
        MyCustomAdapter loDeptAdapter = (MyCustomAdapter) base.getAdapter();

        if(loDeptAdapter == null) {//初始化出去
            loDeptAdapter = new MyCustomAdapter(context, R.layout.setup_title_btn_item, setupShowItems);
            base.setAdapter(loDeptAdapter);
        } else {//第二次進來,有資料直接用此即可
            // Replaces the contents of the existing adapter instead of making a new one, so the
            // ListView keeps the same adapter object.
            loDeptAdapter.clear();
            loDeptAdapter.addAll(setupShowItems);
            loDeptAdapter.notifyDataSetChanged();
        }
    } // End -- private void showData()

    /**
     * Draws title rows as one image button and detail rows as text plus a delete button. The
     * SetupShowItem for each row is stored as the view tag so the click listeners know what was
     * pressed.
     */
    public class MyCustomAdapter extends ArrayAdapter<SetupShowItem> {
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<SetupShowItem> setupShowItems)
        {
            super(context, textViewResourceId,setupShowItems);
        }
        /**
         * A new row view is inflated on every call, and the layout is picked from the item's type.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            SetupShowItem showItem = getItem(position);
            View rowView = null;

            if(showItem.getType() == SetupShowItem.SetupShowItemTypeTitle) {
                rowView = inflater.inflate(R.layout.setup_title_btn_item, parent, false);
                ImageButton titleIB = rowView.findViewById(R.id.titleIB);
                // The button image comes from the imageId set in showData, such as
                // R.drawable.data0200 for the department title.
                titleIB.setBackgroundResource(showItem.getImageId());
                // The listener reads the item back from the clicked view's tag instead of using
                // the getView variable.
                titleIB.setTag(showItem);
                titleIB.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        SetupShowItem showItem = (SetupShowItem) v.getTag();
                        // Sends each title type to its action: add department, add user, set
                        // password or clear all.
                        switch (showItem.getTitleType()) {
                            case SetupShowItem.SetupShowItemTitleTypeCreateDept:
                                addDeptToList();
                                break;
                            case SetupShowItem.SetupShowItemTitleTypeCreateUser:
                                addUserToList();
                                break;
                            case SetupShowItem.SetupShowItemTitleTypeSetPwd:
                                askSetPwd();
                                break;
                            case SetupShowItem.SetupShowItemTitleTypeReset:
                                askCleanItem();
                                break;
                        } // End -- switch (showItem.getTitleType())
                    }
                });
            } else if(showItem.getType() == SetupShowItem.SetupShowItemTypeDetail) {
                rowView = inflater.inflate(R.layout.setup_detail_item, parent, false);
                TextView detailTV = rowView.findViewById(R.id.detailTV);
                ImageButton deleteIB = rowView.findViewById(R.id.deleteIB);
                switch (showItem.getDetailType()) {
                    case SetupShowItem.SetupShowItemDetailTypeDept:
                        // Department rows read as division name followed by hospital name in
                        // brackets, for example "A(B)".
                        detailTV.setText(String.format(Locale.TAIWAN,"%s(%s)",
                                showItem.getDivListInfoItem().getDivName(),
                                showItem.getDivListInfoItem().getHospitalName()));
                        break;
                    case SetupShowItem.SetupShowItemDetailTypeUser:
                        // User rows show the text from toHideUserIDString, not the raw id number.
                        detailTV.setText(showItem.getUserItem().toHideUserIDString());
                        break;
                } // End -- switch (showItem.getDetailType())
                deleteIB.setTag(showItem);
                deleteIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetupShowItem showItem = (SetupShowItem) v.getTag();
                        switch (showItem.getDetailType()) {
                            case SetupShowItem.SetupShowItemDetailTypeDept:
                                // Passes the stored list index, not the row position, since title
                                // rows shift the row positions.
                                askDeleteDeptItem(showItem.getDivIndex());
                                break;
                            case SetupShowItem.SetupShowItemDetailTypeUser:
                                askDeleteUserItem(showItem.getUserIndex());
                                break;
                        } // End -- switch (showItem.getDetailType())
                    }
                });
            } // End -- if(showItem.getType() == 1)
            return rowView;
        }
    } // End -- public class MyCustomAdapter extends ArrayAdapter<SetupShowItem>

    /**
     * Runs when the user leaves this screen. Both exit paths set the same result, mark share to go
     * to the next page, and finish.
     */
    private void returnSelectPage()
    //==========================================================
    {
        // A warning is shown only when users are saved but no password is set. "我不設定" leaves at
        // once, with the same 1001 result as below, and the other button only closes the dialog
        // so the user stays here.
        if (share.setupItem.getUserPwd() == null && share.setupItem.getUserItems().size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("離開？");
            builder.setMessage("設定密碼將減少被盜用掛號資訊的可能，請記得再回來設定密碼！！");
            builder.setNeutralButton("我不設定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A result is set only when the screen was opened with flag 1001 and at least
                    // one department is saved; otherwise the activity finishes with no result set
                    // here.
                    if(isBackToRegister && share.setupItem.getDeptItems().size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("Intent.Flag", 1001);
                        setResult(1001, intent);
                    }
                    // setGotoNextPage(true) is called on every exit path, before finish.
                    share.setGotoNextPage(true);
                    finish();
                }
            });
            // A null listener just closes the dialog, so the activity stays open.
            builder.setNegativeButton("我要設定驗證密碼", null);
            builder.show();
        } else {
            if(isBackToRegister && share.setupItem.getDeptItems().size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("Intent.Flag", 1001);
                setResult(1001, intent);
            }
            share.setGotoNextPage(true);
            finish();
        }
    } // End -- private void returnSelectPage()

    /*~ Interface Procedures ~~~~~~~*/
    public void addDeptToList()
    //==========================================================
    {
        // Builds the picker from the clinic-hour division list in the same order, so the chosen
        // index `which` points back to the same DivListInfoItem.
        int totalNum = share.getClinicHourList.getDivListInfoItems().size();
        String[] itemAry = new String[totalNum];
        for (int j = 0; j < totalNum; j++) {
            itemAry[j] = share.getClinicHourList.getDivListInfoItems().get(j).getDivName();
        }
        CommonList.showItemsDialog(context, "請選擇想要加入的科別名稱", itemAry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DivListInfoItem divItem = share
                                .getClinicHourList
                                .getDivListInfoItems()
                                .get(which);
                        // The hospital code is the currently selected zone turned into a string.
                        // Both it and the alias are stamped on the item before it is saved.
                        String hospitalCode = String.valueOf(ApplicationShare.getCommonList().getSelectZone());
                        String hospitalName = ApplicationShare.getCommonList().getHospitalAlias();

                        // A department that already exists for this hospital code is skipped with
                        // no message, no save and no redraw.
                        if(!share.setupItem.isDeptExist(divItem, hospitalCode)) {
                            // The DivListInfoItem taken from the clinic-hour list is changed and
                            // added as it is; no new object is made here.
                            divItem.setHospitalID(hospitalCode);
                            divItem.setHospitalName(hospitalName);
                            share.setupItem.getDeptItems().add(divItem);
                            share.setupItem.save();
                            showData();
                        }
                    }
                });
    } // End -- private void addDeptToList()

    /**
     * position is the divIndex from the row. The item is read before the dialog opens so its names
     * can appear in the message.
     */
    private void askDeleteDeptItem(final int position)
    //==========================================================
    {
        final DivListInfoItem divItem = share.setupItem.getDeptItems().get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("刪除經常看診科別");
        builder.setMessage(String.format(Locale.TAIWAN,"請問是否確定刪除%s(%s)?", divItem.getDivName(), divItem.getHospitalName()));
        builder.setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removing by index shifts later departments down one place; the save and rebuild
                // that follow give the rows fresh indices.
                share.setupItem.getDeptItems().remove(position);
                share.setupItem.save();
                showData();
            }
        });
        builder.setNegativeButton("取消刪除", null);
        builder.show();
    } // End -- private void askDeleteDeptItem()

    /**
     * Shows an input dialog for one user id, stores it in upper case and adds it if it is new.
     */
    private void addUserToList()
    //==========================================================
    {
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.setup_user_datainputdialog, null);
        final EditText userIdET = (EditText)view.findViewById(R.id.userIdET);
        // The id field accepts at most 10 characters.
        userIdET.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10) });
        // 動態取得焦點
        userIdET.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // post queues the soft keyboard request on the field's message queue instead of
                // making it inside the focus callback.
                userIdET.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(userIdET, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Focus is requested before the dialog is built, which fires the listener above and brings
        // up the keyboard.
        userIdET.requestFocus();
        new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        //取得文字,有輸入就可以將記錄儲存
                        String userIdValue=userIdET.getText().toString();
                        //如果沒有輸入
                        if (userIdValue.length()==0){
                            // The dialog has already closed on the positive button, so after this
                            // alert the user must tap the user title again.
                            CommonFunction.showAlertDialog(context, "", "沒有輸入身分證號碼、居留證號或本院病歷號");
                            return;
                        } // End -- if (userIdValue.length()==0)

                        UserItem userItem = new UserItem();
                        // Ids are stored in upper case, so "ab12" and "AB12" count as the same
                        // user in isUserExist.
                        userItem.setIdNumber(userIdValue.toUpperCase());

                        // A duplicate user is ignored without any message.
                        if(!share.setupItem.isUserExist(userItem)) {
                            share.setupItem.getUserItems().add(userItem);
                            share.setupItem.save();
                            showData();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    } // End -- private void addUserToList()

    /**
     * Works like askDeleteDeptItem, but for users and their userIndex.
     */
    private void askDeleteUserItem(final int position)
    //==========================================================
    {
        final UserItem userItem = share.setupItem.getUserItems().get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("刪除預設使用者");
        builder.setMessage("請問是否確定刪除預設使用者為" + userItem.toHideUserIDString() + "的資訊?");
        builder.setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removing by index shifts later users down one place; the save and rebuild below
                // give the rows fresh indices.
                share.setupItem.getUserItems().remove(position);
                share.setupItem.save();
                showData();
            }
        });
        builder.setNegativeButton("取消刪除", null);
        builder.show();
    } // End -- private void askDeleteUserItem()

    /**
     * With a saved password of one or more characters, the user must confirm and enter the old
     * password before changePwd runs. With no saved password, a new one is asked for directly.
     */
    private void askSetPwd() {
        boolean isNeedInputOldPwd = false;
        if(share.setupItem.getUserPwd() != null && share.setupItem.getUserPwd().length() >= 1) {
            isNeedInputOldPwd = true;
        }

        if(isNeedInputOldPwd) {
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage("是否要修改密碼")

                    .setNegativeButton("取消", null)

                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {

                            // The InputHelper callback receives the typed text once input is done.
                            InputHelper.getInstance().inputText(context, null, "請輸入原密碼",12, new InputHelper.Callback() {
                                @Override
                                public void inputCompletion(Button button, String s) {
                                    // The input is upper-cased before comparing because passwords
                                    // are always saved upper-cased; a saved "ABC" accepts "abc".
                                    if (s.toUpperCase().equals(share.setupItem.getUserPwd())){
                                        changePwd();
                                    } else{
                                        CommonFunction.showAlertDialog(context, "", "輸入的密碼不正確");
                                    }
                                }
                            });
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            InputHelper.getInstance().inputText(context, null, "請輸入掛號密碼",12, new InputHelper.Callback() {
                @Override
                public void inputCompletion(Button button, String s) {
                    // Empty input is refused, and nothing is saved until the user tries again from
                    // the title button.
                    if (s.length()<1){
                        CommonFunction.showAlertDialog(context, "", "密碼至少要一個字，請重新輸入");
                    } else{
                        // Saved upper-cased so the comparison in the old-password check matches.
                        share.setupItem.setUserPwd(s.toUpperCase());
                        share.setupItem.save();
                    }
                }
            });
        }
    }// End --private void askSetPwd()

    /**
     * Asks for the new password twice. It saves only when both fields are filled in and match.
     */
    private void changePwd()
    // ==========================================================
    {
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.change_pwd_datainputdialog, null);

        final EditText pwdET = (EditText) dialogView.findViewById(R.id.pwdET);
        final EditText confirmPwdET = (EditText) dialogView.findViewById(R.id.confirmPwdET);
        // One filter array is shared by both fields, so each holds at most 12 characters.
        InputFilter[] filters = new InputFilter[]{ new InputFilter.LengthFilter(12) };
        pwdET.setFilters(filters);
        confirmPwdET.setFilters(filters);
        // 動態取得焦點
        pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                pwdET.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(pwdET, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        pwdET.requestFocus();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setView(dialogView)
                .setNegativeButton("取消", null)
                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        //取得文字

                        String pwdValue = pwdET.getText().toString();
                        String confirmPwdValue = confirmPwdET.getText().toString();

                        // Either field empty stops the change and keeps the old password.
                        if (pwdValue.length() == 0 || confirmPwdValue.length() == 0) {
                            CommonFunction.showAlertDialog(context, "", "沒有輸入新密碼");
                            return;
                        }

                        // Matching is done on the raw text before upper-casing, so "abc" and "ABC"
                        // count as different even though both would be saved as "ABC".
                        if(pwdValue.equals(confirmPwdValue)) {
                            share.setupItem.setUserPwd(pwdValue.toUpperCase());
                            share.setupItem.save();
                        } else {
                            CommonFunction.showAlertDialog(context, "", "兩次輸入的新密碼不同");
                        }
                    }
                })
                .setCancelable(false);
        dialogBuilder.show();
    } // End -- private void changePwd()

    /**
     * After confirmation, empties departments and users, removes the password, saves, and redraws.
     * It then sets the app preference select zone to -1 and saves that too.
     */
    private void askCleanItem()
    //==========================================================
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清除");
        builder.setMessage("請問是否確定清除所有預設資訊?");
        builder.setPositiveButton("確定清除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                share.setupItem.getDeptItems().clear();
                share.setupItem.getUserItems().clear();
                // A null password makes returnSelectPage skip its warning and askSetPwd skip the
                // old-password step.
                share.setupItem.setUserPwd(null);
                share.setupItem.save();
                // Redraws before the preference reset. Only the setup lists feed the rows, so the
                // order does not change what is shown.
                showData();
                // This is the same select zone that addDeptToList reads through
                // getCommonList().getSelectZone() for the hospital code.
                share.appPreferenceItem.setSelectZone(-1);
                share.appPreferenceItem.save();
            }
        });
        builder.setNegativeButton("取消清除", null);
        builder.show();
    } // END -- private void askCleanItem()
    /*~ End -- Interface Procedures ~~~~~~~*/
    
    /*~ Listener Procedures ~~~~~~~*/
    private View.OnClickListener returnToLastPage = new View.OnClickListener(){
        // The return image button is wired to this listener in onCreate; it always goes through
        // returnSelectPage and never calls finish directly.
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    /*~ End -- Listener Procedures ~~~~~~~*/
} // End -- public class Setup extends CommonFunctionCallBackActivity
