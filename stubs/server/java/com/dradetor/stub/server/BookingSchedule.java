/*
 * Stand-in (not the real servers): the clinic sessions, patients and bookings that the clinic-hour
 * table (ClinicTableSite) and the booking sites (BookingSite) share. Sessions come from the memo
 * team lists and stubs/server/data/booking-schedule.json, patients from patients.json (plus those
 * registered at a first visit), bookings are kept in memory from the seeds of the schedule file.
 */
package com.dradetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookingSchedule {
    public static final ZoneId TAIWAN = ZoneId.of("Asia/Taipei");
    public static final String[] SLOTS = {"上午", "下午", "夜間"};
    private static final String WEEKDAYS = "一二三四五六日";
    private static BookingSchedule instance;

    public static class Session {
        public int zone;
        public LocalDate date;
        public int dayIndex;
        public int time;
        public String docID;
        public String docName;
        public String dept;
        public String room;
        public int capacity;
        public String closed;
        public LocalDateTime deadline;

        public String weekday() {
            return String.valueOf(WEEKDAYS.charAt(date.getDayOfWeek().getValue() - 1));
        }

        /** ROC date as the booking site writes it, e.g. 113/03/05. */
        public String rocDate() {
            return String.format(Locale.ROOT, "%d/%02d/%02d", date.getYear() - 1911, date.getMonthValue(), date.getDayOfMonth());
        }

        public boolean open() {
            return LocalDateTime.now(TAIWAN).isBefore(deadline);
        }
    }

    public static class Patient {
        public String idNo;
        public String chartNo;
        public String name;
        public String phone;
        public boolean survey;
    }

    public static class Appointment {
        public int id;
        public String idNo;
        public Session session;
        public int number;
        public boolean cancelled;
    }

    private final JsonObject schedule;
    private final Map<String, Patient> patients = new HashMap<String, Patient>();
    private final List<Appointment> appointments = new ArrayList<Appointment>();
    private final Map<String, Integer> numbers = new HashMap<String, Integer>();
    private int nextAppointment = 41;
    private int nextChart = 100001;

    public static synchronized BookingSchedule get() throws Exception {
        if (instance == null) {
            instance = new BookingSchedule();
        }
        return instance;
    }

    private BookingSchedule() throws Exception {
        schedule = Data.json("booking-schedule.json").getAsJsonObject();
        for (JsonElement e : Data.json("patients.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Patient p = new Patient();
            p.idNo = o.get("idNo").getAsString();
            p.chartNo = o.get("chartNo").getAsString();
            p.name = o.get("name").getAsString();
            p.phone = o.get("phone").getAsString();
            p.survey = o.has("bookingSurvey") && o.get("bookingSurvey").getAsBoolean();
            patients.put(p.idNo, p);
        }
        JsonArray zones = schedule.getAsJsonArray("zones");
        for (int zone = 0; zone < zones.size(); zone++) {
            for (JsonElement e : zones.get(zone).getAsJsonObject().getAsJsonArray("bookings")) {
                JsonObject o = e.getAsJsonObject();
                Session s = find(zone, today().plusDays(o.get("day").getAsInt()), o.get("time").getAsInt(), o.get("docID").getAsString());
                if (s != null) {
                    add(patients.get(o.get("idNo").getAsString()), s);
                }
            }
        }
    }

    public static LocalDate today() {
        return LocalDate.now(TAIWAN);
    }

    /** The zone whose clinic table has this clinicID, or -1. */
    public int zoneOfClinic(String clinicID) {
        JsonArray zones = schedule.getAsJsonArray("zones");
        for (int zone = 0; zone < zones.size(); zone++) {
            if (zones.get(zone).getAsJsonObject().get("clinicID").getAsString().equals(clinicID)) {
                return zone;
            }
        }
        return -1;
    }

    /** The zone's sessions of the table's days, by date, time and doctor. */
    public synchronized List<Session> sessions(int zone) throws Exception {
        JsonObject z = schedule.getAsJsonArray("zones").get(zone).getAsJsonObject();
        Map<String, JsonObject> team = new HashMap<String, JsonObject>();
        for (JsonElement e : Data.json(z.get("memo").getAsString()).getAsJsonObject().getAsJsonArray("teamlist")) {
            team.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        JsonArray deadlines = schedule.getAsJsonArray("deadlines");
        List<Session> list = new ArrayList<Session>();
        int first = schedule.get("firstDay").getAsInt();
        for (int day = 0; day < schedule.get("days").getAsInt(); day++) {
            LocalDate date = today().plusDays(first + day);
            for (int time = 0; time < SLOTS.length; time++) {
                for (JsonElement e : z.getAsJsonArray("sessions")) {
                    JsonObject t = e.getAsJsonObject();
                    JsonObject doctor = team.get(t.get("docID").getAsString());
                    if (doctor == null || t.get("time").getAsInt() != time || !works(t, date.getDayOfWeek())) {
                        continue;
                    }
                    Session s = new Session();
                    s.zone = zone;
                    s.date = date;
                    s.dayIndex = day;
                    s.time = time;
                    s.docID = t.get("docID").getAsString();
                    s.docName = doctor.get("name").getAsString();
                    s.dept = doctor.get("deptName").getAsString();
                    s.room = t.get("room").getAsString();
                    s.capacity = t.get("capacity").getAsInt();
                    s.closed = t.has("closed") ? t.get("closed").getAsString() : null;
                    s.deadline = LocalDateTime.of(date, LocalTime.parse(deadlines.get(time).getAsString()));
                    list.add(s);
                }
            }
        }
        return list;
    }

    private static boolean works(JsonObject template, DayOfWeek day) {
        for (JsonElement w : template.getAsJsonArray("weekdays")) {
            if (w.getAsInt() == day.getValue()) {
                return true;
            }
        }
        return false;
    }

    public synchronized Session find(int zone, LocalDate date, int time, String docID) throws Exception {
        for (Session s : sessions(zone)) {
            if (s.date.equals(date) && s.time == time && s.docID.equals(docID)) {
                return s;
            }
        }
        return null;
    }

    private int booked(Session s) {
        int n = 0;
        for (Appointment a : appointments) {
            if (!a.cancelled && same(a.session, s)) {
                n++;
            }
        }
        return n;
    }

    private static boolean same(Session a, Session b) {
        return a.zone == b.zone && a.date.equals(b.date) && a.time == b.time && a.docID.equals(b.docID);
    }

    /** "0" takes bookings, "1" full, "2" closed. */
    public synchronized String status(Session s) {
        if (s.closed != null) {
            return "2";
        }
        return booked(s) >= s.capacity ? "1" : "0";
    }

    public synchronized String statusText(Session s) {
        if (s.closed != null) {
            return s.closed;
        }
        return booked(s) >= s.capacity ? "額滿" : "";
    }

    /** Books the patient into the session; gives the booking or the reason it is refused. */
    public synchronized Object book(Patient p, Session s) {
        if (s == null) {
            return "查無此門診時段，請重新選擇";
        }
        if (s.closed != null) {
            return "本診" + s.closed + "，請改掛其他時段";
        }
        if (!s.open()) {
            return "掛號時間已過，本診不接受網路掛號";
        }
        for (Appointment a : appointments) {
            if (!a.cancelled && same(a.session, s) && a.idNo.equals(p.idNo)) {
                return "您已掛號本診，請勿重複掛號";
            }
        }
        if (booked(s) >= s.capacity) {
            return "本診已額滿，請改掛其他時段";
        }
        return add(p, s);
    }

    private Appointment add(Patient p, Session s) {
        String key = s.zone + "|" + s.date + "|" + s.time + "|" + s.docID;
        Integer last = numbers.get(key);
        Appointment a = new Appointment();
        a.id = nextAppointment++;
        a.idNo = p.idNo;
        a.session = s;
        a.number = last == null ? 1 : last + 1;
        numbers.put(key, a.number);
        appointments.add(a);
        return a;
    }

    /** The patient's bookings of the zone from today on, by date and time. */
    public synchronized List<Appointment> appointments(int zone, String idNo) {
        List<Appointment> list = new ArrayList<Appointment>();
        for (Appointment a : appointments) {
            if (!a.cancelled && a.session.zone == zone && a.idNo.equals(idNo) && !a.session.date.isBefore(today())) {
                list.add(a);
            }
        }
        list.sort(new Comparator<Appointment>() {
            @Override
            public int compare(Appointment x, Appointment y) {
                return x.session.date.equals(y.session.date) ? x.session.time - y.session.time
                        : x.session.date.compareTo(y.session.date);
            }
        });
        return list;
    }

    /** Cancels the patient's booking while its session still takes bookings. */
    public synchronized boolean cancel(int zone, String idNo, int id) {
        for (Appointment a : appointments(zone, idNo)) {
            if (a.id == id && a.session.open()) {
                a.cancelled = true;
                return true;
            }
        }
        return false;
    }

    /** The patient with this ID or chart number, or null. */
    public synchronized Patient patient(String idOrChart) {
        for (Patient p : patients.values()) {
            if (p.idNo.equalsIgnoreCase(idOrChart) || p.chartNo.equals(idOrChart)) {
                return p;
            }
        }
        return null;
    }

    /** A first-visit patient: a new chart number, the phone still to be confirmed. */
    public synchronized Patient register(String idNo, String name) {
        Patient p = new Patient();
        p.idNo = idNo.toUpperCase(Locale.ROOT);
        p.chartNo = String.format(Locale.ROOT, "%07d", nextChart++);
        p.name = name;
        p.phone = "";
        patients.put(p.idNo, p);
        return p;
    }
}
