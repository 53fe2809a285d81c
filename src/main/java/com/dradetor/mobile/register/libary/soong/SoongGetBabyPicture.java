/*
 * Downloads one page of the baby album on an AsyncTask and keeps its trimmed, non-blank lines for
 * getBabyPictureList. The constructor casts the Context to GetInternetDataCallBack and at once
 * requests page 1. On an HTTP 200 the list is replaced and the callback gets
 * isGetBabyPictureList_Finish, called from the worker thread. Any other status, or an exception,
 * keeps the previous list and sends no callback.
 */
package com.dradetor.mobile.register.libary.soong;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Loads one page of the baby album as BabyPicture reads it: the first line is the number of
 * pages, each later line "name,pictureAddress".
 */
public class SoongGetBabyPicture {

	private ArrayList<String> babyPictureList = new ArrayList<String>();
	GetInternetDataCallBack parentFunction;
	public AsyncTask<Integer, Void, Void> getBabyPictureTable;

	/**
	 * Starts the download of the first page at once.
	 */
	public SoongGetBabyPicture(Context context) {
		// A Context that does not implement GetInternetDataCallBack throws ClassCastException
		// here.
		parentFunction = (GetInternetDataCallBack) context;
		startToGetClassRoomData(1);
	}

	public void startToGetClassRoomData(int page) {
		getBabyPictureTable = new GetBabyPictureTable().execute(page);
	}

	private class GetBabyPictureTable extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... page) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showBabyPicture?page=" + page[0]);
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					babyPictureList = nonBlankLines(taskReturn.getResponseMessage());
					parentFunction.getMessageFromSubClass(CommandPool.isGetBabyPictureList_Finish);
				}
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.d(getClass().getSimpleName(), e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Splits on \n and trims each line, so \r endings and blank lines vanish; an empty text yields
	 * an empty list. SoongGetClassRoom uses it too.
	 */
	static ArrayList<String> nonBlankLines(String text) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String line : text.split("\n")) {
			if (line.trim().length() > 0)
				lines.add(line.trim());
		}
		return lines;
	}

	public ArrayList<String> getBabyPictureList() {
		return babyPictureList;
	}
}
