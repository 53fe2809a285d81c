/*
 * Downloads the list of doctor rest periods, converts each line into a ClinichRestHourList and
 * looks up its room in the full weekly clinic-hour table. The constructor only stores its inputs,
 * and startToGetRestData starts the worker thread. That thread keeps nothing unless the passed
 * SoongGetClinicHourTable reports its data loaded. On success the ready flag is set, a new list
 * replaces clinicRest, and the Context, cast to GetInternetDataCallBack, receives
 * CommandPool.isGetClinicHourRestListDataReturn_Finsh.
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
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.DoctorList;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SoongGetRestTable {

	private ArrayList<ClinichRestHourList> clinicRest;
	private Context context;
	private SoongGetClinicHourTable getClinicHourTable;
	public AsyncTask<Void, Void, Void> getRestTable;
	GetInternetDataCallBack parentFunction;
	private DoctorList[] doclist;
	private boolean isGetInternetData;

	public SoongGetRestTable(Context context,
			SoongGetClinicHourTable getClinicHourTable, DoctorList[] doclist) {
		clinicRest = new ArrayList<ClinichRestHourList>();
		this.setContext(context);
		setGetInternetData(false);
		this.setGetClinicHourTable(getClinicHourTable);
		parentFunction = (GetInternetDataCallBack) context;
		this.setDoclist(doclist);
		nslog("get SoongGetRestTable");
	}

	public void startToGetRestData() {

		getRestTable = new GetRestTable().execute();
		nslog("get startToGetRestData");
	}

	private class GetRestTable extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			nslog("get GetRestTable");
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showClinicRestListv2");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);
				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String responseString = taskReturn.getResponseMessage();
					ArrayList<ClinichRestHourList> Lst2 = new ArrayList<ClinichRestHourList>();
					// When the clinic-hour table is not yet loaded the response is dropped: no
					// list, flag or message.
					if (getClinicHourTable.isGetInternetData()) {
						String strList[] = responseString.toString()
								.split("\n");
						ClinichRestHourList clinichRestHourList;
						for (int i = 0; i < strList.length; i++) {
							// Each line has its own try, so a short, blank or non-numeric line is
							// logged and skipped while the others are kept.
							try {
									String temp[] = strList[i]
										.split(",");
	
									clinichRestHourList = new ClinichRestHourList();
									// Field 0 goes through republicEraToDC for the stored date and
									// through getRepublicEraWeekOfDay for the week day below.
									clinichRestHourList
											.setDate(AboutTimeClass
													.republicEraToDC(temp[0]));
									clinichRestHourList.setDayTime(Integer
											.parseInt(temp[1]));
									clinichRestHourList.setDeptID(Integer
											.parseInt(temp[2]));
									clinichRestHourList.setRestDocName(temp[3]);
									clinichRestHourList.setStatus(temp[4]);
	
									// status 2 carries the substitute doctor's name
									if (Integer.parseInt(temp[4]) == 2) {
										clinichRestHourList.setWorkDocName(temp[5]);
									} else
										clinichRestHourList.setWorkDocName("");

									int weekDay = AboutTimeClass
											.getRepublicEraWeekOfDay(temp[0]);
									clinichRestHourList.setWeekDay(String
											.valueOf(weekDay));
									// compare getClinicHourTable to get room
									for (int j = 0; j < getClinicHourTable
											.getClinicHourLst().size(); j++) {
										ClinichHourList clinichHourList = getClinicHourTable
												.getClinicHourLst().get(j);
										if (clinichHourList.getDayTime() == Integer
												.parseInt(temp[1])
												&& clinichHourList.getDocName()
														.equals(temp[3])
												&& clinichHourList.getWeekDay() == weekDay) {
											int room = clinichHourList
													.getRoomNO();
											clinichRestHourList
													.setRoomNO(room);
											break;
										}
									}
	
									// A line is added only if every parse above succeeded; an
									// exception drops it even after some fields were set.
									Lst2.add(clinichRestHourList);
								} catch (Exception e) {
									nslog(e.getMessage());
								}
							}
						// The flag is raised before clinicRest is replaced; the message below
						// comes after both.
						setGetInternetData(true);

						Lst2.trimToSize();
						clinicRest = Lst2;
						parentFunction
								.getMessageFromSubClass(CommandPool.isGetClinicHourRestListDataReturn_Finsh);
					}

				}

			} catch (Exception e) {
				// Reached when the download itself throws; clinicRest and the flag then keep their
				// earlier values.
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

	public void setDoclist(DoctorList[] doclist) {
		this.doclist = doclist;
	}

	public DoctorList[] getDoclist() {
		return doclist;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setClinicRest(ArrayList<ClinichRestHourList> clinicRest) {
		this.clinicRest = clinicRest;
	}

	public ArrayList<ClinichRestHourList> getClinicRest() {
		return clinicRest;
	}

	public void setGetClinicHourTable(SoongGetClinicHourTable getClinicHourTable) {
		this.getClinicHourTable = getClinicHourTable;
	}

	public SoongGetClinicHourTable getGetClinicHourTable() {
		return getClinicHourTable;
	}
}
