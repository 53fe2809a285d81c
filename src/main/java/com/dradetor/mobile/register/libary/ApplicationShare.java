/*
 * Application subclass that, when the process starts, creates an FCMHelper and a GetMemoList and
 * starts the memo download. It then shows the downloaded startup or booking notice in a dialog, at
 * most once each, until the matching flag is set back to true.
 */
package com.dradetor.mobile.register.libary;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.dradetor.mobile.register.libary.soong.GetMemoList;

public class ApplicationShare extends Application implements GetInternetDataCallBack {
	private static final String TAG = "ApplicationShare";
	private GetMemoList getMemoList;
	public FCMHelper fcmHelper;
	private boolean isShowBooking=true;
	private boolean isShowStartUP=true;
	@Override
	public void onCreate() {
		super.onCreate();
		fcmHelper = new FCMHelper(this);
		if (getMemoList == null) {
			getMemoList = new GetMemoList(this);
		}
		//下載特別通知
		getMemoList.startToGetMemoList();
	}
	public void showPopupMessage(Context context,int messageType)
	{
		String getMessage=null;
		switch(messageType)
		{
		case 0://開始聯絡醫院
			getMessage=getMemoList.getStartupMessage();
			// The flag is cleared on the first call even when the message is null or too short to
			// show. A notice that arrives later is therefore not shown unless setShowStartUP(true)
			// or setShowBooking(true) is called first.
			if (isShowStartUP) {
				isShowStartUP = false;
			} else {
				getMessage = null;
			}
			break;
		case 1://網路掛號
			getMessage=getMemoList.getBookingMessage();
			if (isShowBooking) {
				isShowBooking = false;
			} else {
				getMessage = null;
			}
			break;
		}
		// Message types other than 0 and 1 leave the message null. A message of four characters or
		// fewer is treated as empty and shows no dialog.
		if( getMessage!=null && getMessage.length()>4 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("特別通知");
			builder.setMessage(getMessage);
			builder.setNeutralButton("確定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					
				}
			});
			builder.show();
		}
	}
	@Override
	public void getMessageFromSubClass(int message) {
	}
	public GetMemoList getGetMemoList() {
		return getMemoList;
	}
	public boolean isShowBooking() {
		return isShowBooking;
	}
	public void setShowBooking(boolean isShowBooking) {
		this.isShowBooking = isShowBooking;
	}
	public boolean isShowStartUP() {
		return isShowStartUP;
	}
	public void setShowStartUP(boolean isShowStartUP) {
		this.isShowStartUP = isShowStartUP;
	}
	
}
