/*
 * Shows one page of baby entries at a time, each made of a framed name banner, a remote photo
 * loaded by Picasso and a share button. A page request goes to the background service through
 * CommonFunction with the page index. The reply arrives in callBackFunctionArrayListString: its
 * first element is the page count and the rest are "name,url" strings. index, maxPage and
 * isGetPage are shared between the paging buttons and the reply handler, so no new page is
 * requested until the previous reply has been laid out. Sharing downloads the chosen photo into
 * the app's external picture folder, which is emptied each time the screen is created, then opens
 * a chooser.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BabyPicture extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	private ADView adview;

	private ProgressDialog statusShower;
	private AsyncTask<String, Void, String> shareBabyPicture;
	/**
	 * index is the 1-based page on screen. maxPage starts at 1 and is replaced by the count the
	 * service returns, so the up button does nothing until the first reply arrives.
	 */
	private int index, maxPage;
	private final String picDirName = "BabyPicture";
	/**
	 * Set true when a page is requested and false once its reply has been laid out; both paging
	 * listeners return early while it is true, which prevents overlapping requests.
	 */
	private Boolean isGetPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.babypicture);


		cf = new CommonFunction(this.getClass().getSimpleName(),
				this,
				false,
				CommandPool.HospitalRegisterBabyPictureServiceActivityID,
				CommandPool.soongHospitalID);

		((ImageButton) findViewById(R.id.ret))
				.setOnClickListener(returnToLastPage);

		// Clears files left by earlier shares, including the folder itself; createImageFile calls
		// getExternalFilesDir again, which recreates the folder.
		deleteRecursive(getExternalFilesDir(picDirName));
		index=1;
		maxPage=1;
		getNewPicture(index);

		((ImageButton) findViewById(R.id.up))
				.setOnClickListener(new ImageButton.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Taps are ignored while a page is loading.
						if (isGetPage==true)
							return;
						if (index<maxPage) {
							index++;
							// On the last page the up button hides itself; for example, moving to
							// index 3 when maxPage is 3 hides it.
							if (index==maxPage)
								v.setVisibility(View.INVISIBLE);
							else
								v.setVisibility(View.VISIBLE);
							if (index>1)
								((ImageButton) findViewById(R.id.down))
										.setVisibility(View.VISIBLE);
							getNewPicture(index);
						}
					}
				});
		ImageButton down =(ImageButton) findViewById(R.id.down);
		// Starts hidden because the first page shown is page 1.
		down.setVisibility(View.INVISIBLE);
		down.setOnClickListener(
				new ImageButton.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isGetPage) return;
						if (index > 1) {
							index--;
							if (index == 1)
								v.setVisibility(View.INVISIBLE);
							else
								v.setVisibility(View.VISIBLE);
							((ImageButton) findViewById(R.id.up)).setVisibility(View.VISIBLE);
							getNewPicture(index);
						}
					}
				});


		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		adview = new ADView(this);
		((FrameLayout) findViewById(R.id.adlayout)).addView(adview);
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()){
				deleteRecursive(child);
            }
		}
		fileOrDirectory.delete();
	}

	/**
	 * Marks a load in progress, shows a cancellable progress dialog, clears the current list and
	 * asks the service for page n; the reply comes back through callBackFunctionArrayListString.
	 */
	private void getNewPicture(int n){
		isGetPage=true;
		statusShower = ProgressDialog.show(this, "寶寶相簿",
				"等待最新寶寶相簿資訊\n" +
				" 建議用戶處於Wifi連接時使用本功能，以免因3G網路速度過慢而造成長時間等待"
				, true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Calls the activity's own cancel method, which dismisses the dialog and
						// leaves the screen.
						cancel(true);
					}
				});
		((LinearLayout)findViewById(R.id.linearMain)).removeAllViews();
		System.gc();
		//传送資料请求数据并显示, 待返回时执行函数
		Bundle dataToSend = new Bundle();
		// The command type and the page index travel together in one Bundle.
		dataToSend.putInt(CommandPool.intenType, CommandPool.GetGetBabyPictureList);
		dataToSend.putInt(CommandPool.babyPictureIndex,n);
		cf.sendMessageToService(dataToSend);
	}


	/**
	 * Dismisses the progress dialog and returns to the home screen; the flag is ignored.
	 */
	protected void cancel(boolean b) {
		statusShower.dismiss();
		returnSelectPage();
	}
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The service is told to stop here only if CommonFunction was marked as going to another
		// page, as callBackFunctionRestart does.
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
		// Each pause sends the stop request and stops the ad timer; onResume checks the service
		// again and restarts the ad if it had stopped.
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
	 * Back and Home both return to the home screen; replacing the key code with KEYCODE_0 keeps
	 * the superclass from also running its own Back handling.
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
		// Closes the progress dialog before the new list is built.
		if (statusShower.isShowing())
			statusShower.dismiss();
		super.callBackFunctionArrayListString(al);
		addBabyPictureList(al);
    }

	/**
	 * al holds the page count at index 0, then one "name,url" string per baby; each entry appends
	 * a frame with the placeholder picture and name, the photo view and a share button to
	 * linearMain.
	 */
	private void addBabyPictureList(ArrayList<String> al) {
		int len = al.size();// the first=Page
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;

		BitmapDrawable bd0 = (BitmapDrawable) getResources().getDrawable(
				R.mipmap.photo03boy);

		// paramsA takes the size of the placeholder picture so the name text is centred over it;
		// paramsB uses the width for both sides, which gives a square photo.
		LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(
				bd0.getIntrinsicWidth(), bd0.getIntrinsicHeight());

		paramsA.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(
				bd0.getIntrinsicWidth(), bd0.getIntrinsicWidth());

		paramsB.gravity = Gravity.CENTER;

		ImageView IV = null;

		LinearLayout ll = (LinearLayout) findViewById(R.id.linearMain);
		ll.removeAllViews();
		// Current Page
		((TextView) findViewById(R.id.page)).setText(String.format("%d/%s", index, al.get(0)));
		// For example, al = ["3", "A,url"] shows "1/3" on page 1 and sets maxPage to 3; a first
		// element that is not a number throws NumberFormatException.
		maxPage=Integer.parseInt(al.get(0));

		for (int i = 1; i < len; i++) {
			// Only the first two fields are read; the name comes before the first comma and the
			// photo URL after it.
			String temp[] = al.get(i).split(",");
			// Baby image & name
			FrameLayout fl = new FrameLayout(this);
			fl.setLayoutParams(params1);
			fl.setPadding(0, 5, 0, 0);
			ll.addView(fl);

			IV = new ImageView(this);
			// The name text picks the frame: names containing the marker string get the boy
			// picture, all others the girl picture.
			if (temp[0].indexOf("之子") > -1) {
				IV.setImageResource(R.mipmap.photo03boy);
			}
			else {
				IV.setImageResource(R.mipmap.photo03girl);
			}
			IV.setLayoutParams(params1);
			fl.addView(IV);

			TextView tv = new TextView(this);
			tv.setText(temp[0]);
			tv.setLayoutParams(paramsA);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
			fl.addView(tv);

			// Baby Picture
			IV = new ImageView(this);

			IV.setLayoutParams(paramsB);
			// The placeholder stays until Picasso finishes loading; fit() waits for the measured
			// view size, and centerCrop fills the square.
			IV.setImageResource(R.drawable.news0200);
			ll.addView(IV);

			Picasso.get()
					.load(temp[1])
					.fit()
					.centerCrop()
					.into(IV);

			//Share
			Button bt = new Button(this);
			bt.setBackgroundResource(R.drawable.photo04);
			bt.setLayoutParams(params1);
			// The photo URL is stored as the button's tag so the click handler shares that row's
			// image.
			bt.setTag(temp[1]);
			bt.setPadding(0,0,0,10);

			bt.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Runs the download off the UI thread; the returned message is shown as a
					// toast.
					shareBabyPicture=new ShareBabyPicture().execute(v.getTag().toString());
				}
			});
			ll.addView(bt);
		}
		isGetPage=false;
	}

	/**
	 * Downloads the URL given as the first argument into memory, writes it to a new file under
	 * picDirName and starts a share chooser with a file Uri; the returned string becomes the toast
	 * text.
	 */
	private class ShareBabyPicture extends AsyncTask<String,Void,String> {

		@Override
		protected String doInBackground(String... image_url) {
			try {
				URL url = new URL(image_url[0]);
				URLConnection ucon=url.openConnection();
				InputStream inputStream =ucon.getInputStream();
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Copies up to 50 bytes per read into memory until read returns -1.
				byte[] buffer = new byte[50];
				int current = 0;

				while ((current = bufferedInputStream.read(buffer, 0, buffer.length)) != -1){
					byteArrayOutputStream.write(buffer, 0, current);
				}
				bufferedInputStream.close();
				File f= createImageFile();
				// createImageFile returns null when the file cannot be created, and that case gets
				// the same error message.
				if (f==null)
					return "抱歉，準備分享時發生錯誤";

				try (FileOutputStream fos = new FileOutputStream(f)) {
					fos.write(byteArrayOutputStream.toByteArray());
					fos.flush();
				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						getUriFromFile(f));
				shareIntent.setType("image/*");
				startActivity(Intent.createChooser(shareIntent, "分享到"));
				return "請選擇要分享的應用";

			} catch (IOException e) {
				// Any I/O failure falls through to the error message below.
				Log.d("DownloadManager", "Error: " + e);
			}

			return "抱歉，準備分享時發生錯誤";
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String answer) {
			showToast(answer);
		}
	}

	/**
	 * Names the file "Baby_" plus the current date and time; createTempFile adds a unique suffix,
	 * so two shares within the same second still get separate files. Returns null if creation
	 * fails.
	 */
	private File createImageFile() {
		@SuppressLint("SimpleDateFormat")
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "Baby_" + timeStamp + "_";
		File albumF = getExternalFilesDir(picDirName);
		File imageF;
		try {
			imageF = File.createTempFile(imageFileName, ".jpg", albumF);
		} catch (IOException e) {
			e.printStackTrace();
			imageF=null;
		}
		return imageF;
	}

	/**
	 * Returns null for a null or missing file, or for a directory.
	 */
	public static Uri getUriFromFile(File file){
		if(file!=null && file.exists() && file.isFile())
			return Uri.fromFile(file);
		return null;
	}

	public void showToast(String s){
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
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
