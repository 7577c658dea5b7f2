/*
 * Stand-in (not the real servers): the clinic's drug-history pages,
 * https://rt01.clinic.example/portal/pgm/SLH_DIG/ (index.asp, Check.asp, ShowList.asp, ShowDrug.asp)
 * and the drug pictures under /portal/pgm/DrugPic/. Pages after index.asp are Big5. A login checks
 * the chart number and ID number against patients.json and answers 302 with a login cookie; each
 * patient sees only their own visits and drugs from drugcp.json.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class DrugSite implements StubServer.Handler {
    private static final String SESSION = "ASPSESSIONIDSLHDIG";
    private static final String LOGIN = "DIGLOGIN";
    private static final String BIG5 = "Big5";

    /** session id -> true once index.asp issued it */
    private final Map<String, Boolean> sessions = new HashMap<String, Boolean>();
    /** login token -> chart number */
    private final Map<String, String> logins = new HashMap<String, String>();

    @Override
    public synchronized void handle(Call call) throws Exception {
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (call.path.startsWith("/portal/pgm/DrugPic/") && page.endsWith(".jpg")) {
            picture(call, page.substring(0, page.length() - 4));
            return;
        }
        if (!call.path.startsWith("/portal/pgm/SLH_DIG/")) {
            return;
        }
        if (page.equals("index.asp")) {
            String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
            sessions.put(sid, Boolean.TRUE);
            call.setCookie(SESSION, sid);
            call.send(200, "<html><body><form method=\"post\" action=\"Check.asp\">"
                    + "<input name=\"text01\"><input name=\"text02\"></form></body></html>", BIG5, "text/html");
        } else if (page.equals("Check.asp") && call.method.equals("POST")) {
            check(call);
        } else if (page.equals("ShowList.asp") || page.equals("ShowDrug.asp")) {
            String chartNo = logins.get(String.valueOf(call.cookie(LOGIN)));
            if (chartNo == null || !sessions.containsKey(String.valueOf(call.cookie(SESSION)))) {
                alert(call, "請先登入");
                return;
            }
            Map<String, String> q = call.query();
            if (page.equals("ShowList.asp") && !q.containsKey("dt_SeeDrDate")) {
                dateList(call, chartNo);
            } else if (page.equals("ShowList.asp")) {
                visit(call, chartNo, q.get("dt_SeeDrDate"), q.get("SeeDrPlace"));
            } else if (q.containsKey("DrugId")) {
                detail(call, chartNo, q);
            } else {
                JsonObject v = findVisit(chartNo, q.get("dt_SeeDrDate"), q.get("SeeDrPlace"));
                JsonObject doctor = v == null ? null : findDoctor(v, q.get("SeeDr"));
                if (doctor == null) {
                    alert(call, "查無資料");
                } else {
                    call.send(200, visitPage(chartNo, v, doctor), BIG5, "text/html");
                }
            }
        }
    }

    private void check(Call call) throws Exception {
        Map<String, String> form = call.form(BIG5);
        String chartNo = form.containsKey("text01") ? form.get("text01").trim().toUpperCase() : "";
        String idNo = form.containsKey("text02") ? form.get("text02").trim().toUpperCase() : "";
        if (!sessions.containsKey(String.valueOf(call.cookie(SESSION)))) {
            alert(call, "連線逾時，請重新登入");
            return;
        }
        for (JsonElement e : Data.json("patients.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("chartNo").getAsString().equals(chartNo) && p.get("idNo").getAsString().equals(idNo)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                logins.put(token, chartNo);
                call.setCookie(LOGIN, token);
                call.redirect("ShowList.asp");
                return;
            }
        }
        call.send(200, "<script>alert(\"病歷號碼或身分證字號錯誤\");history.back();</script>", BIG5, "text/html");
    }

    private void alert(Call call, String message) {
        call.send(200, "<script>alert(\"" + message + "\");location.href='index.asp';</script>", BIG5, "text/html");
    }

    private static JsonArray visits(String chartNo) throws Exception {
        JsonElement v = Data.json("drugcp.json").getAsJsonObject().getAsJsonObject("drug").get(chartNo);
        return v == null ? new JsonArray() : v.getAsJsonArray();
    }

    private static JsonObject findVisit(String chartNo, String dt, String place) throws Exception {
        for (JsonElement e : visits(chartNo)) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("dt").getAsString().equals(dt) && v.get("place").getAsString().equals(place)) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject findDoctor(JsonObject visit, String code) {
        for (JsonElement d : visit.getAsJsonArray("doctors")) {
            if (d.getAsJsonObject().get("code").getAsString().equals(code)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static String roc(String dt) {
        return dt.substring(0, 3) + "/" + dt.substring(3, 5) + "/" + dt.substring(5, 7);
    }

    /** Both campuses' visit dates, TN (place 10) in the first cell and MD (place 20) in the second. */
    private void dateList(Call call, String chartNo) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><table>");
        String[][] campuses = {{"10", "台南院區"}, {"20", "麻豆院區"}};
        for (String[] campus : campuses) {
            StringBuilder cell = new StringBuilder();
            for (JsonElement e : visits(chartNo)) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("place").getAsString().equals(campus[0])) {
                    String dt = v.get("dt").getAsString();
                    cell.append("<a href=\"#\" onclick=\"DealLink('").append(dt).append("','").append(campus[0])
                            .append("')\">").append(roc(dt)).append("</a> ");
                }
            }
            html.append("<tr><th>").append(campus[1]).append("</th></tr><tr><td style=\"word-break:break-all\">")
                    .append(cell.length() == 0 ? "查無資料" : cell.toString()).append("</td></tr>");
        }
        call.send(200, html.append("</table></body></html>").toString(), BIG5, "text/html");
    }

    /** One day: the visit page of its only doctor, or a JumpPage link per doctor. */
    private void visit(Call call, String chartNo, String dt, String place) throws Exception {
        JsonObject v = findVisit(chartNo, dt, place);
        if (v == null) {
            alert(call, "查無資料");
            return;
        }
        JsonArray doctors = v.getAsJsonArray("doctors");
        if (doctors.size() == 1) {
            call.send(200, visitPage(chartNo, v, doctors.get(0).getAsJsonObject()), BIG5, "text/html");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><table>");
        for (JsonElement e : doctors) {
            JsonObject d = e.getAsJsonObject();
            html.append("<tr><td><a href=\"#\" onClick=\"JumpPage('").append(dt).append("','").append(place)
                    .append("','").append(d.get("code").getAsString()).append("')\">")
                    .append(d.get("dept").getAsString()).append(" ").append(d.get("name").getAsString())
                    .append("</a></td></tr>");
        }
        call.send(200, html.append("</table></body></html>").toString(), BIG5, "text/html");
    }

    private String visitPage(String chartNo, JsonObject v, JsonObject doctor) throws Exception {
        String dt = v.get("dt").getAsString();
        String place = v.get("place").getAsString();
        StringBuilder html = new StringBuilder("<html><body><table>");
        html.append("<tr><td>病歷號：").append(chartNo).append("</td></tr>");
        html.append("<tr><td>看診醫師：").append(doctor.get("name").getAsString()).append("</td></tr>");
        html.append("<tr><td>看診科別：").append(doctor.get("dept").getAsString()).append("</td></tr>");
        html.append("<tr><td>看診日期：").append(roc(dt)).append("</td></tr></table><table>");
        JsonObject info = Data.json("drugcp.json").getAsJsonObject().getAsJsonObject("drugInfo");
        for (JsonElement id : doctor.getAsJsonArray("drugs")) {
            JsonObject drug = info.getAsJsonObject(id.getAsString());
            html.append("<tr><td><a href=\"#\" onClick=\"ShowMask('").append(dt).append("','").append(place)
                    .append("','").append(id.getAsString()).append("','").append(doctor.get("code").getAsString())
                    .append("')\">").append(drug.get("name").getAsString()).append("<font color=\"#666666\">")
                    .append(drug.get("strength").getAsString()).append("</font></a></td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** A drug of one of the patient's visits: its pictures and detail lines after id="lightBox". */
    private void detail(Call call, String chartNo, Map<String, String> q) throws Exception {
        JsonObject v = findVisit(chartNo, q.get("dt_SeeDrDate"), q.get("SeeDrPlace"));
        JsonObject doctor = v == null ? null : findDoctor(v, q.get("SeeDr"));
        String id = q.get("DrugId");
        boolean prescribed = false;
        if (doctor != null) {
            for (JsonElement e : doctor.getAsJsonArray("drugs")) {
                prescribed |= e.getAsString().equals(id);
            }
        }
        if (!prescribed) {
            alert(call, "查無資料");
            return;
        }
        JsonObject drug = Data.json("drugcp.json").getAsJsonObject().getAsJsonObject("drugInfo").getAsJsonObject(id);
        StringBuilder html = new StringBuilder("<html><body><div id=\"lightBox\"><table>");
        for (String pic : drug.getAsJsonObject("pictures").keySet()) {
            html.append("<tr><td><img src=\"../DrugPic/").append(pic).append(".jpg\"></td></tr>");
        }
        for (JsonElement e : drug.getAsJsonArray("lines")) {
            JsonArray line = e.getAsJsonArray();
            html.append("<tr><td><span class=\"WordStyle02\">").append(line.get(0).getAsString()).append("</span>")
                    .append(line.get(1).getAsString()).append("</td></tr>");
        }
        call.send(200, html.append("</table></div></body></html>").toString(), BIG5, "text/html");
    }

    /** A drug picture: a JPEG of the colour the data gives it. */
    private void picture(Call call, String name) throws Exception {
        JsonObject info = Data.json("drugcp.json").getAsJsonObject().getAsJsonObject("drugInfo");
        for (String id : info.keySet()) {
            JsonObject pictures = info.getAsJsonObject(id).getAsJsonObject("pictures");
            if (pictures.has(name)) {
                BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new Color(Integer.parseInt(pictures.get(name).getAsString(), 16)));
                g.fillRect(0, 0, 240, 160);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                call.send(200, out.toByteArray(), "image/jpeg");
                return;
            }
        }
    }
}
