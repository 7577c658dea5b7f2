/*
 * Drives a prescription-reservation web form over HTTP by replaying its form posts and scraping
 * the returned HTML with string splits. query and booking each pack the patient, the callback and
 * a cookie map into a TaskPackage. Each then starts an AsyncTask whose background work runs a
 * fixed chain of step methods, passing the same package to the next step. Every step sends the
 * cookies gathered so far and merges the response's cookies back, and later posts reuse hidden
 * form fields read from the previous page, so the steps must run in this order. Results go back
 * through Callback on the main thread.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.BookingDropdownItem;
import com.dradetor.mobile.library.data.CPReservationBookingDataItem;
import com.dradetor.mobile.library.data.CPReservationBookingInfoItem;
import com.dradetor.mobile.library.data.CPReservationBookingItem;
import com.dradetor.mobile.library.data.CPReservationItem;
import com.dradetor.mobile.library.data.CPReservationProfileItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class CPReservationHelper {
    /**
     * Mutable state shared along one step chain: cookies, the form fields to post next, the parsed
     * results and the outcome reported to the callback. Each public call builds its own package,
     * so separate calls never share state.
     */
    private static class TaskPackage {
        private HashMap<String, String> cookieHashMap;
        private boolean isSuccessful;
        private String message;
        private PatientItem patientItem;
        /**
         * Form fields for the next post; each step that reads a page replaces the whole map.
         */
        private HashMap<String, String> inputDataPara;
        private CPReservationProfileItem profileItem;
        private ArrayList<CPReservationItem> cpReservationItems;
        private CPReservationBookingItem bookingItem;
        private Callback callback;

        /**
         * Starts as a failure, with isSuccessful false and a generic error message, so a step that
         * gets a non-200 response or throws leaves these values for the callback.
         */
        private TaskPackage() {
            cookieHashMap = new HashMap<>();
            isSuccessful = false;
            message = "發生不明錯誤，可能是網路問題，請稍後再試。";
        }

        /**
         * Joins only the map's values, each followed by "; ", so two cookies give "a=1; b=2; "
         * with a trailing separator; order follows HashMap iteration. The keys serve only to
         * deduplicate.
         */
        private String getCookieString() {
            StringBuilder sb = new StringBuilder();
            for (String key : cookieHashMap.keySet()) {
                sb.append(cookieHashMap.get(key));
                sb.append("; ");
            }
            return sb.toString();
        }

        /**
         * Copies every entry in, so a cookie whose key is already present takes the newer
         * response's value while the other cookies are kept.
         */
        private void mergeCookie(HashMap<String, String> cHashMap) {
            for (String key : cHashMap.keySet()) {
                cookieHashMap.put(key, cHashMap.get(key));
            }
        }
    }

    /**
     * Query results go to queryDidFinish and booking results to bookingDidFinish; each task calls
     * only its own method, once, from onPostExecute on the main thread.
     */
    public interface Callback {
        void queryDidFinish(boolean isSuccessful, String message, ArrayList<CPReservationItem> cpReservationItems, CPReservationProfileItem profileItem);
        void bookingDidFinish(boolean isSuccessful, String message);
    }

    /**
     * Empty implementations, so a caller can override just the method for the task it starts.
     */
    public static abstract class CPReservationHelperCallback implements Callback {
        @Override
        public void queryDidFinish(boolean isSuccessful, String message, ArrayList<CPReservationItem> cpReservationItems, CPReservationProfileItem profileItem) {
        }

        @Override
        public void bookingDidFinish(boolean isSuccessful, String message) {
        }
    }

    /**
     * Background task for query: taskPackage is the input and backPackage is what onPostExecute
     * reports.
     */
    private static class Query extends AsyncTask<Void, Void, Void> {
        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        private Query(TaskPackage taskPackage) {
            this.taskPackage = taskPackage;
            this.backPackage = new TaskPackage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // On success queryStep1 returns the same package it was given, now filled in.
            try {
                backPackage = queryStep1(taskPackage);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception, such as an index past the end when a marker is missing from the
                // HTML, leaves backPackage as the fresh default-failure package, so the callback
                // is copied over to still be notified.
                backPackage.callback = taskPackage.callback;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. backPackage is the package returned by the steps, or the
            // fresh one when a step threw; either carries the caller's callback.
            if (backPackage.callback != null) {
                backPackage.callback.queryDidFinish(backPackage.isSuccessful, backPackage.message, backPackage.cpReservationItems, backPackage.profileItem);
            }
        }
    }

    /**
     * Returns at once and the result arrives later through callback; patientItem supplies the ID
     * number posted to the login form.
     */
    public static void query(PatientItem patientItem, Callback callback) {
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.patientItem = patientItem;
        taskPackage.callback = callback;
        (new Query(taskPackage)).execute();
    }

    /**
     * Loads the welcome page, keeps its cookies and builds the login post from its hidden fields
     * plus the patient's ID. On a non-200 status nothing is stored and queryStep2 still runs with
     * inputDataPara unset.
     */
    private static TaskPackage queryStep1(TaskPackage taskPackage) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().getCPReservationWelcomeHost());

        TaskReturn taskReturn = NetworkHelper.get(taskParams);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String fullText = taskReturn.getResponseMessage();
            HashMap<String, String> inputDataHashMap = new HashMap<>();
            inputDataHashMap.put("__LASTFOCUS", "");
            inputDataHashMap.put("__EVENTTARGET", "");
            inputDataHashMap.put("__EVENTARGUMENT", "");
            // Each hidden value is the first quoted text after the id attribute: for `
            // id="__VIEWSTATE" value="abc" />` the tail splits on quotes into [" value=", "abc", "
            // />"] and index 1 is "abc". The closing quote in the marker keeps __VIEWSTATE from
            // matching __VIEWSTATEGENERATOR.
            inputDataHashMap.put("__VIEWSTATE", (fullText.split("id=\"__VIEWSTATE\"")[1]).split("\"")[1]);
            inputDataHashMap.put("__VIEWSTATEGENERATOR", (fullText.split("id=\"__VIEWSTATEGENERATOR\"")[1]).split("\"")[1]);
            inputDataHashMap.put("__EVENTVALIDATION", (fullText.split("id=\"__EVENTVALIDATION\"")[1]).split("\"")[1]);
            // BrnMenu is the value attribute nearest before the first "checked=" in the page. For
            // `value="02" checked="checked"` the substring is `value="02" `, the part after
            // "value=" is `"02" `, and the second quote-split piece is "02".
            int lastCheckedPosition = fullText.indexOf("checked=");
            int lastValuePosition = fullText.lastIndexOf("value", lastCheckedPosition);
            inputDataHashMap.put("BrnMenu", (fullText.substring(lastValuePosition, lastCheckedPosition).split("value=")[1]).split("\"")[1]);
            inputDataHashMap.put("txtCDE", taskPackage.patientItem.getIdNumber());
            inputDataHashMap.put("btnConfirm", "送出");
            taskPackage.inputDataPara = inputDataHashMap;
        }
        return queryStep2(taskPackage);
    }

    /**
     * Posts the login form with the collected cookies and the welcome page as Referer. A 200
     * response is either one of three fixed notice pages or the profile page; any other status
     * returns the package unchanged, so the callback sees a failure.
     */
    private static TaskPackage queryStep2(TaskPackage taskPackage) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().getCPReservationLoginHost());
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", ApplicationShare.getCommonList().getCPReservationWelcomeHost());
        header.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        taskParams.setHeader(header);
        taskParams.setParams(taskPackage.inputDataPara);
        TaskReturn taskReturn = NetworkHelper.post(taskParams);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String fullText = taskReturn.getResponseMessage();
            // Each notice counts as a finished query: isSuccessful is true, the message names the
            // case, and profileItem and cpReservationItems stay null, so callers must check for
            // null before using them.
            if (fullText.contains("查無可預約的慢性處方箋資料，請重新輸入！")) {
                taskPackage.message = "查無可預約的慢性處方箋資料";
                taskPackage.isSuccessful = true;
            } else if (fullText.contains("沒有待預約的慢性處方箋")) {
                taskPackage.message = "沒有待預約的慢性處方箋";
                taskPackage.isSuccessful = true;
            } else if (fullText.contains("輸入的資料錯誤，請重新輸入！")) {
                taskPackage.message = "輸入的資料錯誤";
                taskPackage.isSuccessful = true;
            } else {
                CPReservationProfileItem profileItem = new CPReservationProfileItem();
                // Profile fields are the text inside each labelled span, so `<span
                // id="lblNAM">X</span>` gives "X"; a missing span makes the index throw and the
                // whole query fails.
                profileItem.setName((fullText.split("<span id=\"lblNAM\">")[1]).split("</span>")[0]);
                profileItem.setIdNumber((fullText.split("<span id=\"lblIDN\">")[1]).split("</span>")[0]);
                profileItem.setBirthday((fullText.split("<span id=\"lblBIR\">")[1]).split("</span>")[0]);
                profileItem.setGender((fullText.split("<span id=\"lblSEX\">")[1]).split("</span>")[0]);
                profileItem.setPatientId((fullText.split("<span id=\"lblMRN\">")[1]).split("</span>")[0]);
                String phoneText;
                // Phone and mail are optional: a missing input, or one without a value attribute,
                // yields "". Otherwise only the text up to "/>" is searched, so `<input
                // name="txtTEL" type="text" value="0912" />` gives "0912".
                if (fullText.contains("<input name=\"txtTEL\"")) {
                    phoneText = (fullText.split("<input name=\"txtTEL\"")[1]).split("/>")[0];
                    if (phoneText.contains("value=")) {
                        phoneText = (phoneText.split("value=\"")[1]).split("\"")[0];
                    } else {
                        phoneText = "";
                    }
                } else {
                    phoneText = "";
                }
                profileItem.setPhone(phoneText);
                String mailText;
                if (fullText.contains("<input name=\"txtMAL\"")) {
                    mailText = (fullText.split("<input name=\"txtMAL\"")[1]).split("/>")[0];
                    if (mailText.contains("value=")) {
                        mailText = (mailText.split("value=\"")[1]).split("\"")[0];
                    } else {
                        mailText = "";
                    }
                } else {
                    mailText = "";
                }
                profileItem.setMail(mailText);

                // Only the first table in the page is read, cut at its first "table>". Splitting
                // on "<tr" puts the text before the first row at index 0 and the header row at
                // index 1, so data rows start at index 2.
                String[] dataTdText = (fullText.split("<table")[1]).split("table>")[0].split("<tr");
                ArrayList<CPReservationItem> cpReservationItemArrayList = new ArrayList<>();
                for (int i = 2; i < dataTdText.length; i++) {
                    CPReservationItem cpReservationItem = new CPReservationItem();
                    String thisItem = dataTdText[i];
                    // Splitting a row on "<td" leaves the text before the first cell at index 0,
                    // so cell n is at index n. The value is the text between the tag's first ">"
                    // and the next "<": ` class="c">12</td>` gives "12".
                    cpReservationItem.setNo((thisItem.split("<td")[1]).split(">")[1].split("<")[0]);
                    cpReservationItem.setDept((thisItem.split("<td")[2]).split(">")[1].split("<")[0]);
                    cpReservationItem.setDoctor((thisItem.split("<td")[3]).split(">")[1].split("<")[0]);
                    cpReservationItem.setDate((thisItem.split("<td")[4]).split(">")[1].split("<")[0]);
                    // Each "<span>" in the drug cell starts one drug line, kept up to its "<br/>".
                    // Every line ends with "\n", and a cell with no span gives "".
                    String[] drugString = (thisItem.split("<td")[5]).split("<span>");
                    StringBuilder drugStringBuilder = new StringBuilder();
                    for (int j = 1; j < drugString.length; j++) {
                        drugStringBuilder.append((drugString[j].split("<br/>")[0]));
                        drugStringBuilder.append("\n");
                    }
                    cpReservationItem.setDrug(drugStringBuilder.toString());

                    ArrayList<CPReservationBookingInfoItem> cpReservationBookingInfoItemArrayList = new ArrayList<>();
                    CPReservationBookingInfoItem cpReservationBookingInfoItem = null;
                    // Cells 6 to 8 hold up to three booking slots. Slots that parseBookingInfo
                    // doesn't recognise come back null and are skipped, so the list holds zero to
                    // three items in cell order; a row with fewer than eight cells throws and
                    // fails the query.
                    String bookingInfoString = thisItem.split("<td")[6];
                    cpReservationBookingInfoItem = parseBookingInfo(bookingInfoString);
                    if (cpReservationBookingInfoItem != null) cpReservationBookingInfoItemArrayList.add(cpReservationBookingInfoItem);

                    bookingInfoString = thisItem.split("<td")[7];
                    cpReservationBookingInfoItem = parseBookingInfo(bookingInfoString);
                    if (cpReservationBookingInfoItem != null) cpReservationBookingInfoItemArrayList.add(cpReservationBookingInfoItem);

                    bookingInfoString = thisItem.split("<td")[8];
                    cpReservationBookingInfoItem = parseBookingInfo(bookingInfoString);
                    if (cpReservationBookingInfoItem != null) cpReservationBookingInfoItemArrayList.add(cpReservationBookingInfoItem);

                    cpReservationItem.setCpReservationBookingInfoItems(cpReservationBookingInfoItemArrayList);
                    cpReservationItemArrayList.add(cpReservationItem);
                }
                taskPackage.profileItem = profileItem;
                taskPackage.cpReservationItems = cpReservationItemArrayList;
                // An empty message marks the normal case, where profile and items are set.
                taskPackage.message = "";
                taskPackage.isSuccessful = true;
            }
        }
        return taskPackage;
    }

    /**
     * Classifies one booking cell by the first marker text it contains, checked in this order:
     * voided (type 0), pickup date shown (type 1), already booked (type 3), open booking period
     * (type 2). Any other cell returns null.
     */
    private static CPReservationBookingInfoItem parseBookingInfo(String fullText) {
        CPReservationBookingInfoItem returnItem = new CPReservationBookingInfoItem();
        if (fullText.contains("該慢簽已作廢")) {
            returnItem.setDesc("該慢簽已作廢");
            returnItem.setType(0);
        } else if (fullText.contains("領藥日期")) {
            // Takes the first span's text and puts each "<br/>"-separated part on its own line,
            // each ending in "\n".
            String[] descListString = (fullText.split("<span>")[1]).split("</span>")[0].split("<br/>");
            StringBuilder descStringBuilder = new StringBuilder();
            for (int j = 0; j < descListString.length; j++) {
                descStringBuilder.append(descListString[j]);
                descStringBuilder.append("\n");
            }
            returnItem.setDesc(descStringBuilder.toString());
            returnItem.setType(1);
        } else if (fullText.contains("已預約")) {
            // postKey is the raw argument text of the first CheckDayOfWeek(...) call, up to the
            // first ")", with the parentheses escaped because split takes a regex.
            returnItem.setPostKey((fullText.split("CheckDayOfWeek\\(")[1]).split("\\)")[0]);
            // bookingTime is the third `">`-separated piece of the text before the first "<br/>".
            returnItem.setBookingTime(((fullText.split("<br/>")[0]).split("\">")[2]));
            ArrayList<BookingDropdownItem> itemArrayList = new ArrayList<>();
            // Splitting on "</option" leaves the text after the last option as the final piece,
            // which the loop skips. In each piece, the part after the first `value="` splits on
            // `">` into key and text: `<option selected="selected" value="5">Mon 9:00` gives key
            // "5", text "Mon 9:00" and selected true.
            String[] optionList = fullText.split("</option");
            for (int j = 0; j < optionList.length - 1; j++) {
                String text = (optionList[j].split("value=\"")[1]).split("\">")[1];
                String key = (optionList[j].split("value=\"")[1]).split("\">")[0];
                itemArrayList.add(new BookingDropdownItem(text, key, optionList[j].contains("selected")));
            }
            returnItem.setBookingDropdownItemList(itemArrayList);
            // The description drops the first and last "<br/>" pieces after the select, so
            // "x<br/>A<br/>B<br/>y" yields "A\nB\n".
            String[] descListString = (fullText.split("</select>")[1]).split("<br/>");
            StringBuilder descStringBuilder = new StringBuilder();
            for (int j = 1; j < descListString.length - 1; j++) {
                descStringBuilder.append(descListString[j]);
                descStringBuilder.append("\n");
            }
            returnItem.setDesc(descStringBuilder.toString());
            returnItem.setType(3);
        } else if (fullText.contains("可預約期間")) {
            // Parsed like the booked case but without a booking time.
            returnItem.setPostKey((fullText.split("CheckDayOfWeek\\(")[1]).split("\\)")[0]);
            ArrayList<BookingDropdownItem> itemArrayList = new ArrayList<>();
            String[] optionList = fullText.split("</option");
            for (int j = 0; j < optionList.length - 1; j++) {
                String text = (optionList[j].split("value=\"")[1]).split("\">")[1];
                String key = (optionList[j].split("value=\"")[1]).split("\">")[0];
                itemArrayList.add(new BookingDropdownItem(text, key, optionList[j].contains("selected")));
            }
            returnItem.setBookingDropdownItemList(itemArrayList);
            String[] descListString = (fullText.split("</select>")[1]).split("<br/>");
            StringBuilder descStringBuilder = new StringBuilder();
            for (int j = 1; j < descListString.length - 1; j++) {
                descStringBuilder.append(descListString[j]);
                descStringBuilder.append("\n");
            }
            returnItem.setDesc(descStringBuilder.toString());
            returnItem.setType(2);
        } else {
            returnItem = null;
        }
        return returnItem;
    }

    /**
     * Background task for booking, reporting through bookingDidFinish; on an exception the default
     * failure package is reported with the caller's callback, as in Query.
     */
    private static class Booking extends AsyncTask<Void, Void, Void> {
        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        private Booking(TaskPackage taskPackage) {
            this.taskPackage = taskPackage;
            this.backPackage = new TaskPackage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                backPackage = bookingStep1(taskPackage);
            } catch (Exception e) {
                e.printStackTrace();
                backPackage.callback = taskPackage.callback;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (backPackage.callback != null) {
                backPackage.callback.bookingDidFinish(backPackage.isSuccessful, backPackage.message);
            }
        }
    }

    /**
     * cpReservationBookingItem supplies the chosen slot, the other slots' values and the reminder
     * settings; the result arrives later through callback.
     */
    public static void booking(PatientItem patientItem, CPReservationBookingItem cpReservationBookingItem, Callback callback) {
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.patientItem = patientItem;
        taskPackage.bookingItem = cpReservationBookingItem;
        taskPackage.callback = callback;
        (new Booking(taskPackage)).execute();
    }

    /**
     * Same welcome-page load and login form as queryStep1; the login response then serves as the
     * booking form in bookingStep2.
     */
    private static TaskPackage bookingStep1(TaskPackage taskPackage) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().getCPReservationWelcomeHost());

        TaskReturn taskReturn = NetworkHelper.get(taskParams);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String fullText = taskReturn.getResponseMessage();
            HashMap<String, String> inputDataHashMap = new HashMap<>();
            inputDataHashMap.put("__LASTFOCUS", "");
            inputDataHashMap.put("__EVENTTARGET", "");
            inputDataHashMap.put("__EVENTARGUMENT", "");
            inputDataHashMap.put("__VIEWSTATE", (fullText.split("id=\"__VIEWSTATE\"")[1]).split("\"")[1]);
            inputDataHashMap.put("__VIEWSTATEGENERATOR", (fullText.split("id=\"__VIEWSTATEGENERATOR\"")[1]).split("\"")[1]);
            inputDataHashMap.put("__EVENTVALIDATION", (fullText.split("id=\"__EVENTVALIDATION\"")[1]).split("\"")[1]);
            int lastCheckedPosition = fullText.indexOf("checked=");
            int lastValuePosition = fullText.lastIndexOf("value", lastCheckedPosition);
            inputDataHashMap.put("BrnMenu", (fullText.substring(lastValuePosition, lastCheckedPosition).split("value=")[1]).split("\"")[1]);
            inputDataHashMap.put("txtCDE", taskPackage.patientItem.getIdNumber());
            inputDataHashMap.put("btnConfirm", "送出");
            taskPackage.inputDataPara = inputDataHashMap;
        }
        return bookingStep2(taskPackage);
    }

    /**
     * After login, builds the save post from the returned page's fresh hidden fields.
     * ScriptManager1 set to "UpdatePanel1|btnSave" names btnSave as the trigger of the page's
     * partial postback.
     */
    private static TaskPackage bookingStep2(TaskPackage taskPackage) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().getCPReservationLoginHost());
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", ApplicationShare.getCommonList().getCPReservationWelcomeHost());
        header.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        taskParams.setHeader(header);
        taskParams.setParams(taskPackage.inputDataPara);
        TaskReturn taskReturn = NetworkHelper.post(taskParams);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String fullText = taskReturn.getResponseMessage();
            HashMap<String, String> inputDataPara = new HashMap<>();
            inputDataPara.put("__LASTFOCUS", "");
            inputDataPara.put("__EVENTTARGET", "");
            inputDataPara.put("__EVENTARGUMENT", "");
            inputDataPara.put("__VIEWSTATE", (fullText.split("id=\"__VIEWSTATE\"")[1]).split("\"")[1]);
            inputDataPara.put("__VIEWSTATEGENERATOR", (fullText.split("id=\"__VIEWSTATEGENERATOR\"")[1]).split("\"")[1]);
            inputDataPara.put("__EVENTVALIDATION", (fullText.split("id=\"__EVENTVALIDATION\"")[1]).split("\"")[1]);

            inputDataPara.put("ScriptManager1", "UpdatePanel1|btnSave");
            // Phone and mail are posted only with the reminder option; otherwise only the "no"
            // radio field is sent.
            if (taskPackage.bookingItem.isRemind()) {
                inputDataPara.put("rbNoticeYes", "rbNoticeYes");
                inputDataPara.put("txtTEL", taskPackage.bookingItem.getTel());
                inputDataPara.put("txtMAL", taskPackage.bookingItem.getMail());
            } else {
                inputDataPara.put("rbNoticeNo", "rbNoticeNo");
            }
            CPReservationBookingDataItem cpReservationBookingDataItem = taskPackage.bookingItem.getBookingDataItem();
            // The selected slot and each other slot are posted as postKey mapped to the chosen
            // dropdown value; a repeated postKey keeps the later value because put overwrites.
            inputDataPara.put(cpReservationBookingDataItem.getPostKey(), cpReservationBookingDataItem.getBookingDropdownItem().getValue());

            for (CPReservationBookingDataItem item : taskPackage.bookingItem.getOtherBookingDataItemList()) {
                inputDataPara.put(item.getPostKey(), item.getBookingDropdownItem().getValue());
            }

            inputDataPara.put("btnSave", "送出存檔");
            taskPackage.inputDataPara = inputDataPara;
        }
        return bookingStep3(taskPackage);
    }

    /**
     * Submits the save to the select form with the login page as Referer and expects a 302
     * redirect, whose cookies are kept. Any other status is ignored and the chain continues.
     */
    private static TaskPackage bookingStep3(TaskPackage taskPackage) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().getCPReservationSelectWebFormHost());
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", ApplicationShare.getCommonList().getCPReservationLoginHost());
        header.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        taskParams.setHeader(header);
        taskParams.setParams(taskPackage.inputDataPara);
        TaskReturn taskReturn = NetworkHelper.postAndGet302(taskParams);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            taskPackage.mergeCookie(taskReturn.getCookieMap());
        }
        return bookingStep4(taskPackage);
    }

    /**
     * Loads the login page again to read the outcome. isSuccessful only means this page returned
     * 200; whether the booking was accepted is in the message text, which the callback must show
     * or inspect. A page without "alertMsg('" makes the index throw, and the default failure is
     * reported.
     */
    private static TaskPackage bookingStep4(TaskPackage taskPackage) throws Exception {
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().getCPReservationLoginHost());
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", ApplicationShare.getCommonList().getCPReservationLoginHost());
        header.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        taskParams.setHeader(header);
        TaskReturn taskReturn = NetworkHelper.get(taskParams);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String fullText = taskReturn.getResponseMessage();
            // The message is the argument of the first alertMsg('...') call, cut at the first
            // "')"; "</br>" becomes a newline and "&nbsp;" a space. alertMsg('Saved</br>A&nbsp;B')
            // gives "Saved\nA B".
            taskPackage.message = ((fullText.split("alertMsg\\('"))[1].split("'\\)"))[0]
                    .replace("</br>", "\n").replace("&nbsp;", " ");
            taskPackage.isSuccessful = true;
        }
        return taskPackage;
    }
}
