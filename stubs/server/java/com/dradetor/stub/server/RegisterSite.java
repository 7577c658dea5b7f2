/*
 * Stand-in (not the real servers): the live clinic numbers,
 * https://rt01.hospital.example/main/netpgm/NowNumber/SLH.aspx?brn=<10|20>&typ=JSON, answered as
 * {"dtl": [{"Dept_Name", "Doc_Name", "Room_Name", "LastNo"}, ...]} with the clinics of that counter
 * code in stubs/server/data/registers.json; an unknown counter code gets "dtl": null.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

public class RegisterSite implements StubServer.Handler {
    @Override
    public void handle(Call call) throws Exception {
        if (!call.path.equals("/main/netpgm/NowNumber/SLH.aspx")) {
            return;
        }
        Map<String, String> q = call.query();
        if (!"JSON".equals(q.get("typ"))) {
            call.send(400, "typ must be JSON");
            return;
        }
        JsonElement clinics = Data.json("registers.json").getAsJsonObject().get(String.valueOf(q.get("brn")));
        JsonObject answer = new JsonObject();
        answer.add("dtl", clinics == null ? JsonNull.INSTANCE : clinics);
        call.send(200, answer.toString(), "UTF-8", "application/json");
    }
}
