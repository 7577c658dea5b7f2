/*
 * Logs a user into a report web portal with an ID, a birthday and a password by replaying a fixed
 * chain of page requests. It then fetches the report for one chosen date entry and parses it into
 * info items holding result rows. login resets the shared static cookie map and starts the Login
 * task, whose background thread runs loginStep1 through loginStep5; each step merges the response
 * cookies and calls the next only when the status code matches. query starts the Query task, which
 * reuses the last login's cookies, so it must come after a finished login. Results reach the
 * caller on the UI thread through Callback.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.library.data.CheckReportInfoItem;
import com.dradetor.mobile.library.data.CheckReportReportItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class CheckReportHelper {

    /**
     * Session cookies for both tasks. login replaces this map, and query reads it without
     * resetting it; before the first login it is null.
     */
    private static HashMap<String, String> cookieHashMap;
    /**
     * Threaded through the step chain and changed in place by each step. The failure defaults in
     * isSuccessful and message remain whenever a step stops on an unexpected status code.
     */
    private static class TaskPackage {
        private String idNumber, birthdayString, pwd;
        private ArrayList<CheckReportDateItem> dateListForTN;
        private ArrayList<CheckReportDateItem> dateListForMD;
        private CheckReportDateItem queryDateItem;
        private ArrayList<CheckReportInfoItem> infoItemList;
        private HashMap<String, String> inputDataPara;
        private Callback callback;
        private boolean isSuccessful = false;
        private String message = "發生不明錯誤，可能是網路問題，請稍後再試。";

        /**
         * Builds the Cookie header from the stored values alone, each followed by "; ", in HashMap
         * iteration order.
         */
        private String getCookieString () {
            StringBuilder builder = new StringBuilder();
            for (String key : cookieHashMap.keySet()){
                builder.append(cookieHashMap.get(key));
                builder.append("; ");
            }
            return builder.toString();
        }

        /**
         * Adds or overwrites entries by key, so the newest value of a cookie wins.
         */
        private void mergeCookie(HashMap<String, String> map) {
            for (String key : map.keySet()){
                cookieHashMap.put(key, map.get(key));
            }
        }
    }

    private static class Login extends AsyncTask<Void, Void, Void> {
        private Login(TaskPackage taskPackage){
            this.taskPackage = taskPackage;
            this.backPackage = new TaskPackage();
        }
        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        @Override
        protected Void doInBackground(Void... voids) {
            // Any exception in the chain leaves the empty backPackage. Giving it the caller's
            // callback makes onPostExecute report the default failure instead of staying silent.
            try {
                backPackage = loginStep1(taskPackage);
            } catch (Exception e){
                e.printStackTrace();
                backPackage.callback = taskPackage.callback;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // Called on the UI thread. A null callback suppresses the report.
            if (backPackage.callback != null){
                backPackage.callback.loginDidFinish(backPackage.isSuccessful, backPackage.message, backPackage.dateListForTN, backPackage.dateListForMD);
            }
        }
    }

    /**
     * First request of the chain; it only gathers the initial cookies from the index page.
     */
    private static TaskPackage loginStep1 (TaskPackage taskPackage) throws Exception{
        TaskParams params = new TaskParams();
        params.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/index.asp");
        TaskReturn taskReturn = NetworkHelper.get(params);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            // update info and go to next
            taskPackage = loginStep2(taskPackage);
        }
        return taskPackage;
    }

    /**
     * Sends the ID, birthday and password as form fields and expects a 302 whose response message
     * is the redirect target.
     */
    private static TaskPackage loginStep2 (TaskPackage taskPackage) throws Exception{
        TaskParams params = new TaskParams();
        // request
        params.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/login_do2.asp");
        // header
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", "https://reports.clinic.example/portal/pgm/elwebp/index.asp");
        params.setHeader(header);
        // param
        HashMap<String, String> param = new HashMap<>();
        param.put("MID", taskPackage.idNumber);
        param.put("BIR", taskPackage.birthdayString);
        param.put("UPASS", taskPackage.pwd);
        param.put("viewPass", "");
        params.setParams(param);
        TaskReturn taskReturn = NetworkHelper.postAndGet302(params);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String errorInfo = taskReturn.getResponseMessage(); // error info
            // A redirect containing "err=" means the login was refused. The error page is fetched,
            // and the text between "color='red'>" and the next "<" becomes message; any other
            // target continues to loginStep3.
            if (errorInfo.contains("err=")){
                // fail, error info return
                TaskParams params_error = new TaskParams();
                params_error.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/" + errorInfo);
                HashMap<String, String> header_error = new HashMap<>();
                header_error.put("Cookie", taskPackage.getCookieString());
                header_error.put("Referer", "https://reports.clinic.example/portal/pgm/elwebp/index.asp");
                params_error.setHeader(header_error);
                taskReturn = NetworkHelper.get(params_error);
                // A status other than 200 on the error page leaves the default failure message.
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    taskPackage.mergeCookie(taskReturn.getCookieMap());
                    String error = taskReturn.getResponseMessage().split("color='red'>")[1].split("<")[0];
                    taskPackage.isSuccessful = false;
                    taskPackage.message = error;
                    taskPackage.dateListForTN = null;
                    taskPackage.dateListForMD = null;
                }
            } else {
                // success, go to next
                taskPackage = loginStep3(taskPackage);
            }
        }
        return taskPackage;
    }

    /**
     * Visits the post-login main page so its cookies are stored before the next page is requested.
     */
    private static TaskPackage loginStep3 (TaskPackage taskPackage) throws Exception{
        TaskParams params = new TaskParams();
        // request
        params.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/main.ASP");
        // header
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", "https://reports.clinic.example/portal/pgm/elwebp/index.asp");
        params.setHeader(header);
        TaskReturn taskReturn = NetworkHelper.get(params);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            // go to next
            taskPackage = loginStep4(taskPackage);
        }
        return taskPackage;
    }

    /**
     * Only collects cookies from this page. The date list is read in loginStep5, which sends this
     * page as its Referer.
     */
    private static TaskPackage loginStep4 (TaskPackage taskPackage) throws Exception{
        TaskParams params = new TaskParams();
        // request
        params.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/ELI11NR.ASP");
        // header
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", "https://reports.clinic.example/portal/pgm/elwebp/main.ASP");
        params.setHeader(header);
        TaskReturn taskReturn = NetworkHelper.get(params);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            taskPackage = loginStep5(taskPackage);
        }
        return taskPackage;
    }

    private static TaskPackage loginStep5 (TaskPackage taskPackage) throws Exception{
        TaskParams params = new TaskParams();
        params.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/menu.asp");
        // header
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", "https://reports.clinic.example/portal/pgm/elwebp/ELI11NR.ASP");
        params.setHeader(header);
        TaskReturn taskReturn = NetworkHelper.get(params);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            // analysing date
            String temp = taskReturn.getResponseMessage().split("var WEBBRN")[1].split("</")[0];
            ArrayList<CheckReportDateItem> tempListForTN = new ArrayList<>();
            ArrayList<CheckReportDateItem> tempListForMD = new ArrayList<>();
            String[] CD1Array = temp.split("WEBCD1");
            String[] BRNArray = temp.split("WEBBRN");
            // When the two marker counts differ, no items are parsed, but the login is still
            // reported as successful with empty lists.
            if (CD1Array.length == BRNArray.length){
                for (int i = 1; i < CD1Array.length; i++){
                    CheckReportDateItem item = new CheckReportDateItem();
                    item.setWeb_cd(CD1Array[i].split("=")[1].split(";")[0].replace("'",""));
                    item.setWeb_brn(BRNArray[i].split("=")[1].split(";")[0].replace("'",""));
                    // Only the values "10" and "20" are kept, in separate lists. Other values are
                    // skipped.
                    if (item.getWeb_brn().equals("10")){
                        tempListForTN.add(item);
                    } else if (item.getWeb_brn().equals("20")){
                        tempListForMD.add(item);
                    }
                }
            }
            // Set only after a 200 response. An exception thrown above skips this assignment.
            taskPackage.isSuccessful = true;
            taskPackage.message = "";
            taskPackage.dateListForTN = tempListForTN;
            taskPackage.dateListForMD = tempListForMD;
        }
        return taskPackage;
    }

    private static class Query extends AsyncTask<Void, Void, Void> {
        private Query(TaskPackage taskPackage){
            this.taskPackage = taskPackage;
            this.backPackage = new TaskPackage();
        }
        private TaskPackage taskPackage;
        private TaskPackage backPackage;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An exception, including one from a null queryDateItem or from markup that lacks
                // an expected marker, is reported as the default failure.
                backPackage = queryStep1(taskPackage);
            } catch (Exception e){
                e.printStackTrace();
                backPackage.callback = taskPackage.callback;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            if (backPackage.callback != null){
                backPackage.callback.queryDidFinish(backPackage.isSuccessful, backPackage.message, backPackage.infoItemList);
            }
        }
    }

    /**
     * Posts the chosen entry's BRN and CD1 values with the session cookies, then parses the
     * returned report page into info items.
     */
    private static TaskPackage queryStep1 (TaskPackage taskPackage) throws Exception{
        TaskParams params = new TaskParams();
        // request
        params.setUrlString("https://reports.clinic.example/portal/pgm/elwebp/ReadEL.asp");
        // header
        HashMap<String, String> header = new HashMap<>();
        header.put("Cookie", taskPackage.getCookieString());
        header.put("Referer", "https://reports.clinic.example/portal/pgm/elwebp/menu.asp");
        params.setHeader(header);
        // param
        HashMap<String, String> param = new HashMap<>();
        param.put("BRN", taskPackage.queryDateItem.getWeb_brn());
        param.put("CD1", taskPackage.queryDateItem.getWeb_cd());
        params.setParams(param);
        TaskReturn taskReturn = NetworkHelper.post(params);
        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){
            taskPackage.mergeCookie(taskReturn.getCookieMap());
            String temp = taskReturn.getResponseMessage();
            // Every piece after the first starts right after one date label and describes one
            // report block. Piece 0 holds the page text before the first label and is skipped.
            String[] itemArray = temp.split("檢驗日期");
            ArrayList<CheckReportInfoItem> tempInfoItemArray = new ArrayList<>();
            for (int i = 1; i < itemArray.length; i++){
                CheckReportInfoItem item = new CheckReportInfoItem();
                // split removes the label, so the label is put back in front of the text up to the
                // next "<". The form is found the same way through its own label inside the same
                // block, and the code throws if that label is missing.
                item.setDate("檢驗日期" + itemArray[i].split("<")[0]);
                item.setForm("檢驗表單" + itemArray[i].split("檢驗表單")[1].split("<")[0]);
                // Each "onmouseout" starts one result row. The row's cells are the pieces after
                // "<TD>": 1 is the item name, 2 the result, 3 the unit, and 4 and 5 the lower and
                // upper limits, each cut at the first "</" and trimmed.
                String[] reportItem = itemArray[i].split("onmouseout");
                ArrayList<CheckReportReportItem> reportItemList = new ArrayList<>();
                for (int j = 1; j < reportItem.length; j++){
                    String[] tempReport = reportItem[j].split("<TD>");
                    CheckReportReportItem tempReportItem = new CheckReportReportItem();
                    tempReportItem.setCheckItem(tempReport[1].split("</")[0].trim());
                    // For a cell "<font color=red>5.2</font>", the text before "</" splits on ">"
                    // into "<font color=red" and "5.2". That gives result "5.2" and red true,
                    // because the cell text contains "red". A cell with no tag before its value
                    // splits into one part and gives an empty result that is not red.
                    String[] report_adj = tempReport[2].split("</")[0].split(">");
                    if (report_adj.length > 1){
                        tempReportItem.setCheckResult(report_adj[1].trim());
                        tempReportItem.setRed(tempReport[2].split("</")[0].contains("red"));
                    } else {
                        tempReportItem.setCheckResult("");
                        tempReportItem.setRed(false);
                    }
                    // A row with fewer than six "<TD>" pieces throws here, and the whole query is
                    // reported as a failure.
                    tempReportItem.setUnit(tempReport[3].split("</")[0].trim());
                    tempReportItem.setMinValue(tempReport[4].split("</")[0].trim());
                    tempReportItem.setMaxValue(tempReport[5].split("</")[0].trim());
                    reportItemList.add(tempReportItem);
                }
                item.setReportItemList(reportItemList);
                tempInfoItemArray.add(item);
            }
            // Success is set even when no date label was found, which yields an empty list.
            taskPackage.isSuccessful = true;
            taskPackage.message = "";
            taskPackage.infoItemList = tempInfoItemArray;
        }
        return taskPackage;
    }

    /**
     * Both methods are called on the UI thread. On failure the date lists and infoItemList are
     * null, and message holds either the portal's error text or the default text.
     */
    public interface Callback {
        void loginDidFinish (boolean isSuccessful, String message, ArrayList<CheckReportDateItem> dateListForTN,
                             ArrayList<CheckReportDateItem> dateListForMD);
        void queryDidFinish (boolean isSuccessful, String message, ArrayList<CheckReportInfoItem> infoItemList);
    }

    /**
     * Adapter whose empty method bodies let a caller override only loginDidFinish or only
     * queryDidFinish.
     */
    public abstract static class CheckReportHelperCallback implements Callback{
        @Override
        public void loginDidFinish(boolean isSuccessful, String message, ArrayList<CheckReportDateItem> dateListForTN, ArrayList<CheckReportDateItem> dateListForMD) {

        }

        @Override
        public void queryDidFinish(boolean isSuccessful, String message, ArrayList<CheckReportInfoItem> infoItemList) {

        }
    }

    // login
    public static void login(String idNumber, String birthdayString, String pwd, Callback callback){
        // Starts a new cookie session, so cookies from an earlier login are not sent.
        cookieHashMap = new HashMap<>();
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.idNumber = idNumber;
        taskPackage.birthdayString = birthdayString;
        taskPackage.pwd = pwd;
        taskPackage.callback = callback;
        // execute() must be called from the UI thread, as AsyncTask requires.
        new Login(taskPackage).execute();
    }
    // query
    public static void query(CheckReportDateItem dateItem, Callback callback){
        // Does not reset cookies; the request relies on the session stored by the last completed
        // login.
        TaskPackage taskPackage = new TaskPackage();
        taskPackage.queryDateItem = dateItem;
        taskPackage.callback = callback;
        new Query(taskPackage).execute();
    }
}
