/*
 * Fills the single text view infoTV with five lines built by one String.format: the app_name
 * string, BuildConfig.VERSION_NAME, the hospital alias from ApplicationShare's common list, the
 * Android release and the device model.
 */
package com.dradetor.hospital.sinlau.Function;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dradetor.hospital.sinlau.BuildConfig;
import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.Locale;

/**
 * System information: the app's name and version, the campus chosen, and the phone's system.
 */
public class Info extends CommonFunctionCallBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before content is added, so this request has to
        // come before setContentView on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info);
        ApplicationShare.getCommonList().setupTheme(this);

        TextView infoTV = findViewById(R.id.infoTV);
        infoTV.setText(String.format(Locale.TAIWAN,
                "%s\n版本：%s\n院區：%s\n手機系統：Android %s\n手機型號：%s",
                getString(R.string.app_name),
                BuildConfig.VERSION_NAME,
                ApplicationShare.getCommonList().getHospitalAlias(),
                Build.VERSION.RELEASE,
                Build.MODEL));
    }
}
