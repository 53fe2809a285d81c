/*
 * Shows a weekly clinic timetable for one of three departments, picked with three tab buttons.
 * onCreate builds the page and asks the service for the schedule. The service answers through
 * callBackFunction, which stores the list and draws it. Each draw rebuilds the grid in showView
 * for the current type. It then writes doctor names into TextViews found by computed ids that
 * encode weekday, row and time slot. Leaving the page sends stopService from onPause and onStop
 * unless goToNextPage was set by a move to HomeActivity.
 */
package com.dradetor.mobile.hospital.soong.booking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.ArrayList;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {

	private CommonFunction cf;
	private ApplicationShare share;
	/**
	 * 1-based index of the selected tab in allItems; type always equals this minus one after a tab
	 * click.
	 */
	private int nowShowIndex;
	private int []allItems;
	LinearLayout base;
	ScrollView scrollBase;
	private ArrayList<ClinichHourList> timeTableList;
	private ADView adview;

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {returnSelectPage();}
	};

	int type=0;
	private final View.OnClickListener showPage=new View.OnClickListener() {
		public void onClick(View v) {
			// Tags are parsed as 1-based tab numbers. Clicking the tab already shown does nothing.
			int temp = Integer.parseInt(v.getTag().toString());
			if(nowShowIndex!=temp){
				((ImageButton)findViewById(allItems[nowShowIndex-1])).setSelected(false);
				nowShowIndex = Integer.parseInt(v.getTag().toString());
				((ImageButton)v).setSelected(true);
				type = Integer.parseInt(v.getTag().toString())-1;
				showTimeTalbeList();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cf = new CommonFunction(getClass().getSimpleName(),this, false, CommandPool.HospitalRegisterBookingClinicHourListActivityID, CommandPool.soongHospitalID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlineclinichourlist);
		this.share = (ApplicationShare)getApplication();
		base = (LinearLayout)findViewById(R.id.linearMain);
		scrollBase = (ScrollView) findViewById(R.id.scrollMain);
		// The reply comes back through callBackFunction. Until then timeTableList stays null and
		// showTimeTalbeList returns early.
		cf.sendMessageToService(CommandPool.getClinicHourListData);

		type = 0;
		//加上返回鍵
		ImageButton returnBtn=(ImageButton)findViewById(R.id.ret);
		returnBtn.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		//設定廣告物件
		adview = new ADView(this);
		FrameLayout adlayput = (FrameLayout)findViewById(R.id.adlayout);
		adlayput.addView(adview);
		((TextView)findViewById(R.id.memo)).setText(share.getGetMemoList().getTimetable());
		// Tab 1 starts selected to match type 0.
		nowShowIndex=1;
		allItems = new int[]{R.id.about01,R.id.about02,R.id.about03};
		for(int i=0;i<allItems.length;i++){
			ImageButton iButton = ((ImageButton)findViewById(allItems[i]));
			iButton.setOnClickListener(showPage);
			if(i == nowShowIndex-1) {
				iButton.setSelected(true);
			}
		}
	}
	@Override
	protected void onResume() {
		cf.checkService();
		if(adview != null ){
			if(adview.isStop())
				adview.restartAD();
		}
		super.onResume();
	}

	private void returnSelectPage() {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		// 回首頁時首頁已通知服務繼續，onStop 不再送 1001
		cf.setGoToNextPage(true);
		this.finish();
	}
	@Override
	public void callBackFunctionRestart() {
		adview.stopTimer();
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		//通知cf.目的是沒有要做sendMessageToService(1001);
		if(cf !=null)
			cf.setGoToNextPage(true);
		finish();
	}

	@Override
	protected void onPause() {
		// The ad timer is stopped whether or not the stop message is sent.
		if(!cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Only sends 1001 when the app itself is left, not when going home inside the app or
		// restarting: home has told the service to go on by then.
		if(!cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			keyCode = KeyEvent.KEYCODE_0;//丟棄這次訊息
		}
		return super.onKeyDown(keyCode, event); 
	}
	//取得某科排班表
	private void showTimeTalbeList() {
		// Tab clicks before the schedule arrives draw nothing.
		if(timeTableList == null)
			return;
		// The grid is rebuilt from scratch, so the previous department's cells and names are
		// removed.
		base.removeAllViews();
		ArrayList<ClinichHourList> making = new ArrayList<ClinichHourList>();
		for(int i=0;i<timeTableList.size();i++)
			if(timeTableList.get(i).getDeptNo() == (5-type))
				making.add(timeTableList.get(i));
		// Must run before the lookups below, because findViewById can only find the TextViews that
		// showView creates.
		showView();
		//每個診別用來存放診間的差異
		int diff[] = {0, 0, 1, 0, 0, 1, 2, 2, 3, 0, 1};
		
		// Department type 2 has a single row, so room 5 is moved into row 0.
		if(type == 2)
				diff[5] = 0;
		for(int i=0;i<making.size();i++){
			ClinichHourList hour = making.get(i);
			// Matches the ids set in showView. Weekday 3, room 6 (row 2), time slot 2 give 300 +
			// 20 + 1 = 321.
			int id = (hour.getWeekDay()* 100) + (diff[hour.getRoomNO()] * 10) + hour.getDayTime() - 1;
			cf.nslog(hour + "," + hour.getRoomNO() + "," + id);
			TextView t=(TextView)findViewById(id);
			t.setText(hour.getDocName());
		}
		// Returns the scroll view to the top after each redraw.
		scrollBase.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Builds seven day blocks. Each block has a title image, a header line of four images, and
	 * then size[type] rows. Each row has a label image and three framed cells holding an empty
	 * TextView.
	 */
	public void showView(){

		int []titleR=new int[]{R.mipmap.timetable0201,R.mipmap.timetable0202,R.mipmap.timetable0203,R.mipmap.timetable0204,R.mipmap.timetable0205,R.mipmap.timetable0206,R.mipmap.timetable0207};
		int []head=new int[]{R.mipmap.timetable0300,R.mipmap.timetable0401,R.mipmap.timetable0402,R.mipmap.timetable0403};
		// Right padding per column, header image or cell; the last column gets none.
		int []diff=new int[]{2,2,2,0};
		int [][]titleR2=new int[][]{
				new int[]{R.mipmap.timetable0301,R.mipmap.timetable0302,R.mipmap.timetable0305,R.mipmap.timetable0307}, 
				new int[]{R.mipmap.timetable0303,R.mipmap.timetable0304,R.mipmap.timetable0306},
				new int[]{R.mipmap.timetable0304}
		};

		// Rows per type, equal to the lengths of the titleR2 rows.
		int []size=new int[]{4,3,1};
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		for(int i=0;i<7;i++){
			LinearLayout line=new LinearLayout(this);
			ImageView img=new ImageView(this);
			img.setImageResource(titleR[i]);
			img.setLayoutParams(params);
			img.setPadding(0, 5, 0, 2);
			base.addView(img);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setLayoutParams(params);
			base.addView(line);
					for(int i2=0;i2<4;i2++){
						img=new ImageView(this);
						img.setImageResource(head[i2]);
						img.setLayoutParams(params);
						img.setPadding(0, 0, diff[i2], 2);
						line.addView(img);
					}
			for(int i2=0;i2<size[type];i2++){
				line=new LinearLayout(this);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setLayoutParams(params);
				base.addView(line);
				img=new ImageView(this);
				img.setImageResource(titleR2[type][i2]);
				img.setLayoutParams(params);
				img.setPadding(0, 0, diff[0], 2);
				line.addView(img);
				for(int j=1;j<4;j++){
					FrameLayout frame=new FrameLayout(this);
					frame.setLayoutParams(params);
					frame.setPadding(0, 0, diff[j], 2);
					line.addView(frame);
					img=new ImageView(this);
					img.setImageResource(R.mipmap.timetable0500);
					img.setLayoutParams(params);
					frame.addView(img);
					TextView t=new TextView(this);
					// The TextView takes the background image's own size, so the name is centred
					// over that image.
					t.setLayoutParams(new LinearLayout.LayoutParams(img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight()));
					// id = day*100 + row*10 + slot; day 1 to 7, row from 0, slot 0 to 2. For
					// example, the first day, second row, last cell gives 112.
					t.setId((i+1)*100+ i2 * 10+j-1);
					cf.nslog(String.valueOf(t.getId()));
					t.setGravity(Gravity.CENTER);
					t.setTextColor(Color.WHITE);
					frame.addView(t);
				}
			}
		}
	}

	@Override
	public void callBackFunction(ArrayList<ClinichHourList> timeTableList) {
		super.callBackFunction(timeTableList);
		// The list is kept so later tab clicks can redraw without another request.
		this.timeTableList = timeTableList;
		showTimeTalbeList();
		share.showPopupMessage(this, 1);
	}
}
