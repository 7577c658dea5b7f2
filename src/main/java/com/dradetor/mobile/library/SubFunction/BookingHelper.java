/*
 * Automates a hospital's ASP.NET web registration pages from Android by replaying their form
 * posts. Each public entry point fills a TaskPackage and starts an AsyncTask whose doInBackground
 * runs a chain of step methods, each calling the next until a terminal step returns the package. A
 * step sends the cookies gathered so far plus the form fields scraped by the previous step, then
 * parses the returned HTML for hidden postback fields, cookies and results. Results reach the
 * caller in onPostExecute through the Callback interface. The first-visit register chain walks a
 * health questionnaire one postback per field using the static firstTimeClinicPara map, then joins
 * the booking chain at bookingStep3. A page missing an expected marker makes a split index throw,
 * which every task catches, so the caller still gets a failure callback.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.BookingDropdownDataItem;
import com.dradetor.mobile.library.data.BookingDropdownItem;
import com.dradetor.mobile.library.data.BookingFieldKeyItem;
import com.dradetor.mobile.library.data.BookingQueryItem;
import com.dradetor.mobile.library.data.BookingRadioDataItem;
import com.dradetor.mobile.library.data.BookingRadioItem;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BookingHelper {
	/**
	 * Form fields for the first-visit questionnaire, shared by every step from registerStepPre30
	 * through registerStep3. It is static, so all register chains write the same map.
	 * prepareInputDataPara replaces it with a new map when registerStepPre30 gets its page, and
	 * each later step posts it and then edits it in place for the next postback.
	 */
	private static HashMap<String, String> firstTimeClinicPara = null;

	/**
	 * Carries one operation's input, accumulated cookies, next form body and results through a
	 * chain of steps. Each step receives the package, mutates it and passes the same object on, so
	 * the instance a chain returns is the one its task reads in onPostExecute. Fields not used by
	 * an operation keep their defaults: isSuccessful false, isFirstBooking 0, and a generic
	 * message saying an unknown, possibly network, error occurred.
	 */
	private static class TaskPackage {
		/**
		 * Receiver of the result; the runners call it only when it is non-null.
		 */
		private Callback callback;

		private ClinicItem clinicItem;
		private PatientItem patientItem;

		private BookingQueryItem bookingQueryItem; // Cancel
		private String registerNo; // Booking, Register
		private ArrayList<BookingQueryItem> queryItems; // Query

		/**
		 * Cookies keyed by name as returned by getCookieMap. Because mergeCookie overwrites by
		 * key, a cookie sent again by a later response replaces the earlier value, while cookies
		 * not resent are kept.
		 */
		private HashMap<String, String> cookieHashMap = new HashMap<String, String>();
		/**
		 * Form body for the next POST. Each step builds a fresh map from the page it just
		 * received. If that page was not HTTP 200, the previous map stays in place (null after a
		 * failed first GET), and the next step still posts it.
		 */
		private HashMap<String, String> inputDataPara;

		// booking and cancel
		private boolean isSuccessful = false;

		// check first booking
		private int isFirstBooking = 0;

		// for second page website starting
		private String passInputBackString = null;

		// info for booking return
		private String message = "發生不明錯誤，可能是網路問題，請稍後再試。";

		// for formData
		private BookingDropdownDataItem bookingDropdownDataItem;

		private BookingRadioDataItem bookingRadioDataItem;

		// for register 30
		private String redirectUrl;
		private int tag;

		/**
		 * Main-area value that dropdownDataStep1 posts as the main-area dropdown's selection.
		 */
		private String city;

		/**
		 * Builds the Cookie header by joining only the map values, each followed by "; ". With
		 * values "a=1" and "b=2" the result is "a=1; b=2; ", in HashMap iteration order. An empty
		 * map gives an empty string.
		 */
		private String getCookieString() {
			StringBuilder stringBuilder = new StringBuilder();
			for (String key : cookieHashMap.keySet()) {
				stringBuilder.append(cookieHashMap.get(key));
				stringBuilder.append("; ");
			}
			return stringBuilder.toString();
		}

		/**
		 * Copies every entry of a response's cookie map into cookieHashMap. A repeated key keeps
		 * the newest value, and earlier keys survive.
		 */
		private void mergeCookie(HashMap<String, String> hashMap) {
			for (String key : hashMap.keySet()) {
				cookieHashMap.put(key, hashMap.get(key));
			}
		}
	}

	/**
	 * Books a clinic session for an existing patient. It runs bookingStep1 to bookingStep5 on an
	 * AsyncTask, plus bookingStep6 when a survey page appears, and reports through
	 * bookingDidFinish. It returns at once; the callback fires later on the main thread.
	 */
	public static void booking(PatientItem patientItem, ClinicItem clinicItem,
			Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.patientItem = patientItem;
		taskPackage.clinicItem = clinicItem;
		taskPackage.callback = callback;
		new Booking(taskPackage).execute();
	}

	/**
	 * Background runner for the booking chain. backPackage starts as an empty package, so
	 * onPostExecute has something to read even when the chain throws before returning.
	 */
	private static class Booking extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private Booking(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		/**
		 * Runs the whole request chain off the main thread. Any exception, including a page
		 * without an expected marker, is printed. backPackage then keeps the empty package made
		 * in the constructor, given the caller's callback, so the caller gets its failure and
		 * default message.
		 */
		@Override
		protected Void doInBackground(Void... params) {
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
			// On a normal return, backPackage is the package the chain returned, which still
			// carries the caller's callback. A null callback means the result is dropped.
			if (backPackage.callback != null) {
				backPackage.callback.bookingDidFinish(
						backPackage.isSuccessful, backPackage.registerNo,
						backPackage.message);
			}
		}
	}

	/**
	 * Opens the host root with a GET to collect cookies and the hidden postback fields, then
	 * prepares the ID-entry form. Every chain that starts at the host root begins with this same
	 * step.
	 */
	private static TaskPackage bookingStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			hashMap.put("__EVENTTARGET", "");
			hashMap.put("__EVENTARGUMENT", "");
			// Takes the second quote-delimited piece after the id attribute. For ' value="abc"
			// />', splitting on quotes gives [" value=", "abc", " />"], so index 1 is "abc". This
			// depends on value following id directly; a page without the id throws.
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			// The patient's ID number fills both the visible input and the hidden field, and the
			// enter button's caption is the submit value.
			hashMap.put("txtInput", taskPackage.patientItem.getIdNumber());
			hashMap.put("hiddenID", taskPackage.patientItem.getIdNumber());
			hashMap.put("btnConfirm", "確定進入");
			taskPackage.inputDataPara = hashMap;
		}
		return bookingStep2(taskPackage);
	}

	/**
	 * Posts the ID form back to the host root with the gathered cookies. From the reply it builds
	 * a form that presses the quick-booking button.
	 */
	private static TaskPackage bookingStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		// Referer names the page the form came from. Every POST in this file sends it together
		// with the cookie header and the same fixed User-Agent.
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);

			// The button name and caption tell the page which submit button was pressed.
			hashMap.put("btnQuick", "快速掛號");
			taskPackage.inputDataPara = hashMap;
		}
		return bookingStep3(taskPackage);
	}

	/**
	 * Posts the quick-booking form to SLHPage2.aspx, then fills the session-choice form from
	 * clinicItem. registerStep4 and reInputPhoneForFirstStep3 also enter the booking chain here
	 * once they have built their own quick-booking form.
	 */
	private static TaskPackage bookingStep3(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage2.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);

			String[] timeGroup = { "上午", "下午", "夜間" };
			// Subtracting 1911 gives the Republic of China calendar year. For year 2016, month 3,
			// day 5 and weekday name W, the result is "105/03/05 (W)", posted as the date
			// dropdown's text.
			String ddlDate = String.format(Locale.TAIWAN, "%d/%02d/%02d (%s)",
					taskPackage.clinicItem.getYear() - 1911,
					taskPackage.clinicItem.getMonth(),
					taskPackage.clinicItem.getDay(),
					taskPackage.clinicItem.getWeekDayName());

			hashMap.put("ddlDate", ddlDate);
			// getBookingDataTime is used as an array index, so it must be 0, 1 or 2. Any other
			// value throws and ends the chain in the calling task's catch.
			hashMap.put("ddlCLS", timeGroup[taskPackage.clinicItem
					.getBookingDataTime()]);
			// The doctor's ID goes in txtCDE, and the name field is sent empty.
			hashMap.put("txtCDE", taskPackage.clinicItem.getDocID());
			hashMap.put("txtNAM", "");
			hashMap.put("btnConfirm", "約診確定");
			taskPackage.inputDataPara = hashMap;
		}
		return bookingStep4(taskPackage);
	}

	/**
	 * Posts the session choice to SLHPage3.aspx. The reply is a confirmation page whose name,
	 * record number, date, session, department and doctor inputs are copied back unchanged, so the
	 * confirm post carries the same values.
	 */
	private static TaskPackage bookingStep4(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage3.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage2.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			// Each value is the text between the tag prefix and the next quote. For '<input
			// name="txtNAM" type="text" value="X" ...' the result is "X". The match needs this
			// exact attribute order.
			String tag = "<input name=\"txtNAM\" type=\"text\" value=\"";
			hashMap.put("txtNAM", html.split(tag)[1].split("\"")[0]);
			tag = "<input name=\"txtMRN\" type=\"text\" value=\"";
			hashMap.put("txtMRN", html.split(tag)[1].split("\"")[0]);
			tag = "<input name=\"txtDAT\" type=\"text\" value=\"";
			hashMap.put("txtDAT", html.split(tag)[1].split("\"")[0]);
			tag = "<input name=\"txtCLS\" type=\"text\" value=\"";
			hashMap.put("txtCLS", html.split(tag)[1].split("\"")[0]);
			tag = "<input name=\"txtSEC\" type=\"text\" value=\"";
			hashMap.put("txtSEC", html.split(tag)[1].split("\"")[0]);
			tag = "<input name=\"txtDR\" type=\"text\" value=\"";
			hashMap.put("txtDR", html.split(tag)[1].split("\"")[0]);
			hashMap.put("btnConfirm", "確定");
			taskPackage.inputDataPara = hashMap;
		}
		return bookingStep5(taskPackage);
	}

	/**
	 * Sends the confirmation to SLHPage5.aspx and reads the outcome, one of three cases. Success
	 * text means the details are read. A survey page leads through bookingStep6. Otherwise the
	 * alert text becomes the message. A non-200 reply returns the package with its default failure
	 * values.
	 */
	private static TaskPackage bookingStep5(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage5.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage3.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();

			// The success page is read with the same input-value pattern as bookingStep4, adding
			// the room (txtROM) and the visit number (txtNUM).
			if (html.contains("掛號成功，預診資料如下")) { // Success
				String tag = "<input name=\"txtROM\" type=\"text\" value=\"";
				String txtROM = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtNUM\" type=\"text\" value=\"";
				String txtNUM = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtNAM\" type=\"text\" value=\"";
				String txtNAM = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtMRN\" type=\"text\" value=\"";
				String txtMRN = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtDAT\" type=\"text\" value=\"";
				String txtDAT = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtCLS\" type=\"text\" value=\"";
				String txtCLS = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtSEC\" type=\"text\" value=\"";
				String txtSEC = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtDR\" type=\"text\" value=\"";
				String txtDR = html.split(tag)[1].split("\"")[0];
				// The message has one line per field, label then value, joined by newlines with no
				// trailing newline.
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("看診室號 : ").append(txtROM).append("\n");
				stringBuffer.append("看診編號 : ").append(txtNUM).append("\n");
				stringBuffer.append("您的大名 : ").append(txtNAM).append("\n");
				stringBuffer.append("病歷號碼 : ").append(txtMRN).append("\n");
				stringBuffer.append("預約日期 : ").append(txtDAT).append("\n");
				stringBuffer.append("班別 : ").append(txtCLS).append("\n");
				stringBuffer.append("科別 : ").append(txtSEC).append("\n");
				stringBuffer.append("醫師 : ").append(txtDR);
				// The registerNo reported to the caller is the visit number txtNUM.
				taskPackage.registerNo = txtNUM;
				taskPackage.isSuccessful = true;
				taskPackage.message = stringBuffer.toString();
			} else {
				if (html.contains("滿意度調查")) { // Satisfaction survey, skip it
					// The continue post needs fresh hidden fields from this survey page. It is
					// sent with an empty memo and the continue-without-filling button caption.
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("__LASTFOCUS", "");
					hashMap.put("__EVENTTARGET", "");
					hashMap.put("__EVENTARGUMENT", "");
					hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
					hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
					hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
					hashMap.put("txtMEMO", "");
					hashMap.put("txtContinue", "不填寫繼續");
					taskPackage.inputDataPara = hashMap;
					// Next Step, Step6
					return bookingStep6(taskPackage);
				} else {
					taskPackage.isSuccessful = false;
					// Uses the text between alert(' and the next ') as the message. A reply with
					// neither success text nor alert throws, which ends the chain in the calling
					// task's catch.
					html = html.split("alert\\('")[1];
					html = html.split("'\\)")[0];
					taskPackage.message = html;
				}
			}
		}
		return taskPackage;
	}

	/**
	 * Posts the survey-skip form to SLHPage9.aspx with SLHPage5.aspx as referer. It then parses
	 * success or alert text the same way as bookingStep5, but has no further survey check.
	 */
	private static TaskPackage bookingStep6(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage9.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage5.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();

			if (html.contains("掛號成功，預診資料如下")) { // Success
				String tag = "<input name=\"txtROM\" type=\"text\" value=\"";
				String txtROM = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtNUM\" type=\"text\" value=\"";
				String txtNUM = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtNAM\" type=\"text\" value=\"";
				String txtNAM = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtMRN\" type=\"text\" value=\"";
				String txtMRN = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtDAT\" type=\"text\" value=\"";
				String txtDAT = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtCLS\" type=\"text\" value=\"";
				String txtCLS = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtSEC\" type=\"text\" value=\"";
				String txtSEC = html.split(tag)[1].split("\"")[0];
				tag = "<input name=\"txtDR\" type=\"text\" value=\"";
				String txtDR = html.split(tag)[1].split("\"")[0];
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("看診室號 : ").append(txtROM).append("\n");
				stringBuffer.append("看診編號 : ").append(txtNUM).append("\n");
				stringBuffer.append("您的大名 : ").append(txtNAM).append("\n");
				stringBuffer.append("病歷號碼 : ").append(txtMRN).append("\n");
				stringBuffer.append("預約日期 : ").append(txtDAT).append("\n");
				stringBuffer.append("班別 : ").append(txtCLS).append("\n");
				stringBuffer.append("科別 : ").append(txtSEC).append("\n");
				stringBuffer.append("醫師 : ").append(txtDR);
				taskPackage.registerNo = txtNUM;
				taskPackage.isSuccessful = true;
				taskPackage.message = stringBuffer.toString();
			} else {
				// Without success text, the alert text becomes the message. A page with no alert
				// throws, which ends in the task's catch.
				taskPackage.isSuccessful = false;
				html = html.split("alert\\('")[1];
				html = html.split("'\\)")[0];
				taskPackage.message = html;
			}
		}
		return taskPackage;
	}

	/**
	 * Posts the phone-skip form to SLHPage1.aspx and stores the raw reply in passInputBackString
	 * without parsing it. queryStep2 and cancelStep2 continue with that HTML.
	 */
	private static TaskPackage passInputPhone(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "Default.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			// On a non-200 reply, passInputBackString stays null, which both callers treat as a
			// signal to stop.
			taskPackage.passInputBackString = taskReturn.getResponseMessage();
		}
		return taskPackage;
	}

	/**
	 * Lists the patient's bookings by running queryStep1 and queryStep2, and reports through
	 * queryDidFinish.
	 */
	public static void query(PatientItem patientItem, Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.patientItem = patientItem;
		taskPackage.callback = callback;
		new Query(taskPackage).execute();
	}

	/**
	 * Same runner pattern as Booking. After an exception, the reported list is null and
	 * isSuccessful is false.
	 */
	private static class Query extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private Query(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = queryStep1(taskPackage);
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
				backPackage.callback.queryDidFinish(backPackage.isSuccessful,
						backPackage.queryItems, backPackage.message);
			}
		}
	}

	/**
	 * Identical to bookingStep1: a GET of the host root for cookies and hidden fields, then the
	 * ID-entry form.
	 */
	private static TaskPackage queryStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			hashMap.put("__EVENTTARGET", "");
			hashMap.put("__EVENTARGUMENT", "");
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put("txtInput", taskPackage.patientItem.getIdNumber());
			hashMap.put("hiddenID", taskPackage.patientItem.getIdNumber());
			hashMap.put("btnConfirm", "確定進入");
			taskPackage.inputDataPara = hashMap;
		}
		return queryStep2(taskPackage);
	}

	/**
	 * Posts the ID form. The reply is either the bookings table or a phone-check prompt. For the
	 * prompt, the phone step is skipped first, and the table is read from the skip response
	 * instead.
	 */
	private static TaskPackage queryStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// if need pass phone
			if (html.contains("請檢視及輸入您正確的電話號碼後，再執行掛號作業")) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("__LASTFOCUS", "");
				hashMap.put("__EVENTTARGET", "");
				hashMap.put("__EVENTARGUMENT", "");
				hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
				hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
				hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);

				// txtPhone carries the prompt's placeholder text and the skip button is the
				// submit, so no real number is sent.
				hashMap.put("txtPhone", "請輸入電話號碼或手機號碼");
				hashMap.put("btnSkip", "略過");
				taskPackage.inputDataPara = hashMap;
				taskPackage = passInputPhone(taskPackage);
				html = taskPackage.passInputBackString;
				// Returning here reports isSuccessful false with the default message, since
				// nothing has set them yet.
				if (html == null) {
					return taskPackage;
				}
			}
			ArrayList<BookingQueryItem> queryItems = new ArrayList<BookingQueryItem>();
			// Rows are found by splitting on the row style marker. Element 0 is the page text
			// before the first row and is skipped. A page without the marker yields one element,
			// so the list stays empty.
			String[] tableColumnGroup = html.split("LightSteelBlue");
			String tag = "<td align=\"center\">";
			for (int index = 1; index < tableColumnGroup.length; index++) {
				BookingQueryItem queryItem = new BookingQueryItem();
				String columnString = tableColumnGroup[index];
				// Within a row, splitting on the centered-cell prefix puts cell n at index n, with
				// index 0 being row markup. Cells are 1 date, 2 weekday, 3 time, 4 department, 5
				// doctor, 6 room, 7 register number, 8 cancel control. Department and doctor have
				// all whitespace removed.
				queryItem.setDate(columnString.split(tag)[1].split("</td>")[0]);
				queryItem.setWeekdayName(columnString.split(tag)[2]
						.split("</td>")[0]);
				queryItem.setTime(columnString.split(tag)[3].split("</td>")[0]);
				queryItem.setDeptName(columnString.split(tag)[4]
						.split("</td>")[0].replaceAll("\\s", ""));
				queryItem.setDoctor(columnString.split(tag)[5].split("</td>")[0]
						.replaceAll("\\s", ""));
				queryItem.setRoomNo(columnString.split(tag)[6]
						.split("</td>")[0]);
				queryItem.setRegisterNo(columnString.split(tag)[7].split("</td>")[0]);
				String cancelColumn = columnString.split(tag)[8].split("</td>")[0];
				// A cancel cell containing "id" gives the quoted id value as cancelID, which
				// cancelStep2 later posts as a button name. Otherwise cancelID is the literal
				// string "null".
				if (cancelColumn.indexOf("id") > -1) {
					queryItem.setCancelID(cancelColumn.split("id=\"")[1]
							.split("\"")[0]);
				} else {
					queryItem.setCancelID("null");
				}
				queryItems.add(queryItem);
			}
			// An empty list still counts as success, with a no-bookings message; otherwise the
			// message is empty.
			taskPackage.isSuccessful = true;
			taskPackage.message = "";
			taskPackage.queryItems = queryItems;
			if(queryItems.size() == 0){
				taskPackage.message = "沒有掛號資料";
			}
		}

		return taskPackage;
	}

	/**
	 * Cancels one booking taken from a query result by running cancelStep1 to cancelStep4, and
	 * reports through cancelDidFinish. bookingQueryItem must carry the cancelID that queryStep2
	 * read.
	 */
	public static void cancel(PatientItem patientItem,
			BookingQueryItem bookingQueryItem, Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.patientItem = patientItem;
		taskPackage.bookingQueryItem = bookingQueryItem;
		taskPackage.callback = callback;
		new Cancel(taskPackage).execute();
	}

	/**
	 * Runner for the cancel chain, following the same pattern as Booking.
	 */
	private static class Cancel extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private Cancel(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = cancelStep1(taskPackage);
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
				// The message is read from taskPackage, which on a normal return is the same
				// object as backPackage.
				backPackage.callback.cancelDidFinish(
						backPackage.isSuccessful, taskPackage.message);
			}
		}
	}

	/**
	 * Same entry GET and ID form as bookingStep1.
	 */
	private static TaskPackage cancelStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			hashMap.put("__EVENTTARGET", "");
			hashMap.put("__EVENTARGUMENT", "");
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put("txtInput", taskPackage.patientItem.getIdNumber());
			hashMap.put("hiddenID", taskPackage.patientItem.getIdNumber());
			hashMap.put("btnConfirm", "確定進入");
			taskPackage.inputDataPara = hashMap;
		}
		return cancelStep2(taskPackage);
	}

	/**
	 * Posts the ID form and skips the phone prompt if shown, as queryStep2 does. From the bookings
	 * page it then builds a form that presses the selected row's cancel button.
	 */
	private static TaskPackage cancelStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// if need pass phone
			if (html.contains("請檢視及輸入您正確的電話號碼後，再執行掛號作業")) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("__LASTFOCUS", "");
				hashMap.put("__EVENTTARGET", "");
				hashMap.put("__EVENTARGUMENT", "");
				hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
				hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
				hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);

				hashMap.put("txtPhone", "請輸入電話號碼或手機號碼");
				hashMap.put("btnSkip", "略過");
				taskPackage.inputDataPara = hashMap;
				taskPackage = passInputPhone(taskPackage);
				html = taskPackage.passInputBackString;
				if (html == null) {
					return taskPackage;
				}
			}
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			// The row's cancelID is the field name and the cancel caption its value, which is how
			// that row's submit button is posted. Only the three hidden fields and this button are
			// sent.
			hashMap.put(taskPackage.bookingQueryItem.getCancelID(), "取消掛號");
			taskPackage.inputDataPara = hashMap;
		}
		return cancelStep3(taskPackage);
	}

	/**
	 * Posts the cancel form to SLHPage2.aspx and only merges cookies. The reply is not parsed, and
	 * the chain moves on whatever the status.
	 */
	private static TaskPackage cancelStep3(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage2.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
		}
		return cancelStep4(taskPackage);
	}

	/**
	 * Fetches SLHPage2-2.aspx with SLHPage2.aspx as referer and looks for the text confirming the
	 * deletion. A non-200 reply leaves isSuccessful false.
	 */
	private static TaskPackage cancelStep4(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage2-2.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage2.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			String html = taskReturn.getResponseMessage();
			if (html.contains("已成功刪除預約資料，請按確定鍵回上一頁。")) {
				taskPackage.isSuccessful = true;
			} else {
				taskPackage.isSuccessful = false;
			}
		}
		return taskPackage;
	}

	// Check first book, new or old
	public static void checkFirstBooking(PatientItem patientItem,
			Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.patientItem = patientItem;
		taskPackage.callback = callback;
		new CheckFirstBooking(taskPackage).execute();
	}

	/**
	 * Runner for checkFirstBooking. It reports isFirstBooking as 0, 1 or 2 together with
	 * isSuccessful.
	 */
	private static class CheckFirstBooking extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private CheckFirstBooking(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = checkFirstBookingStep1(taskPackage);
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
				backPackage.callback.checkFirstBookingDidFinish(
						backPackage.isSuccessful, backPackage.isFirstBooking,
						backPackage.message);
			}
		}
	}

	/**
	 * Same entry GET and ID form as bookingStep1.
	 */
	private static TaskPackage checkFirstBookingStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			hashMap.put("__EVENTTARGET", "");
			hashMap.put("__EVENTARGUMENT", "");
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put("txtInput", taskPackage.patientItem.getIdNumber());
			hashMap.put("hiddenID", taskPackage.patientItem.getIdNumber());
			hashMap.put("btnConfirm", "確定進入");
			taskPackage.inputDataPara = hashMap;
		}
		return checkFirstBookingStep2(taskPackage);
	}

	private static TaskPackage checkFirstBookingStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// if need pass phone
			if (html.contains("請檢視及輸入您正確的電話號碼後，再執行掛號作業")) {
				// The phone-check prompt gives 2. Otherwise a page containing NewMRNQuery gives 1,
				// and any other page leaves the default 0.
				taskPackage.isFirstBooking = 2;
			} else {
				if (html.contains("NewMRNQuery")) {
					taskPackage.isFirstBooking = 1;
				}
			}
			// Any 200 reply counts as success, whatever value isFirstBooking took. A non-200 reply
			// keeps false and 0.
			taskPackage.isSuccessful = true;
		}
		return taskPackage;
	}

	/**
	 * Registers a first-time patient and books the chosen session. The chain is registerStep1 and
	 * registerStep2, the questionnaire steps registerStepPre30 to registerStepPre39, then
	 * registerStep3 to registerStep4, and finally the booking chain from bookingStep3. Results
	 * come through bookingDidFinish.
	 */
	public static void register(PatientItem patientItem, ClinicItem clinicItem,
			Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.patientItem = patientItem;
		taskPackage.clinicItem = clinicItem;
		taskPackage.callback = callback;
		new Register(taskPackage).execute();
	}

	/**
	 * Runner for the register chain. It reports through the same bookingDidFinish hook as Booking.
	 */
	private static class Register extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private Register(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = registerStep1(taskPackage);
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
				backPackage.callback.bookingDidFinish(
						backPackage.isSuccessful, backPackage.registerNo,
						backPackage.message);
			}
		}
	}

	/**
	 * Same entry GET and ID form as bookingStep1.
	 */
	private static TaskPackage registerStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			hashMap.put("__EVENTTARGET", "");
			hashMap.put("__EVENTARGUMENT", "");
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put("txtInput", taskPackage.patientItem.getIdNumber());
			hashMap.put("hiddenID", taskPackage.patientItem.getIdNumber());
			hashMap.put("btnConfirm", "確定進入");
			taskPackage.inputDataPara = hashMap;
		}
		return registerStep2(taskPackage);
	}

	/**
	 * Posts the ID form to advance the session cookies. The reply body is not read, and the chain
	 * goes on to the questionnaire whatever the status.
	 */
	private static TaskPackage registerStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
		}
		taskPackage.tag = 1;
		return registerStepPre30(taskPackage);
	}

	/**
	 * Starts the questionnaire map from the form page. Field names come from getBookingFieldKey on
	 * this page rather than being fixed, so each patient value lands under whatever name the page
	 * uses.
	 */
	private static void prepareInputDataPara(TaskReturn taskReturn,
			TaskPackage taskPackage) {
		taskPackage.mergeCookie(taskReturn.getCookieMap());
		String html = taskReturn.getResponseMessage();
		BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
				.getBookingFieldKey(html);
		// A new map each time, so values from an earlier register run do not carry over.
		firstTimeClinicPara = new HashMap<String, String>();
		firstTimeClinicPara.put("__LASTFOCUS", "");
		firstTimeClinicPara.put("__EVENTTARGET", "");
		firstTimeClinicPara.put("__EVENTARGUMENT", "");
		firstTimeClinicPara.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
		firstTimeClinicPara.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
		firstTimeClinicPara.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
		firstTimeClinicPara.put(bookingFieldKeyItem.getPid(), taskPackage.patientItem.getIdNumber());
		firstTimeClinicPara.put(bookingFieldKeyItem.getName(), taskPackage.patientItem.getName());
		firstTimeClinicPara.put(bookingFieldKeyItem.getBirthday(), taskPackage.patientItem.getBirthday());
		// Area, subarea and gender post the selected item's value, not its display text.
		firstTimeClinicPara.put(bookingFieldKeyItem.getMainArea(), taskPackage.patientItem.getAddressMainArea().getValue());
		firstTimeClinicPara.put(bookingFieldKeyItem.getSubArea(), taskPackage.patientItem.getAddressSubArea().getValue());
		firstTimeClinicPara.put(bookingFieldKeyItem.getVil(), taskPackage.patientItem.getAddressVil());
		firstTimeClinicPara.put(bookingFieldKeyItem.getAddress(), taskPackage.patientItem.getAddressRoad());
		firstTimeClinicPara.put(bookingFieldKeyItem.getTel(), taskPackage.patientItem.getPhone());
		firstTimeClinicPara.put(bookingFieldKeyItem.getMobile(), taskPackage.patientItem.getMobile());
		firstTimeClinicPara.put(bookingFieldKeyItem.getGender(), taskPackage.patientItem.getGender().getValue());
		firstTimeClinicPara.put(bookingFieldKeyItem.getEmail(), taskPackage.patientItem.getEmail());
		firstTimeClinicPara.put(bookingFieldKeyItem.getEmergencyName(), taskPackage.patientItem.getEmergencyName());
		firstTimeClinicPara.put(bookingFieldKeyItem.getEmergencyTel(), taskPackage.patientItem.getEmergencyPhone());
		firstTimeClinicPara.put(bookingFieldKeyItem.getEmergencyMobile(), taskPackage.patientItem.getEmergencyMobile());
	}

	/**
	 * Refreshes the three hidden state fields from the latest reply and resets the event fields to
	 * empty, leaving every patient value in place. Each questionnaire step calls it first and then
	 * sets __EVENTTARGET for its own postback.
	 */
	private static void preparePostbackFields(TaskReturn taskReturn) {
		String html = taskReturn.getResponseMessage();
		firstTimeClinicPara.put("__LASTFOCUS", "");
		firstTimeClinicPara.put("__EVENTTARGET", "");
		firstTimeClinicPara.put("__EVENTARGUMENT", "");
		firstTimeClinicPara.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
		firstTimeClinicPara.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
		firstTimeClinicPara.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
	}

	/**
	 * GETs the first-visit form page and fills the map. It then sets up the first postback, a
	 * change of the main-area dropdown with the subarea emptied.
	 */
	private static TaskPackage registerStepPre30(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// prepareInputDataPara must run first, because it creates the map that preparePostbackFields
			// and the lines below write into.
			prepareInputDataPara(taskReturn, taskPackage);
			preparePostbackFields(taskReturn);
			BookingHelper.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper.getBookingFieldKey(taskReturn.getResponseMessage());
			firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$ddl_mainarea001");
			firstTimeClinicPara.put(bookingFieldKeyItem.getSubArea(), "");
			return registerStepPre31(taskPackage);
		}
		// Only a non-200 reply reaches here. Each questionnaire step ends this way with its own
		// code in the message (P30, P31 and so on), which stops the chain.
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P30，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the main-area postback, then restores the patient's subarea and sets the drug-allergy
	 * radio as the next event. Radio index 1 and the memo are used when isDrugAllergyCheck is
	 * true; index 0 is used otherwise.
	 */
	private static TaskPackage registerStepPre31(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			firstTimeClinicPara.put(bookingFieldKeyItem.getSubArea(),
					taskPackage.patientItem.getAddressSubArea().getValue());
			if (taskPackage.patientItem.isDrugAllergyCheck()) {
				firstTimeClinicPara.put("__EVENTTARGET",
						"ctl00$ContentPlaceHolder1$rbl_002001001_1");
				firstTimeClinicPara.put(bookingFieldKeyItem.getDrugAllergy(), bookingRadioDataItem.getDrugAllergy().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getDrugAllergyMemo(), taskPackage.patientItem.getDrugAllergyMemo());
			} else {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$rbl_002001001_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getDrugAllergy(), bookingRadioDataItem.getDrugAllergy().get(0).getValue());
			}
			return registerStepPre32(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P31，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the drug-allergy postback and sets the food-allergy radio the same way: option 1 plus
	 * the memo when isFoodAllergyCheck, option 0 otherwise.
	 */
	private static TaskPackage registerStepPre32(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			if (taskPackage.patientItem.isFoodAllergyCheck()) {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$rbl_002001002_1");
				firstTimeClinicPara.put(bookingFieldKeyItem.getFoodAllergy(), bookingRadioDataItem.getFoodAllergy().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getFoodAllergyMemo(), taskPackage.patientItem.getFoodAllergyMemo());
			} else {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$rbl_002001002_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getFoodAllergy(), bookingRadioDataItem.getFoodAllergy().get(0).getValue());
			}
			return registerStepPre33(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P32，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the food-allergy postback and sets the smoking radio. A smoker also gets the frequency
	 * dropdown value, and "on" for the checkbox if quitting, then goes through
	 * registerStepPre33_1. A non-smoker goes straight to registerStepPre34.
	 */
	private static TaskPackage registerStepPre33(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			if (taskPackage.patientItem.isSmoking()) {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$rbl_002002001_1");
				firstTimeClinicPara.put(bookingFieldKeyItem.getSmoke(), bookingRadioDataItem.getSmoke().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getSmokeDropdown(), taskPackage.patientItem.getSmokeFreq().getValue());
				if (taskPackage.patientItem.isQuitSmoking()) {
					firstTimeClinicPara.put(bookingFieldKeyItem.getSmokeCheck(), "on");
				}
				// The extra step posts the smoking radio change separately from the frequency
				// change that follows.
				return registerStepPre33_1(taskPackage);
			} else {
				firstTimeClinicPara.put("__EVENTTARGET",
						"ctl00$ContentPlaceHolder1$rbl_002002001_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getSmoke(),
						bookingRadioDataItem.getSmoke().get(0).getValue());
				return registerStepPre34(taskPackage);
			}
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P33，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the smoking radio postback, then targets the frequency control by appending the chosen
	 * frequency value to the content prefix. It re-sends smoking option 1 and the frequency value.
	 */
	private static TaskPackage registerStepPre33_1(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());

			firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$" + taskPackage.patientItem.getSmokeFreq().getValue());
			firstTimeClinicPara.put(bookingFieldKeyItem.getSmoke(), bookingRadioDataItem.getSmoke().get(1).getValue());
			firstTimeClinicPara.put(bookingFieldKeyItem.getSmokeDropdown(), taskPackage.patientItem.getSmokeFreq().getValue());

			return registerStepPre34(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P33_1，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the previous postback and sets the family-smoking radio: option 1 plus the memo when
	 * isFamilySmokeCheck, option 0 otherwise.
	 */
	private static TaskPackage registerStepPre34(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			if (taskPackage.patientItem.isFamilySmokeCheck()) {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$rbl_002002002_1");
				firstTimeClinicPara.put(bookingFieldKeyItem.getFamilySmoke(), bookingRadioDataItem.getFamilySmoke().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getFamilySmokeMemo(), taskPackage.patientItem.getFamilySmokeMemo());
			} else {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$rbl_002002002_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getFamilySmoke(), bookingRadioDataItem.getFamilySmoke().get(0).getValue());
			}
			return registerStepPre35(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P34，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Drinking follows the smoking pattern. Yes sets option 1, the frequency and the optional "on"
	 * checkbox, then goes through registerStepPre35_1. No sets option 0 and goes on to
	 * registerStepPre36.
	 */
	private static TaskPackage registerStepPre35(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			if (taskPackage.patientItem.isDrinking()) {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder1%24rbl_002002003_1");
				firstTimeClinicPara.put(bookingFieldKeyItem.getDrink(), bookingRadioDataItem.getDrink().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getDrinkDropdown(), taskPackage.patientItem.getDrinkFreq().getValue());
				if (taskPackage.patientItem.isQuitDrinking()) {
					firstTimeClinicPara.put(bookingFieldKeyItem.getDrinkCheck(), "on");
				}
				return registerStepPre35_1(taskPackage);
			} else {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder1%24rbl_002002003_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getDrink(), bookingRadioDataItem.getDrink().get(0).getValue());
				return registerStepPre36(taskPackage);
			}
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P35，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the drinking radio postback and targets the drink-frequency control from its value.
	 * The other fields set in registerStepPre35 stay in the map.
	 */
	private static TaskPackage registerStepPre35_1(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingHelper.getRadioData(taskReturn.getResponseMessage());
			BookingHelper.getBookingFieldKey(taskReturn.getResponseMessage());

			firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$" + taskPackage.patientItem.getDrinkFreq().getValue());

			return registerStepPre36(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P35_1，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Betel nut follows the smoking pattern. Yes sets option 1, the frequency and the optional
	 * checkbox, then goes through registerStepPre36_1. No sets option 0 and goes on to
	 * registerStepPre37.
	 */
	private static TaskPackage registerStepPre36(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			if (taskPackage.patientItem.isBetelNut()) {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder1%24rbl_002002004_1");
				firstTimeClinicPara.put(bookingFieldKeyItem.getBetelNut(), bookingRadioDataItem.getBetelNut().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getBetelNutDropdown(), taskPackage.patientItem.getBetelNutFreq().getValue());
				if (taskPackage.patientItem.isQuitBetelNut()) {
					firstTimeClinicPara.put(bookingFieldKeyItem.getBetelNutCheck(), "on");
				}
				return registerStepPre36_1(taskPackage);
			} else {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder1%24rbl_002002004_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getBetelNut(), bookingRadioDataItem.getBetelNut().get(0).getValue());
				return registerStepPre37(taskPackage);
			}
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P36，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the betel-nut radio postback, then targets the frequency control and re-sends option 1
	 * and the frequency value.
	 */
	private static TaskPackage registerStepPre36_1(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$" + taskPackage.patientItem.getBetelNutFreq().getValue());
			firstTimeClinicPara.put(bookingFieldKeyItem.getBetelNut(), bookingRadioDataItem.getBetelNut().get(1).getValue());
			firstTimeClinicPara.put(bookingFieldKeyItem.getBetelNutDropdown(), taskPackage.patientItem.getBetelNutFreq().getValue());

			return registerStepPre37(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P36_1，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the previous postback and sets exercise. With exercise, the event target is built from
	 * the exercise-frequency value and the radio takes option 1. Without it, option 0 of the six
	 * exercise radios is used. Both paths lead to registerStepPre38.
	 */
	private static TaskPackage registerStepPre37(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingRadioDataItem bookingRadioDataItem = BookingHelper
					.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());
			if (taskPackage.patientItem.isExercise()) {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder1%24" + taskPackage.patientItem.getExerciseFreq().getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getExercise(), bookingRadioDataItem.getExercise().get(1).getValue());
				firstTimeClinicPara.put(bookingFieldKeyItem.getExerciseFreq(), taskPackage.patientItem.getExerciseFreq().getValue());
			} else {
				firstTimeClinicPara.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder1%24rbl_002002005_0");
				firstTimeClinicPara.put(bookingFieldKeyItem.getExercise(), bookingRadioDataItem.getExercise().get(0).getValue());
			}
			return registerStepPre38(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P37，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the previous postback and sets the work state. Its value is both the posted choice and
	 * the suffix of the event target.
	 */
	private static TaskPackage registerStepPre38(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			preparePostbackFields(taskReturn);
			BookingHelper.getRadioData(taskReturn.getResponseMessage());
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper
					.getBookingFieldKey(taskReturn.getResponseMessage());

			firstTimeClinicPara.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$" + taskPackage.patientItem.getWorkState().getValue());
			firstTimeClinicPara.put(bookingFieldKeyItem.getWork(), taskPackage.patientItem.getWorkState().getValue());
			String value = taskPackage.patientItem.getWorkMemo();
			// A null memo leaves the memo field out of the form; an empty string is still sent.
			if( value != null){
				firstTimeClinicPara.put(bookingFieldKeyItem.getWorkMemo(), value);
			}
			return registerStepPre39(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P38，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the work postback, merges cookies and refreshes the hidden fields. It then turns the
	 * map into a final submission by adding the submit button and clearing the event target, so
	 * registerStep3 posts it as a button press.
	 */
	private static TaskPackage registerStepPre39(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			preparePostbackFields(taskReturn);
			firstTimeClinicPara.put("ctl00$ContentPlaceHolder1$btn_submit001", "確定");
			firstTimeClinicPara.put("__EVENTTARGET", "");
			return registerStep3(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息P39，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Submits the completed questionnaire to SLHPage_RFPFVisit1.aspx.
	 */
	private static TaskPackage registerStep3(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(firstTimeClinicPara);
		// Only a 302 counts as an accepted form; its location is kept in redirectUrl for the next
		// two steps. Any other status is a failure, and the message carries the page's alert text
		// when there is one.
		TaskReturn taskReturn = NetworkHelper.postAndGet302(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
			taskPackage.redirectUrl = taskReturn.getResponseMessage();
			return registerStep3_1(taskPackage);
		} else {
			// With an alert, the message embeds the text between alert(' and the next quote:
			// alert('X') produces the S3-200 message with X inserted. Without an alert, a fixed
			// S3-200 message is used.
			if (taskReturn.getResponseMessage().contains("alert('")) {
				String responseMessage = taskReturn.getResponseMessage()
						.split("alert\\('")[1].split("'")[0];
				taskPackage.message = String.format(
						"抱歉，初診填寫資料錯誤，錯誤訊息S3-200 %s，請檢查後再試。",
						responseMessage);
			} else {

				taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息S3-200，請稍後再試。";
			}
			taskPackage.isSuccessful = false;
		}
		return taskPackage;
	}

	/**
	 * Follows the redirect from registerStep3 with a GET, then builds a phone form from the
	 * landing page.
	 */
	private static TaskPackage registerStep3_1(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		// Only the last path segment of the redirect is kept and appended to the host, so a
		// location ending in /dir/Page.aspx becomes host + "Page.aspx". A location with no slash
		// is used whole.
		String[] splitString = taskPackage.redirectUrl.split("/");
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + splitString[splitString.length - 1]);

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			// The home phone is used when non-empty, otherwise the mobile. A null phone throws
			// here and ends in the task's catch.
			if (taskPackage.patientItem.getPhone().length() > 0) {
				hashMap.put("txtPhone", taskPackage.patientItem.getPhone());
			} else {
				hashMap.put("txtPhone", taskPackage.patientItem.getMobile());
			}

			hashMap.put("btnConfirm", "確認");
			taskPackage.inputDataPara = hashMap;
			return registerStep4(taskPackage);
		}
		taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息S3_1，請稍後再試。";
		taskPackage.isSuccessful = false;
		return taskPackage;
	}

	/**
	 * Posts the phone form to SLHPage1.aspx with the redirect page as referer. A reply containing
	 * the record-number label moves on to a quick-booking form and the normal booking chain at
	 * bookingStep3.
	 */
	private static TaskPackage registerStep4(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage1.aspx");

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		String[] splitString = taskPackage.redirectUrl.split("/");
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + splitString[splitString.length - 1]);
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			String html = taskReturn.getResponseMessage();
			if (html.contains("病歷號碼")) {
				taskPackage.mergeCookie(taskReturn.getCookieMap());
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
				hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
				hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
				hashMap.put("btnQuick", "快速掛號");
				taskPackage.inputDataPara = hashMap;
				return bookingStep3(taskPackage);
			} else {
				// Without the label, the result is isSuccessful false with the default message,
				// and this reply's cookies are not merged.
				taskPackage.isSuccessful = false;
			}
		}
		return taskPackage;
	}

	// 網頁要求重新輸入電話
	public static void reInputPhoneForFirst(PatientItem patientItem,
			ClinicItem clinicItem, Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.patientItem = patientItem;
		taskPackage.clinicItem = clinicItem;
		taskPackage.callback = callback;
		new ReInputPhoneForFirst(taskPackage).execute();
	}

	/**
	 * Runner for reInputPhoneForFirst, which handles a site request to confirm the phone number
	 * before booking. It reports through bookingDidFinish.
	 */
	private static class ReInputPhoneForFirst extends
			AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private ReInputPhoneForFirst(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = reInputPhoneForFirstStep1(taskPackage);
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
				backPackage.callback.bookingDidFinish(
						backPackage.isSuccessful, backPackage.registerNo,
						backPackage.message);
			}
		}
	}

	/**
	 * Same entry GET and ID form as bookingStep1.
	 */
	private static TaskPackage reInputPhoneForFirstStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			hashMap.put("__EVENTTARGET", "");
			hashMap.put("__EVENTARGUMENT", "");
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put("txtInput", taskPackage.patientItem.getIdNumber());
			hashMap.put("hiddenID", taskPackage.patientItem.getIdNumber());
			hashMap.put("btnConfirm", "確定進入");
			taskPackage.inputDataPara = hashMap;
		}
		return reInputPhoneForFirstStep2(taskPackage);
	}

	/**
	 * Posts the ID form and expects the phone-check prompt. If it appears, a phone-confirm form is
	 * built and the chain continues. If it does not, or the reply is not 200, the chain stops with
	 * an Input-RFS2 or Network-RFS2 message.
	 */
	private static TaskPackage reInputPhoneForFirstStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost());

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost());
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			if (html.contains("請檢視及輸入您正確的電話號碼後，再執行掛號作業")) {
				// Setting redirectUrl to a bare page name lets reInputPhoneForFirstStep3 reuse the
				// last-segment logic: splitting "SLHPage1.aspx" on "/" yields the name itself.
				taskPackage.redirectUrl = "SLHPage1.aspx";
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
				hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
				hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
				if (taskPackage.patientItem.getPhone().length() > 0) {
					hashMap.put("txtPhone", taskPackage.patientItem.getPhone());
				} else {
					hashMap.put("txtPhone",
							taskPackage.patientItem.getMobile());
				}
				hashMap.put("btnConfirm", "確認");
				taskPackage.inputDataPara = hashMap;
				return reInputPhoneForFirstStep3(taskPackage);
			} else {
				taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息Input-RFS2，請稍後再試。";
				taskPackage.isSuccessful = false;
			}
		} else {
			taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息Network-RFS2，請稍後再試。";
			taskPackage.isSuccessful = false;
		}
		return taskPackage;
	}

	/**
	 * Posts the phone form to the page named by redirectUrl, then builds the quick-booking form
	 * and hands over to bookingStep3.
	 */
	private static TaskPackage reInputPhoneForFirstStep3(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		String[] splitString = taskPackage.redirectUrl.split("/");
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + splitString[splitString.length - 1]);

		// Generate Header
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage1.aspx");
		headerMap.put("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put("btnQuick", "快速掛號");
			taskPackage.inputDataPara = hashMap;
			return bookingStep3(taskPackage);
		} else {
			taskPackage.message = "抱歉，初診填寫資料錯誤，錯誤訊息S3_1，請稍後再試。";
			taskPackage.isSuccessful = false;
		}
		return taskPackage;
	}

	// ----- for Form Data
	public static void formData(Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.callback = callback;
		new FormData(taskPackage).execute();
	}

	/**
	 * Runner for formData, which loads the first-visit form page and reports its dropdown and
	 * radio choices through formDataDidFinish. It reads taskPackage's fields, which on a normal
	 * return are the same object the chain filled.
	 */
	private static class FormData extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private FormData(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = formDataStep1(taskPackage);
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
				backPackage.callback.formDataDidFinish(
						taskPackage.isSuccessful,
						taskPackage.bookingDropdownDataItem,
						taskPackage.bookingRadioDataItem);
			}
		}
	}

	/**
	 * One GET of the form page. getDropdownData and getRadioData parse the same HTML, and success
	 * is set only after both finish.
	 */
	private static TaskPackage formDataStep1(TaskPackage taskPackage)
			throws Exception {
		// Get Cookie and form options
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList().getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			taskPackage.bookingDropdownDataItem = BookingHelper
					.getDropdownData(html);
			taskPackage.bookingRadioDataItem = BookingHelper.getRadioData(html);
			taskPackage.isSuccessful = true;
		}
		return taskPackage;
	}

	// ----- for Drop down
	public static void dropdownData(String city, Callback callback) {
		TaskPackage taskPackage = new TaskPackage();
		taskPackage.city = city;
		taskPackage.callback = callback;
		new DropdownData(taskPackage).execute();
	}

	/**
	 * Runner for dropdownData, which reloads the form's dropdown lists for a chosen city and
	 * reports through dropdownDataDidFinish.
	 */
	private static class DropdownData extends AsyncTask<Void, Void, Void> {
		private TaskPackage taskPackage;
		private TaskPackage backPackage;

		private DropdownData(TaskPackage taskPackage) {
			this.taskPackage = taskPackage;
			backPackage = new TaskPackage();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				backPackage = dropdownDataStep1(taskPackage);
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
				backPackage.callback.dropdownDataDidFinish(
						taskPackage.isSuccessful,
						taskPackage.bookingDropdownDataItem);
			}
		}
	}

	/**
	 * GETs the form page and builds a postback of the main-area dropdown with city as its value.
	 * The other fields are sent blank, and gender as "1".
	 */
	private static TaskPackage dropdownDataStep1(TaskPackage taskPackage)
			throws Exception {
		// Get _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR, Cookie
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList()
				.getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		TaskReturn taskReturn = NetworkHelper.get(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			taskPackage.mergeCookie(taskReturn.getCookieMap());
			String html = taskReturn.getResponseMessage();
			// Generate _VIEWSTATE, _EVENTVALIDATION, _VIEWSTATEGENERATOR
			BookingFieldKeyItem bookingFieldKeyItem = BookingHelper.getBookingFieldKey(html);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("__LASTFOCUS", "");
			// Unlike in the questionnaire steps, this event target is the main-area field name
			// read from the page.
			hashMap.put("__EVENTTARGET", bookingFieldKeyItem.getMainArea());
			hashMap.put("__EVENTARGUMENT", "");
			hashMap.put("__VIEWSTATE", html.split("id=\"__VIEWSTATE\"")[1].split("\"")[1]);
			hashMap.put("__VIEWSTATEGENERATOR", html.split("id=\"__VIEWSTATEGENERATOR\"")[1].split("\"")[1]);
			hashMap.put("__EVENTVALIDATION", html.split("id=\"__EVENTVALIDATION\"")[1].split("\"")[1]);
			hashMap.put(bookingFieldKeyItem.getPid(), "");
			hashMap.put(bookingFieldKeyItem.getName(), "");
			hashMap.put(bookingFieldKeyItem.getBirthday(), "");
			hashMap.put(bookingFieldKeyItem.getMainArea(), taskPackage.city);
			hashMap.put(bookingFieldKeyItem.getSubArea(), "");
			hashMap.put(bookingFieldKeyItem.getVil(), "");
			hashMap.put(bookingFieldKeyItem.getAddress(), "");
			hashMap.put(bookingFieldKeyItem.getTel(), "");
			hashMap.put(bookingFieldKeyItem.getMobile(), "");
			hashMap.put(bookingFieldKeyItem.getGender(), "1");
			hashMap.put(bookingFieldKeyItem.getEmail(), "");
			hashMap.put(bookingFieldKeyItem.getEmergencyName(), "");
			hashMap.put(bookingFieldKeyItem.getEmergencyTel(), "");
			hashMap.put(bookingFieldKeyItem.getEmergencyMobile(), "");
			taskPackage.inputDataPara = hashMap;
		}
		return dropdownDataStep2(taskPackage);
	}

	/**
	 * Posts the postback and parses every dropdown in the reply into bookingDropdownDataItem.
	 * Cookies from this reply are not merged.
	 */
	private static TaskPackage dropdownDataStep2(TaskPackage taskPackage)
			throws Exception {
		TaskParams taskParams = new TaskParams();
		taskParams.setUrlString(ApplicationShare.getCommonList().getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", taskPackage.getCookieString());
		headerMap.put("Referer", ApplicationShare.getCommonList().getBookingHost() + "SLHPage_RFPFVisit1.aspx");
		headerMap.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		taskParams.setHeader(headerMap);
		taskParams.setParams(taskPackage.inputDataPara);
		TaskReturn taskReturn = NetworkHelper.post(taskParams);
		if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			String html = taskReturn.getResponseMessage();
			taskPackage.bookingDropdownDataItem = BookingHelper.getDropdownData(html);
			taskPackage.isSuccessful = true;
		}

		return taskPackage;
	}

	/**
	 * Result hooks for the public entry points; each runner calls exactly one of them from
	 * onPostExecute. bookingDidFinish serves booking, register and reInputPhoneForFirst.
	 */
	public static interface Callback {
		public void bookingDidFinish(boolean isSuccessful, String registerNo,
				String message);

		public void queryDidFinish(boolean isSuccessful,
				ArrayList<BookingQueryItem> bookingQueryItems, String message);

		public void cancelDidFinish(boolean isSuccessful, String message);

		public void checkFirstBookingDidFinish(boolean isSuccessful,
				int isFirstBooking, String message);

		public void formDataDidFinish(boolean isSuccessful,
				BookingDropdownDataItem bookingDropdownDataItem,
				BookingRadioDataItem bookingRadioDataItem);

		public void dropdownDataDidFinish(boolean isSuccessful,
				BookingDropdownDataItem bookingDropdownDataItem);
	}

	/**
	 * Adapter with empty bodies for every hook, so a caller overrides only the results it needs.
	 */
	public static abstract class BookingHelperCallback implements Callback {
		public BookingHelperCallback() {
			super();
		}

		@Override
		public void bookingDidFinish(boolean isSuccessful, String registerNo,
				String message) {

		}

		@Override
		public void queryDidFinish(boolean isSuccessful,
				ArrayList<BookingQueryItem> bookingQueryItems, String message) {

		}

		@Override
		public void cancelDidFinish(boolean isSuccessful, String message) {

		}

		@Override
		public void checkFirstBookingDidFinish(boolean isSuccessful,
				int isFirstBooking, String message) {
		}

		@Override
		public void formDataDidFinish(boolean isSuccessful,
				BookingDropdownDataItem bookingDropdownDataItem,
				BookingRadioDataItem bookingRadioDataItem) {
		}

		@Override
		public void dropdownDataDidFinish(boolean isSuccessful,
				BookingDropdownDataItem bookingDropdownDataItem) {
		}

	}

	// ---------- Booking Form Data ----------
	private static BookingDropdownDataItem getDropdownData(String html) {
		// Parses six select lists from one page. Each list is cut from the text after its label or
		// placeholder up to the next </select>, split on </option>, and each chunk is read as a
		// value and a display text.
		BookingDropdownDataItem resultBookingDropdownDataItem = new BookingDropdownDataItem();
		ArrayList<BookingDropdownItem> bookingDropdownItems;
		String[] optionGroup;
		String optionString;
		bookingDropdownItems = new ArrayList<BookingDropdownItem>();
		// Splitting on </option> leaves the placeholder option's tail at index 0 and the text
		// before </select> at the last index, so the loop reads indexes 1 to length-2.
		optionGroup = html.split("請選擇縣市")[1].split("</select>")[0].split("</option>");
		for (int index = 1; index < (optionGroup.length - 1); index++) {
			optionString = optionGroup[index];
			// For the chunk '<option value="01">X', the part after value=" is '01">X'. Splitting
			// that on quote-bracket gives "01" as the value and "X" as the name.
			String name = optionString.split("value=\"")[1].split("\">")[1];
			String value = optionString.split("value=\"")[1].split("\">")[0];
			bookingDropdownItems.add(new BookingDropdownItem(name, value));
		}
		resultBookingDropdownDataItem.setMainArea(bookingDropdownItems);

		bookingDropdownItems = new ArrayList<BookingDropdownItem>();
		optionGroup = html.split("請選擇區域")[1].split("</select>")[0].split("</option>");
		for (int index = 1; index < (optionGroup.length - 1); index++) {
			optionString = optionGroup[index];
			String name = optionString.split("value=\"")[1].split("\">")[1];
			String value = optionString.split("value=\"")[1].split("\">")[0];
			bookingDropdownItems.add(new BookingDropdownItem(name, value));
		}
		resultBookingDropdownDataItem.setSubArea(bookingDropdownItems);

		bookingDropdownItems = new ArrayList<BookingDropdownItem>();
		optionGroup = html.split("性別")[1].split("</select>")[0].split("</option>");
		// Gender starts at index 0 because the split point is the label before the select, so the
		// first chunk is already a real option.
		for (int index = 0; index < (optionGroup.length - 1); index++) {
			optionString = optionGroup[index];
			String name = optionString.split("value=\"")[1].split("\">")[1];
			String value = optionString.split("value=\"")[1].split("\">")[0];
			bookingDropdownItems.add(new BookingDropdownItem(name, value));
		}
		resultBookingDropdownDataItem.setGender(bookingDropdownItems);

		bookingDropdownItems = new ArrayList<BookingDropdownItem>();
		optionGroup = html.split("請選擇 吸菸")[1].split("</select>")[0].split("</option>");
		for (int index = 1; index < (optionGroup.length - 1); index++) {
			optionString = optionGroup[index];
			String name = optionString.split("value=\"")[1].split("\">")[1];
			String value = optionString.split("value=\"")[1].split("\">")[0];
			bookingDropdownItems.add(new BookingDropdownItem(name, value));
		}
		resultBookingDropdownDataItem.setSmoke(bookingDropdownItems);

		bookingDropdownItems = new ArrayList<BookingDropdownItem>();
		optionGroup = html.split("請選擇 飲酒頻率")[1].split("</select>")[0].split("</option>");
		for (int index = 1; index < (optionGroup.length - 1); index++) {
			optionString = optionGroup[index];
			String name = optionString.split("value=\"")[1].split("\">")[1];
			String value = optionString.split("value=\"")[1].split("\">")[0];
			bookingDropdownItems.add(new BookingDropdownItem(name, value));
		}
		resultBookingDropdownDataItem.setDrink(bookingDropdownItems);

		bookingDropdownItems = new ArrayList<BookingDropdownItem>();
		optionGroup = html.split("請選擇 嚼食檳榔頻率")[1].split("</select>")[0].split("</option>");
		for (int index = 1; index < (optionGroup.length - 1); index++) {
			optionString = optionGroup[index];
			String name = optionString.split("value=\"")[1].split("\">")[1];
			String value = optionString.split("value=\"")[1].split("\">")[0];
			bookingDropdownItems.add(new BookingDropdownItem(name, value));
		}
		resultBookingDropdownDataItem.setBetelNut(bookingDropdownItems);

		return resultBookingDropdownDataItem;
	}

	/**
	 * Reads the page's input names instead of hard-coding them. For each field it splits after the
	 * first occurrence of its label text and takes the n-th name="..." value that follows, where
	 * index 1 is the first input after the label.
	 */
	private static BookingFieldKeyItem getBookingFieldKey(String html) {
		BookingFieldKeyItem resultBookingFieldKeyItem = new BookingFieldKeyItem();
		resultBookingFieldKeyItem.setPid(html.split("身份證字號")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setName(html.split("中文姓名")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setBirthday(html.split("出生日期")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setMainArea(html.split("地址")[1].split("name=\"")[1].split("\"")[0]);
		// The address label is followed by the main-area control and then the subarea control,
		// hence indexes 1 and 2. Emergency tel and mobile follow the same pattern.
		resultBookingFieldKeyItem.setSubArea(html.split("地址")[1].split("name=\"")[2].split("\"")[0]);
		resultBookingFieldKeyItem.setVil(html.split("村里")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setAddress(html.split("街道門牌號碼")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setTel(html.split("家用電話")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setMobile(html.split("行動電話")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setGender(html.split("性別")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setEmail(html.split("E-mail")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setEmergencyName(html.split("緊急連絡人姓名")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setEmergencyTel(html.split("緊急連絡人電話")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setEmergencyMobile(html.split("緊急連絡人電話")[1].split("name=\"")[2].split("\"")[0]);
		resultBookingFieldKeyItem.setDrugAllergy(html.split("藥物過敏")[1].split("name=\"")[1].split("\"")[0]);
		// Index 3 skips the two radio inputs of this group, the same pair getRadioData reads, to
		// reach the memo box.
		resultBookingFieldKeyItem.setDrugAllergyMemo(html.split("藥物過敏")[1].split("name=\"")[3].split("\"")[0]);
		resultBookingFieldKeyItem.setFoodAllergy(html.split("食物過敏")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setFoodAllergyMemo(html.split("食物過敏")[1].split("name=\"")[3].split("\"")[0]);
		resultBookingFieldKeyItem.setSmoke(html.split(">吸菸")[1].split("name=\"")[1].split("\"")[0]);
		// Smoking, drinking and betel nut each have two radios, then the frequency dropdown at
		// index 3 and the checkbox at index 4. The leading > skips occurrences not directly after
		// a tag, such as the one inside the family-smoking label.
		resultBookingFieldKeyItem.setSmokeDropdown(html.split(">吸菸")[1].split("name=\"")[3].split("\"")[0]);
		resultBookingFieldKeyItem.setSmokeCheck(html.split(">吸菸")[1].split("name=\"")[4].split("\"")[0]);
		resultBookingFieldKeyItem.setFamilySmoke(html.split("同住家人有無吸菸")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setFamilySmokeMemo(html.split("同住家人有無吸菸")[1].split("name=\"")[3].split("\"")[0]);
		resultBookingFieldKeyItem.setDrink(html.split(">飲酒")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setDrinkDropdown(html.split(">飲酒")[1].split("name=\"")[3].split("\"")[0]);
		resultBookingFieldKeyItem.setDrinkCheck(html.split(">飲酒")[1].split("name=\"")[4].split("\"")[0]);
		resultBookingFieldKeyItem.setBetelNut(html.split(">嚼食檳榔")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setBetelNutDropdown(html.split(">嚼食檳榔")[1].split("name=\"")[3].split("\"")[0]);
		resultBookingFieldKeyItem.setBetelNutCheck(html.split(">嚼食檳榔")[1].split("name=\"")[4].split("\"")[0]);
		resultBookingFieldKeyItem.setExercise(html.split("運動情形")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setExerciseFreq(html.split(">頻率")[1].split("name=\"")[1].split("\"")[0]);
		resultBookingFieldKeyItem.setWork(html.split("工作狀況")[1].split("name=\"")[1].split("\"")[0]);
		// Index 9 skips the eight work radios that getRadioData reads as items 19 to 26, reaching
		// the memo input.
		resultBookingFieldKeyItem.setWorkMemo(html.split("工作狀況")[1].split("name=\"")[9].split("\"")[0]);
		return resultBookingFieldKeyItem;
	}

	/**
	 * Numbers every radio input on the page in document order and groups them. There are two each
	 * for drug allergy, food allergy, smoking, family smoking, drinking and betel nut, then six
	 * for exercise and eight for work. Questionnaire steps post item 1 of a pair when the
	 * patient's flag is true and item 0 otherwise.
	 */
	private static BookingRadioDataItem getRadioData(String html) {
		BookingRadioDataItem resultBookingRadioDataItem = new BookingRadioDataItem();
		ArrayList<BookingRadioItem> bookingRadioItems;
		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 1));
		bookingRadioItems.add(getRadioItem(html, 2));
		resultBookingRadioDataItem.setDrugAllergy(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 3));
		bookingRadioItems.add(getRadioItem(html, 4));
		resultBookingRadioDataItem.setFoodAllergy(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 5));
		bookingRadioItems.add(getRadioItem(html, 6));
		resultBookingRadioDataItem.setSmoke(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 7));
		bookingRadioItems.add(getRadioItem(html, 8));
		resultBookingRadioDataItem.setFamilySmoke(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 9));
		bookingRadioItems.add(getRadioItem(html, 10));
		resultBookingRadioDataItem.setDrink(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 11));
		bookingRadioItems.add(getRadioItem(html, 12));
		resultBookingRadioDataItem.setBetelNut(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 13));
		bookingRadioItems.add(getRadioItem(html, 14));
		bookingRadioItems.add(getRadioItem(html, 15));
		bookingRadioItems.add(getRadioItem(html, 16));
		bookingRadioItems.add(getRadioItem(html, 17));
		bookingRadioItems.add(getRadioItem(html, 18));
		resultBookingRadioDataItem.setExercise(bookingRadioItems);

		bookingRadioItems = new ArrayList<BookingRadioItem>();
		bookingRadioItems.add(getRadioItem(html, 19));
		bookingRadioItems.add(getRadioItem(html, 20));
		bookingRadioItems.add(getRadioItem(html, 21));
		bookingRadioItems.add(getRadioItem(html, 22));
		bookingRadioItems.add(getRadioItem(html, 23));
		bookingRadioItems.add(getRadioItem(html, 24));
		bookingRadioItems.add(getRadioItem(html, 25));
		bookingRadioItems.add(getRadioItem(html, 26));
		resultBookingRadioDataItem.setWork(bookingRadioItems);
		return resultBookingRadioDataItem;
	}

	/**
	 * index counts radio inputs from 1. After splitting on type="radio", chunk index holds the
	 * markup that follows that input.
	 */
	private static BookingRadioItem getRadioItem(String html, int index) {
		// The name is the label text: after the first for=", up to </label>, the part after the
		// first >. For ' value="0" /><label for="r0">X</label>' this gives value "0" and name "X".
		// The value comes from the first value=" in the chunk.
		String name = html.split("type=\"radio\"")[index].split("for=\"")[1].split("</label>")[0].split(">")[1];
		String value = html.split("type=\"radio\"")[index].split("value=\"")[1].split("\"")[0];
		return new BookingRadioItem(name, value);
	}

}
