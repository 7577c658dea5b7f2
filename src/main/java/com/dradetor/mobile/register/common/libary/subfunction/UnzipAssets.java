/*
 * Streams a zip archive from the app's assets entry by entry and writes each file under the target
 * directory, creating folders as it goes. The archive stream is closed at the end even when
 * writing an entry fails.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive from the app's assets into a directory.
 */
public class UnzipAssets {

    /**
     * Entries keep their paths under outDir; an existing file is replaced only when overwrite is
     * true.
     */
    public static void unZip(Context context, String assetName, String outDir, boolean overwrite) throws IOException {
        File root = new File(outDir);
        InputStream inputStream = context.getAssets().open(assetName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // The entry's stored path is resolved against outDir, so "a/b.txt" lands in
                // outDir/a/b.txt.
                File file = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                if (file.exists() && !overwrite)
                    continue;
                // Parent folders are made here as well, because an archive need not list a
                // directory entry before its files.
                file.getParentFile().mkdirs();
                OutputStream outputStream = new FileOutputStream(file);
                int count;
                // read stops at the end of the current entry, not of the archive, so each file
                // gets only its own bytes.
                while ((count = zipInputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
            }
        } finally {
            zipInputStream.close();
        }
    }
}
