/*
 * Stand-in (not the real servers): reads the data files in stubs/server/data and packs texts the
 * way the vendor's storage serves them.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class Data {
    public static File file(String name) {
        return new File(System.getProperty("stub.data", "stubs/server/data"), name);
    }

    public static String text(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    public static JsonElement json(String name) throws IOException {
        return JsonParser.parseString(text(name));
    }

    /** Base64 of the gzip of the UTF-8 text, as the memo and clinic-hour files are served. */
    public static String base64Gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        return Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
    }
}
