/*
 * Loads reminder records through RemindHelper and turns each comma-separated record with at least
 * twelve fields into two rows of views in the main layout, followed by a button that opens the
 * setup page. Every view built for a record is tagged with that record's index in the helper's
 * list, and tapping the record's first row sends the raw record to RemindDataSetup. The lifecycle
 * methods keep a CommonFunction service alive while the page is shown, send stopService on pause,
 * and stop or restart the ad view's timer. Back, Home and the return button all go to HomeActivity
 * and finish this page.
 */
package com.dradetor.mobile.hospital.soong.remind;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.Calendar;

/*
 * 提醒事項列表頁面
 * */
public class RemindDataList extends CommonFunctionCallBackActivity {
	/**
	 * Filled by remindListReader in onCreate; the indices of its getAllremind list are the tags on
	 * the row views.
	 */
	RemindHelper remindHelper;
	private ADView adview;
	private CommonFunction cf;
	private ApplicationShare share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.reminddatalist);
		share = (ApplicationShare) getApplication();
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
				CommandPool.HospitalRegisterBookingClinicHourListActivityID, CommandPool.soongHospitalID);
		cf.sendMessageToService(CommandPool.keepAlive);

		((ImageButton) findViewById(R.id.ret))
				.setOnClickListener(returnToLastPage);
		remindHelper = new RemindHelper("tempPushID",
				RemindDataList.this, "SoongHospitalPlst");
		// The records must be read before addNewItem, which builds the rows from getAllremind.
		remindHelper.remindListReader();
		addNewItem();
		adview = new ADView(this);
		((FrameLayout) findViewById(R.id.adlayout)).addView(adview);
		((TextView) findViewById(R.id.memo)).setText(share.getGetMemoList()
				.getTimetable());

	}

	@Override
	protected void onStart() {
		super.onStart();
		cf.checkService();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set only in callBackFunctionRestart, so only that path sends stopService
		// here; onPause sends it in every case.
		if (cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
		// The timer is stopped in onPause, so a resumed page restarts the ads.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both keys go to HomeActivity and finish this page instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// hand a harmless key to the default handling instead
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The page is finished after HomeActivity starts, so it is removed from the back stack.
	 */
	private void returnSelectPage() {
		Intent i = new Intent();
		i.setClass(this, HomeActivity.class);
		this.startActivity(i);
		finish();
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};
	/**
	 * The tag is the loop index i, so it maps back to the right entry in getAllremind even when
	 * earlier records were skipped; the whole raw record string goes to the setup page.
	 */
	private View.OnClickListener modifyItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			goToNextPage(remindHelper.getAllremind().get(Integer.parseInt(tag)));
		}
	};

	/**
	 * Stops the ads, goes home and marks goToNextPage so that onStop also sends stopService.
	 */
	@Override
	public void callBackFunctionRestart() {

		adview.stopTimer();
		Intent i = new Intent();
		i.setClass(this, HomeActivity.class);
		this.startActivity(i);
		if (cf != null)
			cf.setGoToNextPage(true);
		finish();
	}

	/**
	 * For each record the first row holds a numbered icon, the date, the time from field 11 and a
	 * type icon from field 5. The second row holds an icon from field 4, then fields 7 and 8 as
	 * text. A single "more" button follows after the loop, even when there are no records.
	 */
	private void addNewItem() {
		LinearLayout linearMain = (LinearLayout) findViewById(R.id.linearMain); // 取得主要layout

		linearMain.setKeepScreenOn(true);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER;
		int iconTypeMapping030[] = {
				R.drawable.remind030100, R.drawable.remind030200,
				R.drawable.remind030300 };
		int iconTypeMapping060[] = {
				R.drawable.remind060100, R.drawable.remind060200,
				R.drawable.remind060300 };
		int numberOfAlarm = remindHelper.getAllremind().size();
		// running number of the shown items, picks the left icon
		int shownCount = 0;
		for (int i = 0; i < remindHelper.getAllremind().size(); i++) {
			String tmp[] = remindHelper.getAllremind().get(i).split(",");
			// Fields 7, 8 and 11 are read below, so records with fewer than twelve fields are
			// skipped.
			if (tmp.length < 12)
				continue;
			LinearLayout linearmainlayout = new LinearLayout(this); // 建立一條橫線layout
			linearmainlayout.setOrientation(LinearLayout.HORIZONTAL); // 設定這條線是橫向的
			linearmainlayout.setLayoutParams(layout); // 裝上設定的layout
			linearmainlayout.setOnClickListener(modifyItem);
			linearmainlayout.setTag(i);
			linearmainlayout.setPadding(0, 0, 0, 2); // 設定底部0,2
			// 建立橫線上的左邊icon
			Resources res = getResources();
			// Counts only the records that are shown. For example, the third shown record looks up
			// "remind020300", so a drawable must exist for each count that is reached.
			shownCount++;
			int image_id =
					getResources().getIdentifier("remind020"
							+ String.valueOf(shownCount) + "00", "drawable",
							getPackageName());
			ImageView imgLeft = new ImageView(this);
			imgLeft.setLayoutParams(layout);
			imgLeft.setImageDrawable(res.getDrawable(image_id));
			imgLeft.setBackgroundColor(Color.YELLOW);
			imgLeft.setTag(i);
			linearmainlayout.addView(imgLeft); // 將icon加到linear裡

			LinearLayout linearleft = new LinearLayout(this); // 再開啟一條上下layout區分
			linearleft.setOrientation(LinearLayout.VERTICAL); // 設定上下
			linearleft.setLayoutParams(layout);
			linearleft.setPadding(2, 0, 0, 0);
			linearleft.setTag(i);
			linearmainlayout.addView(linearleft); // 在main layout裡加入這條layout

			TextView date = new TextView(this);
			date.setBackgroundResource(R.drawable.remind0400);
			date.setTag(i);
			// Field 1 is a zero-based Calendar month: "0" means January and is displayed as 1月.
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 and indexes CommandPool.weekday directly.
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]),
					Integer.parseInt(tmp[2]));
			date.setText(tmp[0] + "年" + String.valueOf(Integer.parseInt(tmp[1]) + 1)
					+ "月" + tmp[2] + CommandPool.weekday[cal.get(Calendar.DAY_OF_WEEK)]);
			date.setTextColor(Color.WHITE);
			date.setTextSize(18);
			date.setGravity(Gravity.CENTER);
			linearleft.addView(date);

			LinearLayout timeRow = new LinearLayout(this); // 先作出一個橫向對稱的線再擴展
			timeRow.setOrientation(LinearLayout.HORIZONTAL);
			timeRow.setLayoutParams(layout);
			timeRow.setPadding(0, 2, 0, 0);
			timeRow.setTag(i);
			linearleft.addView(timeRow);

			TextView time = new TextView(this);
			time.setBackgroundResource(R.drawable.remind0500);
			time.setText("  " + tmp[11]);
			time.setTextColor(Color.WHITE);
			time.setTextSize(18);
			time.setPadding(0, 0, 0, 0);
			time.setTag(i);
			timeRow.addView(time);

			LinearLayout iconRow = new LinearLayout(this); // 先作出一個橫向對稱的線再擴展
			iconRow.setOrientation(LinearLayout.HORIZONTAL);
			iconRow.setLayoutParams(layout);
			iconRow.setPadding(2, 0, 0, 0);
			iconRow.setTag(i);
			timeRow.addView(iconRow);
			ImageView iconType = new ImageView(this);
			iconType.setLayoutParams(layout);
			// The remainder by 3 picks one of the three icons; for example, a field value of 4
			// gives index 1, which is remind060200.
			iconType.setBackgroundResource(iconTypeMapping060[Integer
					.parseInt(tmp[5]) % 3]);
			iconType.setTag(i);
			// The view is not laid out yet, so getLeft, getTop, getRight and getBottom return 0
			// and this sets only a left padding of 20.
			iconType.setPadding(iconType.getLeft() + 20, iconType.getTop(),
					iconType.getRight(), iconType.getBottom());
			iconRow.addView(iconType);

			// The first row is added before the second, so each record takes two consecutive rows
			// in linearMain.
			linearMain.addView(linearmainlayout);

			// 第二段開始

			linearmainlayout = new LinearLayout(this); // 建立一條橫線layout
			linearmainlayout.setOrientation(LinearLayout.HORIZONTAL); // 設定這條線是橫向的
			linearmainlayout.setLayoutParams(layout); // 裝上設定的layout
			linearmainlayout.setPadding(0, 0, 0, 10);
			linearmainlayout.setTag(i);
			linearMain.addView(linearmainlayout); // 在main layout裡加入這條layout

			// 建立橫線上的左邊icon
			imgLeft = new ImageView(this);
			imgLeft.setLayoutParams(layout);
			// Field 4 picks from the 030 icon set with the same remainder rule as field 5.
			imgLeft.setBackgroundResource(iconTypeMapping030[Integer
					.parseInt(tmp[4]) % 3]);
			imgLeft.setPadding(0, 1, 0, 0);
			imgLeft.setTag(i);
			linearmainlayout.addView(imgLeft); // 將icon加到linear裡

			LinearLayout memoRow = new LinearLayout(this); // 先作出一個橫向對稱的線再擴展
			memoRow.setOrientation(LinearLayout.HORIZONTAL);
			memoRow.setLayoutParams(layout);
			memoRow.setPadding(2, 0, 2, 0);
			memoRow.setTag(i);
			linearmainlayout.addView(memoRow);

			TextView memoText = new TextView(this);
			memoText.setBackgroundResource(R.drawable.remind0700);
			memoText.setTag(i);
			memoText.setLayoutParams(layout);
			memoText.setText(tmp[7] + " ");
			memoText.setGravity(Gravity.RIGHT);
			memoText.setTextColor(Color.WHITE);
			memoText.setTextSize(18);
			memoText.setPadding(0, 1, 0, 0);
			memoRow.addView(memoText);
			TextView info = new TextView(this);
			info.setBackgroundResource(R.drawable.remind0800);
			info.setTag(i);
			info.setText(tmp[8] + " ");
			info.setTextColor(Color.WHITE);
			info.setTextSize(18);
			info.setPadding(0, 0, 1, 0);
			info.setGravity(Gravity.RIGHT);
			linearmainlayout.addView(info);

		}

		// 第三段開始

		Button more = new Button(this);
		more.setBackgroundResource(R.drawable.remind0900);
		more.setLayoutParams(layout);
		more.setPadding(0, 0, 5, 0);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the literal string "NULL" in place of a record.
				goToNextPage("NULL");
			}
		});
		linearMain.addView(more);
	}

	/**
	 * Logs the string and hands it to RemindDataSetup under remindSetupDataString. This page is
	 * then finished, so the list is rebuilt only when the activity is started again.
	 */
	private void goToNextPage(String str) {
		cf.nslog(str);
		Intent i = new Intent();
		i.setClass(RemindDataList.this, RemindDataSetup.class);
		i.putExtra(CommandPool.remindSetupDataString, str);
		this.startActivity(i);
		finish();
	}
}
