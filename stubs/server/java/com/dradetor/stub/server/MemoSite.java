/*
 * Stand-in (not the real servers): the vendor's storage of the zone memos,
 * https://storage.vendor.example/team/hospital/memo-tn.txt and memo-md.txt.
 * Each is Base64 of the gzip of the memo JSON in stubs/server/data/memo-tn.json or memo-md.json.
 */
package com.dradetor.stub.server;

public class MemoSite implements StubServer.Handler {
    @Override
    public void handle(Call call) throws Exception {
        if (call.path.equals("/team/hospital/memo-tn.txt")) {
            call.send(200, Data.base64Gzip(Data.text("memo-tn.json")), "UTF-8", "text/plain");
        } else if (call.path.equals("/team/hospital/memo-md.txt")) {
            call.send(200, Data.base64Gzip(Data.text("memo-md.json")), "UTF-8", "text/plain");
        }
    }
}
