/*
 * The choice screen after login, on the shared message layout. The first button opens
 * DataProductionActivity for a result, and the second returns RESULT_CANCELED as a logout. A
 * RESULT_OK that comes back from the data screen is passed straight up, so a finished download
 * closes this screen as well.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 登入後的服務選擇：資料下載，或登出回到登入頁
 */
public class PlanSelectActivity extends AppCompatActivity {

    /**
     * The request code for starting DataProductionActivity. The onActivityResult parameter of the
     * same name hides this field, and neither of them is compared there.
     */
    static int requestCode = 5007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nhisdk_activity_message);
        ((TextView) findViewById(R.id.nhisdk_message_text)).setText(R.string.nhisdk_plan_select_msg);
        TextView download = findViewById(R.id.nhisdk_message_ok_btn);
        download.setText(R.string.nhisdk_plan_select_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PlanSelectActivity.this, DataProductionActivity.class);
                startActivityForResult(intent, requestCode);
            }
        });
        TextView logout = findViewById(R.id.nhisdk_message_cancel_btn);
        logout.setText(R.string.nhisdk_plan_select_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancel included, keeps the user on this screen to download again or
        // log out.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
