/*
 * Keeps the app memo and team roster, read from a JSON file in app storage, with team members
 * indexed by name and grouped by department. getData first reloads the stored file on the calling
 * thread, then on a single background thread downloads a fresh copy, overwrites the file and
 * reloads it. Callback.getMemoDidFinish is then invoked on that background thread.
 * showPopupMessage uses the loaded memo to show the startup or booking notice at most once per
 * instance. The doctor asset folder is unpacked from doctor.zip whenever a reload finds it absent.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.AppMemoItem;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetMemoList {
	private AppMemoItem memoItem;

	/**
	 * Department name to the team members listed for it, in file order; rebuilt on every
	 * successful reload.
	 */
	private HashMap<String, ArrayList<TeamItem>> teamItemListByDept = new HashMap<>();
	/**
	 * Doctor name to team member; when two entries share a name, the later one in the file wins.
	 */
	private HashMap<String, TeamItem> teamItemByDoctorName = new HashMap<>();

	private final Context context;

	/**
	 * With a single worker, overlapping getData calls download and rewrite the memo file one after
	 * another rather than at the same time.
	 */
	private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	private Callback callback;

	public interface AfterShowMemoCallback {
		void afterShowMemo();
	}

	/**
	 * Each notice type is shown at most once for the life of this instance; its flag is cleared
	 * the first time that type is requested, even when the text turns out too short to display.
	 */
	private boolean isShowBooking = true;

	/**
	 * Type 0 selects the startup message and type 1 the booking message; any other type yields no
	 * message. The callback runs straight away when nothing is shown, and otherwise only from the
	 * dialog's button.
	 */
	public void showPopupMessage(Context context, int type, final AfterShowMemoCallback callback) {
		String message = null;
		switch (type) {
			case 0:// start up
				message = memoItem.getStartupMessage();
				if (isShowStartUP) {
					isShowStartUP = false;
				} else {
					message = null;
				}
				break;
			case 1:// Booking
				message = memoItem.getBookingMessage();
				if (isShowBooking) {
					isShowBooking = false;
				} else {
					message = null;
				}
				break;
		}

		if (message != null) {
			// Example: a message of four characters or fewer shows no dialog, and the callback
			// runs at once.
			if (message.length() > 4) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("特別通知");
				builder.setMessage(message);
				builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null)
							callback.afterShowMemo();
					}
				});
				builder.show();
			} else {
				if (callback != null)
					callback.afterShowMemo();
			}
		} else {
			if (callback != null)
				callback.afterShowMemo();
		}

	}

	public void getData() {
		// The synchronous read makes the last stored memo available to callers before the download
		// finishes.
		readMemoAndTeam();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getMemoList();
			}
		};

		singleThreadExecutor.execute(runnable);
	}

	private void getMemoList() {
		String urlString = ApplicationShare.getCommonList().getMemoUrl();
		TaskParams params = new TaskParams();
		params.setUrlString(urlString);

		params.setTag(101);

		try {
			TaskReturn taskReturn = NetworkHelper.get(params);
			if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String s = CommonFunction.decompress(taskReturn.getResponseMessage());
				// A non-OK response or any failure leaves the existing file alone, so the previous
				// memo stays in use.
				saveIt(s);
			}
		} catch (Exception e) {
			nslog(e.getLocalizedMessage());
		}

	}

	private void saveIt(String s) {
		try {
			String path = context.getFilesDir() + ApplicationShare.getCommonList().getMemoString();
			File file = new File(path);
			// FileWriter opened without append mode truncates the file, so the new content
			// replaces the old rather than being added after it.
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.append(s);
			fileWriter.flush();
			fileWriter.close();
			nslog("get new team and memo");
			// The file is reread instead of parsing s directly, so the in-memory data comes from
			// the stored copy.
			readMemoAndTeam();

			// This runs on the executor thread, not the UI thread, so a receiver that touches
			// views must switch threads itself.
			if (callback != null)
				callback.getMemoDidFinish();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readMemoAndTeam() {
		nslog("reload memo and team");
		// Runs on every reload, so a missing doctor folder is restored from the bundled archive
		// before the memo is read.
		checkDoctorFile();
		String path = context.getFilesDir() + ApplicationShare.getCommonList().getMemoString();
		File file = new File(path);
		String s = "";

		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			String line;
			StringBuilder stringBuilder = new StringBuilder();

			while ((line = bufferedReader.readLine()) != null) {
				// Lines are joined without line breaks, which JSON does not need between tokens.
				stringBuilder.append(line);
			}
			bufferedReader.close();
			s = stringBuilder.toString();

			Gson gson = new Gson();
			// An empty or cut-off file (a write that did not finish) keeps the memo already read.
			AppMemoItem memoItem = gson.fromJson(s, AppMemoItem.class);
			if (memoItem == null) throw new IOException("empty memo file");

			HashMap<String, TeamItem> teamItemByDoctorName = new HashMap<>();
			HashMap<String, ArrayList<TeamItem>> teamItemListByDept = new HashMap<>();
			for (TeamItem teamItem : memoItem.getTeamlist()) {
				teamItemByDoctorName.put(teamItem.getName(), teamItem);

				ArrayList<TeamItem> arrayList = teamItemListByDept.get(teamItem.getDeptName());
				if (arrayList == null) arrayList = new ArrayList<>();

				arrayList.add(teamItem);
				teamItemListByDept.put(teamItem.getDeptName(), arrayList);
			}

			// All three fields are replaced only after the whole roster has been indexed, so a
			// read or parse error leaves them at their previous values.
			this.memoItem = memoItem;
			this.teamItemByDoctorName = teamItemByDoctorName;
			this.teamItemListByDept = teamItemListByDept;

		} catch (IOException | JsonParseException e) {
			e.printStackTrace();
		}

	}

	private void checkDoctorFile() {
		String path = context.getFilesDir() + "/doctor";
		File file = new File(path);
		if (!file.exists()) {
			try {
				// The archive is expanded straight into the files directory; a failure is only
				// printed, and the next reload tries again because the folder is still absent.
				UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public GetMemoList() {
		// Takes the application context from ApplicationShare, so construction needs no context
		// from the caller.
		context = ApplicationShare.getAppContext();
	}

	public AppMemoItem getMemoItem() {
		return memoItem;
	}

	public HashMap<String, TeamItem> getTeamItemByDoctorName() {
		return teamItemByDoctorName;
	}

	public HashMap<String, ArrayList<TeamItem>> getTeamItemListByDept() {
		return teamItemListByDept;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		void getMemoDidFinish();
	}

	/**
	 * Cleared by showPopupMessage on the first startup request; see isShowBooking.
	 */
	private boolean isShowStartUP = true;

	public void nslog(String s) {
		if (s != null)
			Log.d(getClass().getSimpleName(), s);
	}

}
