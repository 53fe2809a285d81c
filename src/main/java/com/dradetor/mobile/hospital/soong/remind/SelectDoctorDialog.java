/*
 * Shows a dialog where the user steps through three columns (time slot, department and doctor)
 * with up and down arrows, then reports the chosen indices to a listener. The shared pickup array
 * holds the three raw counters. Each arrow handler changes one counter and refreshes both the body
 * text and the title text of the affected columns. Doctor names come from clinicHourLists, keyed
 * by time and department, so setClinicHourLists must be called before initDocName or any arrow or
 * OK click. OK returns each counter reduced into range, and closes the dialog only when the
 * current list has doctors.
 */
package com.dradetor.mobile.hospital.soong.remind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.ClinichHourList;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDoctorDialog extends Dialog implements View.OnClickListener {

	/**
	 * Receives the time, department and doctor indices, each already reduced into range, when OK
	 * is pressed.
	 */
	public interface OnSelectDoctorDialogListener {
		public void backValue(int i, int j, int k);
	}

	ImageButton okButton, cancalButton;
	private OnSelectDoctorDialogListener onSelectDoctorDialogListener;
	/**
	 * Raw counters for time, department and doctor; up clicks grow them without bound, and they
	 * are reduced with % only when read.
	 */
	int[] pickup = { 0, 0, 0 };
	/**
	 * Index 0 is time, 1 is department and 2 is doctor, in both this array and title3, and each
	 * value is shown in both.
	 */
	TextView text3[];
	TextView title3[];
	/**
	 * Maps the key (time % 3) * 10 + (department % 3) to the doctor list for that slot.
	 */
	private HashMap<Integer, ArrayList<ClinichHourList>> clinicHourLists;

	private View.OnClickListener timeUPonClick = new View.OnClickListener() {
		public void onClick(View v) {
			pickup[0]++;
			text3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			title3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			// A new time slot selects a different list, so the doctor name is looked up again with
			// the current doctor counter.
			text3[2].setText(getDocName());
			title3[2].setText(text3[2].getText());
		}
	};

	private View.OnClickListener timeDownonClick = new View.OnClickListener() {
		public void onClick(View v) {
			pickup[0]--;
			if (pickup[0] < 0) {
				pickup[0] = CommandPool.timeList.length - 1;
			}
			text3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			title3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			text3[2].setText(getDocName());
			title3[2].setText(text3[2].getText());
		}
	};

	private View.OnClickListener departmentNameUPonClick = new View.OnClickListener() {
		public void onClick(View v) {
			pickup[1]++;
			text3[1].setText(CommandPool.soongDeptList[pickup[1] % 3]);
			title3[1].setText(CommandPool.soongDeptList[pickup[1] % 3]);
			// A new department resets the doctor counter so the first doctor of the new list is
			// shown.
			pickup[2] = 0;
			text3[2].setText(getDocName());
			title3[2].setText(text3[2].getText());
		}
	};

	private View.OnClickListener departmentNameDownonClick = new View.OnClickListener() {
		public void onClick(View v) {
			pickup[1]--;
			if (pickup[1] < 0) {
				pickup[1] = CommandPool.soongDeptList.length - 1;
			}
			text3[1].setText(CommandPool.soongDeptList[pickup[1] % 3]);
			title3[1].setText(CommandPool.soongDeptList[pickup[1] % 3]);
			pickup[2] = 0;
			text3[2].setText(getDocName());
			title3[2].setText(text3[2].getText());
		}
	};

	private View.OnClickListener docNameUPonClick = new View.OnClickListener() {
		public void onClick(View v) {
			pickup[2]++;
			text3[2].setText(getDocName());
			title3[2].setText(getDocName());
		}
	};

	private View.OnClickListener docNameDownonClick = new View.OnClickListener() {
		public void onClick(View v) {
			pickup[2]--;
			int indx;
			ArrayList<ClinichHourList> clinicHourList;
			indx = (pickup[0] % 3) * 10 + pickup[1] % 3;
			clinicHourList = clinicHourLists.get(indx);
			int clinicHourListSize = clinicHourList.size();
			// An empty list has no last doctor to wrap to, so the counter is reset to 0 before the
			// negative check.
			if(clinicHourListSize==0){
				pickup[2] = 0;
			}
			// Wrapping below zero goes to the last doctor; for example, a list of 4 gives index 3.
			if (pickup[2] < 0) {
				pickup[2] = clinicHourListSize - 1;
			}
			text3[2].setText(getDocName());
			title3[2].setText(getDocName());
		}
	};

	/**
	 * Call after setClinicHourLists, because the constructor fills only the time and department
	 * texts.
	 */
	public void initDocName() {
		text3[2].setText(getDocName());
		title3[2].setText(text3[2].getText());
	}

	public SelectDoctorDialog(Context context,
			OnSelectDoctorDialogListener onSelectDoctorDialogListener,
			int timeNo, int depNo, int docNo) {
		super(context);
		this.onSelectDoctorDialogListener = onSelectDoctorDialogListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectdoctor);
		// The starting counters are taken as given; reads reduce them mod 3 for time and
		// department and mod the list size for the doctor.
		pickup[0] = timeNo;
		pickup[1] = depNo;
		pickup[2] = docNo;
		((ImageButton) findViewById(R.id.timeUP))
				.setOnClickListener(timeUPonClick);
		((ImageButton) findViewById(R.id.timeDown))
				.setOnClickListener(timeDownonClick);

		((ImageButton) findViewById(R.id.departmentUP))
				.setOnClickListener(departmentNameUPonClick);
		((ImageButton) findViewById(R.id.departmentDown))
				.setOnClickListener(departmentNameDownonClick);

		((ImageButton) findViewById(R.id.doctorUP))
				.setOnClickListener(docNameUPonClick);
		((ImageButton) findViewById(R.id.doctorDown))
				.setOnClickListener(docNameDownonClick);

		okButton = (ImageButton) findViewById(R.id.selectdoctorOK);
		okButton.setOnClickListener(this);
		cancalButton = (ImageButton) findViewById(R.id.selectdoctorCancal);
		cancalButton.setOnClickListener(this);

		// Parallel id arrays let one loop fill text3 and title3 column by column.
		int[] text2s = { R.id.timeText, R.id.depText, R.id.docText };
		int[] title2s = { R.id.title1, R.id.title2, R.id.title3 };
		text3 = new TextView[3];
		title3 = new TextView[3];

		for (int i = 0; i < 3; i++) {
			text3[i] = (TextView) findViewById(text2s[i]);
			text3[i].setTextColor(Color.BLACK);
			text3[i].setTextSize(19);
			title3[i] = (TextView) findViewById(title2s[i]);
			title3[i].setTextColor(Color.WHITE);
			title3[i].setTextSize(21);
		}

		// The doctor text is left to initDocName because the doctor lists are not yet set during
		// construction.
		text3[0].setText(CommandPool.timeList[pickup[0] % 3]);
		text3[1].setText(CommandPool.soongDeptList[pickup[1] % 3]);
	}

	@Override
	public void onClick(View v) {
		int indx;
		if (v == okButton) {
			ArrayList<ClinichHourList> clinicHourList;
			indx = (pickup[0] % 3) * 10 + pickup[1] % 3;
			clinicHourList = clinicHourLists.get(indx);
			int clinicHourListSize = clinicHourList.size();
			// OK does nothing while the chosen slot has no doctors, so the dialog stays open.
			if(clinicHourListSize>0){
				// For example, counters 4, 5 and 7 with 3 doctors are returned as 1, 2 and 1.
				onSelectDoctorDialogListener.backValue(pickup[0] % 3,
						pickup[1] % 3, pickup[2] % clinicHourListSize);
				this.dismiss();
			}
		}
		if (v == cancalButton) {
			this.dismiss();
		}
	}

	public void setClinicHourLists(
			HashMap<Integer, ArrayList<ClinichHourList>> result) {
		clinicHourLists = result;

	}

	public HashMap<Integer, ArrayList<ClinichHourList>> getClinicHourLists() {
		return clinicHourLists;
	}

	private String getDocName() {
		int indx;
		ArrayList<ClinichHourList> clinicHourList;
		// key: time slot in the tens digit, department in the ones digit
		indx = (pickup[0] % 3) * 10 + pickup[1] % 3;
		// For example, time 4 and department 2 give key 1 * 10 + 2 = 12.
		clinicHourList = clinicHourLists.get(indx);
		// The doctor counter wraps by list size; counter 5 in a list of 3 picks doctor 2.
		if (clinicHourList.size() > 0) {
			return clinicHourList.get(pickup[2] % clinicHourList.size())
					.getDocName();
		} else {
			// An empty slot shows a blank placeholder instead of a name.
			return "           ";
		}
	}

}
