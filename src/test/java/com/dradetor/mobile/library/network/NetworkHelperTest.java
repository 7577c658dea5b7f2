/*
 * Calls NetworkHelper.get against the storage host and checks what the TaskReturn carries: the
 * status code, the body and the cookie map.
 */
package com.dradetor.mobile.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class NetworkHelperTest {

    @Test
    public void getReturnsTheZoneMemoFile() throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://storage.vendor.example/team/hospital/memo-tn.txt");
        TaskReturn taskReturn = NetworkHelper.get(taskParams);

        assertEquals(200, taskReturn.getResponseCode());
        // The body arrives as MIME Base64 of gzip data. Decoding and unzipping it must give the
        // JSON of the data file exactly.
        byte[] gzip = Base64.getMimeDecoder().decode(taskReturn.getResponseMessage());
        String memo = new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), StandardCharsets.UTF_8);
        String expected = new String(Files.readAllBytes(new File("stubs/server/data/memo-tn.json").toPath()), StandardCharsets.UTF_8);
        assertEquals(expected, memo);
    }

    @Test
    public void unknownPathComesBackAs404WithItsBody() throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://storage.vendor.example/team/hospital/none.txt");
        TaskReturn taskReturn = NetworkHelper.get(taskParams);

        assertEquals(404, taskReturn.getResponseCode());
        // A 404 still carries its body, which names the missing path, and it brings back no
        // cookies.
        assertTrue(taskReturn.getResponseMessage().contains("none.txt"));
        assertTrue(taskReturn.getCookieMap().isEmpty());
    }
}
