/*
 * Stand-in (not the real servers): the hospital's report pages that CheckReportHelper,
 * CervixHelper and ColorectalHelper read, https://reports.clinic.example/portal/pgm/elwebp/
 * (check-up report), .../portal/pgm/esr39nc/ (cervical smear) and
 * https://rt01.hospital.example/main/pgm/eia/ (colorectal screening).
 * index.asp opens a session (cookie); the login post checks the patient of
 * stubs/server/data/patients.json and answers 302, to the folder's first page or to
 * index.asp?err=N whose page holds the message in <font color='red'>; menu.asp lists the logged-in
 * patient's report dates in the WEBCD1/WEBBRN script; ReadEL.asp shows the report of one of those
 * dates. The records are in stubs/server/data/reports.json.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReportSite implements StubServer.Handler {

    private static final String COOKIE = "ASPSESSIONIDQASRDCTB";

    /** Session id -> folder + ":" + idNo of the logged-in patient ("" before login). */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();

    /** The messages of index.asp?err=N: the check-report site's, then the screening sites'. */
    private static final String[] ERRORS = {
            "",
            "查無病患資料，請確認身分證字碼或病歷號碼",
            "出生年月日錯誤，請重新輸入",
            "密碼錯誤，請重新輸入",
            "連線逾時，請重新登入"
    };
    private static final String[] SCREENING_ERRORS = {
            "",
            "身分證字碼與病歷號碼不符，請重新輸入",
            "出生年月日與病歷資料不符，請重新輸入",
            "",
            "連線逾時，請重新登入"
    };

    @Override
    public void handle(Call call) throws Exception {
        String path = call.path.toLowerCase();
        int slash = path.lastIndexOf('/');
        String folder = path.substring(path.lastIndexOf('/', slash - 1) + 1, slash);
        String page = path.substring(slash + 1);
        if (!folder.equals("elwebp") && !folder.equals("esr39nc") && !folder.equals("eia")) {
            return;
        }
        String session = call.cookie(COOKIE);
        if (session == null || !SESSIONS.containsKey(session)) {
            session = null;
        }
        if (page.equals("index.asp")) {
            if (session == null) {
                session = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
                SESSIONS.put(session, "");
                call.setCookie(COOKIE, session);
            }
            int err = 0;
            try {
                err = Integer.parseInt(call.query().get("err"));
            } catch (Exception e) {
                err = 0;
            }
            String[] errors = folder.equals("elwebp") ? ERRORS : SCREENING_ERRORS;
            String message = err > 0 && err < errors.length ? "<p><font color='red'>" + errors[err] + "</font></p>" : "";
            call.send(200, "<html><head><title>報告查詢</title></head><body>" + message
                    + "<form method=\"post\" action=\"" + (folder.equals("elwebp") ? "login_do2.asp" : "login_do.asp")
                    + "\"></form></body></html>");
            return;
        }
        if (page.equals("login_do.asp") || page.equals("login_do2.asp")) {
            if (!call.method.equals("POST")) {
                return;
            }
            if (session == null) {
                call.redirect("index.asp?err=4");
                return;
            }
            int err = login(call, folder, session);
            if (err > 0) {
                call.redirect("index.asp?err=" + err);
            } else if (folder.equals("elwebp")) {
                call.redirect("main.ASP");
            } else if (folder.equals("esr39nc")) {
                call.redirect("ESR39NC.ASP");
            } else {
                call.redirect("CHR34NR.ASP");
            }
            return;
        }
        String owner = session == null ? "" : SESSIONS.get(session);
        if (!owner.startsWith(folder + ":")) {
            call.send(403, "<html><body>請重新登入</body></html>");
            return;
        }
        String idNo = owner.substring(folder.length() + 1);
        JsonArray records = records(folder, idNo);
        if (page.equals("menu.asp")) {
            call.send(200, menu(records));
        } else if (page.equals("readel.asp") && call.method.equals("POST")) {
            JsonObject record = find(records, call.param("BRN"), call.param("CD1"));
            if (record == null) {
                call.send(404, "<html><body>查無此報告</body></html>");
            } else if (folder.equals("elwebp")) {
                call.send(200, checkReport(record));
            } else {
                call.send(200, screening(folder, record));
            }
        } else if (page.equals("main.asp") || page.equals("eli11nr.asp") || page.equals("esr39nc.asp")
                || page.equals("chr34nr.asp")) {
            call.send(200, "<html><body>報告查詢</body></html>");
        }
    }

    /** Binds the session to the patient and answers 0, or answers the error number. */
    private static int login(Call call, String folder, String session) throws Exception {
        SESSIONS.put(session, "");
        String mid = call.param("MID").trim();
        String bir = call.param("BIR").trim();
        JsonObject patient = null;
        for (JsonElement e : Data.json("patients.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            boolean match;
            if (folder.equals("elwebp")) {
                match = p.get("idNo").getAsString().equalsIgnoreCase(mid)
                        || p.get("chartNo").getAsString().equalsIgnoreCase(mid);
            } else {
                match = p.get("idNo").getAsString().equalsIgnoreCase(mid)
                        && p.get("chartNo").getAsString().equalsIgnoreCase(call.param("MRN").trim());
            }
            if (match) {
                patient = p;
            }
        }
        if (patient == null) {
            return 1;
        }
        if (!rocBirthday(patient.get("birthday").getAsString()).equals(bir)) {
            return 2;
        }
        if (folder.equals("elwebp") && !patient.get("reportPassword").getAsString().equals(call.param("UPASS"))) {
            return 3;
        }
        SESSIONS.put(session, folder + ":" + patient.get("idNo").getAsString());
        return 0;
    }

    /** "1981-03-12" -> "0700312" (ROC year, three digits). */
    private static String rocBirthday(String birthday) {
        String[] p = birthday.split("-");
        return String.format("%03d%s%s", Integer.parseInt(p[0]) - 1911, p[1], p[2]);
    }

    private static JsonArray records(String folder, String idNo) throws Exception {
        String kind = folder.equals("elwebp") ? "checkReport" : folder.equals("esr39nc") ? "cervix" : "colorectal";
        JsonObject all = Data.json("reports.json").getAsJsonObject().getAsJsonObject(kind);
        return all.has(idNo) ? all.getAsJsonArray(idNo) : new JsonArray();
    }

    private static JsonObject find(JsonArray records, String brn, String date) {
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("brn").getAsString().equals(brn) && r.get("date").getAsString().equals(date)) {
                return r;
            }
        }
        return null;
    }

    private static String campus(JsonObject record) {
        return record.get("brn").getAsString().equals("10") ? "甲院區" : "乙院區";
    }

    private static String slashDate(String date) {
        return date.substring(0, 3) + "/" + date.substring(3, 5) + "/" + date.substring(5, 7);
    }

    /** The date list: each date is WEBCD1[i], its campus WEBBRN[i]. */
    private static String menu(JsonArray records) {
        StringBuilder s = new StringBuilder();
        s.append("<html><head><script language=\"javascript\">\n");
        s.append("var WEBCD1 = new Array();\n");
        s.append("var WEBBRN = new Array();\n");
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            s.append("WEBCD1[").append(i).append("]='").append(r.get("date").getAsString()).append("';");
            s.append("WEBBRN[").append(i).append("]='").append(r.get("brn").getAsString()).append("';\n");
        }
        s.append("</script></head><body>");
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            s.append("<p>").append(slashDate(r.get("date").getAsString())).append(" ").append(campus(r)).append("</p>");
        }
        s.append("</body></html>");
        return s.toString();
    }

    /** One table per form: the date and form line, then one onmouseout row per result. */
    private static String checkReport(JsonObject record) {
        StringBuilder s = new StringBuilder("<html><head><title>報告內容</title></head><body>\n");
        for (JsonElement f : record.getAsJsonArray("forms")) {
            JsonObject form = f.getAsJsonObject();
            s.append("<table><tr><td>檢驗日期：").append(slashDate(record.get("date").getAsString()))
                    .append("</td><td>檢驗表單：").append(form.get("form").getAsString()).append("</td></tr></table>\n");
            s.append("<table><TR><TD>項目</TD><TD>結果</TD><TD>單位</TD><TD>下限</TD><TD>上限</TD></TR>\n");
            for (JsonElement r : form.getAsJsonArray("rows")) {
                JsonArray row = r.getAsJsonArray();
                String value = row.get(1).getAsString();
                String color = outOfRange(value, row.get(3).getAsString(), row.get(4).getAsString()) ? "red" : "black";
                s.append("<TR onmouseover=\"this.bgColor='#eeeeee'\" onmouseout=\"this.bgColor='#ffffff'\">")
                        .append("<TD>").append(row.get(0).getAsString()).append("</TD>")
                        .append("<TD><font color=").append(color).append(">").append(value).append("</font></TD>")
                        .append("<TD>").append(row.get(2).getAsString()).append("</TD>")
                        .append("<TD>").append(row.get(3).getAsString()).append("</TD>")
                        .append("<TD>").append(row.get(4).getAsString()).append("</TD></TR>\n");
            }
            s.append("</table>\n");
        }
        return s.append("</body></html>").toString();
    }

    private static boolean outOfRange(String value, String min, String max) {
        try {
            double v = Double.parseDouble(value);
            return v < Double.parseDouble(min) || v > Double.parseDouble(max);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The cervical smear or colorectal screening report page shown as it is. */
    private static String screening(String folder, JsonObject record) {
        String title = folder.equals("esr39nc") ? "子宮頸抹片檢查報告" : "糞便潛血檢查報告";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><table border=\"1\">"
                + "<tr><th>檢查日期</th><td>" + slashDate(record.get("date").getAsString()) + "</td></tr>"
                + "<tr><th>院區</th><td>" + campus(record) + "</td></tr>"
                + "<tr><th>結果</th><td>" + record.get("result").getAsString() + "</td></tr>"
                + "<tr><th>建議</th><td>" + record.get("advice").getAsString() + "</td></tr>"
                + "</table></body></html>";
    }
}
