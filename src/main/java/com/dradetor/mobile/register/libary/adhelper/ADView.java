/*
 * A FrameLayout that rotates ad images cached in the app-private "adTemp" directory, driven by
 * broadcasts. When created, it reads two action names from the manifest meta-data, registers a
 * receiver on one of them, and sends isADReady on the other. An ADisReady broadcast carries the
 * items, the percent array and the timings; it shows the first ad and schedules a Timer, and each
 * timer tick sends changeToNextAD. A received changeToNextAD shows a weighted random ad. stopTimer
 * and restartAD unregister and re-register the receiver.
 */
package com.dradetor.mobile.register.libary.adhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.adhelper.data.ADItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ADView extends FrameLayout {

	/**
	 * Message codes; 99012 and 99013 match ADHelper's not-ready and ready codes.
	 */
	static final int isADReady = 9901;
	static final int changeToNextAD = 9902;
	static final int ADisNotReady = 99012;
	static final int ADisReady = 99013;

	/**
	 * Bundle keys that the ADisReady broadcast is expected to carry.
	 */
	static final String firstShowIndexString = "First show ad index";
	static final String normalTime = "Normal AD show Time";
	static final String allADItem = "all ad item"; 
	static final String percentArrayString = "show ad percent array list";
	private String callServerString;
	private String intentFilterString;
	private Context context;
	private ImageView adImage;
	
	private ArrayList<ADItem> allADItems;
	private ArrayList<Integer> percentArray;
	private volatile Timer timer;
	/**
	 * Stays true until rotation starts, and an ADisReady message is acted on only while it is
	 * true.
	 */
	private volatile boolean isStop;
	/**
	 * True when there is no live Timer, so one must be created before scheduling.
	 */
	private volatile boolean isCancal;
	private BitmapFactory.Options options;
	private GetMessageFromService getMessageFromService;
	/**
	 * Index into allADItems of the image currently shown; the click handler reads it.
	 */
	private int nowShowIndex;
	private int firstShowTime;
	private int firstShowIndex;
	private int normalShowTime;
	private int count;
	public ADView(Context context)
	{
		super(context);
		initView(context);
	}

	public ADView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ADView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	private void initView(Context context){

		View.inflate(context, R.layout.adview, this);
		callServerString = "null";
		intentFilterString = "null";
		percentArray = new ArrayList<Integer>();
		allADItems = new ArrayList<ADItem>();
		this.context = context;
		count = 0;
		isStop = true;		
		isCancal = true;		
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			callServerString  = (String) ai.metaData.get("callServices");
			intentFilterString  = (String) ai.metaData.get("IntentFilter");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		IntentFilter iFilter = new IntentFilter(intentFilterString);
		getMessageFromService = new GetMessageFromService();
		// With RECEIVER_NOT_EXPORTED, only broadcasts from this app are delivered.
		ContextCompat.registerReceiver(context, getMessageFromService, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		LinearLayout.LayoutParams  adViewParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		adViewParams.gravity = Gravity.CENTER;
		adImage = new ImageView(context);
		adImage.setBackgroundColor(Color.TRANSPARENT);
		// FIT_XY stretches the image to fill the view and ignores its aspect ratio.
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		adImage.setLayoutParams(adViewParams);
		adImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doItByClick();
			}
		});
		addView(adImage);
		options = new BitmapFactory.Options();
		// ARGB_8888 uses 4 bytes per pixel.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Asks for the ad state; the view stays empty until an ADisReady reply arrives.
		sendMessageToService(isADReady);	
	}

	protected void doItByClick(){

		if(allADItems == null)return;
		// Guards against a click that comes before any data is loaded or with an index out of
		// range.
		if(allADItems.size()<= nowShowIndex)return;
		ADItem adItem = allADItems.get(nowShowIndex);
		if(adItem.getClickType() ==  0){
			String url = "http://"+adItem.getToDo();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(i);				
		}
		if(adItem.getClickType() ==  1){
			String url = "tel:" + adItem.getToDo();
			// 沒有撥號權限時改開撥號畫面
			Intent intent = new Intent(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}
	public void stopTimer(){
		// isStop is set before cancelling so that a tick already running also cancels the timer.
		isStop = true;
		if(timer != null){
			timer.cancel();
			isCancal = true;
		}
		try{
			// Unregistering a receiver that is not registered throws; the error is only logged, so
			// stopTimer can be called more than once.
			context.unregisterReceiver(getMessageFromService);
		}catch(Exception e){
			nslog(e.getMessage());
		}
		
		nslog("Stop timer");
	}
	public class GetMessageFromService extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			int  msgFromService = bundle.getInt(CommandPool.intenType);
			nslog("AD Active get "+String.valueOf(msgFromService));

			try{
				if(msgFromService == ADisReady){
					// While rotation is already running, a repeated ADisReady is only logged.
					if(isStop){
						firstShowIndex = bundle.getInt(firstShowIndexString);
						percentArray = bundle.getIntegerArrayList(percentArrayString);
						// The bundle gives seconds and this converts them to milliseconds, so 5
						// becomes 5000.
						normalShowTime = bundle.getInt(normalTime)*1000;
						allADItems = bundle.getParcelableArrayList(allADItem);

						// If the index is out of range, nothing is shown and isStop stays true.
						if(firstShowIndex  < allADItems.size()){
							ADItem adItem;
							if(firstShowIndex != -1){
								adItem = allADItems.get(firstShowIndex);
								firstShowTime = adItem.getFirstShow()*1000;
								nslog(adItem.getFileName());
								showImage(adItem);
								nowShowIndex = firstShowIndex;
							}else{
								firstShowTime = normalShowTime;
								// With 100 entries, Math.random()*100 truncates to a value from 0
								// to 99. An empty array makes the modulo throw
								// ArithmeticException, which the catch below logs.
								int nextIndex = (int)(Math.random()*percentArray.size())%percentArray.size();
								adItem = allADItems.get(percentArray.get(nextIndex));
								showImage(adItem);
								nowShowIndex = percentArray.get(nextIndex);
							}
							if(isCancal){
								timer = new Timer(true);												
								isCancal = false;
							}
							// The first tick comes after firstShowTime, and later ticks come every
							// normalShowTime milliseconds.
							timer.schedule(new timerTask(), firstShowTime, normalShowTime);
							isStop = false;
						}
					}else{
						nslog("Get allADItem is null");
					}
				}
				if(msgFromService == changeToNextAD){
					int nextIndex = (int)(Math.random()*percentArray.size())%percentArray.size();
					nowShowIndex = percentArray.get(nextIndex);
					nslog("Now index="+String.valueOf(percentArray.get(nextIndex)));
					ADItem adItem = allADItems.get(percentArray.get(nextIndex));
					showImage(adItem);
				}
				
				
			}catch(Exception e){
				nslog(e.getMessage());
			}



		}

	}
	public class timerTask extends TimerTask {

		@Override
		public void run() {
			nslog("Time up");
			// A tick that finds isStop set cancels the timer, yet still sends one last
			// changeToNextAD.
			if(isStop){
				timer.cancel();
				isCancal = true;
			}
			sendMessageToService(changeToNextAD);
			count++;
		}
	}

	public void showImage(ADItem adItem){

		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("adTemp", Context.MODE_PRIVATE);
		// This is the same directory that ADHelper downloads into.
		String filePath = directory.toString()+"/"+adItem.getFileName();
		try{
			// decodeFile returns null for a missing or undecodable file, which clears the image.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			adImage.setImageBitmap(bitmap);
		}catch(Exception e){
			nslog(e.getMessage());
			nslog("out of memory");
		}
	}

	public void sendMessageToService(int flag){
		Intent intent = new Intent(callServerString);
		intent.putExtra(CommandPool.intenType,flag);
		// setPackage limits delivery to this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	public void nslog(String msg)
	{
		if(msg != null)
		{
			Log.d("ADView", msg);
		}
	}
	public void restartAD(){
		IntentFilter iFilter = new IntentFilter(intentFilterString);
		// Pairs with stopTimer: it registers the receiver again and asks for the ad state once
		// more.
		ContextCompat.registerReceiver(context, getMessageFromService, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		sendMessageToService(isADReady);
	}
	public boolean isStop() {
		return isStop;
	}
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
