/*
 * A confirmation screen on the shared message layout, shown before the chosen data is produced. OK
 * writes a timestamp entry to SecureStore and returns RESULT_OK. The back button returns
 * RESULT_CANCELED with the isContinueChoiceData flag set in its intent.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.util.SecureStore;

/**
 * 確認製作所選資料；每次製作記下時間，計入製作次數上限（MHB.hasUnexpiredEntry）
 */
public class ProductionDownloadSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nhisdk_activity_message);
        ((TextView) findViewById(R.id.nhisdk_message_text)).setText(R.string.nhisdk_download_selection_msg);
        TextView ok = findViewById(R.id.nhisdk_message_ok_btn);
        ok.setText(R.string.nhisdk_download_selection_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the time of this production, under the key form that hasUnexpiredEntry counts
                SecureStore.getInstance().setValue(String.valueOf(System.currentTimeMillis()), "");
                // The entry is written before the result is set and the screen closes, so it
                // already exists when the caller handles RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView back = findViewById(R.id.nhisdk_message_cancel_btn);
        back.setText(R.string.nhisdk_data_production_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The flag sets this button apart from the back key, which also ends with
                // RESULT_CANCELED but carries no intent data.
                intent.putExtra("isContinueChoiceData", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }
}
