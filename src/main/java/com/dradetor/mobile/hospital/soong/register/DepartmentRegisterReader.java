/*
 * Shows a three-tab list of current registration numbers per department, built from RegisterItem
 * records that the service delivers through callBackFunctionRegister. onCreate asks the service
 * for the data, selects the first tab and draws once from the still-empty list. Each callback
 * replaces allDocList and redraws, and each tab click changes type and redraws from the stored
 * list. showRegister keeps items whose department number equals 5 - type, builds one row per item
 * from mipmap images looked up by name, and ends with a notice whose text depends on whether any
 * rows were shown.
 */
package com.dradetor.mobile.hospital.soong.register;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.data.RegisterItem;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.ArrayList;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity {

	private ADView adview;
	private CommonFunction cf;
	private int textWidth;
	private int[] allItems;
	private int nowShowIndex;
	private ApplicationShare share;
	int type = 0;
	/**
	 * Indexed by getTime() - 1, so time values run from 1 to 3.
	 */
	private int[] time = { R.mipmap.register0301, R.mipmap.register0302,
			R.mipmap.register0303 };
	/**
	 * Indexed by getTitle(), values 0 to 3; items without a doctor id use entry 2.
	 */
	private int[] title = { R.mipmap.register0501, R.mipmap.register0502,
			R.mipmap.register0503, R.mipmap.register0504 };
	/**
	 * Indexed by getStatus(), values 0 to 2.
	 */
	private int[] status = { R.mipmap.register0701, R.mipmap.register0702,
			R.mipmap.register0703 };

	/**
	 * Starts empty rather than null, so the first draw in onCreate shows no rows and the
	 * no-numbers notice.
	 */
	private ArrayList<RegisterItem> allDocList = new ArrayList<RegisterItem>();

	private View.OnClickListener showPage = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int tappedIndex = Integer.parseInt(view.getTag().toString());
			// Tab tags are one-based positions; tapping the shown tab returns without redrawing.
			if (nowShowIndex != tappedIndex) {
				ImageButton shownTab = (ImageButton) findViewById(allItems[nowShowIndex - 1]);
				shownTab.setSelected(false);
			} else
				return;
			nowShowIndex = Integer.parseInt(view.getTag().toString());
			ImageButton tab = (ImageButton) view;
			tab.setSelected(true);
			type = Integer.parseInt(view.getTag().toString()) - 1;		
			showRegister();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The window feature is requested after super.onCreate but still before setContentView,
		 // which is the order Android requires.
		 super.onCreate(savedInstanceState);
		 cf=new CommonFunction(this.getClass().getSimpleName(),this,
		 false,CommandPool.HospitalRegisterListActivityID, CommandPool.soongHospitalID);
		 // The list is requested from the service at getRegisterListData below; the reply arrives
		 // later through callBackFunctionRegister.
		 cf.sendMessageToService(CommandPool.keepAlive);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.departmentregister);
		type = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		BitmapDrawable statusImage = (BitmapDrawable) getResources().getDrawable(
				R.mipmap.register0701);
		// The notice width is the status image width plus the doctor image width plus 2 px, so it
		// spans a row's width: e.g. 300 + 100 + 2 = 402 px.
		textWidth = statusImage.getIntrinsicWidth();
		BitmapDrawable doctorImage=(BitmapDrawable)getResources().getDrawable(
				R.mipmap.register01d01);		
		textWidth=textWidth+doctorImage.getIntrinsicWidth()+2;
		cf.sendMessageToService(CommandPool.getRegisterListData);
		ImageButton ret = (ImageButton) findViewById(R.id.ret);
		ret.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		adview = new ADView(this);
		FrameLayout layout = (FrameLayout) findViewById(R.id.adlayout);
		layout.addView(adview);
		share = (ApplicationShare) getApplication();
		nowShowIndex = 1;
		allItems = new int[] { R.id.about01, R.id.about02, R.id.about03 };
		for (int i = 0; i < allItems.length; i++) {
			ImageButton tab = (ImageButton) findViewById(allItems[i]);
			tab.setOnClickListener(showPage);
			if (i == nowShowIndex - 1)
				tab.setSelected(true);
		}
		showRegister();
	}

	@Override
	protected void onResume() {
		// The service is checked again and a stopped ad restarted before the activity returns to
		// the foreground.
		cf.checkService();
		if (adview != null && adview.isStop()) {
			adview.restartAD();
		}
		super.onResume();
	}

	// To Cancel Back_Botton event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home go to HomeActivity, and the key code is replaced so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	private void returnSelectPage() {
		Intent intent = new Intent();
		intent.setClass(DepartmentRegisterReader.this, HomeActivity.class);		
		startActivity(intent);
		this.finish();
	}

	// Go to Home Activity
	@Override
	public void callBackFunctionRestart() {
		
		// Guarded because this callback can run when adview is null, unlike onPause, which uses it
		// directly.
		if (adview != null)
			this.adview.stopTimer();
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		if (cf != null)
			cf.setGoToNextPage(true);
		this.finish();
	}

	@Override
	protected void onPause() {		
		// Pausing always sends the service a stop message and halts the ad timer.
		cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {		
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public void callBackFunctionRegister(ArrayList<RegisterItem> resultArray) {
		super.callBackFunctionRegister(resultArray);
		// A null result makes showRegister return early and leaves the rows already drawn on
		// screen.
		allDocList = resultArray;
		showRegister();
	}

	private void showRegister() {
		if (allDocList == null)
			return;		
		Log.d("dana",String.valueOf(type));
		ArrayList<RegisterItem> tempList = new ArrayList<RegisterItem>();
		for (int i = 0; i < allDocList.size(); i++) {
			// E.g. tab 2 (type 1) keeps items of department 4.
			if (allDocList.get(i).getDeptNO() == 5 - type) 
				tempList.add(allDocList.get(i));
		}
		cf.nslog(tempList.toString());
		int tempSize = tempList.size();
		int neweachPadding = 5;

		LinearLayout.LayoutParams wrapCenter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wrapCenter.gravity = android.view.Gravity.CENTER;
		LinearLayout linearBase = (LinearLayout) findViewById(R.id.linearMain);
		linearBase.removeAllViews();
		linearBase.setKeepScreenOn(true);
		Resources res = getResources();
		for (int i = 0; i < tempSize; i++) {
			RegisterItem doc = tempList.get(i);
			LinearLayout neweach = new LinearLayout(this);
			neweach.setOrientation(LinearLayout.HORIZONTAL);
			neweach.setLayoutParams(wrapCenter);
			neweach.setPadding(0, 0, 0, neweachPadding);
			linearBase.addView(neweach);

			ImageView imgview1 = new ImageView(this);
			String str1;
			// Items without a doctor id fall back to the "live999" image and the third title
			// image.
			if (doc.getDoctorIDString() != null)
			{
				String temString=doc.getDoctorIDString().toLowerCase();
				str1=String.format("register01%s",temString);				
			}					
			else
				str1 = "live999";
			// Unlike setImageResource, Resources.getDrawable throws Resources.NotFoundException
			// when the name has no matching resource.
			int resid1 = res.getIdentifier(str1, "mipmap", getPackageName());
			imgview1.setImageDrawable(res.getDrawable(resid1));
			imgview1.setLayoutParams(wrapCenter);
			imgview1.setPadding(0, 0, 2, 0);
			neweach.addView(imgview1);

			LinearLayout visitLay = new LinearLayout(this);
			visitLay.setOrientation(LinearLayout.VERTICAL);
			visitLay.setLayoutParams(wrapCenter);
			neweach.addView(visitLay);

			LinearLayout titleLay = new LinearLayout(this);
			titleLay.setOrientation(LinearLayout.HORIZONTAL);
			titleLay.setLayoutParams(wrapCenter);
			visitLay.addView(titleLay);

			ImageView imgview2 = new ImageView(this);
			imgview2.setImageResource(time[doc.getTime() - 1]);
			imgview2.setLayoutParams(wrapCenter);
			imgview2.setPadding(0, 0, 2, 0);
			titleLay.addView(imgview2);

			ImageView imgview3 = new ImageView(this);
			if (doc.getDoctorIDString() == null)
				imgview3.setImageResource(title[2]);
			else
				imgview3.setImageResource(title[doc.getTitle()]);
			imgview3.setPadding(0, 0, 0, 0);
			imgview3.setLayoutParams(wrapCenter);
			titleLay.addView(imgview3);

			LinearLayout docNameLay = new LinearLayout(this);
			docNameLay.setOrientation(LinearLayout.HORIZONTAL);
			docNameLay.setLayoutParams(wrapCenter);
			docNameLay.setPadding(0, 3, 0, 0);
			visitLay.addView(docNameLay);

			ImageView roomImage = new ImageView(this);
			// The room image name is "register04" plus the room as two digits, e.g. room 7 gives
			// "register0407".
			str1 = String.format("register04%02d",doc.getRoom());
			int resid2 = res.getIdentifier(str1, "mipmap", getPackageName());
			roomImage.setImageResource(resid2);
			roomImage.setLayoutParams(wrapCenter);
			roomImage.setPadding(0, 0, 2, 3);
			docNameLay.addView(roomImage);

			TextView docName = new TextView(this);
			docName.setBackgroundResource(R.mipmap.register06);
			docName.setLayoutParams(wrapCenter);
			docName.setPadding(0, 0, 0, 3);
			docName.setText(" " + doc.getDoctorName());
			docName.setTextColor(Color.WHITE);
			docName.setTextSize(20);
			docNameLay.addView(docName);

			FrameLayout statusLay = new FrameLayout(this);
			statusLay.setBackgroundResource(status[doc.getStatus()]);
			statusLay.setLayoutParams(wrapCenter);
			statusLay.setPadding(0, 2, 0, 0);
			visitLay.addView(statusLay);

			TextView nowNo = new TextView(this);
			nowNo.setText(String.valueOf(doc.getNo()));
			nowNo.setTextSize(40);
			nowNo.setLayoutParams(wrapCenter);
			// 100 dp converted to pixels shifts the number right over the status background; at
			// density 2.0 this is 200 px.
			float scale = getResources().getDisplayMetrics().density;
			int dpsAsPixels = (int) (100 * scale);
			nowNo.setPadding(dpsAsPixels, 0, 0, 0);
			statusLay.addView(nowNo);
			nowNo.setTextColor(Color.WHITE);
		}

		LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		center.gravity = android.view.Gravity.CENTER;
		TextView lastStatus = new TextView(this);
		lastStatus.setTextSize(16);
		lastStatus.setTextColor(Color.BLACK);
		lastStatus.setLayoutParams(center);
		lastStatus.setWidth(textWidth);
		lastStatus.setGravity(android.view.Gravity.LEFT);
		// Server memo text is used when it is non-empty, otherwise a built-in notice;
		// getGetMemoList() must not return null here.
		if (tempSize > 0) {
			if (share.getGetMemoList().getRegisterOn().length() > 0)
				lastStatus.setText(share.getGetMemoList().getRegisterOn());
			else {
				lastStatus
						.setText("1.診號久久未跳動，可請來電查詢03-5550100"
								+ "\n2.就診號以實際醫師看診為準，不便之處，敬請見諒。"
								+ "\n3.最晚報到的時間\n\t上午門診請於11:00分前報到\n\t下午門診請於17:00分前報到\n\t晚上門診請於21:00分前報到。");
			}
		} else {
			if (share.getGetMemoList().getRegisterOff().length() > 0)
				lastStatus.setText(share.getGetMemoList().getRegisterOff());
			else
				lastStatus
						.setText("目前沒有就診號碼，請來電(03-5550100)查詢就診號，不便之處，敬請見諒。");
		}
		// The notice is added after the rows; because linearBase was cleared above, each redraw
		// shows exactly one notice.
		linearBase.addView(lastStatus);
	}	
}
