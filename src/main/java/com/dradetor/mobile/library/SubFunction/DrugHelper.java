/*
 * Logs in to a clinic web portal with a patient number and ID number, then scrapes its HTML pages
 * for visit dates, prescription lists and drug details. Each public entry point (login, query,
 * queryDetail) packs its inputs into a TaskPackage, runs the matching step chain on an AsyncTask
 * background thread and reports to a Callback on the main thread. All requests share the static
 * cookie map that login resets, so login must complete before query or queryDetail. Query takes
 * the DrugDateItem objects login returned, and queryDetail takes the DrugLinkItem objects a query
 * returned.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import com.dradetor.mobile.library.data.DrugDateItem;
import com.dradetor.mobile.library.data.DrugDetailInfoItem;
import com.dradetor.mobile.library.data.DrugInfoItem;
import com.dradetor.mobile.library.data.DrugLinkItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class DrugHelper {

    /**
     * Carries one request's inputs and results through the step methods. The defaults (not
     * successful, generic network-error message) are what the callback sees when a step stops
     * early without setting them.
     */
    private static class TaskPackage{
        private boolean isSuccessful = false;
        /**
         * Generic fallback text saying an unknown error occurred, possibly a network problem, and
         * to try again later.
         */
        private String message = "發生不明錯誤，可能是網路問題，請稍後再試。";
        private Callback callback;

        private String patientId;//病歷號
        private String idNo;//身分證統編

        private HashMap<String,String> inputDataPara;

        /**
         * Filled only by loginStep3. It holds the entries parsed from the first list cell of the
         * result page; dateListForMD holds those from the second.
         */
        private ArrayList<DrugDateItem> dateListForTN;
        private ArrayList<DrugDateItem> dateListForMD;

        private DrugDateItem queryDateItem;

        private ArrayList<DrugInfoItem> drugInfoItems;

        private DrugLinkItem drugLinkItem;

        private DrugDetailInfoItem drugDetailInfoItem;

        /**
         * Reads the static cookieHashMap, not per-package state, so every package sees the same
         * session. It joins only the stored values, not the keys, each followed by "; ".
         */
        private String getCookieString(){
            StringBuilder cookieString = new StringBuilder();
            for (String key :cookieHashMap.keySet()){
                cookieString.append(cookieHashMap.get(key)).append("; ");
            }
            return cookieString.toString();
        }

        /**
         * Copies each received cookie into the shared map, replacing any earlier value under the
         * same key so later requests send the newest one.
         */
        private void mergeCookie(HashMap<String,String> cookie){
            for (String key:cookie.keySet()){
                cookieHashMap.put(key,cookie.get(key));
            }
        }
    }

    /**
     * Session cookies shared by every request. Only login creates this map, so the cookie methods
     * need login to have run first.
     */
    private static HashMap<String,String> cookieHashMap;

    public interface Callback{
        void loginDidFinish(boolean isSuccessful,String message,ArrayList<DrugDateItem> dateListForTN,ArrayList<DrugDateItem> dateListForMD);
        void queryDidFinish(boolean isSuccessful,String message,ArrayList<DrugInfoItem> drugInfoItems);
        void queryDetailDidFinish(boolean isSuccessful,String message,DrugDetailInfoItem drugDetailInfoItem);
    }

    /**
     * Adapter with empty bodies, so a caller can override just the one callback it needs.
     */
    public static abstract class DrugHelperCallback implements Callback{
        public void loginDidFinish(boolean isSuccessful,String message,ArrayList<DrugDateItem> dateListForTN,ArrayList<DrugDateItem> dateListForMD){}
        public void queryDidFinish(boolean isSuccessful,String message,ArrayList<DrugInfoItem> drugInfoItems){}
        public void queryDetailDidFinish(boolean isSuccessful,String message,DrugDetailInfoItem drugDetailInfoItem){}
    }

    public static void login(String patientId,String idNo,Callback callback){
        // Starting with a fresh map drops any cookies from an earlier session before the new
        // login.
        cookieHashMap = new HashMap<>();
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.patientId = patientId;
        taskPackage.idNo = idNo;
        taskPackage.callback = callback;
        new Login(taskPackage).execute();
    }

    /**
     * Loads the portal's index page to obtain initial cookies, then queues the two form fields for
     * loginStep2. On a non-200 response it returns the package unchanged, so the callback gets the
     * default failure.
     */
    private static TaskPackage loginStep1(TaskPackage taskPackage) throws Exception {
        //step1
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://rt01.clinic.example/portal/pgm/SLH_DIG/index.asp");

        TaskReturn getResult = NetworkHelper.get(taskParams);
        if (getResult.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(getResult.getCookieMap());

            HashMap<String, String> inputDataHashMap = new HashMap<>();

            inputDataHashMap.put("text01", taskPackage.patientId);
            inputDataHashMap.put("text02", taskPackage.idNo);

            taskPackage.inputDataPara = inputDataHashMap;
            taskPackage = loginStep2(taskPackage);
        }

        return taskPackage;
    }

    /**
     * Posts the login form in big5 with the step-1 cookies and the index page as Referer. A 302
     * reply means the portal accepted the login, and step 3 follows.
     */
    private static TaskPackage loginStep2(TaskPackage taskPackage) throws Exception {
        //step2
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://rt01.clinic.example/portal/pgm/SLH_DIG/Check.asp");
        taskParams.setCharsetString("big5");
        HashMap<String,String> header = new HashMap<>();
        header.put("Cookie",taskPackage.getCookieString());
        header.put("Referer","https://rt01.clinic.example/portal/pgm/SLH_DIG/index.asp");
        taskParams.setHeader(header);
        taskParams.setParams(taskPackage.inputDataPara);

        TaskReturn postResult = NetworkHelper.postAndGet302(taskParams);
        if (postResult.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            taskPackage.mergeCookie(postResult.getCookieMap());
            taskPackage = loginStep3(taskPackage);
        }else {
            // A rejected login comes back as a page with a script alert. The text between alert("
            // and ") becomes the message. With no alert, the default failure message stays.
            String postResultString = postResult.getResponseMessage();
            if (postResultString.contains("alert(\"")) {
                String errorMessage = postResultString.split("alert\\(\"")[1].split("\"\\)")[0];
                taskPackage.isSuccessful = false;
                taskPackage.message = errorMessage;
                taskPackage.dateListForTN = null;
                taskPackage.dateListForMD = null;
            }
        }

        return taskPackage;
    }

    /**
     * Fetches the list page and reads the first two cells styled word-break:break-all as the two
     * date lists. If the page has fewer than two such cells, the index throws, and the Login task
     * reports the default failure.
     */
    private static TaskPackage loginStep3(TaskPackage taskPackage) throws Exception {
        //step3
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString("https://rt01.clinic.example/portal/pgm/SLH_DIG/ShowList.asp");
        taskParams.setCharsetString("big5");
        HashMap<String,String> header = new HashMap<>();
        header.put("Cookie",taskPackage.getCookieString());
        header.put("Referer","https://rt01.clinic.example/portal/pgm/SLH_DIG/index.asp");
        taskParams.setHeader(header);
        TaskReturn getResult = NetworkHelper.get(taskParams);
        if (getResult.getResponseCode() == HttpURLConnection.HTTP_OK) {
            taskPackage.mergeCookie(getResult.getCookieMap());

            //分析回應內的list
            String replyString = getResult.getResponseMessage();
            ArrayList<DrugDateItem> dateListTN = new ArrayList<>();
            ArrayList<DrugDateItem> dateListMD = new ArrayList<>();

            String contentForTN = replyString.split("<td style=\"word-break:break-all\">")[1].split("</td>")[0];
            String contentForMD = replyString.split("<td style=\"word-break:break-all\">")[2].split("</td>")[0];

            // A cell with no onclick has no links, so its list stays empty rather than null.
            if (contentForTN.contains("onclick")) {
                dateListTN = parseContent(contentForTN);
            }
            if (contentForMD.contains("onclick")) {
                dateListMD = parseContent(contentForMD);
            }

            taskPackage.isSuccessful = true;
            taskPackage.message = "";
            taskPackage.dateListForTN = dateListTN;
            taskPackage.dateListForMD = dateListMD;
        }

        return taskPackage;
    }

    /**
     * Each DealLink( call yields one item. The text up to the first ")" has quotes removed and is
     * split on commas, so DealLink('X','Y') gives date "X" and place "Y". Items are sorted in
     * descending string order of the date field.
     */
    private static ArrayList<DrugDateItem> parseContent(String content){
        ArrayList<DrugDateItem> dateItems = new ArrayList<>();

        String linkDatStrings[] = content.split("DealLink\\(");
        for (int i = 1; i < linkDatStrings.length ; i++) {
            String linkDatStringsObject[] = linkDatStrings[i].split("\\)")[0].replace("'","").split(",");

            DrugDateItem drugDateItem = new DrugDateItem();
            drugDateItem.setDt_seeDrDate(linkDatStringsObject[0].trim());
            drugDateItem.setSeeDrPlace(linkDatStringsObject[1].trim());
            dateItems.add(drugDateItem);
        }

        Collections.sort(dateItems, new Comparator<DrugDateItem>() {
            @Override
            public int compare(DrugDateItem o1, DrugDateItem o2) {
                return o2.getDt_seeDrDate().compareTo(o1.getDt_seeDrDate());
            }
        });

        return dateItems;
    }

    /**
     * Needs a DrugDateItem from loginDidFinish and the cookies from that login.
     */
    public static void query(DrugDateItem drugDateItem,Callback callback){
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.queryDateItem = drugDateItem;
        taskPackage.callback = callback;
        new Query(taskPackage).execute();
    }

    /**
     * Requests the list page for one date and place, with values inserted into the URL unencoded.
     * An alert page means failure with the alert text.
     */
    private static TaskPackage queryStep1(TaskPackage taskPackage) throws Exception {
        String dateUrlString = String.format(
                Locale.TAIWAN,"https://rt01.clinic.example/portal/pgm/SLH_DIG/ShowList.asp?dt_SeeDrDate=%s&SeeDrPlace=%s",
                taskPackage.queryDateItem.getDt_seeDrDate(),
                taskPackage.queryDateItem.getSeeDrPlace());

        TaskParams taskParams = new TaskParams();
        HashMap<String,String> header = new HashMap<>();
        header.put("Cookie",taskPackage.getCookieString());
        header.put("Referer","https://rt01.clinic.example/portal/pgm/SLH_DIG/ShowList.asp");
        taskParams.setHeader(header);
        taskParams.setUrlString(dateUrlString);
        taskParams.setCharsetString("big5");

        TaskReturn getResult = NetworkHelper.get(taskParams);
        if (getResult.getResponseCode() == HttpURLConnection.HTTP_OK){
            taskPackage.mergeCookie(getResult.getCookieMap());

            String responseString = getResult.getResponseMessage();
            if (responseString.contains("alert(\"")) {
                String errorMessage = responseString.split("alert\\(\"")[1].split("\"\\)")[0];
                taskPackage.isSuccessful = false;
                taskPackage.message = errorMessage;
                taskPackage.drugInfoItems = null;
                return taskPackage;
            }

            ArrayList<DrugInfoItem> drugInfoItems = new ArrayList<>();

            // JumpPage links mean the visit has several entries that each need their own page
            // fetch. Otherwise this response is itself the single prescription page.
            if (responseString.contains("onClick=\"JumpPage(") ) {
                drugInfoItems.addAll(parseJumpPage(responseString,taskPackage));
            }else {
                drugInfoItems.add(parseDrugInfo(responseString));
            }

            taskPackage.isSuccessful = true;
            taskPackage.message = "";
            taskPackage.drugInfoItems = drugInfoItems;
        }

        return taskPackage;
    }

    /**
     * Parses JumpPage('date','place','doctor') arguments, then fetches ShowDrug for each one in
     * page order. Each request rebuilds the Cookie header from the merged map, so cookies set by
     * one fetch go with the next. An entry whose response is not 200 is skipped, so the result can
     * hold fewer items than there were links.
     */
    private static ArrayList<DrugInfoItem> parseJumpPage(String content,TaskPackage taskPackage) throws Exception {
        ArrayList<DrugDateItem> drugDateItems = new ArrayList<>();

        String linkDatStrings[] = content.split("onClick=\"JumpPage\\(");
        for (int i = 1; i < linkDatStrings.length ; i++) {
            String linkDatStringsObject[] = linkDatStrings[i].split("\\)")[0].replace("'","").split(",");

            DrugDateItem drugDateItem = new DrugDateItem();
            drugDateItem.setDt_seeDrDate(linkDatStringsObject[0].trim());
            drugDateItem.setSeeDrPlace(linkDatStringsObject[1].trim());
            drugDateItem.setSeeDr(linkDatStringsObject[2].trim());
            drugDateItems.add(drugDateItem);
        }

        ArrayList<DrugInfoItem> drugInfoItems = new ArrayList<>();
        for (DrugDateItem drugDateItem:drugDateItems) {
            String dateUrlString = String.format(
                    Locale.TAIWAN,"https://rt01.clinic.example/portal/pgm/SLH_DIG/ShowDrug.asp?dt_SeeDrDate=%s&SeeDrPlace=%s&SeeDr=%s",
                    drugDateItem.getDt_seeDrDate(),
                    drugDateItem.getSeeDrPlace(),
                    drugDateItem.getSeeDr());
            TaskParams taskParams = new TaskParams();
            HashMap<String,String> header = new HashMap<>();
            header.put("Cookie",taskPackage.getCookieString());
            header.put("Referer","https://rt01.clinic.example/portal/pgm/SLH_DIG/ShowList.asp");
            taskParams.setHeader(header);
            taskParams.setUrlString(dateUrlString);
            taskParams.setCharsetString("big5");
            TaskReturn getResult = NetworkHelper.get(taskParams);
            if (getResult.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                taskPackage.mergeCookie(getResult.getCookieMap());
                drugInfoItems.add(parseDrugInfo(getResult.getResponseMessage()));
            }
        }

        return drugInfoItems;
    }

    /**
     * Takes the text after each of four labels (patient number, doctor, division, date) up to the
     * next </td>. It joins them into a multi-line info string that ends with a prescription-list
     * heading.
     */
    private static DrugInfoItem parseDrugInfo(String content){
        DrugInfoItem drugInfoItem = new DrugInfoItem();

        String patientNo = content.split("<td>病歷號")[1].split("</td>")[0];
        String seeDoctor = content.split("<td>看診醫師")[1].split("</td>")[0];
        String seeDivision = content.split("<td>看診科別")[1].split("</td>")[0];
        String seeDate = content.split("<td>看診日期")[1].split("</td>")[0];

        drugInfoItem.setInfo(String.format(Locale.TAIWAN,"病歷號%s\n看診醫師%s\n看診科別%s\n看診日期%s\n處方清單 :",
                patientNo,
                seeDoctor,
                seeDivision,
                seeDate));


        ArrayList<DrugLinkItem> drugLinkItems = new ArrayList<>();
        String linkDatStrings[] = content.split("onClick=\"ShowMask\\(");
        // Each ShowMask call has four arguments: date, place, drug id and doctor, in that order.
        // They become the detail URL that queryDetail later fetches.
        for (int i = 1; i < linkDatStrings.length ; i++) {
            String linkDatStringsObject[] = linkDatStrings[i].split("\\)")[0].replace("'","").split(",");

            DrugLinkItem linkItem = new DrugLinkItem();
            linkItem.setUrlString(String.format(Locale.TAIWAN,
                    "https://rt01.clinic.example/portal/pgm/SLH_DIG/ShowDrug.asp?dt_SeeDrDate=%s&SeeDrPlace=%s&DrugId=%s&SeeDr=%s",
                    linkDatStringsObject[0].trim(),
                    linkDatStringsObject[1].trim(),
                    linkDatStringsObject[2].trim(),
                    linkDatStringsObject[3].trim()));
            // The name is the text just before the <font tag plus the text inside it. For example,
            // >Aspirin <font color=red>100mg</font> gives "Aspirin " + "100mg".
            linkItem.setDrugName(new LinkedList<>(Arrays.asList(linkDatStrings[i].split("<font")[0].split(">"))).getLast() + (new LinkedList<>(Arrays.asList(linkDatStrings[i].split("</font")[0].split(">"))).getLast()));
            drugLinkItems.add(linkItem);
        }
        drugInfoItem.setDrugLinkItems(drugLinkItems);
        return drugInfoItem;
    }

    /**
     * The link must come from a queryDidFinish result, since its URL is used as is.
     */
    public static void queryDetail(DrugLinkItem drugLinkItem,Callback callback){
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.drugLinkItem = drugLinkItem;
        taskPackage.callback = callback;
        new QueryDetail(taskPackage).execute();
    }

    /**
     * Unlike the other steps, this request sends no Referer header, only the cookies.
     */
    private static TaskPackage queryDetailStep1(TaskPackage taskPackage) throws Exception {

        TaskParams taskParams = new TaskParams();
        HashMap<String,String> header = new HashMap<>();
        header.put("Cookie",taskPackage.getCookieString());
        taskParams.setHeader(header);
        taskParams.setUrlString(taskPackage.drugLinkItem.getUrlString());
        taskParams.setCharsetString("big5");

        TaskReturn getResult = NetworkHelper.get(taskParams);
        if (getResult.getResponseCode() == HttpURLConnection.HTTP_OK ) {
            taskPackage.mergeCookie(getResult.getCookieMap());

            String responseString = getResult.getResponseMessage();
            if (responseString.contains("alert(\"")) {
                String errorMessage = responseString.split("alert\\(\"")[1].split("\"\\)")[0];
                taskPackage.isSuccessful = false;
                taskPackage.message = errorMessage;
                taskPackage.drugDetailInfoItem = null;
                return taskPackage;
            }

            DrugDetailInfoItem drugDetailInfoItem = new DrugDetailInfoItem();
            // Only the part after id="lightBox" is parsed, so images and fields earlier in the
            // page are ignored.
            String data = getResult.getResponseMessage().split("id=\"lightBox\"")[1];

            ArrayList<String> pictureLinks = new ArrayList<>();
            String getURL[] = data.split("\\.\\./");
            for (int i = 1; i < getURL.length; i++) {
                String iURL = getURL[i].split("\\.jpg")[0];
                String fullURLString = String.format(Locale.TAIWAN,"https://rt01.clinic.example/portal/pgm/%s.jpg",iURL);
                pictureLinks.add(fullURLString);
            }
            drugDetailInfoItem.setImgLinkList(pictureLinks);

            // Each WordStyle02 span gives one line: the span text as the title, then the text
            // after </span> up to </td>.
            String getInfo[] = data.split("class=\"WordStyle02\">");
            StringBuilder information = new StringBuilder();
            for (int i = 1; i < getInfo.length; i++) {
                String title = getInfo[i].split("</span>")[0];
                String info = getInfo[i].split("</span>")[1].split("</td>")[0];
                information.append(title).append(info).append("\n");
            }
            drugDetailInfoItem.setInfo(information.toString());

            taskPackage.isSuccessful = true;
            taskPackage.message = "";
            taskPackage.drugDetailInfoItem = drugDetailInfoItem;
        }

        return taskPackage;
    }

    /**
     * Runs the login chain off the main thread and delivers loginDidFinish on the main thread.
     */
    private static class Login extends AsyncTask<Void, Void,Void> {

        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        private Login(TaskPackage taskPackage) {
            this.taskPackage = taskPackage;
            // A blank package exists so the catch block has something to report. After an
            // exception it keeps the default failure values and gets only the callback copied in.
            this.backPackage = new TaskPackage();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                backPackage = loginStep1(taskPackage);
            } catch (Exception e) {
                e.printStackTrace();
                backPackage.callback = taskPackage.callback;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(backPackage.callback != null){
                backPackage.callback.loginDidFinish(backPackage.isSuccessful,backPackage.message,backPackage.dateListForTN,backPackage.dateListForMD);
            }
        }
    }

    /**
     * Same pattern as Login for the query chain. On exception, queryDidFinish receives false, the
     * default message and null items.
     */
    private static class Query extends AsyncTask<Void, Void,Void> {

        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        private Query(TaskPackage taskPackage) {
            this.taskPackage = taskPackage;
            this.backPackage = new TaskPackage();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                backPackage = queryStep1(taskPackage);
            } catch (Exception e) {
                e.printStackTrace();
                backPackage.callback = taskPackage.callback;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(backPackage.callback != null){
                backPackage.callback.queryDidFinish(backPackage.isSuccessful,backPackage.message,backPackage.drugInfoItems);
            }
        }
    }

    /**
     * Same pattern for the detail chain. On exception, queryDetailDidFinish receives false, the
     * default message and a null item.
     */
    private static class QueryDetail extends AsyncTask<Void, Void,Void> {

        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        private QueryDetail(TaskPackage taskPackage) {
            this.taskPackage = taskPackage;
            this.backPackage = new TaskPackage();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                backPackage = queryDetailStep1(taskPackage);
            } catch (Exception e) {
                e.printStackTrace();
                backPackage.callback = taskPackage.callback;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(backPackage.callback != null){
                backPackage.callback.queryDetailDidFinish(backPackage.isSuccessful,backPackage.message,backPackage.drugDetailInfoItem);
            }
        }
    }
}
