/*
 * Downloads a URL into files/doctor/ShowPdf.pdf on a single background thread, then reports
 * success and the file's absolute path to a callback. All calls share one executor, so downloads
 * run one at a time and each overwrites the same file. The callback runs on that executor thread,
 * not the main thread.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPDF {
    private String fileName;
    /**
     * The copy buffer is 1 MiB.
     */
    private static final int MEGABYTE = 1024 * 1024;
    private final ExecutorService singleThreadExecutor;

    public interface AfterGetPDFCallback {
        void afterGetPDF(boolean success, String filePath);
    }

    public DownloadPDF() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public void downloadPDF(Context context, String pdfName, AfterGetPDFCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getPdfFile(context, pdfName, callback);
            }
        };
        // Tasks queue on the single thread in call order, and the executor's thread lives as long
        // as this object.
        singleThreadExecutor.execute(runnable);
    }

    private void getPdfFile(Context context, String pdfName, AfterGetPDFCallback callback) {
        // The "doctor" folder is not created here. If it is missing, FileOutputStream throws and
        // the result is false.
        File path = new File(context.getFilesDir(), "doctor");
        File file = new File(path, "ShowPdf.pdf");
        boolean success = downloadFile(pdfName, file);
        String filePath = file.getAbsolutePath();

        // This runs on the executor thread, so UI work in the callback has to be posted to the
        // main thread.
        callback.afterGetPDF(success, filePath);
    }

    public boolean downloadFile(String requestUrl, File pdfFile) {
        int downloadedSize;
        //get file URL
        try {
            // There is no status check. An error status makes getInputStream throw, which returns
            // false, and a read failure can leave a partly written file.
            URL url = new URL(requestUrl);
            //open connection to url
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            //connect to the url connection if connected
            urlConnection.connect();

            //get the inputStream in, and connect fileOutputStream to pdfFile
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(pdfFile)) {

                //download the file
                //bytes to be written to filePath
                byte[] buffer = new byte[MEGABYTE];

                while ((downloadedSize = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0 , downloadedSize);
                }
            } finally {
                urlConnection.disconnect();
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

}
