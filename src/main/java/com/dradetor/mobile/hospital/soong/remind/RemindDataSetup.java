/*
 * Lets the user create or edit one clinic reminder in three steps (a visit date; a day time,
 * department and doctor; and two numbers) and stores it through RemindHelper as a single
 * comma-separated string. On creation the activity asks the service for the clinic hour table,
 * which arrives in callBackFunction. When the intent carried an existing reminder string (anything
 * but "NULL"), that method parses it back into the step arrays and redraws all three steps.
 * Picking a date regroups the table for that weekday into clinicHourListByWeekDay, which the
 * doctor dialog reads, so the date has to be chosen before the doctor. The isReady flags track
 * finished steps and reveal the submit button when they sum to 3; submit, cancel and the back
 * paths all return to RemindDataList.
 */
package com.dradetor.mobile.hospital.soong.remind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RemindDataSetup extends CommonFunctionCallBackActivity{
	
	ImageButton submit;
	RemindHelper remindHelper;
	/**
	 * Raw clinic hour table from the service; empty until callBackFunction replaces it, and
	 * getDate checks it to decide whether to request it again.
	 */
	private ArrayList<ClinichHourList> clinicHourLists;
	private CommonFunction cf;
	private ApplicationShare share;
	/**
	 * Chosen date: year, 0-based month, day of month, and DAY_OF_WEEK minus 1, so Sunday is 0 and
	 * Saturday 6.
	 */
	int[] step1={0,0,0,0};
	/**
	 * Chosen slot: day-time index, department index, and the doctor's position in the grouped list
	 * stored at key dayTime*10+dept.
	 */
	int[] step2={0,0,0};
	/**
	 * The two values returned by SelectNoDialog; the first is quoted in the reminder text and ends
	 * the reminder id.
	 */
	int[] step3={0,0};
	/**
	 * Reminder string passed in by the caller, or the literal "NULL" for a new reminder; it
	 * decides between add, update and remove.
	 */
	String backString;
	/**
	 * Department plus doctor name for the reminder text; after loading it briefly holds stored
	 * field 10 until showSetupInfo rebuilds it.
	 */
	String remindString;
	String backDocName;
	/**
	 * Completion flags: index 0 number, 1 doctor, 2 date.
	 */
	int[] isReady={0,0,0};
	/**
	 * Field 9 of a loaded reminder string.
	 */
	int id=0;
	int roomNo;
	private HashMap<Integer,ArrayList<ClinichHourList>> clinicHourListByWeekDay;
	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);  
	    DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    setContentView(R.layout.remindsetup);
	    share = (ApplicationShare)getApplication();
	    // Reminders are kept under this device's messaging token.
	    remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "SoongHospitalPlst");
	    // clinic hours grouped by day time and dept
	    clinicHourListByWeekDay = new HashMap<Integer,ArrayList<ClinichHourList>>();
	    clinicHourLists = new ArrayList<ClinichHourList>();
	    // Pre-creates the nine keys 0–2, 10–12 and 20–22 so every later get for day time 0–2 and
	    // department 0–2 finds a list to clear or fill.
	    int count=0;
	    for( int i=0;i<3;i++) { // for 3 day times
	        for( int j=0;j<3;j++) { // for 3 Dept
	        	count = i*10 +j;
	        	ArrayList<ClinichHourList> al = new ArrayList<ClinichHourList>();
	        	clinicHourListByWeekDay.put(count, al);
	        }
	    }
	    cf = new CommonFunction(this.getClass().getSimpleName(), this, 
				false,CommandPool.HospitalRegisterBookingClinicHourListActivityID,CommandPool.soongHospitalID);
		cf.sendMessageToService(CommandPool.keepAlive);
		ImageButton next = (ImageButton)findViewById(R.id.retremind);
		next.setOnClickListener(returnToLastPage);
		Bundle b = getIntent().getExtras();
		backString = b.getString(CommandPool.remindSetupDataString);
		// The reply comes back asynchronously in callBackFunction, which fills clinicHourLists.
		cf.sendMessageToService(CommandPool.getClinicHourListData);
		submit=(ImageButton)findViewById(R.id.sure);
		int[] bArray = {R.id.step1,R.id.step2,R.id.step3,
				R.id.sure,R.id.cancel,R.id.retremind};
		for ( int i = 0; i < bArray.length; i++) {
			ImageButton btn = (ImageButton)findViewById(bArray[i]);
			btn.setOnClickListener(
				new View.OnClickListener(){
						public void onClick(View v)
						{
							// Each button's tag, read as an integer, picks its action: 0 date, 1
							// doctor, 2 number, 4 submit, 5 cancel; any other tag just returns to
							// the list.
							switch(Integer.valueOf(v.getTag().toString())) {
							case 0 :
								getDate((ImageButton)v );
								break;
							case 1 :
								// The doctor dialog needs the weekday grouping that only a chosen
								// date produces.
								if(isReady[2] == 1) {
									getDoctor((ImageButton)v );
								}
								else {
									ShowAlertDialog(1);
								}
								break;
							case 2 :
								getNO((ImageButton)v );
								break;
							case 4 : // submit
								// Fields 0–8 are step1, step2 and step3 in order; callBackFunction
								// parses by these exact positions.
								StringBuilder sb = new StringBuilder();
								for( int i=0;i<4;i++)
									sb.append(step1[i]).append(",");
								for( int i=0;i<3;i++)
									sb.append(step2[i]).append(",");
									sb.append(step3[0]).append(",");
									sb.append(step3[1]).append(",");
								// remind id built from month, day, day time, dept and number
								for( int i=1;i<3;i++)
									sb.append(step1[i]);
								for( int i=0;i<2;i++)
									sb.append(step2[i]);
								sb.append(step3[0]).append(",");
								// Field 10 is the message; it shows month+1 because step1[1] is
								// 0-based, and fields 11–13 follow as doctor name, doctor id and
								// room.
								sb.append("示範診所提醒您今日(").append((step1[1]+1)).append("/").append(step1[2]).append(")");
								sb.append("預約").append(remindString).append("醫生，就診號為").append(step3[0]);
								sb.append(",").append(backDocName);
								// Reads the same grouped list the doctor was picked from to get
								// the doctor id and room number.
								int hr = step2[0]*10 + step2[1];
								ArrayList<ClinichHourList> tempDocArrayList = clinicHourListByWeekDay.get(hr);
								sb.append(",").append(tempDocArrayList.get(step2[2]).getDocID());
								roomNo=tempDocArrayList.get(step2[2]).getRoomNO();
								sb.append(",").append(roomNo);
								cf.nslog(sb.toString());
								// A new reminder is added; an existing one is replaced only when
								// the rebuilt string differs, so an unchanged edit writes nothing.
								if(backString.equals("NULL")) {
									remindHelper.remindListAdd(sb.toString());
								}
								else {
									if(!backString.equals(sb.toString())) {
										remindHelper.remindListUpdate(backString, sb.toString());
									}
								}
								backToMenu();
								break;
							case 5: // cancel: remove this remind and go back to the list
								// Only an existing reminder has stored entries; the list entry and
								// its local notification are both removed by the same string key.
								if(!backString.equals("NULL")) {
									remindHelper.remindListRemove(backString);
									remindHelper.localNotificationRemove(backString);
								}
								backToMenu();
								break;
							default :
								backToMenu();
								break;
							}
						}
					}
				);
		}
		
	}
	@Override
	public void callBackFunctionRestart() {
		// Restart path: opens HomeActivity and marks cf before this screen finishes.
		Intent nIntent0 = new Intent();
		nIntent0.setClass(this, HomeActivity.class);
		startActivity(nIntent0);
		if( cf != null )
			cf.setGoToNextPage(true);
		RemindDataSetup.this.finish();
	}
	
	private void backToMenu( ) {
		Intent nIntent0 = new Intent();
		nIntent0.setClass(this,RemindDataList.class);
		startActivity(nIntent0);
		RemindDataSetup.this.finish();
	}
	
	@Override
    protected void onStart()
    {
                super.onStart();
                //===========================FLURRY================================
                cf.startLog(CommandList.FlurryID);
                
                cf.checkService();
                
    }//onStart()
    
 
 
    @Override
    protected void onStop()
    {
                super.onStop();
                
                
    }//onStop() 
 
    @Override
    protected void onResume()
    {
                super.onResume(); 
                // checkService runs on both start and resume, pairing with the stop request sent
                // in onPause.
                cf.checkService();
                
    }//onResume()
 
    @Override
    protected void onPause()
    {
    	// Stops the service while the screen is hidden.
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }    
    
    @Override
    protected void onDestroy()
    {
    		super.onDestroy();
    		cf.stopIntent();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
        {
        	// Back and Home both leave for the reminder list; the key code is then swapped for
        	// KEYCODE_0 so the superclass does not also treat it as Back.
        	returnSelectPage();
        	keyCode=KeyEvent.KEYCODE_0;
        }
        break;
        }
        return super.onKeyDown(keyCode, event);
    }//onKeyDown
	
	
    
    private void returnSelectPage(){
    	Intent nIntent0 = new Intent();
        nIntent0.setClass(this,RemindDataList.class);
        startActivity(nIntent0);
        RemindDataSetup.this.finish();
    }
	/**
	 * Redraws all three steps from arrays loaded out of an existing reminder; the weekday grouping
	 * is rebuilt first because step2 indexes into it, and submit is shown again at the end because
	 * getDayClinicHour hides it.
	 */
	private void showSetupInfo() {
		int[] bArray = {R.id.step1,R.id.step2,R.id.step3};
		ImageButton btn;
		TextView tv;
		btn=(ImageButton)findViewById(bArray[0]);
		btn.setBackgroundResource(R.drawable.set020200);
		Calendar calendar = Calendar.getInstance();
		calendar.set(step1[0], step1[1], step1[2]);
		tv=(TextView)findViewById(R.id.step1Text);
		tv.setTextColor(Color.WHITE);
		tv.setText(String.valueOf(step1[0])+"年"+String.valueOf(step1[1]+1)+"月"+String.valueOf(step1[2])+"日"+CommandPool.weekday[calendar.get(Calendar.DAY_OF_WEEK)]);
		int wd;
		// Maps DAY_OF_WEEK so weekdays run Monday 1 to Sunday 7, the convention getWeekDay is
		// compared with.
		wd = calendar.get(Calendar.DAY_OF_WEEK) - 1 ;
		if(wd == 0 ) wd = 7;
		getDayClinicHour(wd);
		int hr = step2[0] * 10 + step2[1];
		ArrayList<ClinichHourList> tempDocArrayList = clinicHourListByWeekDay.get(hr);
		btn=(ImageButton)findViewById(bArray[1]);
		btn.setBackgroundResource(R.drawable.set030200);
		tv=(TextView)findViewById(R.id.step2Text);
		tv.setTextColor(Color.WHITE);
		tv.setText(" "+CommandPool.timeList[step2[0]] + " " 
				+ CommandPool.soongDeptList[step2[1]]+ " "  +tempDocArrayList.get(step2[2]).getDocName());
		remindString = CommandPool.soongDeptList[step2[1]]+ tempDocArrayList.get(step2[2]).getDocName();
		backDocName = tempDocArrayList.get(step2[2]).getDocName();
		roomNo=tempDocArrayList.get(step2[2]).getRoomNO();
		
		btn=(ImageButton)findViewById(bArray[2]);
		btn.setBackgroundResource(R.drawable.set040200);
		int[] strArray = {R.id.step3regist, R.id.step3remind};
		for ( int i = 0; i < strArray.length; i++) {
			tv=(TextView)findViewById(strArray[i]);
			tv.setWidth(30);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setText(String.valueOf(step3[i]));
		}
		submit.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens a date picker preset to the saved date, or to today when none is set yet.
	 */
	protected void getDate( final ImageButton button) {
		Calendar mCalendar = Calendar.getInstance(Locale.TAIWAN);
		final Calendar today = Calendar.getInstance(Locale.TAIWAN);
		Date txtDate = new Date();
		today.setTime(txtDate);
		// step1[0] stays 0 until a date is set; the saved date is parsed back with month+1, and on
		// a parse failure the picker keeps today.
		if(step1[0] > 0) {
			String strDate = new StringBuilder().append(step1[0]).append("-").append(step1[1]+1).append("-").append(step1[2]).toString();
			SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
			try {
				txtDate = formate.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		mCalendar.setTime(txtDate);
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMonth = mCalendar.get(Calendar.MONTH);
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog0 =new DatePickerDialog( this,
						new DatePickerDialog.OnDateSetListener(){
							public void onDateSet(DatePicker view, 
								int year,
								int monthOfYear, int dayOfMonth) {
								// getInstance keeps the current time of day and is created after
								// today, so choosing today's date is not rejected as past.
								java.util.Calendar mCalendar0 = java.util.Calendar.getInstance();
								mCalendar0.set(year,monthOfYear, dayOfMonth);
								if(today.after(mCalendar0)) {
									ShowAlertDialog(0);
								}
								else {
									long difTime = mCalendar0.getTimeInMillis() - today.getTimeInMillis();
									// Whole days by integer division: 60 days ahead passes, 61 is
									// rejected with mode 4.
									long day = difTime / (1000 * 60 * 60 * 24);
									if(day > 60) {
										ShowAlertDialog(4);
									}
									else {
										button.setBackgroundResource(R.drawable.set020200);
										TextView setText1 = (TextView)findViewById(R.id.step1Text);
										setText1.setTextColor(Color.WHITE);
										setText1.setText(String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月"+
												String.valueOf(dayOfMonth)+"日"+CommandPool.weekday[mCalendar0.get(Calendar.DAY_OF_WEEK)]);
										step1[0]=year;
										step1[1]=monthOfYear;
										step1[2]=dayOfMonth;
										step1[3] = mCalendar0.get(Calendar.DAY_OF_WEEK) - 1;
										if( step1[3] < 0 ) step1[3] = 7;
										isReady[2] = 1;
										if(isReady[0]+isReady[1]+isReady[2]==3) submit.setVisibility(View.VISIBLE);
										int wd = mCalendar0.get(Calendar.DAY_OF_WEEK) - 1 ;
										if(wd == 0 ) wd = 7;
										// With no table yet it is requested again and the user is
										// told to wait; callBackFunction groups the chosen weekday
										// once it arrives.
										if(clinicHourLists.isEmpty()) {
											cf.sendMessageToService(CommandPool.getClinicHourListData);
											ShowAlertDialog(2);
										}
										else {
											getDayClinicHour(wd);
										}
									}
								}
							}//OnDateSet.
						},// DatePickerDialog.OnDateSetListener(){ 
						mYear, mMonth, mDay );
		// DatePickerDialog is its own click listener, so passing it keeps the usual date-set
		// handling while relabelling the positive button.
		dialog0.setButton(DialogInterface.BUTTON_POSITIVE,"確定", dialog0);	
		dialog0.show();
	}
	/**
	 * Groups the clinic hours of weekday wd by day time and dept.
	 * @param wd
	 */
	private void getDayClinicHour(int wd) {
		// All nine lists are emptied first so hours from a previously chosen weekday do not
		// remain.
		for( int i=0;i<3;i++) // for 3 Day time
        {
			for( int j=0;j<3;j++) // for 3 Dept
				clinicHourListByWeekDay.get(i*10 + j).clear();;
         }
        for( int i=0;i<clinicHourLists.size();i++)
        {
        	ClinichHourList tempClinchHourList = clinicHourLists.get(i);
        	if( tempClinchHourList.getWeekDay() == wd) {
        		// Maps day time 1–3 to 0, 10, 20 and department numbers 5, 4, 3 to 0, 1, 2; for
        		// example day time 2 with department 4 gives (2-1)*10+5-4 = 11.
        		int k = (tempClinchHourList.getDayTime() - 1) * 10 + 5 - tempClinchHourList.getDeptNo();
        		cf.nslog(String.format("%d,%s", k,tempClinchHourList.toString()));
	        	clinicHourListByWeekDay.get(k).add(tempClinchHourList);
	        	cf.nslog(tempClinchHourList.toString());
        	}
        }
        ImageButton btn = (ImageButton)findViewById(R.id.step2);
		btn.setBackgroundResource(R.drawable.set030100);
		TextView tv = (TextView)findViewById(R.id.step2Text);
		tv.setTextColor(Color.WHITE);
		tv.setText("");
		// A new weekday invalidates the chosen doctor, so step 2 is reset and must be picked
		// again before submitting.
		isReady[1]=0;
		submit.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Mode 0 past date, 1 date not yet chosen, 2 table not loaded, 3 no doctor in the slot, 4 more
	 * than 60 days ahead; the button only dismisses.
	 */
	private void ShowAlertDialog(int mode) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	switch(mode) {
	    	case 0 :
	    		builder.setTitle("日期錯誤");
		    	builder.setMessage("選擇時間已過，請重新選擇");
	    		break;
	    	case 1 :
	    		builder.setTitle("順序錯誤");
		    	builder.setMessage("請先選擇看診日期");
	    		break;
	    	case 2 :
	    		builder.setTitle("請稍候");
	    		builder.setMessage("目前尚未取得門診表，請稍候再試");
		    	break;
	    	case 3 :
	    		builder.setTitle("門診時間錯誤");
		    	builder.setMessage("該時段無醫生門診資訊，請重新填寫");
		    	break;
	    	case 4 :
		    	builder.setTitle("日期錯誤");
		    	builder.setMessage("選擇提示時間過久，請重新選擇");
	    		break;
    	}
    	builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	builder.show();
    }

	protected void getDoctor( final ImageButton button) {
		SelectDoctorDialog.OnSelectDoctorDialogListener osddl = new SelectDoctorDialog.OnSelectDoctorDialogListener() {
			
			public void backValue(int step21, int step22, int step23) {
				// The dialog returns day time, department and doctor index; the slot's list is
				// checked for entries before the index is used.
				ArrayList<ClinichHourList> tempDocArrayList = clinicHourListByWeekDay.get(step21*10+step22);
				cf.nslog("This is back"+ step21 + step22 + step23);
				if(tempDocArrayList.size() > 0)
				{
					button.setBackgroundResource(R.drawable.set030200);
					TextView tv = (TextView)findViewById(R.id.step2Text);
					tv.setTextColor(Color.WHITE);
					tv.setText(" " + CommandPool.timeList[step21] + " " +
						CommandPool.soongDeptList[step22] + " " + tempDocArrayList.get(step23).getDocName());
					remindString = CommandPool.soongDeptList[step22]+ tempDocArrayList.get(step23).getDocName();
					backDocName = tempDocArrayList.get(step23).getDocName();
					step2[0] = step21;
					step2[1] = step22;
					step2[2] = step23;
					isReady[1]=1;
					if(isReady[0]+isReady[1]+isReady[2]==3) submit.setVisibility(View.VISIBLE);
				}
				else {
					ShowAlertDialog(3);
				}
			}
		};
		// Current step2 values preselect the dialog, which reads the same grouped map that
		// backValue later indexes.
		SelectDoctorDialog dialog1 = new SelectDoctorDialog( this,osddl,step2[0],step2[1],step2[2]);
		dialog1.setClinicHourLists(clinicHourListByWeekDay);
		dialog1.initDocName();
		dialog1.show();
	}
	
	protected void getNO( final ImageButton button) {
		SelectNoDialog.OnSelectNoDialogListener osndl = new SelectNoDialog.OnSelectNoDialogListener() {
			
			// Fills the two number fields and marks step 3 done.
			public void backValue(int step31, int step32) {
				button.setBackgroundResource(R.drawable.set040200);
				int[] strArray = {R.id.step3regist, R.id.step3remind};
				TextView tv;
				step3[0]=step31;
				step3[1]=step32;
				for ( int i = 0; i < strArray.length; i++) {
					tv=(TextView)findViewById(strArray[i]);
					tv.setTextColor(Color.WHITE);
					tv.setText(String.valueOf(step3[i]));
				}
				isReady[0]=1;
				if(isReady[0]+isReady[1]+isReady[2]==3) submit.setVisibility(View.VISIBLE);
			}
		};
		SelectNoDialog dialog3 =new SelectNoDialog(this,osndl,step3[0],step3[1]);
		dialog3.show();
	}
	
	@Override
	public void callBackFunction(ArrayList<ClinichHourList> myClinichHourListList) {
		super.callBackFunction(myClinichHourListList);
		// Stores the table from the service that getDate and getDayClinicHour read.
		clinicHourLists = myClinichHourListList;
		if(!backString.equals("NULL")) {
			// Fields 0–2 go to step1, 4–6 to step2 and 7–8 to step3, and all three isReady flags
			// are set, matching the layout written on submit.
			String[] values = backString.split(",");
			for(int i=0;i<3;i++) {
				step1[i] = Integer.parseInt(values[i]);
				step2[i] = Integer.parseInt(values[i+4]);
				isReady[i] = 1;
				if(i < 2) 
					step3[i] = Integer.parseInt(values[i+7]);
			}
			step1[3] = Integer.parseInt(values[3]);
			id = Integer.parseInt(values[9]);
			remindString = values[10];
			backDocName = values[11];
			showSetupInfo();
		} else if(isReady[2] == 1) {
			// a date picked before the table arrived: group its hours now (step1[3] 0 is Sunday)
			getDayClinicHour(step1[3] == 0 ? 7 : step1[3]);
		}
	}
	
	/**
	 * Replaces the table without regrouping; getDayClinicHour has to run before the dialogs see
	 * the new data.
	 */
	public void setClinicHourLists(ArrayList<ClinichHourList> clinicHourLists) {
		this.clinicHourLists = clinicHourLists;
	}
	
	public ArrayList<ClinichHourList> getClinicHourLists() {
		return this.clinicHourLists;
	}
}
