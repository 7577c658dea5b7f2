/*
 * Downloads the clinic hour table on a background AsyncTask, groups its lines by department and by
 * day, and builds a single expanded DivSystemInfoItem that holds one DivListInfoItem per
 * department, sorted for the Taiwan locale. getData binds the Context, which must also implement
 * Callback, and then starts the task. Results are written into this object's fields from the
 * worker thread, and the Callback fires on the UI thread once the task ends. Callers should wait
 * for that callback before using the getters, because a failed run leaves the previous values in
 * place.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.ClinicItem;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetClinicHourList {
	private final String TAG = this.getClass().getSimpleName();
	private Context context;
	private ArrayList<DivListInfoItem> divListInfoItems;
	private ArrayList<DivSystemInfoItem> divSystemInfoItems;
	/**
	 * Nested as department name, then day index as a decimal string, then the ClinicItems for that
	 * day in the order their lines arrived; the whole map is replaced on each successful load.
	 */
	private HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourList = new HashMap<>();
	private HashMap<String, ArrayList<ClinicItem>> clinicDataForTeam = new HashMap<>();

	/**
	 * Reset to false when each run begins and set true only at the end of a successful parse, so
	 * it reads false while a load is in progress or after one failed.
	 */
	private boolean isGetInternetData = false;

	public interface Callback {
		void getClinicHourListDidFinish(boolean isSuccessful);
	}

	private Callback callback;

	/**
	 * AsyncTask.execute uses the shared serial executor, so this task waits behind any other
	 * serially executed AsyncTask in the app.
	 */
	public void getData(Context context) {
		setContext(context);
		GetData getData = new GetData();
		getData.execute();
	}

	private void nslog(String s) {
		if (s != null)
			Log.d(this.TAG, s);
	}

	public boolean isGetInternetData() {
		return this.isGetInternetData;
	}

	private void setContext(Context context) {
		// The cast requires the context to implement Callback; any other Context throws
		// ClassCastException here, before the task is started.
		this.callback = (Callback) context;
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public ArrayList<DivSystemInfoItem> getDivSystemInfoItems() {
		return this.divSystemInfoItems;
	}

	public void setDivSystemInfoItems(ArrayList<DivSystemInfoItem> divSystemInfoItems) {
		this.divSystemInfoItems = divSystemInfoItems;
	}

	public ArrayList<DivListInfoItem> getDivListInfoItems() {
		return this.divListInfoItems;
	}

	public void setDivListInfoItems(ArrayList<DivListInfoItem> divListInfoItems) {
		this.divListInfoItems = divListInfoItems;
	}

	public HashMap<String, HashMap<String, ArrayList<ClinicItem>>> getClinicHourList() {
		return this.clinicHourList;
	}

	public void setClinicHourList(HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourList) {
		this.clinicHourList = clinicHourList;
	}

	public HashMap<String, ArrayList<ClinicItem>> getClinicDataForTeam() {
		return this.clinicDataForTeam;
	}

	public void setClinicDataForTeam(HashMap<String, ArrayList<ClinicItem>> clinicDataForTeam) {
		this.clinicDataForTeam = clinicDataForTeam;
	}

	private class GetData extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful = false;

		@Override
		protected Void doInBackground(Void... strings) {
			isGetInternetData = false;
			TaskParams params = new TaskParams();
			params.setUrlString(ApplicationShare.getCommonList().getClinicHourListUrl());
			params.setTag(101);

			try {
				TaskReturn taskReturn = NetworkHelper.get(params);
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The body must be decompressed before it can be split; a failure here lands
					// in the catch below and the run counts as unsuccessful.
					String s = CommonFunction.decompress(taskReturn.getResponseMessage());
					HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourList = new HashMap<>();

					// Each newline-separated line is handed whole to ClinicItem, which parses the
					// fields.
					String[] clinicArray = s.split("\n");

					for (String clinicLine : clinicArray) {
						ClinicItem clinicItem = new ClinicItem(clinicLine);
						// Lines whose ClinicItem has no booking string are dropped, so they never
						// create a department entry.
						if (clinicItem.getBookingString() != null) {
							HashMap<String, ArrayList<ClinicItem>> hashMap = clinicHourList.get(clinicItem.getDeptName());
							if (hashMap == null)
								hashMap = new HashMap<>();
							// Example: a line for department A on day index 3 is appended to
							// clinicHourList["A"]["3"], and both levels are created when missing;
							// the two put calls store any new containers back into their parents.
							ArrayList<ClinicItem> arrayList = hashMap.get(String.valueOf(clinicItem.getDayIndex()));
							if (arrayList == null)
								arrayList = new ArrayList<>();

							arrayList.add(clinicItem);
							hashMap.put(String.valueOf(clinicItem.getDayIndex()), arrayList);
							clinicHourList.put(clinicItem.getDeptName(), hashMap);
						}

					}
					// The map is built locally and swapped in only after every line has been
					// parsed, so an exception partway through leaves the previous table in place.
					GetClinicHourList.this.clinicHourList = clinicHourList;

					List<String> dept = new ArrayList<>(clinicHourList.keySet());

					Locale locale = Locale.TAIWAN;
					Collator collator = Collator.getInstance(locale);
					// PRIMARY strength compares base characters only, so case and accent
					// differences do not change the order of department names.
					collator.setStrength(Collator.PRIMARY);
					Collections.sort(dept, collator);

					ArrayList<DivSystemInfoItem> divSystemInfoItems = new ArrayList<>();

					ArrayList<DivListInfoItem> divListInfoItems = new ArrayList<>();
					// Every department goes into this one group item, which is marked expanded
					// below.
					DivSystemInfoItem divSystemInfoItem = new DivSystemInfoItem();

					for (String d : dept) {
						DivListInfoItem divListInfoItem = new DivListInfoItem();
						divListInfoItem.setDivName(d);
						divListInfoItems.add(divListInfoItem);
					}

					divSystemInfoItem.setDivListInfoItems(divListInfoItems);
					divSystemInfoItem.setExpand(true);
					divSystemInfoItems.add(divSystemInfoItem);

					GetClinicHourList.this.divListInfoItems = divListInfoItems;
					GetClinicHourList.this.divSystemInfoItems = divSystemInfoItems;
					isGetInternetData = true;
					isSuccessful = true;
				}
			} catch (Exception e) {
				// Network, decompression and parse errors are only logged; isSuccessful stays
				// false and the callback reports the failure.
				nslog(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Runs on the UI thread after doInBackground; callback is null only when getData was
			// given a null context.
			if (callback != null)
				callback.getClinicHourListDidFinish(isSuccessful);
		}
	}
}
