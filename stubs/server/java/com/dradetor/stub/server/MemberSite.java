/*
 * Stand-in (not the real servers): the member service at https://member.vendor.example/fhc/
 * (CommandPool.FHCUrl). It keeps the members in memory, seeded from stubs/server/data/members.json
 * (accounts, pushed news) and patients.json (name, phone, e-mail, birthday), checks each call's ID
 * number, birthday and password, registers members, updates profiles and passwords and keeps each
 * member's read marker of the pushed news. Each call is a form POST to /fhc/<call>, answered with
 * {"result":"0"|"1","desc":...,"data":{"isValid":"0"|"1","desc":...}}: result "1" when a login or
 * registration is refused, isValid "1" when another call's data is refused. /fhc/news/<name> is the
 * page that a news item's action names.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MemberSite implements StubServer.Handler {
    private Map<String, JsonObject> members;

    @Override
    public synchronized void handle(Call call) throws Exception {
        if (members == null) {
            seed();
        }
        String op = call.path.substring("/fhc/".length());
        if (op.startsWith("news/") && call.method.equals("GET")) {
            news(call, op.substring("news/".length()));
            return;
        }
        if (!call.method.equals("POST")) {
            return;
        }
        String idNo = call.param("idNo").trim().toUpperCase();
        JsonObject member = members.get(idNo);
        boolean person = member != null && day(member.get("birthday").getAsString()).equals(day(call.param("birthday")));
        boolean account = person && member.get("pwd").getAsString().equals(call.param("pwd"));
        if (op.equals("login")) {
            if (!person) {
                refuse(call, "查無此會員資料，請確認身分證字號及出生日期");
            } else if (!account) {
                refuse(call, "密碼錯誤，請重新輸入");
            } else {
                JsonObject data = data("0", "登入成功");
                JsonObject profile = new JsonObject();
                for (String key : new String[] {"name", "phone", "email", "memo"}) {
                    profile.add(key, member.get(key));
                }
                data.add("member", profile);
                data.add("pushnews_no", member.get("pushnews_no"));
                data.add("pushnews", member.get("pushnews"));
                answer(call, data);
            }
        } else if (op.equals("addMember")) {
            String[] keys = {"name", "birthday", "phone", "email", "pwd"};
            for (String key : keys) {
                if (call.param(key).isEmpty() || idNo.isEmpty()) {
                    refuse(call, "會員資料不完整");
                    return;
                }
            }
            if (member != null) {
                refuse(call, "此身分證字號已加入會員");
                return;
            }
            JsonObject added = new JsonObject();
            added.addProperty("idNo", idNo);
            for (String key : keys) {
                added.addProperty(key, call.param(key));
            }
            added.addProperty("memo", "");
            added.addProperty("pushnews_no", 0);
            added.add("pushnews", new JsonArray());
            members.put(idNo, added);
            answer(call, data("0", "加入會員成功"));
        } else if (op.equals("forgetPassword")) {
            if (person) {
                String email = member.get("email").getAsString();
                answer(call, data("0", "密碼已寄至您的電子信箱 " + email.replaceAll("(?<=^.).*(?=@)", "***")));
            } else {
                answer(call, data("1", "查無此會員資料，請確認身分證字號及出生日期"));
            }
        } else if (!account) {
            answer(call, data("1", "會員驗證失敗，請重新登入"));
        } else if (op.equals("updateNewsCount")) {
            int no = Integer.parseInt(call.param("pushnews_no"));
            member.addProperty("pushnews_no", Math.max(no, member.get("pushnews_no").getAsInt()));
            answer(call, data("0", ""));
        } else if (op.equals("updateProfile")) {
            for (String key : new String[] {"name", "phone", "email", "memo"}) {
                member.addProperty(key, call.param(key));
            }
            answer(call, data("0", "會員資料已更新"));
        } else if (op.equals("changePwd")) {
            if (call.param("newPwd").isEmpty()) {
                answer(call, data("1", "請輸入新密碼"));
            } else {
                member.addProperty("pwd", call.param("newPwd"));
                answer(call, data("0", "密碼已變更，請以新密碼重新登入"));
            }
        }
    }

    private void seed() throws Exception {
        Map<String, JsonObject> patients = new HashMap<String, JsonObject>();
        for (JsonElement patient : Data.json("patients.json").getAsJsonArray()) {
            patients.put(patient.getAsJsonObject().get("idNo").getAsString(), patient.getAsJsonObject());
        }
        members = new HashMap<String, JsonObject>();
        for (JsonElement element : Data.json("members.json").getAsJsonObject().getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject().deepCopy();
            JsonObject patient = patients.get(member.get("idNo").getAsString());
            for (String key : new String[] {"name", "birthday", "phone", "email"}) {
                if (!member.has(key)) {
                    member.add(key, patient.get(key));
                }
            }
            members.put(member.get("idNo").getAsString(), member);
        }
    }

    /** A birthday as yyyyMMdd, from a western date (1981-03-12, 1981/03/12) or an ROC one (070/03/12). */
    static String day(String date) {
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() == 6 || digits.length() == 7) {
            int split = digits.length() - 4;
            return (Integer.parseInt(digits.substring(0, split)) + 1911) + digits.substring(split);
        }
        return digits;
    }

    private static JsonObject data(String isValid, String desc) {
        JsonObject data = new JsonObject();
        data.addProperty("isValid", isValid);
        data.addProperty("desc", desc);
        return data;
    }

    private static void answer(Call call, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "0");
        reply.addProperty("desc", "");
        reply.add("data", data);
        call.send(200, reply.toString(), "UTF-8", "application/json");
    }

    private static void refuse(Call call, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "1");
        reply.addProperty("desc", desc);
        reply.add("data", data("1", desc));
        call.send(200, reply.toString(), "UTF-8", "application/json");
    }

    private void news(Call call, String name) {
        for (JsonObject member : members.values()) {
            for (JsonElement item : member.getAsJsonArray("pushnews")) {
                if (item.getAsJsonObject().get("action").getAsString().contains("/fhc/news/" + name + "\"")) {
                    call.send(200, "<html><body><h1>" + item.getAsJsonObject().get("message").getAsString()
                            + "</h1><p>" + item.getAsJsonObject().get("date").getAsString() + "</p></body></html>");
                    return;
                }
            }
        }
    }
}
