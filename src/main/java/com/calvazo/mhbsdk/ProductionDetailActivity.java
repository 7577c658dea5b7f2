/*
 * Shows a summary of the medical data selections received through intent extras, one row per
 * category that has something to display, and offers logout and download. onCreate reads the list
 * and the continue flag under keys produced by decryptString, inflates the layout, attaches
 * LogoutClickListener and DownloadClickListener, then renders rows. Those listeners read the
 * package-private fields directly. The download flow comes back through onActivityResult: on
 * success it asks whether to log out or continue, and on cancellation it shows a message unless
 * continuing was requested. Any other result code finishes the screen.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrivel.CharBlockCipher;
import com.google.gson.Gson;
import com.calvazo.mhbsdk.dialog.DialogHelper;
import com.calvazo.mhbsdk.domain.ActivityNavigator;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.List;

public class ProductionDetailActivity extends AppCompatActivity {

    /**
     * Holds this activity itself so that the listeners and anonymous dialog callbacks can use it
     * as a Context.
     */
    Activity activity;

    /** Gson */
    Gson gson;

    /** 由 Intent 參數帶入，是否延續先前的資料選擇 */
    boolean continueChoice;

    /** 登出按鈕 */
    private TextView logoutView;

    /** 選擇資訊 */
    List<MedicalInfoData> medicalInfoList;

    /** 明細項目容器 */
    private LinearLayout detailLayout;

    /** 下載按鈕 */
    private RelativeLayout downloadButton;

    /**
     * Shared with DownloadClickListener. onActivityResult ignores results that carry any other
     * code.
     */
    static int requestCode = 5005;
    /**
     * Becomes true once createDetailItem returns a visible row.
     */
    private boolean hasRendered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        gson = new Gson();

        // With no extras, medicalInfoList stays null and continueChoice stays false, so no rows
        // are drawn and the download click does nothing.
        if (getIntent().getExtras() != null) {
            // This is an unchecked cast, so the extra must hold a serialized List of
            // MedicalInfoData. A missing key gives null, and getBoolean falls back to false.
            medicalInfoList = (List<MedicalInfoData>) getIntent().getExtras().getSerializable(
                decryptString("").intern()
            );
            continueChoice = getIntent().getExtras().getBoolean(
                decryptString("").intern()
            );
        }

        // Must run before findViewById, which otherwise finds no views.
        setContentView(R.layout.activity_data_production_detail);

        logoutView = findViewById(R.id.nhisdk_data_logout);
        detailLayout = findViewById(R.id.nhisdk_data_production_detail_layout);
        downloadButton = findViewById(R.id.nhisdk_data_production_detail_download_btn);

        logoutView.setOnClickListener(new LogoutClickListener(this));

        downloadButton.setOnClickListener(new DownloadClickListener(this));

        // Rows are built only for a non-empty list; addDetailItems assumes the list is not null.
        if (medicalInfoList != null) {
            if (medicalInfoList.size() > 0) {
                addDetailItems();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER lets the caller tell a back press apart from OK and cancel results.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Adds rows in list order and skips every category whose createDetailItem returns null, which
     * means it has nothing to display.
     */
    private void addDetailItems() {
        for (MedicalInfoData medicalInfo : medicalInfoList) {
            String name = medicalInfo.getoCtgyName();
            List<MedicalDataHistory> histories = medicalInfo.getoDataHistory();
            Boolean isAllSelect = medicalInfo.isAllSelect();

            View item = createDetailItem(name, histories, isAllSelect);
            if (item == null) {
                continue;
            }

            detailLayout.addView(item);
        }
    }

    /**
     * The row value joins the checked year-month strings of every history in order. count tracks
     * histories whose year is null or empty. If allSelect is true and every history lacks a year,
     * the value becomes the all-data string. For example, two year-less histories with allSelect
     * true show that string, while one dated history keeps the joined months.
     */
    private View createDetailItem(String name, List<MedicalDataHistory> histories, Boolean allSelect) {
        View view = activity.getLayoutInflater().inflate(
            R.layout.medical_data_detail_item, null
        );
        LinearLayout layout = view.findViewById(R.id.nhisdk_data_detail_item_layout);

        TextView titleTv = view.findViewById(R.id.nhisdk_data_detail_item_title);
        TextView valueTv = view.findViewById(R.id.nhisdk_data_detail_item_content);

        titleTv.setText(name);
        String value = "";

        if ((histories != null) && (histories.size() > 0)) {
            int count = 0;
            for (MedicalDataHistory item : histories) {
                if ((item.getoYear() == null) || item.getoYear().equals("")) {
                    count++;
                }

                if (item.getDataYearMonthList() == null || item.getDataYearMonthList().size() <= 0)
                    continue;
                for (DataYearMonth temp : item.getDataYearMonthList()) {
                    if (temp.getCheck()) {
                        value = value + temp.getYearMonth() + "";
                    }
                }
            }

            // 全選且所有紀錄皆無年份時，顯示全部資料
            if (allSelect && count == histories.size()) {
                value = getString(R.string.nhisdk_data_production_detail_all_data);
            }
        }

        value = (value + "").replace("", "");
        value = value.replace("", "");

        valueTv.setText(value);

        // Sets full width and wrapped height on the inner layout, since the view was inflated
        // without a parent.
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        );

        /*隱藏沒有選擇的選項*/
        if (TextUtils.isEmpty(value)) {
            // A null return tells addDetailItems to leave this category out.
            return null;
        }

        hasRendered = true;

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ProductionDetailActivity.requestCode) {
            // On success, the dialog offers two choices. Logout navigates to CardLoginActivity.
            // Continue returns RESULT_OK with isContinueChoiceData true to this screen's caller
            // and closes this screen.
            if (resultCode == RESULT_OK) {
                DialogInterface.OnClickListener logoutClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityNavigator.navigateTo(activity, CardLoginActivity.class);
                    }
                };

                DialogInterface.OnClickListener downloadOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent returnToData = new Intent();
                        Bundle bundle = new Bundle();
                        // This literal key must match what the caller reads. It is also the key
                        // read back from a cancelled download below.
                        bundle.putBoolean("isContinueChoiceData", true);
                        returnToData.putExtras(bundle);

                        setResult(RESULT_OK, returnToData);
                        finish();
                    }
                };

                DialogHelper.showChoiceDialog(this.activity,
                    getString(R.string.nhisdk_data_download_dialog_msg),
                    getString(R.string.nhisdk_data_download_dialog_logout_app),
                    getString(R.string.nhisdk_data_download_dialog_continue),
                    logoutClickListener,
                    downloadOnClickListener
                );
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled download that flagged isContinueChoiceData leaves the user on this
                // screen silently. Otherwise, the screen shows the timeoutRtnMsg text and then
                // returns to CardLoginActivity.
                boolean isContinueChoiceData = false;

                if ((data != null) && (data.getExtras() != null)) {
                    isContinueChoiceData = data.getExtras().getBoolean("isContinueChoiceData", false);
                }

                if (!isContinueChoiceData) {
                    String msg = "";
                    if ((data != null) && (data.getExtras() != null)) {
                        msg = data.getExtras().getString("timeoutRtnMsg");
                    }

                    DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(activity, CardLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    };

                    DialogHelper.showMessageDialog(this.activity, msg, getString(R.string.nhisdk_data_production_dialog_ok), okClickListener);
                }
            } else {
                // Any other result code, such as RESULT_FIRST_USER, simply closes this screen.
                finish();
            }
        }
    }

    /**
     * 以 decipherBlock 每次兩個字元解密字串
     *
     * @param encrypted 加密後的字串
     *
     * @return 回傳解密後的結果
     */
    private static String decryptString(String encrypted) {
        // Each two-character block goes through CharBlockCipher.decipherBlock with the keys in the
        // order D, B, C, A. The first output character gives the result's length, and the
        // characters after it are the content. For example, an output of [3, x, y, z, …] yields
        // "xyz". The input needs an even length, and the stored length must fit in the output.
        char[] chars = (encrypted != null ? encrypted.toCharArray() : null);

        char[] decrypted = new char[chars.length];
        char[] block = new char[2];

        for (int i = 0; i < chars.length; i = i + 2) {
            block[0] = chars[i];
            block[1] = chars[i + 1];

            CharBlockCipher.decipherBlock(block, cipherKeyD, cipherKeyB, cipherKeyC, cipherKeyA);
            decrypted[i] = block[0];
            decrypted[i + 1] = block[1];
        }

        // The char is widened to an int count of characters, read from index 1.
        char length = decrypted[0];
        return new String(decrypted, 1, length);
    }

    static {
        // The static block runs at class initialisation, before any call to decryptString. The
        // field declarations below have no initializers, so they do not overwrite these values
        // even though they come later in the text.
        cipherKeyA = (char) 46513;
        cipherKeyB = (char) 31054;
        cipherKeyC = (char) 64978;
        cipherKeyD = (char) 61646;
    }

    private static char cipherKeyA;
    private static char cipherKeyB;
    private static char cipherKeyC;
    private static char cipherKeyD;
}
