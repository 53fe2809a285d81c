/*
 * Shows a dialog with two counters that the user adjusts with up and down arrows, then hands the
 * counters to a listener on OK. Both arrow rows share the plus1 and minus1 handlers, which tell
 * the first counter from the second by the tag of the clicked view. Each change is written to both
 * the body text and the title text of its column. Clicks keep the second counter no larger than
 * the first by pulling the other counter along. Cancel closes the dialog without calling the
 * listener.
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

public class SelectNoDialog extends Dialog implements View.OnClickListener {


	public interface OnSelectNoDialogListener {
		public void backValue(int i,int j);
	}
	ImageButton okButton, cancalButton;
	private OnSelectNoDialogListener onSelectNoDialogListener;
	/**
	 * pickup[0] is the first counter and pickup[1] the second.
	 */
	int[] pickup = { 1, 1};
	TextView text2[];
	TextView title2[];
	

	private View.OnClickListener plus1 = new View.OnClickListener() {
		public void onClick(View v) {
			// Tag 21 marks the first counter's up arrow; any other tag is treated as the second
			// counter.
			if(Integer.valueOf(v.getTag().toString())==21){
				pickup[0]++;
				text2[0].setText(String.valueOf(pickup[0] ));
				title2[0].setText(String.valueOf(pickup[0] ));
				// Only a second counter that is already above the first is lowered here.
				if(pickup[0]<pickup[1]){
					pickup[1]=pickup[0];
					text2[1].setText(String.valueOf(pickup[1]));
					title2[1].setText(String.valueOf(pickup[1]));
				}
			}else{
				pickup[1]++;
				text2[1].setText(String.valueOf(pickup[1] ));
				title2[1].setText(String.valueOf(pickup[1] ));
				// Raising the second counter past the first raises the first with it; 3 and 3
				// become 3 and 4, then 4 and 4.
				if(pickup[1]>pickup[0]){
					pickup[0]=pickup[1];
					text2[0].setText(String.valueOf(pickup[0]));
					title2[0].setText(String.valueOf(pickup[0]));
				}
			}
		}
	};
	
	private View.OnClickListener minus1 = new View.OnClickListener() {
		public void onClick(View v) {
			// Tag 41 marks the first counter's down arrow; any other tag lowers the second
			// counter.
			if(Integer.valueOf(v.getTag().toString())==41){
				pickup[0]--;
				// Clicking never takes a counter below 1.
				if (pickup[0] < 1){
					pickup[0] = 1;
				}
				text2[0].setText(String.valueOf(pickup[0] ));
				title2[0].setText(String.valueOf(pickup[0] ));
				// Lowering the first counter below the second drags the second down too; 2 and 2
				// become 1 and 1.
				if(pickup[0]<pickup[1]){
					pickup[1]=pickup[0];
					text2[1].setText(String.valueOf(pickup[1]));
					title2[1].setText(String.valueOf(pickup[1]));
				}
			}else{
				pickup[1]--;
				if (pickup[1] < 1){
					pickup[1] = 1;
				}
				text2[1].setText(String.valueOf(pickup[1] ));
				title2[1].setText(String.valueOf(pickup[1] ));
			}
		}
	};
	
	public void initNunber(int rs, int rm) {
		
	}

	public SelectNoDialog(Context context,
			OnSelectNoDialogListener onSelectNoDialogListener,int registNo,int remindNo) {
		super(context);
		// The defaults of 1 and 1 are kept only when the two inputs sum to zero or less; otherwise
		// the inputs are used as given, so 3 and 0 stay 3 and 0.
		if(registNo+remindNo>0){
			pickup[0] = registNo;
			pickup[1] = remindNo;
		}else{
			pickup[0] = 1;
			pickup[1] = 1;
		}
		
		this.onSelectNoDialogListener = onSelectNoDialogListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectno);
	

		okButton = (ImageButton) findViewById(R.id.selectdoctorOK);
		okButton.setOnClickListener(this);
		cancalButton = (ImageButton) findViewById(R.id.selectdoctorCancal);
		cancalButton.setOnClickListener(this);

		text2 = new TextView[2];
		title2 = new TextView[2];				
		int[] text2s = { R.id.selectRegistNO, R.id.selectRemindNO };
		int[] title2s = { R.id.titleRegistNo, R.id.titleRemindNO };
		int[] plus1s = {R.id.registNoUP, R.id.remindNoUP};
		int[] minus1s = {R.id.registNoDown, R.id.remindNoDown};

		// Index i pairs the text, title, plus and minus ids of one column, so one loop sets up
		// both columns.
		for (int i = 0; i < 2; i++) {
			text2[i] = (TextView) findViewById(text2s[i]);
			text2[i].setTextColor(Color.BLACK);
			text2[i].setWidth(80);
			text2[i].setGravity(android.view.Gravity.CENTER);
			text2[i].setTextSize(21);
			text2[i].setText(String.valueOf(pickup[i]));
			title2[i] = (TextView) findViewById(title2s[i]);
			title2[i].setTextColor(Color.WHITE);
			title2[i].setTextSize(16);
			title2[i].setText(String.valueOf(pickup[i]));
			title2[i].setWidth(40);
			title2[i].setGravity(android.view.Gravity.CENTER);
			((ImageButton) findViewById(plus1s[i])).setOnClickListener(plus1);
			((ImageButton) findViewById(minus1s[i])).setOnClickListener(minus1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// Passes the counters as they stand, with no further adjustment.
			onSelectNoDialogListener.backValue(pickup[0],pickup[1]);			
			this.dismiss();
		}
		if (v == cancalButton) {
			this.dismiss();
		}
	}

}
