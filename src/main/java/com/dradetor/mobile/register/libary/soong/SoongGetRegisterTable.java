/*
 * Reads the current queue number and status of each clinic room and matches every active room to
 * the doctor scheduled in it. The constructor only stores its inputs, so startToGetRegisterData
 * must be called. That call produces results only if the passed SoongGetClinicHourTable has
 * already finished loading. The worker thread builds a fresh RegisterItem list, swaps it into
 * registerInfoLst, sets the ready flag and notifies the Context with
 * CommandPool.isGetRegisterListData_Finsh.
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
import com.dradetor.mobile.register.libary.data.RegisterItem;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SoongGetRegisterTable {

	/**
	 * Number of room columns read after the status field; the data line must hold at least this
	 * many plus one fields.
	 */
	private int MaxRooom = 8;
	public AsyncTask<Void, Void, Void> getRegisterTable;
	private Context context;
	private DoctorList[] doclist;
	private ArrayList<RegisterItem> registerInfoLst = new ArrayList<RegisterItem>();
	private SoongGetClinicHourTable getClinicHourTable;
	private boolean isGetInternetData;
	GetInternetDataCallBack parentFunction;
	private Boolean selfTest = false;

	public SoongGetRegisterTable(Context context,
			SoongGetClinicHourTable getClinicHourTable, DoctorList[] doclist) {
		this.setContext(context);
		setGetInternetData(false);
		this.getClinicHourTable = getClinicHourTable;
		parentFunction = (GetInternetDataCallBack) context;
		this.setDoclist(doclist);
	}

	public void startToGetRegisterData() {
		getRegisterTable = new GetRegisterTable().execute();
	}

	private class GetRegisterTable extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://clinic-register.example/registerserver/showHistory");
			taskParams.setTag(101);
			try {
				TaskReturn taskReturn = NetworkHelper.get(taskParams);

				if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String responseString = taskReturn.getResponseMessage().toString();
					// Only the second line of the response is used; a response with fewer lines
					// throws and is swallowed by the catch below.
					String dataLine = responseString.split("\n")[1];
					String[] strList = dataLine.split(",");
					// Field 0 holds one status character per room, character i-1 belonging to room
					// i.
					String strStatus = strList[0];

					// call method to get system now hour
					int hour = AboutTimeClass.getNowHour(CommandPool.soongHospitalID);

					ArrayList<RegisterItem> Lst2 = new ArrayList<RegisterItem>();
					// If the clinic-hour table is not ready, nothing is stored and no message is
					// sent, so the previous list stays.
					if (getClinicHourTable.isGetInternetData()) {
						for (int i = 1; i < MaxRooom + 1; i++) {
							// Rooms whose field is "-", a space, empty or "0" are left out; any
							// other non-numeric value makes Integer.valueOf throw and aborts the
							// whole update.
							if ((strList[i].equals("-")
									|| strList[i].equals(" ")
									|| strList[i].equals("") || strList[i]
									.equals("0")) == false) {

								nslog(String.format("ROOM %d,%d", i,
										Integer.valueOf(strList[i])));

								RegisterItem item = new RegisterItem();
								item.setTime(hour);
								item.setNo(Integer.valueOf(strList[i]));
								item.setRoom(i);
								// Default department before the schedule lookup: rooms 3 and 5 get
								// 4, except room 5 at hour 1 which gets 3, and every other room
								// gets 5.
								if (i == 3 || i == 5) {

									// room 5 in time slot 1 belongs to dept 3
									if (i == 5 && hour == 1) {
										item.setDeptNO(3);
									} else
										item.setDeptNO(4);

								} else {
									item.setDeptNO(5);
								}

								int iStatus = Integer
										.parseInt(strStatus.substring(i - 1, i));
								// Status character 3 maps to 1, 4 to 2, anything else to 0; e.g.
								// strStatus "13400000" gives room 2 status 1 and room 3 status 2.
								int iStatus2 = (iStatus == 3) ? 1 : 0;
								iStatus2 = (iStatus == 4) ? 2 : iStatus2;
								item.setStatus(iStatus2);

								boolean isFindDoctor = false;
								// get doctor id and name by compare it to
								// ClinicHourTable you got it
								for (int j = 0; j < getClinicHourTable
										.getTodayClinicHourList().size(); j++) {
									ClinichHourList hourItem = getClinicHourTable
											.getTodayClinicHourList().get(j);
									if ((hourItem.getDayTime() == hour)
											&& (hourItem.getRoomNO() == i)) {
										item.setDoctorIDString(hourItem
												.getDocID());
										item.setDoctorName(hourItem
												.getDocName());
										item.setDeptNO(hourItem.getDeptNo());
										isFindDoctor = true;
										// A department 4 entry in room 6 is shown as room 7.
										if (hourItem.getDeptNo() == 4
												&& hourItem.getRoomNO() == 6) {
											item.setRoom(7);
										}
										// get doctor title by compare it to
										// DoctorList
										for (int jj = 0; jj < doclist.length; jj++) {
											if (doclist[jj]
													.getdID()
														.equals(item.getDoctorIDString())) {
												item.setTitle(doclist[jj]
														.getTitle());
											}
										}
										break;
									}
								}
								// Rooms without a scheduled doctor get an empty name and title 2.
								if (isFindDoctor == false) {
									item.setDoctorName("");
									item.setTitle(2);
								}
								Lst2.add(item);

							}
						}
						Lst2.trimToSize();
						// A new list object replaces the old one, so references from an earlier
						// getRegisterInfoLst call keep the old rows.
						setRegisterInfoLst(Lst2);
						setGetInternetData(true);
						parentFunction
								.getMessageFromSubClass(CommandPool.isGetRegisterListData_Finsh);
					}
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

	public void setRegisterInfoLst(ArrayList<RegisterItem> registerInfoLst) {
		this.registerInfoLst = registerInfoLst;
	}

	public ArrayList<RegisterItem> getRegisterInfoLst() {
		return registerInfoLst;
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

}
