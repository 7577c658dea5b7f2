/*
 * Every public load overload funnels into start, which shows the placeholder, records the source
 * as the view's latest request and runs a LoadTask on the shared thread pool. The task reads a
 * file or downloads an address, decodes the full byte buffer and scales the result. On the UI
 * thread it sets the bitmap only if the view's recorded request is still the same source object.
 * Several requests on one view can run at once, and only the latest one's picture is shown.
 */
package com.dradetor.mobile.library.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture from a file or an address into an ImageView off the UI thread. A height of 0
 * scales the picture to the width and keeps its aspect ratio; a width and a height both above 0
 * give that exact size. The placeholder shows until the picture arrives, and stays on failure.
 * When a recycled row asks for another picture, a late answer to the earlier request is dropped.
 */
public class LoadImageHelper {
    /**
     * Weak keys let a view that is no longer used be collected without being removed from this
     * map.
     */
    private static final Map<ImageView, Object> lastRequest = new WeakHashMap<>();

    public static void load(File file, int width, int height, ImageView imageView) {
        load(file, width, height, imageView, null);
    }

    public static void load(String url, int width, int height, ImageView imageView) {
        load(url, width, height, imageView, null);
    }

    public static void load(File file, int width, int height, ImageView imageView, Drawable placeholder) {
        start(file, width, height, imageView, placeholder);
    }

    public static void load(String url, int width, int height, ImageView imageView, Drawable placeholder) {
        start(url, width, height, imageView, placeholder);
    }

    private static void start(Object source, int width, int height, ImageView imageView, Drawable placeholder) {
        // A null placeholder clears the view, so a recycled row's previous picture does not
        // linger.
        imageView.setImageDrawable(placeholder);
        // Overwrites any earlier source for this view, which makes the earlier task's result
        // stale.
        lastRequest.put(imageView, source);
        // The thread pool lets several pictures load in parallel instead of one after another.
        new LoadTask(source, width, height, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object source;
        private final int width;
        private final int height;
        private final ImageView imageView;

        private LoadTask(Object source, int width, int height, ImageView imageView) {
            this.source = source;
            this.width = width;
            this.height = height;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                Bitmap bitmap;
                if (source instanceof File) {
                    bitmap = decode(new FileInputStream((File) source));
                } else {
                    bitmap = download((String) source);
                }
                if (bitmap == null) {
                    return null;
                }
                // With both sizes positive the picture gets exactly that size, and its aspect
                // ratio may change.
                if (width > 0 && height > 0) {
                    return Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                if (width > 0) {
                    // The height follows the ratio: an 800x600 picture at width 400 gives
                    // round(600*400/800) = 300, and Math.max keeps at least 1 pixel for very flat
                    // pictures.
                    int scaledHeight = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
                    return Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
                }
                // With width 0 or below the decoded picture keeps its own size, whatever the
                // height.
                return bitmap;
            } catch (IOException e) {
                // Read and network errors are logged and give null, which leaves the placeholder
                // in place.
                Log.d("LoadImageHelper", source + ": " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Compared by reference, so a newer request with an equal address held in a different
            // String object also makes this result stale.
            if (bitmap != null && lastRequest.get(imageView) == source) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Fifteen seconds each for connecting and reading; past that an IOException ends the
            // task.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-200 reply gives null instead of decoding an error page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return decode(connection.getInputStream());
        } finally {
            // disconnect runs on every path, including a failed status or a decode error.
            connection.disconnect();
        }
    }

    /** Reads the whole stream first, so the decoder works on a complete buffer. */
    private static Bitmap decode(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte pieces until the end; decodeByteArray returns null for bytes that
            // are not a picture, which the task treats as a failure.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            in.close();
        }
    }
}
