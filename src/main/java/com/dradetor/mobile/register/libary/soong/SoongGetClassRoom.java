/*
 * Fetches the class list once at construction and again on each startToGetClassRoomData call, each
 * time on a new AsyncTask. A 200 answer replaces classRoomList with its trimmed non-blank lines.
 * It then reports isGetClassroomList_Finish from the worker thread to the Context, which must
 * implement GetInternetDataCallBack. Until then, or after a failure, the list is the empty one or
 * the last good one.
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
 * Loads the parent classes: one class description a line, blank lines left out.
 */
public class SoongGetClassRoom {

	private ArrayList<String> classRoomList = new ArrayList<String>();
	GetInternetDataCallBack parentFunction;
	public AsyncTask<Void, Void, Void> getClassRoomTable;

	/**
	 * Starts the first download at once.
	 */
	public SoongGetClassRoom(Context context) {
		parentFunction = (GetInternetDataCallBack) context;
		startToGetClassRoomData();
	}

	public void startToGetClassRoomData() {
		getClassRoomTable = new GetClassRoomTable().execute();
	}

	private class GetClassRoomTable extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showClassRoomList");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Reuses the album's line filter, so both feeds trim lines and drop blanks the
					// same way.
					classRoomList = SoongGetBabyPicture.nonBlankLines(taskReturn.getResponseMessage());
					parentFunction.getMessageFromSubClass(CommandPool.isGetClassroomList_Finish);
				}
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.d(getClass().getSimpleName(), e.getMessage());
			}
			return null;
		}
	}

	public ArrayList<String> getClassRoomList() {
		return classRoomList;
	}
}
