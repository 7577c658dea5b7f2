/*
 * Drives the screen where the user picks which months of medical data to produce. onCreate wires
 * the buttons and at once opens DataLoadActivity. When that returns, onActivityResult shows a
 * progress dialog and requestData posts the token and ID to the medical data endpoint. The reply
 * goes to MedicalDataCallback, which fills medicalInfoList, retries through RequestRetryTimer on
 * empty replies until the count reaches three, and hands off to DataPreparationTask and
 * populateAdapter. Confirm opens ProductionDetailActivity, whose result either finishes this
 * screen with the same result code or keeps it open for more choosing. Fields are package-private
 * so the listener, callback and timer classes can read and change them directly.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.adapter.DataSelectAdapter;
import com.calvazo.mhbsdk.api.ApiEndpoints;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.dialog.DialogHelper;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.network.ConnectivityChecker;

import java.util.HashMap;
import java.util.List;

/**
 * DataProductionActivity
 *
 */
public class DataProductionActivity extends AppCompatActivity {

    /**
     * 字串解碼表
     */
    private static char[] decodeTable = {};

    /**
     * 字串解碼來源為位元組
     */
    private static boolean decodeFromBytes = true;

    /**
     * 字串解碼來源為字元
     */
    private static boolean decodeFromChars = true;

    /**
     * 字串解碼位移
     */
    private static int decodeShift = 292;

    /**
     * Activity
     */
    Activity activity;

    /**
     * Request 重試次數
     */
    int retryCount = 0;

    /**
     * 旗標，用於顯示相關動作處理中
     */
    boolean isRequestPending;

    /**
     * Text
     */
    private TextView logoutText;

    /**
     * ExpandableListView
     */
    ExpandableListView expandableListView;

    /**
     * 醫療資料
     */
    List<MedicalInfoData> medicalInfoList;

    /**
     * Gson
     */
    Gson gson;


    /**
     * RelativeLayout
     */
    RelativeLayout allCheckButton, confirmButton;

    /**
     * Button
     */
    private RelativeLayout noteButton;

    /**
     * TextView
     */
    TextView confirmButtonText,allCheckText;

    /**
     * Adapter
     */
    DataSelectAdapter dataAdapter;

    /**
     * Dialog
     */
    ProgressDialog progressDialog;

    /**
     * 設定資料選取資料
     */
    static int requestCodeSelect=5001+2;

    /**
     *  資料確認彈窗的動作碼
     */
    static int requestCodeConfirm=5004;

    /**
     * mRequestTimer
     */
    CountDownTimer requestTimer;

    /**
     * 設置旗標
     */
    boolean updateRequestPending() {
        // Set before DataLoadActivity is reopened from the note button, so the requestCodeSelect
        // result that follows is skipped by onActivityResult instead of starting another request;
        // the returned value is always true.
        isRequestPending = true;
        return isRequestPending;
    }

    /**
     * 重置Request重試次數為零
     */
    void resetRetryCount() {
        // Called by the retry and server-busy dialog listeners, so a fresh round gets the full
        // number of timed retries.
        retryCount = 0;
    }

    /**
     * 當 Request 重試 3 次失敗，則提示錯誤訊息。按下再試一次，可重置重試次數為0，再次向雲端發送查詢資料
     */
    void showServerBusyDialog() {
        // Retry resets the count, reshows the progress dialog and requests again; the back button
        // is handled by ServerBusyBackListener.
        DialogInterface.OnClickListener reTryListener = new ServerBusyDialogListener(this);
        DialogInterface.OnClickListener backListener = new ServerBusyBackListener(this);
        DialogHelper.showDialog(activity, getString(R.string.nhisdk_data_production_server_busy),
                getString(R.string.nhisdk_data_production_re_try),
                getString(R.string.nhisdk_data_production_back),
                reTryListener, backListener);
    }

    /**
     * 設置adapter
     */
    void populateAdapter() {
        // Called on the UI thread after DataPreparationTask has set every history's month list;
        // allCheckText is passed to the adapter as well.
        dataAdapter = new DataSelectAdapter(activity, medicalInfoList, allCheckText);
        expandableListView.setAdapter(dataAdapter);
        // Styles the select-all label to match the adapter's starting state: white text on the
        // check background when all are checked, gray text on the plain background otherwise.
        if (dataAdapter.isAllChecked()) {
            allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            allCheckText.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            allCheckText.setTextColor(
                    activity.getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * ShowNoDataDialog
     */
    void showNoDataDialog() {
        // The single OK button is handled by NoDataDialogListener.
        DialogInterface.OnClickListener middleClick = new NoDataDialogListener(this);
        DialogHelper.showSingleButton(activity,
                getString(R.string.nhisdk_data_production_dialog_no_data),
                getString(R.string.nhisdk_data_production_dialog_ok), middleClick);
    }

    /**
     * 顯示錯誤訊息，可重試或返回
     */
    void showRetryDialog(String dialogMessage) {
        // The retry button goes to RetryDialogListener, which resets the count and requests again;
        // the back button goes to ErrorRetryDialogListener.
        DialogInterface.OnClickListener rightClick = new RetryDialogListener(this);
        DialogInterface.OnClickListener leftClick = new ErrorRetryDialogListener(this);
        DialogHelper.showDialog(activity,dialogMessage,
                getString(R.string.nhisdk_data_production_re_try),
                getString(R.string.nhisdk_data_production_back),
                rightClick, leftClick);
    }

    /**
     * 設定confirm鈕與選取時的狀態改變
     */
    void updateConfirmButtonState() {
        // Called at the end of MedicalDataCallback.onResponse, error or not: with no records both
        // buttons are disabled and drawn in their inactive style, otherwise both are enabled.
        if (medicalInfoList == null || medicalInfoList.size() <= 0) {
            allCheckButton.setEnabled(false);
            allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            allCheckText.setTextColor(activity.getResources().getColor(
                    android.R.color.darker_gray));
            confirmButton.setEnabled(false);
            confirmButtonText.setBackgroundResource(R.drawable.bg_bottom_btn_right_enable);
        } else {
            allCheckButton.setEnabled(true);
            allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            allCheckText.setTextColor(activity.getResources().getColor(
                    android.R.color.white));
            confirmButton.setEnabled(true);
            confirmButtonText.setBackgroundResource(R.drawable.bg_bottom_btn_right);
        }
    }

    /**
     * 開啟資料讀取頁面
     */
    void openDataLoad() {
        // Uses requestCodeSelect, so the return lands in onActivityResult; the note button sets
        // isRequestPending first, which makes that return skip the reload.
        Intent intent = new Intent();
        intent.setClass(activity, DataLoadActivity.class);
        activity.startActivityForResult(intent, requestCodeSelect);
    }

    /**
     * 顯示未選取資料的選擇彈窗
     */
    void showChoiceDialog(String msg, String right) {
        // Used by the confirm button when nothing is selected; the user's choice is handled by
        // ChoiceDialogListener.
        DialogHelper.showChoiceDialog(activity, msg, right, new ChoiceDialogListener(this));
    }

    /**
     * 是否沒有選取任何資料
     */
    static boolean isNothingSelected(List<MedicalInfoData> list) {
        // Starts as true and becomes false at the first record with isAllSelect set or the first
        // checked month. A null or empty list returns true, and records or histories with null or
        // empty child lists are skipped. Example: one record that is not all-selected, with one
        // history whose months are unchecked then checked, gives false.
        boolean empty = true;
        if (list != null && list.size() > 0) {
            for (MedicalInfoData x : list) {
                if (x.getoDataHistory() == null ) {
                    continue;
                }
                if ( x.getoDataHistory().size() <= 0 ) {
                    continue;
                }
                if (x.isAllSelect()) {
                    empty = false;
                    break;
                }
                for (MedicalDataHistory y: x.getoDataHistory()){
                    if (y.getDataYearMonthList() == null)  {
                        continue;
                    }
                    if ( y.getDataYearMonthList().size() <= 0 ) {
                        continue;
                    }
                    for (DataYearMonth z : y.getDataYearMonthList()) {
                        if (z.getCheck()) {
                            empty = false;
                            break;
                        }
                    }
                }
            }
        }
        return empty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else, because the listeners, dialogs and intents use this field
        // as their Context.
        activity = this;
        gson = new Gson();
        setContentView(R.layout.activity_data_production);

        logoutText = findViewById(R.id.nhisdk_data_logout);
        allCheckButton = findViewById(R.id.nhisdk_data_production_all_check_btn);
        allCheckText = findViewById(R.id.nhisdk_data_production_all_check_txt);

        noteButton=findViewById(R.id.nhisdk_data_production_note_btn);

        confirmButton = findViewById(R.id.nhisdk_data_production_make_sure_btn);
        confirmButtonText = findViewById(R.id.nhisdk_data_production_make_sure_btn_txt);

        expandableListView = findViewById(R.id.expandable_list_view);

        logoutText.setOnClickListener(new GoHomeClickListener(this));
        allCheckButton.setOnClickListener(new CheckAllClickListener(this));
        noteButton.setOnClickListener(new NoteClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        // The timer is created once and restarted by MedicalDataCallback for each retry.
        requestTimer = new RequestRetryTimer(this);
        isRequestPending = false;


        /*
         * 開啟資料讀取頁面
         */
        Intent intent = new Intent();
        // The loader opens right away; its result under requestCodeSelect triggers the first data
        // request.
        intent.setClass(activity, DataLoadActivity.class);
        activity.startActivityForResult(intent, requestCodeSelect);
    }

    /**
     * 向雲端請求醫療資料，無網路時顯示錯誤訊息
     */
    final void requestData() {
        // With no network an error dialog is shown, the progress dialog is dismissed inside
        // showErrorDialog, and no request is sent.
        if (!ConnectivityChecker.isOnline(activity)) {
            showErrorDialog(getString(R.string.msg_no_network));
            return;
        }

        // Copies MHB.requestParams into a new HashMap, so adding the token and ID leaves the
        // shared map unchanged.
        HashMap<String, String> request = new HashMap<String, String>(MHB.requestParams);
        request.put(decode(null, 127, null, "").intern(), MHB.token);
        request.put(decode(null, 127, null, "").intern(), MHB.idNumber);

        // POSTs to the medical data endpoint; the reply or failure goes to a new
        // MedicalDataCallback.
        ApiRequest.request(activity, ApiEndpoints.MEDICAL_DATA, request,
                new MedicalDataCallback(this),
                ApiRequest.HttpConnectType.HTTP_POST, null);
    }

    /**
     * 處理資料讀取頁面與資料確認頁面的回傳結果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == requestCodeSelect){ // requestDataCallBack
            // A pending flag means the loader was reopened from the note button, so no new
            // progress dialog or request is started.
            if(isRequestPending){
                return;
            }
            // The progress dialog stays up through parsing and preparation; DataPreparationTask,
            // the error dialog and the server-busy path dismiss it.
            progressDialog = ProgressDialog.show(activity, null,
                    getString(R.string.nhisdk_data_production_producing_wait), true);
            requestData();
        }else if(requestCode == requestCodeConfirm ){ // backCallBack
            // RESULT_OK with isContinueChoiceData true keeps this screen open for another
            // selection. RESULT_OK without that flag, or with missing extras, passes RESULT_OK to
            // the caller and finishes. RESULT_CANCELED passes the cancellation through, and any
            // other result code is ignored.
            if ( resultCode == RESULT_OK ) {
                boolean isContinueChoiceData = false;
                if ( data != null ) {
                    Bundle bundle = data.getExtras();
                    if ( bundle != null ) {
                        isContinueChoiceData = bundle.getBoolean("isContinueChoiceData", false);
                    }
                }
                if (!isContinueChoiceData) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if ( resultCode == RESULT_CANCELED ) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * 顯示錯誤訊息
     */
    final void showErrorDialog(String dialogMessage) {
        DialogHelper.showMessage(
                activity,dialogMessage,
                getString(R.string.nhisdk_login_failed_check)).show();
        // The null check covers an error raised before any progress dialog was created, such as no
        // network on a first call.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 以解碼表還原字串
     */
    private static String decode(int[] codes, int offset, String chars, String bytes) {
        // Picks one of three sources in order: the bytes string read as ISO-8859-1 when
        // decodeFromBytes is set, else chars when decodeFromChars is set, else codes. Each output
        // char is a table entry minus decodeShift, and the input is read in reverse order. The
        // byte path adds offset to the table index, while the other two subtract it.
        try {
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            char[] table = decodeTable;
            int shift = decodeShift;
            if (decodeFromBytes) {
                int length = byteCodes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[byteCodes[length - 1 - i] + offset] - shift);
                }
                return new String(out);
            }
            if (decodeFromChars) {
                int length = charCodes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[charCodes[length - 1 - i] - offset] - shift);
                }
                return new String(out);
            }
            int length = codes.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
            }
            return new String(out);
        } catch (Throwable thrown) {
            // Any failure, including the checked encoding exception, is rethrown unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 不經包裝直接拋出原例外
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape without being declared or wrapped;
        // the RuntimeException return type is never produced and only lets callers write throw.
        throw (T) thrown;
    }
}
