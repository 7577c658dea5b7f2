/*
 * Shows a PDF whose path arrives in the FILE_PATH intent extra by placing a
 * PdfRendererBasicFragment in the container view.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Context;
import android.os.Bundle;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.utils.pdfrendererbasic.PdfRendererBasicFragment;

public class PDFViewer extends CommonFunctionCallBackActivity {
    public static final String FILE_PATH = "file path";
    public static final String TITLE_STRING = "title string";
    final Context context = this;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer);
        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores it and adding again would stack a second copy. commitNow attaches it
        // synchronously. Without a path nothing is shown.
        if (savedInstanceState == null) {
            filePath = getIntent().getStringExtra(FILE_PATH);
            if (filePath != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new PdfRendererBasicFragment(filePath))
                        .commitNow();
            }
        }

    }

}
