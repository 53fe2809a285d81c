/*
 * Downloads the news text on an AsyncTask, once at construction and again on each
 * startToGetNewsData call. A 200 answer replaces newList with the trimmed body and reports
 * isGetNewsList_Finish from the worker thread to the Context, which must implement
 * GetInternetDataCallBack. The text is not parsed here.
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
/**
 * Loads the news feed as News reads it: items "title##date##body" joined by ";;;;", or "null"
 * when there is no news. A body "text urlStirng$address$" is a picture item.
 */
public class SoongGetNews {

	/**
	 * Starts as the text "null", the feed's own no-news answer, so before the first download it
	 * reads as no news.
	 */
	private String newList = "null";
	GetInternetDataCallBack parentFunction;
	public AsyncTask<Void, Void, Void> getNewsTable;

	/**
	 * Starts the first download at once.
	 */
	public SoongGetNews(Context context) {
		parentFunction = (GetInternetDataCallBack) context;
		startToGetNewsData();
	}

	public void startToGetNewsData() {
		getNewsTable = new GetNewsTable().execute();
	}

	private class GetNewsTable extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showNewsList");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Trimmed so that a body of "null" followed by a newline still equals "null".
					newList = taskReturn.getResponseMessage().trim();
					parentFunction.getMessageFromSubClass(CommandPool.isGetNewsList_Finish);
				}
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.d(getClass().getSimpleName(), e.getMessage());
			}
			return null;
		}
	}

	public String getNewList() {
		return newList;
	}
}
