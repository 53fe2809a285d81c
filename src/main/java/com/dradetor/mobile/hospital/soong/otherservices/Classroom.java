/*
 * Asks the background service for the class list when created and, once the reply arrives, builds
 * one row per string: a background picture with the text and a call button. An empty reply shows a
 * message whose button returns to the home screen. The progress dialog opened in onCreate stays up
 * until the reply arrives or the user cancels, and cancelling leaves the screen. On pause the
 * service is told to stop and the ad timer stops; on resume the service is checked again and the
 * ad restarts.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

public class Classroom extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	private ADView adview;
	private ProgressDialog statusShower;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classroom);

		cf = new CommonFunction(this.getClass().getSimpleName(),
				this,
				false,
				CommandPool.HospitalRegisterClassRoomServiceActivityID,
				CommandPool.soongHospitalID);

		((ImageButton) findViewById(R.id.ret))
				.setOnClickListener(returnToLastPage);

		//传送資料请求数据并显示, 待返回时执行函数
		cf.sendMessageToService(CommandPool.GetClassroomList);
		// The dialog is cancellable; cancelling runs cancel below, which closes it and returns
		// home.
		statusShower = ProgressDialog.show(this, "雙親教室",
				"等待最新雙親教室資訊", true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});

		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		adview = new ADView(this);
		((FrameLayout) findViewById(R.id.adlayout)).addView(adview);
	}

	/**
	 * Dismisses the progress dialog and returns to the home screen; the flag is ignored.
	 */
	protected void cancel(boolean b) {
		statusShower.dismiss();
		returnSelectPage();
	}
	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The stop message is sent here only after callBackFunctionRestart has marked that another
		// page is opening.
		if (cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();

		if (adview != null && adview.isStop())
			adview.restartAD();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	public void callBackFunctionRestart() {
		// Closes the progress dialog first so it is not left attached to a finishing activity.
		if (statusShower != null && statusShower.isShowing())
			statusShower.dismiss();
		adview.stopTimer();
		Intent myI = new Intent();
		myI.setClass(this, HomeActivity.class);
		startActivity(myI);
		if (cf != null) {
			cf.setGoToNextPage(true);
		}
		this.finish();
	}

	/**
	 * Back and Home both return to the home screen; KEYCODE_0 keeps the superclass from also
	 * handling Back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// hand a different key code on to the superclass
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunctionArrayListString(ArrayList<String> al) {
		// The dialog is closed whether the list is empty or not.
		if (statusShower.isShowing())
			statusShower.dismiss();
		super.callBackFunctionArrayListString(al);
		// An empty list produces a message dialog instead of rows; its button returns home.
		if (al.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("暫無雙親教室資訊。");
			builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					returnSelectPage();
				}
			});
			builder.show();
		} else {
            addClassroomList(al);
        }
    }

	//產生雙親教室列表內容的函式
	private void addClassroomList(ArrayList<String> al) {
		// Each string in al is shown as it is, as the text of one row.
		int len = al.size();
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;

		BitmapDrawable bd0 = (BitmapDrawable) getResources().getDrawable(
				R.mipmap.course0201);

		BitmapDrawable bd00 = (BitmapDrawable) getResources().getDrawable(
				R.mipmap.course020201);


		//Total LinearLayout parameters
		LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(
				bd0.getIntrinsicWidth(), bd0.getIntrinsicHeight());
		paramsA.gravity = Gravity.CENTER;

		//TextView 在linearlayout中parameters
		LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(
				bd0.getIntrinsicWidth() - bd00.getIntrinsicHeight(),
				LinearLayout.LayoutParams.MATCH_PARENT);
		paramsB.gravity = Gravity.CENTER_VERTICAL;

		//ImageButton在linearlayout中parameters
		LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Puts the call button at the bottom of its row.
		paramsC.gravity = Gravity.BOTTOM;

		FrameLayout fl;

		// Rows are appended to whatever linearMain already holds.
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearMain);
		for (int i = 0; i < len; i++) {
			fl = new FrameLayout(this);
			fl.setLayoutParams(params1);
			fl.setPadding(0, 5, 0, 5);
			ll.addView(fl);

			ImageView IV = new ImageView(this);
			IV.setImageResource(R.mipmap.course0201);
			IV.setLayoutParams(params1);

			fl.addView(IV);

			// A horizontal row the size of the background picture, laid over it inside the frame.
			LinearLayout linearLayout=new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(paramsA);
			linearLayout.setPadding(5, 5, 0, 0);
			fl.addView(linearLayout);

			TextView tv = new TextView(this);
			tv.setText(al.get(i));
			tv.setLayoutParams(paramsB);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
			linearLayout.addView(tv);


			// Every row's button makes the same call, whatever the row text says.
			ImageButton imageButton = new ImageButton(this);
			imageButton.setBackgroundResource(R.drawable.course020000);
			imageButton.setLayoutParams(paramsC);
			imageButton.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The commas pause the dialer before sending the digits after them;
					// ACTION_CALL needs the CALL_PHONE permission, without it the dialer opens.
					Intent callIntent = new Intent(EasyPermissions.hasPermissions(Classroom.this, android.Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
					// The number is fixed and is not taken from the row.
					callIntent.setData(Uri.parse("tel:035550100,,117"));
					startActivity(callIntent);
				}
			});
			linearLayout.addView(imageButton);
		}

	}

	private void returnSelectPage() {
		Intent myIntent = new Intent();
		myIntent.setClass(this, HomeActivity.class);
		startActivity(myIntent);
		finish();
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};
}
