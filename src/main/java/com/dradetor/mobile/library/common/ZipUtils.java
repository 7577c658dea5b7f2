/*
 * Turns text into a single-line Base64 string of its gzip-compressed UTF-8 bytes, and turns such a
 * string back into text. Failures return "" instead of throwing, so a caller cannot tell a failure
 * from packed empty text.
 */
package com.dradetor.mobile.library.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packs text for the preferences: gxzip gives Base64 of the gzip of the UTF-8 text, gxunzip gives
 * the text back (empty when the input is not such a packing).
 */
public class ZipUtils {

    public static String gxzip(String text) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(text.getBytes(StandardCharsets.UTF_8));
            // Closing writes the gzip trailer, so it must come before toByteArray, or the packed
            // data is cut short.
            gzipOutputStream.close();
            // NO_WRAP keeps the result on one line.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    public static String gxunzip(String packed) {
        try {
            // Bad Base64 throws IllegalArgumentException and bytes that are not gzip throw
            // IOException; both end in "".
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(packed, Base64.DEFAULT)));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies until read returns -1 at the end of the stream.
            while ((count = gzipInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            gzipInputStream.close();
            // Decodes only once all bytes are in, so a multibyte character split across two
            // buffers stays whole.
            return new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
