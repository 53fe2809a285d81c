/*
 * Downloads the clinic register schedule as comma-separated lines, turns each well-formed line
 * into a ClinichRegisterItem and records the latest date found. Creating the object casts the
 * Context to GetInternetDataCallBack and starts the download at once, so the Context must
 * implement that interface. The AsyncTask fills the shared list and date fields on its worker
 * thread. It then sets the ready flag and notifies the Context with
 * CommandPool.isGetRegisterClinicList_Finish, and the list and date are complete only after that
 * message.
 */
package com.dradetor.mobile.register.libary.soong;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SoongGetRegisterClinicHourTable {

	public AsyncTask<Void, Void, Void> getRegisterClinicTable;
	private Context context;
	/**
	 * Largest row date, packed as year*10000 + month*100 + day; year, month and day hold that same
	 * row's parts.
	 */
	private int maxDate;
	private int year, month, day;
	private ArrayList<ClinichRegisterItem> clinicRegisterList;
	/**
	 * Becomes true only after a successful parse; a failed or non-200 download leaves it
	 * unchanged.
	 */
	private boolean isGetInternetData;
	GetInternetDataCallBack parentFunction;

	public SoongGetRegisterClinicHourTable(Context context) {
		this.context = context;
		setGetInternetData(false);
		this.parentFunction = (GetInternetDataCallBack) context;
		this.clinicRegisterList = new ArrayList<ClinichRegisterItem>();
		// Runs after the list exists, because the background task clears and fills it.
		startToGetRegisterData();
	}

	public AsyncTask<Void, Void, Void> getGetRegisterClinicTable() {
		return getRegisterClinicTable;
	}

	public void setGetRegisterClinicTable(
			AsyncTask<Void, Void, Void> getRegisterClinicTable) {
		this.getRegisterClinicTable = getRegisterClinicTable;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(int maxDate) {
		this.maxDate = maxDate;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public ArrayList<ClinichRegisterItem> getClinicRegisterList() {
		return clinicRegisterList;
	}

	public void setClinicRegisterList(
			ArrayList<ClinichRegisterItem> clinicRegisterList) {
		this.clinicRegisterList = clinicRegisterList;
	}

	public GetInternetDataCallBack getParentFunction() {
		return parentFunction;
	}

	public void setParentFunction(GetInternetDataCallBack parentFunction) {
		this.parentFunction = parentFunction;
	}

	public void startToGetRegisterData() {
		getRegisterClinicTable = new GetRegisterClinicTable().execute();
	}

	private class GetRegisterClinicTable extends
			AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams
					.setUrlString("https://clinic-register.example/registerserver/showClinicRegistListv2");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);

				// On any other status the list, date and flag stay as they were and no message is
				// sent.
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String responseString = taskReturn.getResponseMessage().toString();

					String[] strList = responseString.split("\n");
					// The same list object is cleared and refilled in place, so references from
					// getClinicRegisterList see the new rows.
					clinicRegisterList.clear();

					// With no valid rows maxDate ends at 0, while year, month and day keep their
					// earlier values.
					maxDate = 0;
					for (int i = 0; i < strList.length; i++) {
						String[] strList2 = strList[i].split(",");
						// Lines without exactly 11 fields, such as a blank trailing line, are
						// skipped; field 0 is never read.
						if (strList2.length == 11) {
							ClinichRegisterItem item = new ClinichRegisterItem();
							item.sYear = Integer.parseInt(strList2[1]);
							item.sMonth = Integer.parseInt(strList2[2]);
							item.sDay = Integer.parseInt(strList2[3]);
							item.sWeek = Integer.parseInt(strList2[4]);
							item.sVIST = Integer.parseInt(strList2[5]);
							item.sDept = Integer.parseInt(strList2[6]);
							item.sRMNO = Integer.parseInt(strList2[7]);
							item.sDEPTNAME = strList2[8];
							item.sDOCT = strList2[9];
							// last column is "<doctor code name>:<doctor name>"
							String docName[] = strList2[10].split(":");
							// A last field without a colon makes docName[1] throw, which jumps to
							// the outer catch and abandons the remaining lines, the flag and the
							// message.
							item.sDOCTNAME = docName[0];
							item.docName = docName[1];
							
							// For example year 10, month 2, day 9 gives 100000 + 200 + 9 = 100209,
							// so with month and day below 100 a larger number means a later date.
							int currentMaxDate = 10000 * item.sYear + 100
									* item.sMonth + item.sDay;

							// Strict comparison keeps the first of several rows sharing the latest
							// date.
							if (maxDate < currentMaxDate) {
								maxDate = currentMaxDate;
								year = item.sYear;
								month = item.sMonth;
								day = item.sDay;
							}

							clinicRegisterList.add(item);
						}
					}
					setGetInternetData(true);
					// Called on the worker thread, not the UI thread.
					parentFunction
							.getMessageFromSubClass(CommandPool.isGetRegisterClinicList_Finish);
				}
			} catch (Exception e) {
				nslog(e.getMessage());
			}
			return null;
		}

	}

	public void nslog(String sString) {
		if (sString != null)
			Log.d(getClass().getSimpleName(), sString);
	}

	public void setGetInternetData(boolean isGetInternetData) {
		this.isGetInternetData = isGetInternetData;
	}

	public boolean isGetInternetData() {
		return isGetInternetData;
	}

}
