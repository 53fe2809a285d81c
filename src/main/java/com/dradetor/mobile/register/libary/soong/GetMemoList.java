package com.dradetor.mobile.register.libary.soong;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * The clinic's special notices. The feed has one "name=text" line per notice, a line break inside
 * a text written as \n; the names are startup, bookingMessage, booking, timetable, registerOn and
 * registerOff. Every text is "" until the feed has been read.
 */
public class GetMemoList {

	/**
	 * Never changed after it is set; each successful read builds a new map and swaps it in whole.
	 */
	private HashMap<String, String> memo = new HashMap<String, String>();
	public AsyncTask<Void, Void, Void> getMemoTask;

	public GetMemoList(Context context) {
	}

	/**
	 * Downloads the notices in the background.
	 */
	public void startToGetMemoList() {
		// Each call starts a new task, and the field holds only the latest one.
		getMemoTask = new GetMemoTask().execute();
	}

	/**
	 * The service's name for the same download.
	 */
	public void loadMemoFromWeb() {
		startToGetMemoList();
	}

	private class GetMemoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showMemoList");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
				// Any other status leaves the notices already read unchanged.
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					HashMap<String, String> newMemo = new HashMap<String, String>();
					for (String line : taskReturn.getResponseMessage().split("\n")) {
						int equal = line.indexOf('=');
						// Lines with no '=' or an empty name are skipped. Only the first '='
						// splits, so "booking=a=b" gives the text "a=b". A later line with the
						// same name replaces the earlier one.
						if (equal > 0)
							newMemo.put(line.substring(0, equal).trim(),
									line.substring(equal + 1).trim().replace("\\n", "\n"));
					}
					memo = newMemo;
				}
			} catch (Exception e) {
				// On failure the old notices stay, and nothing is logged when the exception has no
				// message.
				if (e.getMessage() != null)
					Log.d(getClass().getSimpleName(), e.getMessage());
			}
			return null;
		}
	}

	private String get(String name) {
		String text = memo.get(name);
		// A name the feed did not send reads as "".
		return text == null ? "" : text;
	}

	/** The popup shown when the home screen opens. */
	public String getStartupMessage() {
		return get("startup");
	}

	/** The popup shown when the booking sessions or the timetable arrive. */
	public String getBookingMessage() {
		return get("bookingMessage");
	}

	/** The memo line on the booking screen. */
	public String getBooking() {
		return get("booking");
	}

	/** The memo line on the timetable and reminder screens. */
	public String getTimetable() {
		return get("timetable");
	}

	/** The live-numbers footer while rooms have numbers. */
	public String getRegisterOn() {
		return get("registerOn");
	}

	/** The live-numbers footer when no room has a number. */
	public String getRegisterOff() {
		return get("registerOff");
	}
}
