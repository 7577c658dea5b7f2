/*
 * Stand-in (not the real servers): the hospital's online booking pages, an ASP.NET web-forms site
 * at https://rt01.hospital.example/main/rt01/ (zone 0) and https://mt01.hospital.example/branch/rt01/
 * (zone 1), and the clinic-hour table of ClinicTableSite.
 * A visit starts with a GET of the entry page, which opens a session (cookie ASP.NET_SessionId);
 * the ID posted to it logs the patient in (unknown ID: the first-visit link NewMRNQuery; no phone
 * on file: the phone page). SLHPage2 books (quick booking form, or a row's cancel button), SLHPage3
 * confirms, SLHPage5 (SLHPage9 after the satisfaction survey) keeps the booking with the next number
 * of its session; SLHPage2-2 tells whether the cancel went through; SLHPage_RFPFVisit1 is the
 * first-visit form, whose submit registers the patient and redirects to the phone confirmation
 * (SLHPage1). Every page carries the hidden fields __VIEWSTATE, __VIEWSTATEGENERATOR and
 * __EVENTVALIDATION; refusals are a JavaScript alert. Sessions, patients and bookings: BookingSchedule.
 * Options of the first-visit form: stubs/server/data/booking-form.json.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookingSite implements StubServer.Handler {
    private static final String COOKIE = "ASP.NET_SessionId";
    private static final String PHONE_TEXT = "請檢視及輸入您正確的電話號碼後，再執行掛號作業";
    private static final String CP = "ctl00$ContentPlaceHolder1$";
    private static final Map<String, Visit> VISITS = new HashMap<String, Visit>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The routes of the booking sites and the clinic-hour table. */
    public static void routes() {
        StubServer.route("rt01.hospital.example", "/main/rt01/", new BookingSite(0, "/main/rt01/"));
        StubServer.route("mt01.hospital.example", "/branch/rt01/", new BookingSite(1, "/branch/rt01/"));
        StubServer.route("app.vendor.example", "/common/showWeeklyClinicTable", new ClinicTableSite());
    }

    /** One browser session of the site. */
    private static class Visit {
        int zone;
        BookingSchedule.Patient patient;
        BookingSchedule.Session pending;
        boolean pendingChosen;
        boolean cancelled;
    }

    private final int zone;
    private final String root;

    BookingSite(int zone, String root) {
        this.zone = zone;
        this.root = root;
    }

    @Override
    public void handle(Call call) throws Exception {
        String page = call.path.substring(root.length());
        Visit visit = visit(call);
        if (call.method.equals("GET") && (page.isEmpty() || page.equals("Default.aspx")
                || page.equals("SLHPage_RFPFVisit1.aspx")) && visit == null) {
            visit = new Visit();
            visit.zone = zone;
            String id = Long.toString(Math.abs(RANDOM.nextLong()), 36);
            synchronized (VISITS) {
                // Visits stay in this map for the life of the process and are never removed, so a
                // cookie keeps working indefinitely; real ASP.NET session state ends a session
                // after it sits idle past its timeout.
                VISITS.put(id, visit);
            }
            call.setCookie(COOKIE, id);
        }
        BookingSchedule schedule = BookingSchedule.get();
        if (page.isEmpty() || page.equals("Default.aspx")) {
            entry(call, visit, schedule);
        } else if (page.equals("SLHPage1.aspx")) {
            phone(call, visit);
        } else if (page.equals("SLHPage2.aspx") && call.method.equals("POST")) {
            quickOrCancel(call, visit, schedule);
        } else if (page.equals("SLHPage2-2.aspx")) {
            send(call, visit != null && visit.cancelled
                    ? "<p>已成功刪除預約資料，請按確定鍵回上一頁。</p>"
                    : "<p>預約資料刪除失敗，本筆掛號無法取消。</p>");
        } else if (page.equals("SLHPage3.aspx") && call.method.equals("POST")) {
            confirm(call, visit, schedule);
        } else if ((page.equals("SLHPage5.aspx") || page.equals("SLHPage9.aspx")) && call.method.equals("POST")) {
            keep(call, visit, schedule, page.equals("SLHPage5.aspx"));
        } else if (page.equals("SLHPage_RFPFVisit1.aspx")) {
            firstVisit(call, visit, schedule);
        }
    }

    /** The session of the cookie the browser sent, or null. */
    private Visit visit(Call call) {
        String id = call.cookie(COOKIE);
        if (id == null) {
            return null;
        }
        synchronized (VISITS) {
            Visit visit = VISITS.get(id.trim());
            return visit != null && visit.zone == zone ? visit : null;
        }
    }

    // ----- pages -------------------------------------------------------------------------------

    private void entry(Call call, Visit visit, BookingSchedule schedule) throws Exception {
        if (call.method.equals("GET")) {
            send(call, loginForm());
            return;
        }
        if (visit == null) {
            send(call, loginForm() + alert("連線逾時，請重新輸入"));
            return;
        }
        BookingSchedule.Patient p = schedule.patient(call.param("txtInput").trim());
        visit.patient = p;
        visit.pending = null;
        visit.pendingChosen = false;
        visit.cancelled = false;
        if (p == null) {
            send(call, "<p>查無您的病歷資料，若為初診病人請建立新病歷。</p>"
                    + "<a id=\"NewMRNQuery\" href=\"SLHPage_RFPFVisit1.aspx\">初診病人網路掛號</a>");
        } else if (p.phone.isEmpty()) {
            send(call, phoneForm(""));
        } else {
            send(call, mainPage(p, schedule));
        }
    }

    private void phone(Call call, Visit visit) throws Exception {
        if (visit == null || visit.patient == null) {
            send(call, loginForm() + alert("連線逾時，請重新輸入"));
            return;
        }
        if (call.method.equals("GET")) {
            send(call, phoneForm(""));
            return;
        }
        if (call.form().containsKey("btnConfirm")) {
            String phone = call.param("txtPhone").replace("-", "").trim();
            if (!phone.matches("[0-9]{8,10}")) {
                send(call, phoneForm(phone) + alert("電話號碼格式錯誤，請重新輸入"));
                return;
            }
            visit.patient.phone = phone;
        }
        send(call, mainPage(visit.patient, BookingSchedule.get()));
    }

    private void quickOrCancel(Call call, Visit visit, BookingSchedule schedule) throws Exception {
        if (visit == null || visit.patient == null) {
            send(call, alert("連線逾時，請重新輸入"));
            return;
        }
        for (Map.Entry<String, String> field : call.form().entrySet()) {
            if (field.getValue().equals("取消掛號") && field.getKey().startsWith("btnCancel_")) {
                visit.cancelled = schedule.cancel(zone, visit.patient.idNo,
                        Integer.parseInt(field.getKey().substring("btnCancel_".length())));
                send(call, "<p>處理中，請稍候</p>");
                return;
            }
        }
        if (!call.form().containsKey("btnQuick")) {
            send(call, mainPage(visit.patient, schedule));
            return;
        }
        StringBuilder dates = new StringBuilder();
        LocalDate last = null;
        for (BookingSchedule.Session s : schedule.sessions(zone)) {
            if (s.open() && !s.date.equals(last)) {
                dates.append("<option value=\"").append(s.rocDate()).append(" (").append(s.weekday()).append(")\">")
                        .append(s.rocDate()).append(" (").append(s.weekday()).append(")</option>");
                last = s.date;
            }
        }
        StringBuilder slots = new StringBuilder();
        for (String slot : BookingSchedule.SLOTS) {
            slots.append("<option value=\"").append(slot).append("\">").append(slot).append("</option>");
        }
        send(call, "<h3>快速掛號</h3>"
                + "<p>看診日期 <select name=\"ddlDate\" id=\"ddlDate\">" + dates + "</select></p>"
                + "<p>班別 <select name=\"ddlCLS\" id=\"ddlCLS\">" + slots + "</select></p>"
                + "<p>醫師代號 <input name=\"txtCDE\" type=\"text\" id=\"txtCDE\" /></p>"
                + "<p>醫師姓名 <input name=\"txtNAM\" type=\"text\" id=\"txtNAM\" /></p>"
                + "<input type=\"submit\" name=\"btnConfirm\" value=\"約診確定\" id=\"btnConfirm\" />");
    }

    private void confirm(Call call, Visit visit, BookingSchedule schedule) throws Exception {
        BookingSchedule.Session s = null;
        Matcher m = Pattern.compile("^(\\d+)/(\\d\\d)/(\\d\\d)").matcher(call.param("ddlDate").trim());
        int time = java.util.Arrays.asList(BookingSchedule.SLOTS).indexOf(call.param("ddlCLS"));
        if (m.find() && time >= 0) {
            LocalDate date = LocalDate.of(Integer.parseInt(m.group(1)) + 1911, Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            s = schedule.find(zone, date, time, call.param("txtCDE").trim());
        }
        BookingSchedule.Patient p = visit == null ? null : visit.patient;
        if (visit != null) {
            visit.pending = s;
            visit.pendingChosen = true;
        }
        send(call, "<h3>請確認掛號資料</h3>"
                + text("txtNAM", p == null ? "" : p.name) + text("txtMRN", p == null ? "" : p.chartNo)
                + text("txtDAT", s == null ? "" : s.rocDate()) + text("txtCLS", s == null ? "" : BookingSchedule.SLOTS[s.time])
                + text("txtSEC", s == null ? "" : s.dept) + text("txtDR", s == null ? "" : s.docName)
                + "<input type=\"submit\" name=\"btnConfirm\" value=\"確定\" id=\"btnConfirm\" />");
    }

    /** SLHPage5 (first) or SLHPage9 (after the survey): keeps the booking of the session confirmed. */
    private void keep(Call call, Visit visit, BookingSchedule schedule, boolean first) throws Exception {
        if (visit == null || visit.patient == null || !visit.pendingChosen) {
            send(call, alert("連線逾時，請重新輸入"));
            return;
        }
        BookingSchedule.Patient p = visit.patient;
        if (p.phone.isEmpty()) {
            send(call, alert("請先確認聯絡電話後再掛號"));
            return;
        }
        if (first && p.survey) {
            p.survey = false;
            send(call, "<h3>滿意度調查</h3><p>請留下您對網路掛號的建議</p>"
                    + "<textarea name=\"txtMEMO\" id=\"txtMEMO\"></textarea>"
                    + "<input type=\"submit\" name=\"txtContinue\" value=\"不填寫繼續\" id=\"txtContinue\" />");
            return;
        }
        Object result = schedule.book(p, visit.pending);
        visit.pendingChosen = false;
        if (result instanceof String) {
            send(call, alert((String) result));
            return;
        }
        BookingSchedule.Appointment a = (BookingSchedule.Appointment) result;
        BookingSchedule.Session s = a.session;
        send(call, "<h3>掛號成功，預診資料如下</h3>"
                + text("txtROM", s.room) + text("txtNUM", String.valueOf(a.number)) + text("txtNAM", p.name)
                + text("txtMRN", p.chartNo) + text("txtDAT", s.rocDate()) + text("txtCLS", BookingSchedule.SLOTS[s.time])
                + text("txtSEC", s.dept) + text("txtDR", s.docName));
    }

    // ----- first visit -------------------------------------------------------------------------

    private void firstVisit(Call call, Visit visit, BookingSchedule schedule) throws Exception {
        JsonObject options = Data.json("booking-form.json").getAsJsonObject();
        Map<String, String> form = call.method.equals("POST") ? call.form() : new HashMap<String, String>();
        if (!form.containsKey(CP + "btn_submit001")) {
            send(call, form(options, form), "SLHPage_RFPFVisit1.aspx");
            return;
        }
        String refusal = refusal(options, form, visit, schedule);
        if (refusal != null) {
            send(call, form(options, form) + alert(refusal), "SLHPage_RFPFVisit1.aspx");
            return;
        }
        visit.patient = schedule.register(form.get(CP + "txt_pid001").trim(), form.get(CP + "txt_name001").trim());
        visit.patient.phone = "";
        call.redirect(root + "SLHPage1.aspx?new=1");
    }

    /** Why the submitted first-visit form is refused, or null. */
    private String refusal(JsonObject options, Map<String, String> form, Visit visit, BookingSchedule schedule) {
        String pid = value(form, "txt_pid001");
        if (visit == null) {
            return "連線逾時，請重新操作";
        } else if (pid.isEmpty()) {
            return "請輸入身份證字號";
        } else if (schedule.patient(pid) != null) {
            return "此身份證字號已有病歷，請直接掛號";
        } else if (value(form, "txt_name001").isEmpty()) {
            return "請輸入中文姓名";
        } else if (value(form, "txt_birth001").isEmpty()) {
            return "請輸入出生日期";
        }
        JsonObject city = city(options, value(form, "ddl_mainarea001"));
        if (city == null) {
            return "請選擇縣市";
        } else if (!has(city.getAsJsonArray("districts"), value(form, "ddl_subarea001"))) {
            return "請選擇區域";
        } else if (value(form, "txt_addr001").isEmpty()) {
            return "請輸入街道門牌號碼";
        } else if (value(form, "txt_tel001").isEmpty() && value(form, "txt_mobile001").isEmpty()) {
            return "請輸入聯絡電話";
        } else if (!has(options.getAsJsonArray("genders"), value(form, "ddl_sex001"))) {
            return "請選擇性別";
        } else if (value(form, "txt_ecname001").isEmpty()) {
            return "請輸入緊急連絡人姓名";
        } else if (value(form, "txt_ectel001").isEmpty() && value(form, "txt_ecmobile001").isEmpty()) {
            return "請輸入緊急連絡人電話";
        }
        String[][] yesNo = {{"002001001", "藥物過敏"}, {"002001002", "食物過敏"}, {"002002001", "吸菸"},
                {"002002002", "同住家人吸菸"}, {"002002003", "飲酒"}, {"002002004", "嚼食檳榔"}, {"002002005", "運動情形"}};
        for (String[] q : yesNo) {
            String v = value(form, "rbl_" + q[0]);
            if (!v.equals("N") && !v.equals("Y")) {
                return "請選擇" + q[1];
            }
        }
        if (value(form, "rbl_002001001").equals("Y") && value(form, "txt_002001001").isEmpty()) {
            return "請輸入過敏藥物";
        } else if (value(form, "rbl_002001002").equals("Y") && value(form, "txt_002001002").isEmpty()) {
            return "請輸入過敏食物";
        } else if (value(form, "rbl_002002001").equals("Y") && !has(options.getAsJsonArray("smoke"), value(form, "ddl_002002001"))) {
            return "請選擇吸菸頻率";
        } else if (value(form, "rbl_002002003").equals("Y") && !has(options.getAsJsonArray("drink"), value(form, "ddl_002002003"))) {
            return "請選擇飲酒頻率";
        } else if (value(form, "rbl_002002004").equals("Y") && !has(options.getAsJsonArray("betelNut"), value(form, "ddl_002002004"))) {
            return "請選擇嚼食檳榔頻率";
        } else if (value(form, "rbl_002002005").equals("Y") && !has(options.getAsJsonArray("exercise"), value(form, "rbl_002002006"))) {
            return "請選擇運動頻率";
        }
        JsonArray work = options.getAsJsonArray("work");
        if (!has(work, value(form, "rbl_002003001"))) {
            return "請選擇工作狀況";
        } else if (value(form, "rbl_002003001").equals(work.get(work.size() - 1).getAsJsonArray().get(0).getAsString())
                && value(form, "txt_002003001").isEmpty()) {
            return "請輸入其他工作狀況";
        }
        return null;
    }

    /** The first-visit form, showing what was posted; districts of the chosen (or first) city. */
    private String form(JsonObject o, Map<String, String> form) {
        JsonObject city = city(o, value(form, "ddl_mainarea001"));
        if (city == null) {
            city = o.getAsJsonArray("cities").get(0).getAsJsonObject();
        }
        StringBuilder cities = new StringBuilder("<option value=\"\">請選擇縣市</option>");
        for (JsonElement e : o.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            cities.append(option(c.get("value").getAsString(), c.get("name").getAsString(), c == city));
        }
        StringBuilder h = new StringBuilder("<h3>初診病人基本資料</h3><table>");
        h.append(row("身份證字號", input(form, "txt_pid001")));
        h.append(row("中文姓名", input(form, "txt_name001")));
        h.append(row("出生日期", input(form, "txt_birth001") + "(例：0700101)"));
        h.append(row("地址", select("ddl_mainarea001", cities.toString())
                + select("ddl_subarea001", "<option value=\"\">請選擇區域</option>"
                + options(city.getAsJsonArray("districts"), value(form, "ddl_subarea001")))));
        h.append(row("村里", input(form, "txt_vil001")));
        h.append(row("街道門牌號碼", input(form, "txt_addr001")));
        h.append(row("家用電話", input(form, "txt_tel001")));
        h.append(row("行動電話", input(form, "txt_mobile001")));
        h.append(row("性別", select("ddl_sex001", options(o.getAsJsonArray("genders"), value(form, "ddl_sex001")))));
        h.append(row("E-mail", input(form, "txt_email001")));
        h.append(row("緊急連絡人姓名", input(form, "txt_ecname001")));
        h.append(row("緊急連絡人電話", "市話 " + input(form, "txt_ectel001") + " 手機 " + input(form, "txt_ecmobile001")));
        h.append(row("藥物過敏", yesNo(form, "002001001") + " 過敏藥物 " + input(form, "txt_002001001")));
        h.append(row("食物過敏", yesNo(form, "002001002") + " 過敏食物 " + input(form, "txt_002001002")));
        h.append(row("吸菸", yesNo(form, "002002001") + select("ddl_002002001", "<option value=\"\">請選擇 吸菸</option>"
                + options(o.getAsJsonArray("smoke"), value(form, "ddl_002002001"))) + check(form, "chk_002002001")));
        h.append(row("同住家人有無吸菸", yesNo(form, "002002002") + " 說明 " + input(form, "txt_002002002")));
        h.append(row("飲酒", yesNo(form, "002002003") + select("ddl_002002003", "<option value=\"\">請選擇 飲酒頻率</option>"
                + options(o.getAsJsonArray("drink"), value(form, "ddl_002002003"))) + check(form, "chk_002002003")));
        h.append(row("嚼食檳榔", yesNo(form, "002002004") + select("ddl_002002004", "<option value=\"\">請選擇 嚼食檳榔頻率</option>"
                + options(o.getAsJsonArray("betelNut"), value(form, "ddl_002002004"))) + check(form, "chk_002002004")));
        h.append(row("運動情形", yesNo(form, "002002005")));
        h.append(row("頻率", radios(form, "rbl_002002006", o.getAsJsonArray("exercise"))));
        h.append(row("工作狀況", radios(form, "rbl_002003001", o.getAsJsonArray("work")) + " 其他 " + input(form, "txt_002003001")));
        h.append("</table><input type=\"submit\" name=\"" + CP + "btn_submit001\" value=\"確定\" id=\"ContentPlaceHolder1_btn_submit001\" />");
        return h.toString();
    }

    private static JsonObject city(JsonObject o, String value) {
        for (JsonElement e : o.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonArray pairs, String value) {
        for (JsonElement e : pairs) {
            if (e.getAsJsonArray().get(0).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String value(Map<String, String> form, String field) {
        String v = form.get(CP + field);
        return v == null ? "" : v.trim();
    }

    private static String row(String label, String fields) {
        return "<tr><td>" + label + "</td><td>" + fields + "</td></tr>\r\n";
    }

    private static String input(Map<String, String> form, String field) {
        return "<input name=\"" + CP + field + "\" type=\"text\" value=\"" + escape(value(form, field))
                + "\" id=\"ContentPlaceHolder1_" + field + "\" />";
    }

    private static String select(String field, String options) {
        // the white space before </select> keeps the last option a piece of its own
        return "<select name=\"" + CP + field + "\" id=\"ContentPlaceHolder1_" + field + "\">" + options + "\r\n\t</select>";
    }

    private static String option(String value, String name, boolean selected) {
        return "<option " + (selected ? "selected=\"selected\" " : "") + "value=\"" + value + "\">" + name + "</option>";
    }

    private static String options(JsonArray pairs, String chosen) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : pairs) {
            String v = e.getAsJsonArray().get(0).getAsString();
            s.append(option(v, e.getAsJsonArray().get(1).getAsString(), v.equals(chosen)));
        }
        return s.toString();
    }

    private static String yesNo(Map<String, String> form, String code) {
        JsonArray pairs = new JsonArray();
        JsonArray no = new JsonArray();
        no.add("N");
        no.add("無");
        JsonArray yes = new JsonArray();
        yes.add("Y");
        yes.add("有");
        pairs.add(no);
        pairs.add(yes);
        return radios(form, "rbl_" + code, pairs);
    }

    private static String radios(Map<String, String> form, String field, JsonArray pairs) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pairs.size(); i++) {
            String v = pairs.get(i).getAsJsonArray().get(0).getAsString();
            String id = "ContentPlaceHolder1_" + field + "_" + i;
            s.append("<input id=\"").append(id).append("\" type=\"radio\" name=\"").append(CP).append(field)
                    .append("\" value=\"").append(v).append("\"").append(v.equals(value(form, field)) ? " checked=\"checked\"" : "")
                    .append(" /><label for=\"").append(id).append("\">").append(pairs.get(i).getAsJsonArray().get(1).getAsString())
                    .append("</label>");
        }
        return s.toString();
    }

    private static String check(Map<String, String> form, String field) {
        return " <input id=\"ContentPlaceHolder1_" + field + "\" type=\"checkbox\" name=\"" + CP + field + "\""
                + (value(form, field).isEmpty() ? "" : " checked=\"checked\"") + " /><label for=\"ContentPlaceHolder1_"
                + field + "\">已戒</label>";
    }

    // ----- page parts --------------------------------------------------------------------------

    private static String loginForm() {
        return "<p>請輸入身分證字號、病歷號或居留證號</p>"
                + "<input name=\"txtInput\" type=\"text\" id=\"txtInput\" />"
                + "<input type=\"hidden\" name=\"hiddenID\" id=\"hiddenID\" />"
                + "<input type=\"submit\" name=\"btnConfirm\" value=\"確定進入\" id=\"btnConfirm\" />";
    }

    private static String phoneForm(String phone) {
        return "<p>" + PHONE_TEXT + "</p>"
                + "<input name=\"txtPhone\" type=\"text\" value=\"" + escape(phone) + "\" id=\"txtPhone\" />"
                + "<input type=\"submit\" name=\"btnConfirm\" value=\"確認\" id=\"btnConfirm\" />"
                + "<input type=\"submit\" name=\"btnSkip\" value=\"略過\" id=\"btnSkip\" />";
    }

    /** The patient's page: name, chart number, bookings (a cancel button while still allowed). */
    private String mainPage(BookingSchedule.Patient p, BookingSchedule schedule) {
        StringBuilder h = new StringBuilder();
        h.append("<p>").append(p.name).append(" 您好，病歷號碼：").append(p.chartNo).append("</p>");
        List<BookingSchedule.Appointment> list = schedule.appointments(zone, p.idNo);
        if (list.isEmpty()) {
            h.append("<p>目前沒有掛號資料</p>");
        } else {
            h.append("<table id=\"gvReg\"><tr style=\"background-color:#5F9EA0;\"><th>日期</th><th>星期</th><th>班別</th>"
                    + "<th>科別</th><th>醫師</th><th>診間</th><th>看診號</th><th></th></tr>\r\n");
            for (BookingSchedule.Appointment a : list) {
                BookingSchedule.Session s = a.session;
                String cancel = s.open()
                        ? "<input type=\"submit\" name=\"btnCancel_" + a.id + "\" value=\"取消掛號\" id=\"btnCancel_" + a.id + "\" />"
                        : "已逾期";
                h.append("<tr style=\"background-color:LightSteelBlue;\">")
                        .append(cell(s.rocDate())).append(cell(s.weekday())).append(cell(BookingSchedule.SLOTS[s.time]))
                        .append(cell(s.dept)).append(cell(s.docName + "(" + s.docID + ")")).append(cell(s.room))
                        .append(cell(String.valueOf(a.number))).append(cell(cancel)).append("</tr>\r\n");
            }
            h.append("</table>");
        }
        h.append("<input type=\"submit\" name=\"btnQuick\" value=\"快速掛號\" id=\"btnQuick\" />");
        return h.toString();
    }

    private static String cell(String text) {
        return "<td align=\"center\">" + text + "</td>";
    }

    private static String text(String name, String value) {
        return "<p><input name=\"" + name + "\" type=\"text\" value=\"" + escape(value) + "\" readonly=\"readonly\" id=\"" + name + "\" /></p>";
    }

    private static String alert(String message) {
        return "<script type=\"text/javascript\">alert('" + message + "');</script>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private void send(Call call, String body) {
        send(call, body, "./");
    }

    /** A page of the site: the form with the hidden fields around the body. */
    private void send(Call call, String body, String action) {
        // ASP.NET serializes the page state into __VIEWSTATE and __EVENTVALIDATION, and with event
        // validation on it refuses a postback carrying values it did not list. Here both fields
        // hold the same random text behind fixed prefixes. Nothing in this class reads or checks
        // either field when it comes back in a post.
        String state = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        call.send(200, "<!DOCTYPE html>\r\n<html><head><meta charset=\"utf-8\" /><title>網路掛號</title></head><body>\r\n"
                + "<form method=\"post\" action=\"" + action + "\" id=\"form1\">\r\n"
                + "<input type=\"hidden\" name=\"__EVENTTARGET\" id=\"__EVENTTARGET\" value=\"\" />\r\n"
                + "<input type=\"hidden\" name=\"__EVENTARGUMENT\" id=\"__EVENTARGUMENT\" value=\"\" />\r\n"
                + "<input type=\"hidden\" name=\"__LASTFOCUS\" id=\"__LASTFOCUS\" value=\"\" />\r\n"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"/wEPDwUK" + state + "\" />\r\n"
                + "<input type=\"hidden\" name=\"__VIEWSTATEGENERATOR\" id=\"__VIEWSTATEGENERATOR\" value=\"CA0B0334\" />\r\n"
                + "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"/wEdAA" + state + "\" />\r\n"
                + body + "\r\n</form></body></html>");
    }
}
