/*
 * Stand-in (not the real servers): the hospital's chronic-prescription refill reservation forms,
 * https://rt01.hospital.example/main/CPReservation/{WelcomeWebForm,LoginWebForm,SelectWebForm}.aspx?brn=10|20
 * (UTF-8, ASP.NET style hidden fields checked per session). The login takes an ID or chart number
 * from patients.json and lists that patient's prescriptions of the campus from drugcp.json ("refill");
 * a save books or cancels slots and leaves its result for the next GET of the login form (alertMsg).
 * Reservations are kept in memory for the life of the server.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CPReservationSite implements StubServer.Handler {
    private static final String COOKIE = "ASP.NET_SessionId";

    private static class Slot {
        String state;
        String date;
        String from;
        String to;
        String day;
    }

    private static class Rx {
        String no;
        String dept;
        String doctor;
        String date;
        List<String> drugs = new ArrayList<String>();
        Slot[] slots = new Slot[3];
    }

    private static class Session {
        String brn;
        String viewState;
        String eventValidation;
        String patient;
        String pendingAlert;
    }

    /** brn -> ID number -> prescriptions */
    private Map<String, Map<String, List<Rx>>> refills;
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    @Override
    public synchronized void handle(Call call) throws Exception {
        if (refills == null) {
            load();
        }
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        String brn = call.query().containsKey("brn") ? call.query().get("brn") : "10";
        Session session = sessions.get(String.valueOf(call.cookie(COOKIE)));
        if (page.equals("WelcomeWebForm.aspx") && call.method.equals("GET")) {
            if (session == null) {
                session = new Session();
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                sessions.put(id, session);
                call.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; path=/; HttpOnly");
            }
            session.brn = brn;
            session.patient = null;
            call.send(200, "<html><body><form method=\"post\" action=\"./LoginWebForm.aspx?brn=" + brn + "\" id=\"form1\">"
                    + hidden(session)
                    + "<table id=\"BrnMenu\"><tr><td>" + radio(0, "10", "台南院區", brn) + "</td><td>"
                    + radio(1, "20", "麻豆院區", brn) + "</td></tr></table>"
                    + "<input name=\"txtCDE\" type=\"text\" id=\"txtCDE\" />"
                    + "<input type=\"submit\" name=\"btnConfirm\" value=\"送出\" id=\"btnConfirm\" /></form></body></html>");
        } else if (page.equals("LoginWebForm.aspx") && call.method.equals("POST")) {
            Map<String, String> form = call.form();
            if (session == null || !valid(session, form)) {
                call.send(500, "Validation of viewstate MAC failed.");
                return;
            }
            login(call, session, form);
        } else if (page.equals("LoginWebForm.aspx")) {
            String message = session == null || session.pendingAlert == null ? "連線逾時，請重新查詢" : session.pendingAlert;
            if (session != null) {
                session.pendingAlert = null;
            }
            call.send(200, "<html><body><form method=\"post\" action=\"./LoginWebForm.aspx?brn=" + brn + "\" id=\"form1\">"
                    + (session == null ? "" : hidden(session))
                    + "<script type=\"text/javascript\">alertMsg('" + message + "');</script></form></body></html>");
        } else if (page.equals("SelectWebForm.aspx") && call.method.equals("POST")) {
            Map<String, String> form = call.form();
            if (session != null) {
                if (session.patient == null || !valid(session, form) || !form.containsKey("btnSave")) {
                    session.pendingAlert = "連線逾時，請重新查詢";
                } else {
                    session.pendingAlert = save(rows(session.brn, session.patient), form);
                }
            }
            call.redirect("LoginWebForm.aspx?brn=" + brn);
        }
    }

    private void load() throws Exception {
        refills = new HashMap<String, Map<String, List<Rx>>>();
        JsonObject refill = Data.json("drugcp.json").getAsJsonObject().getAsJsonObject("refill");
        for (String brn : refill.keySet()) {
            Map<String, List<Rx>> byPatient = new HashMap<String, List<Rx>>();
            for (Map.Entry<String, JsonElement> p : refill.getAsJsonObject(brn).entrySet()) {
                List<Rx> list = new ArrayList<Rx>();
                for (JsonElement e : p.getValue().getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Rx rx = new Rx();
                    rx.no = o.get("no").getAsString();
                    rx.dept = o.get("dept").getAsString();
                    rx.doctor = o.get("doctor").getAsString();
                    rx.date = o.get("date").getAsString();
                    for (JsonElement d : o.getAsJsonArray("drugs")) {
                        rx.drugs.add(d.getAsString());
                    }
                    for (int i = 0; i < 3; i++) {
                        JsonObject s = o.getAsJsonArray("slots").get(i).getAsJsonObject();
                        Slot slot = new Slot();
                        slot.state = s.get("state").getAsString();
                        slot.date = s.has("date") ? s.get("date").getAsString() : null;
                        slot.from = s.has("from") ? s.get("from").getAsString() : null;
                        slot.to = s.has("to") ? s.get("to").getAsString() : null;
                        slot.day = s.has("day") ? s.get("day").getAsString() : null;
                        rx.slots[i] = slot;
                    }
                    list.add(rx);
                }
                byPatient.put(p.getKey(), list);
            }
            refills.put(brn, byPatient);
        }
    }

    private List<Rx> rows(String brn, String idNo) {
        Map<String, List<Rx>> byPatient = refills.get(brn);
        return byPatient == null ? null : byPatient.get(idNo);
    }

    /** The three hidden fields, with a new state for each page. */
    private static String hidden(Session session) {
        session.viewState = "/wEPDw" + UUID.randomUUID().toString().replace("-", "") + "+/=";
        session.eventValidation = "/wEdAA" + UUID.randomUUID().toString().replace("-", "");
        return "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + session.viewState + "\" />"
                + "<input type=\"hidden\" name=\"__VIEWSTATEGENERATOR\" id=\"__VIEWSTATEGENERATOR\" value=\"C2EE9ABB\" />"
                + "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"" + session.eventValidation + "\" />";
    }

    /**
     * Only the view state and event validation most recently issued to this session pass, compared
     * as plain strings, so a form posted from an older page of the same session is refused.
     * ASP.NET itself keeps no copy on the server and instead checks a posted view state by its
     * MAC.
     */
    private static boolean valid(Session session, Map<String, String> form) {
        return session.viewState != null && session.viewState.equals(form.get("__VIEWSTATE"))
                && session.eventValidation.equals(form.get("__EVENTVALIDATION"));
    }

    private static String radio(int index, String value, String label, String brn) {
        return "<input id=\"BrnMenu_" + index + "\" type=\"radio\" name=\"BrnMenu\" value=\"" + value + "\""
                + (value.equals(brn) ? " checked=\"checked\"" : "") + " /><label for=\"BrnMenu_" + index + "\">" + label + "</label>";
    }

    private void login(Call call, Session session, Map<String, String> form) throws Exception {
        String brn = form.containsKey("BrnMenu") ? form.get("BrnMenu") : session.brn;
        session.brn = brn;
        String code = form.containsKey("txtCDE") ? form.get("txtCDE").trim().toUpperCase() : "";
        JsonObject patient = null;
        for (JsonElement e : Data.json("patients.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (code.length() > 0 && (p.get("idNo").getAsString().equals(code) || p.get("chartNo").getAsString().equals(code))) {
                patient = p;
            }
        }
        String notice = null;
        List<Rx> rows = patient == null ? null : rows(brn, patient.get("idNo").getAsString());
        if (patient == null) {
            notice = "輸入的資料錯誤，請重新輸入！";
        } else if (rows == null || rows.isEmpty()) {
            notice = "查無可預約的慢性處方箋資料，請重新輸入！";
        } else {
            boolean open = false;
            for (Rx rx : rows) {
                for (Slot s : rx.slots) {
                    open |= s.state.equals("BOOKABLE") || s.state.equals("BOOKED");
                }
            }
            if (!open) {
                notice = "沒有待預約的慢性處方箋";
            }
        }
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"./SelectWebForm.aspx?brn=")
                .append(brn).append("\" id=\"form1\">").append(hidden(session));
        if (notice != null) {
            session.patient = null;
            call.send(200, html.append("<script type=\"text/javascript\">alert('").append(notice)
                    .append("');</script></form></body></html>").toString());
            return;
        }
        session.patient = patient.get("idNo").getAsString();
        LocalDate birthday = LocalDate.parse(patient.get("birthday").getAsString());
        html.append("<div>姓名：<span id=\"lblNAM\">").append(patient.get("name").getAsString()).append("</span></div>")
                .append("<div>身分證字號：<span id=\"lblIDN\">").append(session.patient).append("</span></div>")
                .append("<div>生日：<span id=\"lblBIR\">").append(String.format("%d/%02d/%02d",
                        birthday.getYear() - 1911, birthday.getMonthValue(), birthday.getDayOfMonth())).append("</span></div>")
                .append("<div>性別：<span id=\"lblSEX\">").append(patient.get("sex").getAsString().equals("F") ? "女" : "男").append("</span></div>")
                .append("<div>病歷號：<span id=\"lblMRN\">").append(patient.get("chartNo").getAsString()).append("</span></div>")
                .append("<div><input name=\"txtTEL\" type=\"text\" value=\"").append(patient.get("phone").getAsString()).append("\" id=\"txtTEL\" /></div>")
                .append("<div><input name=\"txtMAL\" type=\"text\" value=\"").append(patient.get("email").getAsString()).append("\" id=\"txtMAL\" /></div>")
                .append("<table id=\"GridView1\" border=\"1\">\n<tr><th>處方箋號碼</th><th>科別</th><th>醫師</th><th>開立日期</th>")
                .append("<th>藥品</th><th>第一次</th><th>第二次</th><th>第三次</th></tr>\n");
        for (int i = 0; i < rows.size(); i++) {
            Rx rx = rows.get(i);
            html.append("<tr><td>").append(rx.no).append("</td><td>").append(rx.dept).append("</td><td>").append(rx.doctor)
                    .append("</td><td>").append(rx.date).append("</td><td>");
            for (String drug : rx.drugs) {
                html.append("<span>").append(drug).append("<br/></span>");
            }
            html.append("</td>\n");
            for (int j = 0; j < 3; j++) {
                html.append(cell(rx.slots[j], key(i, j))).append("\n");
            }
            html.append("</tr>\n");
        }
        html.append("</table><input id=\"rbNoticeNo\" type=\"radio\" name=\"rbNotice\" value=\"rbNoticeNo\" checked=\"checked\" />")
                .append("<input type=\"submit\" name=\"btnSave\" value=\"送出存檔\" id=\"btnSave\" /></form></body></html>");
        call.send(200, html.toString());
    }

    private static String key(int row, int slot) {
        return String.format("GridView1_ctl%02d_ddlDate%d", row + 2, slot + 1);
    }

    private static String cell(Slot slot, String key) {
        if (slot.state.equals("VOID")) {
            return "<td>該慢簽已作廢</td>";
        } else if (slot.state.equals("TAKEN")) {
            return "<td><span>領藥日期：" + slot.date + "<br/>已領藥</span></td>";
        } else if (slot.state.equals("EMPTY")) {
            return "<td>&nbsp;</td>";
        }
        StringBuilder select = new StringBuilder("<select name=\"").append(key).append("\" onchange=\"CheckDayOfWeek(")
                .append(key).append(")\"><option value=\"\">請選擇</option>");
        for (Map.Entry<String, String> option : options(slot).entrySet()) {
            select.append("<option ").append(option.getKey().equals(slot.day) ? "selected=\"selected\" " : "")
                    .append("value=\"").append(option.getKey()).append("\">").append(option.getValue()).append("</option>");
        }
        select.append("</select><br/>可預約期間<br/>").append(label(slot.from).substring(0, 9)).append("~")
                .append(label(slot.to).substring(0, 9)).append("<br/>");
        if (slot.state.equals("BOOKED")) {
            return "<td class=\"c\"><span class=\"b\">" + label(slot.day) + "<br/>已預約<br/>" + select + "</span></td>";
        }
        return "<td class=\"c\">" + select + "</td>";
    }

    private static LocalDate date(String roc) {
        return LocalDate.of(Integer.parseInt(roc.substring(0, 3)) + 1911, Integer.parseInt(roc.substring(3, 5)),
                Integer.parseInt(roc.substring(5, 7)));
    }

    /** "1130503" -> "113/05/03(五)" */
    private static String label(String roc) {
        String week = "一二三四五六日";
        return roc.substring(0, 3) + "/" + roc.substring(3, 5) + "/" + roc.substring(5, 7)
                + "(" + week.charAt(date(roc).getDayOfWeek().getValue() - 1) + ")";
    }

    /** Every day of the slot's period but Sunday, value -> label. */
    private static Map<String, String> options(Slot slot) {
        Map<String, String> options = new LinkedHashMap<String, String>();
        for (LocalDate d = date(slot.from); !d.isAfter(date(slot.to)); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                String roc = String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
                options.put(roc, label(roc));
            }
        }
        return options;
    }

    /** Applies the posted slots of the patient's prescriptions and returns the result text. */
    private static String save(List<Rx> rows, Map<String, String> form) {
        List<String> results = new ArrayList<String>();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            Rx rx = rows.get(i);
            for (int j = 0; j < 3; j++) {
                Slot slot = rx.slots[j];
                String value = form.get(key(i, j));
                boolean open = slot.state.equals("BOOKABLE") || slot.state.equals("BOOKED");
                if (value == null || !open) {
                    continue;
                }
                if (value.isEmpty()) {
                    if (slot.state.equals("BOOKED")) {
                        slot.state = "BOOKABLE";
                        results.add("取消預約成功</br>處方箋號碼：" + rx.no + "</br>原預約：" + label(slot.day));
                        slot.day = null;
                    }
                } else if (!options(slot).containsKey(value)) {
                    results.add("預約失敗</br>處方箋號碼：" + rx.no + "</br>日期不在可預約期間");
                } else if (!value.equals(slot.day)) {
                    slot.state = "BOOKED";
                    slot.day = value;
                    results.add("預約成功</br>處方箋號碼：" + rx.no + "</br>領藥日期：" + label(value));
                }
            }
        }
        return results.isEmpty() ? "資料未變更" : String.join("</br>", results);
    }
}
