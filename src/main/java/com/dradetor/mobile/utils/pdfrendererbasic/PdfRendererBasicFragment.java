/*
 * Renders the PDF whose path is in the arguments into an ImageView, one page at a time, with a
 * page counter and previous/next buttons. The file descriptor, renderer and open page exist only
 * between onStart and onStop. onStart opens them and draws pageIndex, and onStop closes them in
 * reverse order. pageIndex survives recreation through onSaveInstanceState and is read back in
 * onViewCreated, which runs before onStart.
 */
package com.dradetor.mobile.utils.pdfrendererbasic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradetor.hospital.sinlau.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Shows a PDF file one page at a time with PdfRenderer, with buttons for the previous and the
 * next page. The file path is kept in the arguments, so the fragment manager can make it again.
 */
public class PdfRendererBasicFragment extends Fragment implements View.OnClickListener {
    private static final String FILE_PATH = "file path";
    private static final String STATE_CURRENT_PAGE_INDEX = "current page index";

    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ImageView pdfImage;
    private TextView pdfPageTV;
    private Button pdfPrevious;
    private Button pdfNext;
    private int pageIndex;

    /**
     * The framework recreates fragments through this empty constructor; the path then comes from
     * the restored arguments.
     */
    public PdfRendererBasicFragment() {
    }

    public PdfRendererBasicFragment(String filePath) {
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pdfrenderer_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfImage = view.findViewById(R.id.pdfImage);
        pdfPageTV = view.findViewById(R.id.pdfPageTV);
        pdfPrevious = view.findViewById(R.id.pdfPrevious);
        pdfNext = view.findViewById(R.id.pdfNext);
        pdfPrevious.setOnClickListener(this);
        pdfNext.setOnClickListener(this);
        // Restores the page after recreation; a first start shows page 0.
        pageIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // requireArguments throws if the fragment was built without arguments.
            File file = new File(requireArguments().getString(FILE_PATH));
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            showPage(pageIndex);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the counter shows the error text and both buttons are disabled, so no
            // click can reach showPage without a renderer.
            pdfPageTV.setText("無法開啟檔案");
            pdfPrevious.setEnabled(false);
            pdfNext.setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        try {
            // The page is closed before its renderer, and the renderer before the descriptor it
            // reads; each is nulled so a later onStop skips it.
            if (currentPage != null) {
                currentPage.close();
                currentPage = null;
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
                pdfRenderer = null;
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
                fileDescriptor = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_PAGE_INDEX, pageIndex);
    }

    private void showPage(int index) {
        // PdfRenderer allows only one open page at a time, so the previous page is closed before
        // openPage.
        if (currentPage != null) {
            currentPage.close();
        }
        pageIndex = index;
        currentPage = pdfRenderer.openPage(index);
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // A page with no background would otherwise render over transparent pixels; the white fill
        // gives a paper look.
        bitmap.eraseColor(Color.WHITE);
        // With no clip and no transform, the page fills the bitmap, whose size is the page's own
        // width and height.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfImage.setImageBitmap(bitmap);
        int pageCount = pdfRenderer.getPageCount();
        pdfPageTV.setText(String.format(Locale.TAIWAN, "%d / %d", index + 1, pageCount));
        // For 5 pages at index 4 the counter reads "5 / 5", previous is enabled and next is
        // disabled, so clicks keep the index in range.
        pdfPrevious.setEnabled(index > 0);
        pdfNext.setEnabled(index + 1 < pageCount);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pdfPrevious) {
            showPage(pageIndex - 1);
        } else if (view.getId() == R.id.pdfNext) {
            showPage(pageIndex + 1);
        }
    }
}
