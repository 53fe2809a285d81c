/*
 * Turns the clinic-hours feed into ClinichHourList entries, naming each doctor from the DoctorList
 * array passed in. The constructor starts nothing; startToGetClinicHourTable runs the AsyncTask.
 * On an HTTP 200 the task builds a new list, swaps it in, sets isGetInternetData and reports
 * isGetClinicHourListDataReturn_Finsh from the worker thread. getTodayClinicHourList then filters
 * whatever list is current by today's weekday.
 */
package com.dradetor.mobile.register.libary.soong;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.AboutTimeClass;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.DoctorList;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Loads the weekly clinic hours in the background. Each line of the feed is
 * "deptNo,doctorID,weekDay,dayTime,roomNO" (weekDay 1 Monday to 7 Sunday, dayTime 1 to 3); the
 * doctor's name comes from the doctor list, and a line whose doctor is not listed is skipped.
 */
public class SoongGetClinicHourTable {

	/**
	 * Replaced whole by each good download, never edited in place, so a list returned earlier
	 * stays unchanged.
	 */
	private ArrayList<ClinichHourList> clinicHourLst = new ArrayList<ClinichHourList>();
	private DoctorList[] doclist;
	private boolean isGetInternetData;
	GetInternetDataCallBack parentFunction;
	public AsyncTask<Void, Void, Void> getClinicHourTable;

	public SoongGetClinicHourTable(Context context, DoctorList[] doclist) {
		parentFunction = (GetInternetDataCallBack) context;
		this.doclist = doclist;
		isGetInternetData = false;
	}

	public void startToGetClinicHourTable() {
		getClinicHourTable = new GetClinicHourTable().execute();
	}

	private class GetClinicHourTable extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showClinicHourList");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					ArrayList<ClinichHourList> Lst2 = new ArrayList<ClinichHourList>();
					for (String line : taskReturn.getResponseMessage().split("\n")) {
						String[] temp = line.trim().split(",");
						// Lines without exactly five comma fields, such as a blank last line, are
						// skipped.
						if (temp.length != 5)
							continue;
						String docName = null;
						// The loop does not stop at a match, so when one id is listed under two
						// departments the last entry's name is used.
						for (DoctorList doc : doclist) {
							if (doc.getdID().equals(temp[1]))
								docName = doc.getName();
						}
						if (docName == null) {
							nslog("Unknown doctor " + temp[1]);
							continue;
						}
						ClinichHourList item = new ClinichHourList();
						// A field that is not a number throws here, so the whole feed is dropped
						// and the earlier list and flag stay as they were.
						item.setDeptNo(Integer.parseInt(temp[0]));
						item.setDocID(temp[1]);
						item.setWeekDay(Integer.parseInt(temp[2]));
						item.setDayTime(Integer.parseInt(temp[3]));
						item.setRoomNO(Integer.parseInt(temp[4]));
						item.setDocName(docName);
						Lst2.add(item);
					}
					// Swapped in whole, so readers see either the old list or the new one.
					clinicHourLst = Lst2;
					// Stays true once set; a later failed download does not clear it.
					isGetInternetData = true;
					parentFunction.getMessageFromSubClass(CommandPool.isGetClinicHourListDataReturn_Finsh);
				}
			} catch (Exception e) {
				// nslog ignores null, since an exception may carry no message.
				nslog(e.getMessage());
			}
			return null;
		}
	}

	public void nslog(String sString) {
		if (sString != null)
			Log.d(getClass().getSimpleName(), sString);
	}

	public boolean isGetInternetData() {
		return isGetInternetData;
	}

	public ArrayList<ClinichHourList> getClinicHourLst() {
		return clinicHourLst;
	}

	/**
	 * The entries of today's weekday, numbered as AboutTimeClass.getNowWeekDay does.
	 */
	public ArrayList<ClinichHourList> getTodayClinicHourList() {
		ArrayList<ClinichHourList> today = new ArrayList<ClinichHourList>();
		// Entries match only when the feed's weekDay and this value use the same numbering.
		int weekDay = AboutTimeClass.getNowWeekDay();
		for (ClinichHourList item : clinicHourLst) {
			if (item.getWeekDay() == weekDay)
				today.add(item);
		}
		return today;
	}
}
