/*
 * Signs a patient in to a hospital web portal and fetches colorectal screening report pages by
 * replaying the portal's browser flow over HTTP on background AsyncTasks. login starts a chain of
 * request steps, and each step calls the next only after the status it expects. The last step
 * parses the menu page into two lists of report date items, split by branch code. query posts one
 * such item and hands back the raw report HTML. Both flows send and collect cookies through one
 * static map that only login creates, so a query depends on a login having run first in the same
 * process.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import com.dradetor.mobile.library.data.CheckReportDateItem;
import com.dradetor.mobile.library.data.CheckReportInfoItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class ColorectalHelper {

  /**
   * Session cookies keyed by name, shared by every TaskPackage and every task. It is null until
   * the first login, so a query before any login throws inside its task and reports the default
   * failure message.
   */
  private static HashMap<String, String> cookieHashMap;

  public static void login (String patientId, String idNumber, String birthdayString, Callback callback) {
    // A new map for each login, so cookies from an earlier session are not sent with this one; the
    // packages read and write this field directly rather than holding their own copy.
    cookieHashMap = new HashMap<>();
    TaskPackage taskPackage = new TaskPackage();
    taskPackage.idNumber = idNumber;
    taskPackage.birthdayString = birthdayString;
    taskPackage.patientId = patientId;
    taskPackage.callback = callback;
    new Login(taskPackage).execute();
  }

  /**
   * Runs loginStep1, which drives steps 2 to 5, off the main thread, and reports through
   * loginDidFinish from onPostExecute on the main thread.
   */
  private static class Login extends AsyncTask<Void, Void, Void> {

    private TaskPackage taskPackage;
    private TaskPackage backPackage;

    private Login (TaskPackage taskPackage) {
      this.taskPackage = taskPackage;
      // Starts as a fresh package so that when a step throws, the result carries the default
      // failure values rather than a half-filled package.
      backPackage = new TaskPackage();
    }

    @Override
    protected Void doInBackground (Void... params) {
      // If any step throws, including a failed split while parsing a page, backPackage stays the
      // fresh package and gets the callback, so the caller is told of the failure with the default
      // message.
      try {

        backPackage = loginStep1 (taskPackage);

      } catch (Exception e) {
        e.printStackTrace ();
        backPackage.callback = taskPackage.callback;
      }
      return null;
    }

    @Override
    protected void onPostExecute (Void result) {
      super.onPostExecute (result);
      // On the normal path the chain returns the input package, which already holds the caller's
      // callback; the catch copies it over otherwise, so both paths report.
      if (backPackage.callback != null) {
        backPackage.callback.loginDidFinish (backPackage.isSuccessful, backPackage.message, backPackage.dateListForTN, backPackage.dateListForMD);
      }
    }
  }

  /*
  * -------------------------------------------------------------------------------------------------------------
  * Login functions.
  * */

  private static TaskPackage loginStep1 (TaskPackage taskPackage) throws Exception {
    // Loads the portal's start page only to collect its cookies; any status other than 200 ends
    // the chain and returns the package with its default failure values.
    TaskParams taskParams = new TaskParams ();
    taskParams.setUrlString ("https://rt01.hospital.example/main/pgm/eia/index.asp");
    TaskReturn taskReturn = NetworkHelper.get (taskParams);

    if (taskReturn.getResponseCode () == HttpURLConnection.HTTP_OK) {
      taskPackage.mergeCookie (taskReturn.getCookieMap ());
      taskPackage = loginStep2 (taskPackage);
    }
    return taskPackage;
  }

  /**
   * Posts the ID number, birthday and patient ID with the start-page cookies. The response message
   * of this call is used as a path relative to the portal directory, and a path containing "err="
   * means the portal rejected the details.
   */
  private static TaskPackage loginStep2 (TaskPackage taskPackage) throws Exception {
    TaskParams taskParams = new TaskParams ();
    taskParams.setUrlString ("https://rt01.hospital.example/main/pgm/eia/login_do.asp");

    /* Header */
    HashMap<String, String> headerMap = new HashMap<> ();
    headerMap.put ("Cookie", taskPackage.getCookieString ());
    headerMap.put ("Referer", "https://rt01.hospital.example/main/pgm/eia/index.asp");
    taskParams.setHeader (headerMap);

    /* Params */
    HashMap<String, String> paramsMap = new HashMap<> ();
    paramsMap.put ("MID", taskPackage.idNumber);
    paramsMap.put ("BIR", taskPackage.birthdayString);
    paramsMap.put ("MRN", taskPackage.patientId);
    paramsMap.put ("viewPass", "");
    taskParams.setParams (paramsMap);

    // Only a 302 answer continues; any other status returns the package unchanged, so the caller
    // gets the default failure.
    TaskReturn taskReturn = NetworkHelper.postAndGet302 (taskParams);
    if (taskReturn.getResponseCode () == HttpURLConnection.HTTP_MOVED_TEMP) {
      taskPackage.mergeCookie (taskReturn.getCookieMap ());

      String locationHeader = taskReturn.getResponseMessage ();
      if (locationHeader.contains ("err=")) {
        /* ID, Birthday, PatientID information wrong. */

        TaskParams tp = new TaskParams ();
        // Fetches the page the error path points at, with the session cookies, to read the
        // portal's own message for the user.
        tp.setUrlString ("https://rt01.hospital.example/main/pgm/eia/" + locationHeader);

        HashMap<String, String> errorHeaderMap = new HashMap<> ();
        errorHeaderMap.put ("Cookie", taskPackage.getCookieString ());
        errorHeaderMap.put ("Referer", "https://rt01.hospital.example/main/pgm/eia/index.asp");
        tp.setHeader (errorHeaderMap);

        TaskReturn tr = NetworkHelper.get (tp);
        if (tr.getResponseCode () == HttpURLConnection.HTTP_OK) {
          taskPackage.mergeCookie (tr.getCookieMap ());

          String html = tr.getResponseMessage ();
          // Takes the text after the first color='red'> up to the next tag; "...color='red'>Wrong
          // ID</font>" gives "Wrong ID". If the marker is missing, this throws and the task reports
          // the default failure.
          html = html.split ("color='red'>")[1].split ("<")[0];

          // The portal's text becomes the failure message, and both lists are null rather than
          // empty, so callers must check isSuccessful before reading them.
          taskPackage.isSuccessful = false;
          taskPackage.message = html;
          taskPackage.dateListForTN = null;
          taskPackage.dateListForMD = null;
        }

      } else {
        // Any path without "err=" counts as an accepted login.
        taskPackage = loginStep3 (taskPackage);
      }
    }
    return taskPackage;
  }

  /**
   * Opens CHR34NR.ASP with the session cookies; only the cookies it sets are used, and a non-200
   * status stops the chain.
   */
  private static TaskPackage loginStep3 (TaskPackage taskPackage) throws Exception {
    TaskParams taskParams = new TaskParams ();
    taskParams.setUrlString ("https://rt01.hospital.example/main/pgm/eia/CHR34NR.ASP");

    /* Header */
    HashMap<String, String> headerMap = new HashMap<> ();
    headerMap.put ("Cookie", taskPackage.getCookieString ());
    headerMap.put ("Referer", "https://rt01.hospital.example/main/pgm/eia/index.asp");
    taskParams.setHeader (headerMap);

    TaskReturn taskReturn = NetworkHelper.get (taskParams);

    if (taskReturn.getResponseCode () == HttpURLConnection.HTTP_OK) {
      taskPackage.mergeCookie (taskReturn.getCookieMap ());
      taskPackage = loginStep4 (taskPackage);
    }
    return taskPackage;
  }

  /**
   * Requests the menu page with main.ASP as Referer and keeps only its cookies before the second
   * menu request in loginStep5.
   */
  private static TaskPackage loginStep4 (TaskPackage taskPackage) throws Exception {
    TaskParams taskParams = new TaskParams ();
    taskParams.setUrlString ("https://rt01.hospital.example/main/pgm/eia/menu.asp");

    /* Header */
    HashMap<String, String> headerMap = new HashMap<> ();
    headerMap.put ("Cookie", taskPackage.getCookieString ());
    headerMap.put ("Referer", "https://rt01.hospital.example/main/pgm/eia/main.ASP");
    taskParams.setHeader (headerMap);

    TaskReturn taskReturn = NetworkHelper.get (taskParams);

    if (taskReturn.getResponseCode () == HttpURLConnection.HTTP_OK) {
      taskPackage.mergeCookie (taskReturn.getCookieMap ());
      taskPackage = loginStep5 (taskPackage);
    }
    return taskPackage;
  }

  /**
   * Requests the menu page again, now with CHR34NR.ASP as Referer, and reads the report dates out
   * of the returned page.
   */
  private static TaskPackage loginStep5 (TaskPackage taskPackage) throws Exception {
    TaskParams taskParams = new TaskParams ();
    taskParams.setUrlString ("https://rt01.hospital.example/main/pgm/eia/menu.asp");

    /* Header */
    HashMap<String, String> headerMap = new HashMap<> ();
    headerMap.put ("Cookie", taskPackage.getCookieString ());
    headerMap.put ("Referer", "https://rt01.hospital.example/main/pgm/eia/CHR34NR.ASP");
    taskParams.setHeader (headerMap);

    TaskReturn taskReturn = NetworkHelper.get (taskParams);

    if (taskReturn.getResponseCode () == HttpURLConnection.HTTP_OK) {
      taskPackage.mergeCookie (taskReturn.getCookieMap ());

      String html = taskReturn.getResponseMessage ();
      // Keeps the text after the first "var WEBBRN" up to the next "</", so the WEBCD1 and WEBBRN
      // assignments are read from that block alone; a page without the marker throws and ends as
      // the default failure.
      html = html.split ("var WEBBRN")[1].split ("</")[0];
      ArrayList<CheckReportDateItem> dateListForTN = new ArrayList<> ();
      ArrayList<CheckReportDateItem> dateListForMD = new ArrayList<> ();

      // From index 1 on, each split part is the text after one occurrence of its name, so the i-th
      // WEBCD1 value is paired with the i-th WEBBRN value by position; index 0 is the text before
      // the first occurrence and is skipped.
      String[] tempArrayWEBCD1 = html.split ("WEBCD1");
      String[] tempArrayWEBBRN = html.split ("WEBBRN");
      // If the two counts differ, no items are read at all, yet the login is still reported as
      // successful with two empty lists.
      if (tempArrayWEBCD1.length == tempArrayWEBBRN.length) {
        for (int i = 1; i < tempArrayWEBCD1.length; i++) {
          // Each value is the text after the first "=" up to the first ";", with single quotes
          // removed; a segment "[1]='10';" gives "'10';", then "'10'", then "10".
          CheckReportDateItem checkReportDateItem = new CheckReportDateItem ();
          /* Get date */
          checkReportDateItem.setWeb_cd (
                  tempArrayWEBCD1[i].split ("=")[1].split (";")[0].replace ("'", ""));
          /* Branch */
          checkReportDateItem.setWeb_brn (
                  tempArrayWEBBRN[i].split ("=")[1].split (";")[0].replace ("'", ""));

          // Branch "10" goes to the TN list and "20" to the MD list; items with any other branch
          // are dropped.
          if (checkReportDateItem.getWeb_brn ().equals ("10")) {
            dateListForTN.add (checkReportDateItem);
          } else if (checkReportDateItem.getWeb_brn ().equals ("20")) {
            dateListForMD.add (checkReportDateItem);
          }
        }
      }

      // Reached only on a 200 menu page, so success here means the page was parsed, even if both
      // lists are empty.
      taskPackage.isSuccessful = true;
      taskPackage.message = "";
      taskPackage.dateListForTN = dateListForTN;
      taskPackage.dateListForMD = dateListForMD;
    }

    return taskPackage;
  }

  /*
  * -------------------------------------------------------------------------------------------------------------
  * Login functions ends.
  * */

  /*
  * -------------------------------------------------------------------------------------------------------------
  * Query functions.
  * */

  private static class Query extends AsyncTask<Void, Void, Void> {

    private TaskPackage taskPackage;
    private TaskPackage backPackage;

    private Query (TaskPackage taskPackage) {
      this.taskPackage = taskPackage;
      backPackage = new TaskPackage ();
    }

    /**
     * Runs queryStep1 off the main thread; on an exception the fresh backPackage, with the default
     * failure values and the caller's callback, is what gets reported.
     */
    @Override
    protected Void doInBackground (Void... params) {
      try {

        backPackage = queryStep1 (taskPackage);

      } catch (Exception e) {
        e.printStackTrace ();
        backPackage.callback = taskPackage.callback;
      }
      return null;
    }

    @Override
    protected void onPostExecute (Void result) {
      super.onPostExecute (result);
      if (backPackage.callback != null) {
        // Only queryDidFinish is called; the date lists play no part in a query.
        backPackage.callback.queryDidFinish (backPackage.isSuccessful, backPackage.message);
      }
    }
  }

  /*
  * ############################################################################
  * Query step 1: send date.
  * */

  public static void query (CheckReportDateItem checkReportDateItem, Callback callback) {

    // Only the date item and callback are set; the cookies come from the static map left by the
    // last login.
    TaskPackage taskPackage = new TaskPackage ();
    taskPackage.queryDateItem = checkReportDateItem;
    taskPackage.callback = callback;
    new Query (taskPackage).execute ();

  }

  /**
   * Posts the item's branch and date code to the report reader page, with menu.asp as Referer and
   * the last login's cookies.
   */
  private static TaskPackage queryStep1 (TaskPackage taskPackage) throws Exception {
    TaskParams taskParams = new TaskParams ();
    taskParams.setUrlString ("https://rt01.hospital.example/main/pgm/eia/ReadEL.asp");

    /* Header */
    HashMap<String, String> headerMap = new HashMap<> ();
    headerMap.put ("Cookie", taskPackage.getCookieString ());
    headerMap.put ("Referer", "https://rt01.hospital.example/main/pgm/eia/menu.asp");
    taskParams.setHeader (headerMap);

    /* Params */
    HashMap<String, String> paramsMap = new HashMap<> ();
    paramsMap.put ("BRN", taskPackage.queryDateItem.getWeb_brn ());
    paramsMap.put ("CD1", taskPackage.queryDateItem.getWeb_cd ());
    taskParams.setParams (paramsMap);

    TaskReturn taskReturn = NetworkHelper.post (taskParams);

    if (taskReturn.getResponseCode () == HttpURLConnection.HTTP_OK) {
      taskPackage.mergeCookie (taskReturn.getCookieMap ());

      /* Report HTML */
      String html = taskReturn.getResponseMessage ();

      // The whole response body becomes the message, so the report HTML reaches the callback as
      // is; any other status leaves the default failure values.
      taskPackage.isSuccessful = true;
      taskPackage.message = html;
    }

    return taskPackage;
  }
  /*
  * Query step 1 ends.
  * ############################################################################
  */

  /*
  * -------------------------------------------------------------------------------------------------------------
  * Query functions ends.
  * */

  private static class TaskPackage {

    /**
     * A package carries one task's inputs, the caller's callback and the result fields the steps
     * fill in; each step changes and returns the same instance rather than creating a new one.
     */
    private String birthdayString;
    private String idNumber;
    private String patientId;
    private Callback callback;

    /* Going on task */
    private boolean isSuccessful = false;
    /**
     * Default failure text; it stays as the message whenever a step stops early or throws, and
     * only a successful login clears it to an empty string.
     */
    private String message = "發生不明錯誤，可能是網路問題，請稍後再試。";
    private String pwd;
    private ArrayList<CheckReportDateItem> dateListForTN;
    private ArrayList<CheckReportDateItem> dateListForMD;

    private CheckReportDateItem queryDateItem;
    private HashMap<String, String> inputDataPara;
    private ArrayList<CheckReportInfoItem> infoItemList;

    /**
     * Writes only the stored values, each followed by "; ", and never the keys; values "a=1" and
     * "b=2" give "a=1; b=2; " in HashMap iteration order.
     */
    private String getCookieString () {
      StringBuilder stringBuilder = new StringBuilder ();
      for (String s : cookieHashMap.keySet ()) {
        stringBuilder.append (cookieHashMap.get (s));
        stringBuilder.append ("; ");
      }
      return stringBuilder.toString ();
    }

    /**
     * Copies every entry into the shared static map, so a later response's cookie replaces an
     * earlier one with the same key.
     */
    private void mergeCookie (HashMap<String, String> cookieMap) {
      for (String s : cookieMap.keySet ()) {
        cookieHashMap.put (s, cookieMap.get (s));
      }
    }
  }

  /**
   * Receives login and query results on the main thread; a rejected login reports null lists.
   */
  public interface Callback {
    void loginDidFinish (boolean isSuccessful, String message, ArrayList<CheckReportDateItem> dateListForTN, ArrayList<CheckReportDateItem> dateListForMD);

    void queryDidFinish (boolean isSuccessful, String message);
  }

  /**
   * Gives both methods empty bodies, so a caller can extend this class and override only the
   * result it waits for.
   */
  public static abstract class ColorectalHelperCallback implements Callback {

    @Override
    public void loginDidFinish (boolean isSuccessful, String message, ArrayList<CheckReportDateItem> dateListForTN, ArrayList<CheckReportDateItem> dateListForMD) {

    }

    @Override
    public void queryDidFinish (boolean isSuccessful, String message) {

    }
  }

}
