/*
 * Shows a three-field picker (clinic time, department, doctor) whose up and down buttons step the
 * indices in pickup and refresh the black text and white title labels. Doctor names come from
 * clinicHourLists, keyed by the time and department indices. The map is injected through
 * setClinicHourLists after construction. initDocName must follow it, because the constructor
 * leaves the doctor label empty. OK reports the reduced indices to
 * OnSelectDoctorDialogListener.backValue and closes the dialog; cancel only closes it.
 */
package com.dradetor.mobile.hospital.soong.booking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;

import java.util.ArrayList;
import java.util.HashMap;

public class OnLineBookingSelectDoctorDialog extends Dialog implements View.OnClickListener{ 

	public interface OnSelectDoctorDialogListener {
		public void backValue(int timeIndex, int deptIndex, int docNumber);
	}

	ImageButton okButton,cancalButton;

	private OnSelectDoctorDialogListener onSelectDoctorDialogListener;
	/**
	 * Time, department and doctor indices. Time and department are read through %3, so their
	 * stored values may pass 2. The doctor index is reduced by the current list size when read.
	 */
	int []pickup={0, 0, 0};
	TextView []text3,title3;
	/**
	 * Keyed by time%3*10 + dept%3; for example, time 1 and department 2 give key 12. It must be
	 * set before initDocName, any doctor or time button, or OK, because all of these read it.
	 */
	private HashMap<Integer, ArrayList<ClinichRegisterItem>> clinicHourLists;//由外部注入

	public HashMap<Integer, ArrayList<ClinichRegisterItem>> getClinicHourLists() {
		return clinicHourLists;
	}
	public void setClinicHourLists(
			HashMap<Integer, ArrayList<ClinichRegisterItem>> clinicHourLists) {
		this.clinicHourLists = clinicHourLists;
	}
	private View.OnClickListener timeUPonClick=new View.OnClickListener() { 
		public void onClick(View view) { 
			// The index grows without a bound, and %3 keeps the lookup in range: 4 shows entry 1.
			// The doctor label is refreshed because a new time changes the map key.
			pickup[0]++;
			text3[0].setText(CommandPool.timeList[pickup[0]%3]); 
			title3[0].setText(CommandPool.timeList[pickup[0]%3]); 
			text3[2].setText(getDocName()); 
			title3[2].setText(text3[2].getText()); 
		} 
	}; 
	private View.OnClickListener timeDownonClick=new View.OnClickListener() { 
		public void onClick(View view) { 
			pickup[0]--; 
			// Going below 0 wraps to the last entry, so one press down from 0 lands on length-1.
			if(pickup[0] < 0)
				pickup[0] = CommandPool.timeList.length-1;
			text3[0].setText(CommandPool.timeList[pickup[0]%3]); 
			title3[0].setText(CommandPool.timeList[pickup[0]%3]); 
			text3[2].setText(getDocName());
			title3[2].setText(text3[2].getText()); 
		} 
	};

	private View.OnClickListener departmentNameUPonClick=new View.OnClickListener() { 
		public void onClick(View view) { 
			pickup[1]++;
			text3[1].setText(CommandPool.soongDeptList[pickup[1]%3]); 
			title3[1].setText(CommandPool.soongDeptList[pickup[1]%3]); 
			// A new department has a different doctor list, so the doctor index restarts at 0
			// before its name is shown.
			pickup[2] = 0;
			text3[2].setText(getDocName()); 
			title3[2].setText(text3[2].getText()); 
		} 
	}; 

	private View.OnClickListener departmentNameDownonClick=new View.OnClickListener() { 
		public void onClick(View view) { 
			pickup[1]--; 
			if(pickup[1] < 0)
				pickup[1] =  CommandPool.soongDeptList.length - 1;
			text3[1].setText(CommandPool.soongDeptList[pickup[1]%3]); 
			title3[1].setText(CommandPool.soongDeptList[pickup[1]%3]); 
			pickup[2] = 0;
			text3[2].setText(getDocName());
			title3[2].setText(text3[2].getText());
		} 
	};

	private View.OnClickListener docNameUPonClick=new View.OnClickListener() { 
		public void onClick(View view) { 
			// Left unbounded; getDocName takes it modulo the list size, so with 3 doctors, 3 shows
			// the first again.
			pickup[2]++;
			text3[2].setText(getDocName()); 
			title3[2].setText(getDocName()); 
		} 
	}; 

	private View.OnClickListener docNameDownonClick=new View.OnClickListener() { 
		public void onClick(View view) { 
			pickup[2]--; 
			// Same key as getDocName. Time 2 and department 0 give 20.
			int key = pickup[0]%3*10+pickup[1]%3;
			int size = clinicHourLists.get(key).size();
			// With an empty list the index is pinned at 0, so the wrap below cannot set it to -1.
			if(size == 0)
				pickup[2] = 0;
			if(pickup[2] < 0) {
				pickup[2] = (size-1);
			}
			text3[2].setText(getDocName());
			title3[2].setText(getDocName()); 
		} 
	};

	public OnLineBookingSelectDoctorDialog(Context context, 
			OnSelectDoctorDialogListener onSelectDoctorDialogListener, 
			int timeIndex, int deptIndex, int docNumber) { 
		super(context); 
		this.onSelectDoctorDialogListener = onSelectDoctorDialogListener; 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.selectdoctor);
		// The caller's indices are stored as given. The doctor label is not filled here because
		// clinicHourLists has not been injected yet.
		pickup[0] = timeIndex;
		pickup[1] = deptIndex;
		pickup[2] = docNumber;
		ImageButton upbutton = (ImageButton)findViewById(R.id.timeUP); 
		upbutton.setOnClickListener(timeUPonClick); 
		ImageButton downbutton = (ImageButton)findViewById(R.id.timeDown); 
		downbutton.setOnClickListener(timeDownonClick);
		upbutton = (ImageButton)findViewById(R.id.departmentUP); 
		upbutton.setOnClickListener(departmentNameUPonClick); 
		downbutton = (ImageButton)findViewById(R.id.departmentDown); 
		downbutton.setOnClickListener(departmentNameDownonClick);
		upbutton = (ImageButton)findViewById(R.id.doctorUP); 
		upbutton.setOnClickListener(docNameUPonClick); 
		downbutton = (ImageButton)findViewById(R.id.doctorDown); 
		downbutton.setOnClickListener(docNameDownonClick);
		okButton = (ImageButton) findViewById(R.id.selectdoctorOK); 
		okButton.setOnClickListener(this); 

		cancalButton = (ImageButton)findViewById(R.id.selectdoctorCancal); 
		cancalButton.setOnClickListener(this); 

		int resource[]={R.id.timeText,R.id.depText,R.id.docText};
		int titleresource[]={R.id.title1,R.id.title2,R.id.title3}; 

		text3 = new TextView[3];
		title3 = new TextView[3];
		for(int i = 0;i < 3;i++) {
			text3[i]=(TextView)this.findViewById(resource[i]);
			text3[i].setTextColor(Color.BLACK);
			text3[i].setTextSize(19f);

			title3[i]=(TextView)this.findViewById(titleresource[i]);
			title3[i].setTextColor(Color.WHITE);
			title3[i].setTextSize(21f);
		}
		// Only the time and department text is shown at first; the doctor fields wait for
		// initDocName.
		text3[0].setText(CommandPool.timeList[pickup[0]%3]);
		text3[1].setText(CommandPool.soongDeptList[pickup[1]%3]);

	}

	public void initDocName() {
		text3[2].setText(getDocName());
		title3[2].setText(text3[2].getText()); 
	}

	public void onClick(View v) { 
		if(v == okButton) {
			int key = pickup[0]%3*10+pickup[1]%3;
			int size = clinicHourLists.get(key).size();
			// OK does nothing while the chosen list is empty, so the dialog stays open. Otherwise
			// the doctor index goes out modulo the size: pickup[2]=5 with 3 doctors reports 2.
			if(size > 0) {
				onSelectDoctorDialogListener.backValue(pickup[0]%3, pickup[1]%3, pickup[2]%size); 
				dismiss(); 
			}
		}
		// Cancel closes without calling the listener.
		if(v == cancalButton) {
			dismiss();
		}
	}

	/**
	 * 取得現在選擇的醫生姓名
	 */
	private String getDocName() {
		// The doctor index wraps by list size. An empty list yields a string of spaces in place of
		// a name.
		int key = pickup[0]%3*10+pickup[1]%3;
		ArrayList<ClinichRegisterItem> r = clinicHourLists.get(key);
		if(r.size() > 0)
			return r.get(pickup[2]%r.size()).getDocName();
		else
			return "           ";
	}
}
