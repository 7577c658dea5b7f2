package com.dradetor.mobile.library.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.hospital.sinlau.R;

/**
 * Base of the map screens. They keep their own share and context fields and the whole lifecycle
 * of CommonFunctionCallBackActivity, and declare a private backToMenu, so this base only gives
 * the app's theme.
 */
public class CommonFunctionCallBackMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
    }
}
