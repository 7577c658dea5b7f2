/*
 * Shows the usage help on the shared message layout, with a single button that only closes the
 * screen.
 */
package com.calvazo.mhbsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 使用說明
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nhisdk_activity_message);
        ((TextView) findViewById(R.id.nhisdk_message_text)).setText(R.string.nhisdk_help_msg);
        TextView ok = findViewById(R.id.nhisdk_message_ok_btn);
        ok.setText(R.string.nhisdk_help_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so a caller that started this screen for a result gets
                // RESULT_CANCELED.
                finish();
            }
        });
        // The layout's second button is hidden, leaving OK and the back key as the only ways out.
        findViewById(R.id.nhisdk_message_cancel_btn).setVisibility(View.GONE);
    }
}
