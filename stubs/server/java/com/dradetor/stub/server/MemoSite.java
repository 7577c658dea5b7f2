/*
 * Stand-in (not the real servers): the vendor's storage of the zone memos,
 * https://storage.vendor.example/team/hospital/memo-tn.txt and memo-md.txt, and of the indications
 * PDF that the memos name (indications.pdf). Each memo is Base64 of the gzip of the memo JSON in
 * stubs/server/data/memo-tn.json or memo-md.json; the PDF is stubs/server/data/indications.pdf.
 */
package com.dradetor.stub.server;

import java.nio.file.Files;

public class MemoSite implements StubServer.Handler {
    @Override
    public void handle(Call call) throws Exception {
        if (call.path.equals("/team/hospital/memo-tn.txt")) {
            call.send(200, Data.base64Gzip(Data.text("memo-tn.json")), "UTF-8", "text/plain");
        } else if (call.path.equals("/team/hospital/memo-md.txt")) {
            call.send(200, Data.base64Gzip(Data.text("memo-md.json")), "UTF-8", "text/plain");
        } else if (call.path.equals("/team/hospital/indications.pdf")) {
            call.send(200, Files.readAllBytes(Data.file("indications.pdf").toPath()), "application/pdf");
        }
    }
}
