/*
 * Stand-in (not the real servers): the vendor's weekly clinic-hour table,
 * https://app.vendor.example/common/showWeeklyClinicTable?method=show&clinicID=0030 (zone 0) or
 * 0031 (zone 1). The answer is Base64 of the gzip of the table text, one session a line in the
 * app's ClinicItem format:
 * deptName,dayIndex,yyyy-MM-dd,weekDayName,time,docID,docName,status,bookingString,deadline
 * made from BookingSchedule (status 0 bookable, 1 full, 2 closed; deadline yyyy-MM-dd HH:mm).
 */
package com.dradetor.stub.server;

import java.time.format.DateTimeFormatter;

public class ClinicTableSite implements StubServer.Handler {
    private static final DateTimeFormatter DEADLINE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public void handle(Call call) throws Exception {
        if (!call.path.equals("/common/showWeeklyClinicTable") || !call.query().containsKey("method")
                || !call.query().get("method").equals("show")) {
            return;
        }
        BookingSchedule schedule = BookingSchedule.get();
        int zone = schedule.zoneOfClinic(call.param("clinicID"));
        if (zone < 0) {
            return;
        }
        StringBuilder table = new StringBuilder();
        for (BookingSchedule.Session s : schedule.sessions(zone)) {
            table.append(s.dept).append(',').append(s.dayIndex).append(',').append(s.date).append(',')
                    .append(s.weekday()).append(',').append(s.time).append(',').append(s.docID).append(',')
                    .append(s.docName).append(',').append(schedule.status(s)).append(',')
                    .append(schedule.statusText(s)).append(',').append(DEADLINE.format(s.deadline)).append('\n');
        }
        call.send(200, Data.base64Gzip(table.toString()), "UTF-8", "text/plain");
    }
}
