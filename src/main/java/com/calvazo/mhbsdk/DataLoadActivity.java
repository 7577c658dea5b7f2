/*
 * A message screen on the nhisdk_activity_message layout, which the help, plan and confirmation
 * screens share. It shows the data-load notice with a single OK button and returns RESULT_OK when
 * that button is pressed.
 */
package com.calvazo.mhbsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 資料讀取說明，關閉後開始查詢資料
 */
public class DataLoadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nhisdk_activity_message);
        ((TextView) findViewById(R.id.nhisdk_message_text)).setText(R.string.nhisdk_data_load_msg);
        TextView ok = findViewById(R.id.nhisdk_message_ok_btn);
        ok.setText(R.string.nhisdk_data_production_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before finish so that the caller receives it; leaving by the
                // back key gives RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.nhisdk_message_cancel_btn).setVisibility(View.GONE);
    }
}
