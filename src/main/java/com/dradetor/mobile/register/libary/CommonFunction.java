/*
 * Links a screen to a background hospital service through broadcasts that stay inside the app. It
 * starts the service when needed, sends it numbered commands, and turns the service's replies into
 * calls on the screen's CommonFunctionCallBack. The long constructors choose one send/reply action
 * pair from projectType, run checkService, and then register GetMessageFromService for the reply
 * action, so the screen must call stopIntent when it is done. Incoming replies are routed by their
 * intenType flag, and many are forwarded only when parentID names the screen that expects them.
 * The remaining helpers cover logging, alert dialogs, network checks, blocking image downloads on
 * the calling thread, and decoding HTML numeric character references.
 */
package com.dradetor.mobile.register.libary;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.RegisterItem;
import com.dradetor.mobile.register.libary.soong.SoongHospitalServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonFunction {
	/**
	 * Registered by the long constructors and released by stopIntent; the two-argument constructor
	 * leaves it null.
	 */
	private GetMessageFromService getMessageFromService;

	private String tagName;
	private Context context;
	/**
	 * Target of every forwarded reply. The five-argument constructor sets it by casting the
	 * context; the other constructors leave it null, and then onReceive drops replies and
	 * checkService skips the restart call.
	 */
	CommonFunctionCallBack parentFunction;

	/**
	 * Action string put on every broadcast that sendMessageToService sends to the service.
	 */
	private String callService;
	/**
	 * Action string the receiver is registered for, so only broadcasts carrying it reach
	 * onReceive.
	 */
	private String callActivity;

	/**
	 * Identifies the owning screen; onReceive compares it with screen IDs to decide whether gated
	 * replies are forwarded.
	 */
	private int parentID;
	private int screenType;
	private int projectType;

	private boolean goToNextPage;
	private NetworkInfo wifiInfo;
	private NetworkInfo mobileInfo;
	/**
	 * Gate for checkService: while false, it neither starts the service nor sends the keep-alive,
	 * and it returns false.
	 */
	boolean doSomething;

	/**
	 * Lightweight form that sets only the tag and context and leaves every other field at its
	 * default. It registers no receiver and does not touch the service, so it suits the logging,
	 * dialog, network and image helpers.
	 */
	public CommonFunction(String tagName, Context context) {
		super();
		this.context = context;
		this.tagName = tagName;
	}

	public CommonFunction(String tagName, Context context, boolean goToNextPage, int parentID, int projectType) {
		super();
		this.context = context;
		this.tagName = tagName;
		setGoToNextPage(goToNextPage);
		setParentID(parentID);
		this.projectType = projectType;
		// Throws ClassCastException unless the context implements CommonFunctionCallBack, as both
		// callback base activities do.
		this.parentFunction = (CommonFunctionCallBack) context;
		// Soong projects talk to SoongHospitalServices over their own action pair; every other
		// projectType uses the standard pair.
		if (projectType != CommandPool.soongHospitalID) {
			setCallService(CommandPool.callStandardService);
			setCallActivity(CommandPool.callStandardActivity);
		} else {
			setCallService(CommandPool.callSoongService);
			setCallActivity(CommandPool.callSoongActivity);
		}
		// Must be set before checkService runs, because checkService does nothing while it is
		// false. callService must already be set too, because checkService ends by broadcasting a
		// keep-alive to it.
		doSomething = true;
		checkService();
		nslog(callActivity);
		// Registered only after checkService, so a restart request raised inside checkService is a
		// direct call rather than a broadcast. Being not exported, it receives broadcasts only
		// from this app.
		IntentFilter filter = new IntentFilter(callActivity);
		getMessageFromService = new GetMessageFromService();
		ContextCompat.registerReceiver(context, getMessageFromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Snapshot taken at construction; isNetworkON refreshes both values later.
		setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

	}

	/**
	 * Same setup as the five-argument constructor except that parentFunction is never set. Replies
	 * are therefore logged but not forwarded, and no restart callback runs.
	 */
	public CommonFunction(String tagName, Context context, boolean goToNextPage, int parentID, int projectType, boolean noParent) {
		super();
		this.context = context;
		this.tagName = tagName;
		setGoToNextPage(goToNextPage);
		setParentID(parentID);
		this.projectType = projectType;
		if (projectType != CommandPool.soongHospitalID) {
			setCallService(CommandPool.callStandardService);
			setCallActivity(CommandPool.callStandardActivity);
		} else {
			setCallService(CommandPool.callSoongService);
			setCallActivity(CommandPool.callSoongActivity);
		}
		doSomething = true;
		checkService();
		nslog(callActivity);
		IntentFilter filter = new IntentFilter(callActivity);
		getMessageFromService = new GetMessageFromService();
		ContextCompat.registerReceiver(context, getMessageFromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

	}

	/**
	 * Ignores null, so callers can log values that may be missing without checking them first.
	 */
	public void nslog(String value) {
		if (value != null) {
			Log.d(tagName, value);
		}
	}

	/**
	 * ServerError says clinic information is not available yet and to retry later; NetworkError
	 * asks the user to check the connection and restart the app. Any other tagID gives a dialog
	 * with no title or message, only the button.
	 */
	public void ShowAlertDialog(int tagID) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		switch (tagID) {
			case CommandPool.ShowAlertDialog_ServerError:
				ad.setTitle("網路延誤");
				ad.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
				break;
			case CommandPool.ShowAlertDialog_NetworkError:
				ad.setTitle("網路問題");
				ad.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
				break;
		}
		// An empty listener is enough, because the neutral button dismisses the dialog on its own.
		ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}

	/**
	 * Handles each broadcast with the callActivity action on the main thread, dispatching on the
	 * int stored under intenType.
	 */
	public class GetMessageFromService extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int flag = bundle.getInt(CommandPool.intenType);
			nslog("Active get " + String.valueOf(flag));
			// The flag is logged before this check, so a screen built without a parent still shows
			// the traffic in the log.
			if (parentFunction == null)
				return;
			switch (flag) {
				case CommandPool.SericeStopAndRestart:
					if (parentFunction != null)
						parentFunction.callBackFunctionRestart();
					break;
				case CommandPool.getClinicHourListData: {
					ArrayList<ClinichHourList> clinicList = bundle
							.getParcelableArrayList(CommandPool.newClinicHourList);
					parentFunction.callBackFunction(clinicList);
				}
				break;
				case CommandPool.getRegisterListData:
					// Register lists go only to the register-list screen; any other screen that
					// receives this flag ignores it.
					if (parentID == CommandPool.HospitalRegisterListActivityID) {
						ArrayList<RegisterItem> arrayList = bundle.getParcelableArrayList(CommandPool.newRegisterList);
						parentFunction.callBackFunctionRegister(arrayList);
					}
					break;
				case CommandPool.getClinicHourRestListData: {
					ArrayList<ClinichRestHourList> restList = bundle
							.getParcelableArrayList(CommandPool.newClinicHourRestList);
					parentFunction.callBackFunctionClinicRestList(restList);
				}
				break;
				// These status flags carry no payload, so the flag itself goes to the int overload
				// and the screen acts on its value.
				case CommandPool.isGetRegisterListData_Yes:
				case CommandPool.isGetRegisterListData_No:
				case CommandPool.isGetClinicHourListDataReturn_Yes:
				case CommandPool.isGetClinicHourListDataReturn_No:
					parentFunction.callBackFunction(flag);
					break;
				case CommandPool.isGetNewsList_Yes:
					if (parentID == CommandPool.HospitalRegisterNewsServiceActivityID
							|| parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID) {
						String value = bundle.getString(CommandPool.newNewsList);
						parentFunction.callBackFunctionNewsList(value);
					}
					break;
				case CommandPool.isGetClassroomList_Yes:
					if (parentID == CommandPool.HospitalRegisterClassRoomServiceActivityID) {
						ArrayList<String> arraylist = bundle.getStringArrayList(CommandPool.classRoomList);
						parentFunction.callBackFunctionArrayListString(arraylist);
					}
					break;
				case CommandPool.isGetClassroomListRegister_Error:
				case CommandPool.isGetClassroomListRegister_Finish:
					if (parentID == CommandPool.HospitalRegisterClassRoomServiceRegisterActivityID) {
						String result = bundle.getString(CommandPool.classRoomRegisterResult);
						parentFunction.callBackFunction(result);
					}
					break;
				case CommandPool.isGetBabyPictureList_Yes:
					if (parentID == CommandPool.HospitalRegisterBabyPictureServiceActivityID) {
						ArrayList<String> arraylist = bundle.getStringArrayList(CommandPool.babyPictureList);
						parentFunction.callBackFunctionArrayListString(arraylist);
					}
					break;
				case CommandPool.isGetRegisterClinicList_Yes: {
					ArrayList<ClinichRegisterItem> arrayList = bundle.getParcelableArrayList(CommandPool.newRegisterClinicHourList);
					// Besides the list, the reply carries maxDate, year, month and day as separate
					// ints; each reads as 0 if absent.
					parentFunction.callBackfunctionRegisterClinicList(arrayList, bundle.getInt(CommandPool.newRegisterClinicHourList_maxDate), bundle.getInt(CommandPool.newRegisterClinicHourList_Year), bundle.getInt(CommandPool.newRegisterClinicHourList_Month), bundle.getInt(CommandPool.newRegisterClinicHourList_Day));
				}
				break;
				case CommandPool.isGetStartOnlineBookingStep1_Error:
				case CommandPool.isGetStartOnlineBookingStep1_Finish:
					parentFunction.callBackFunction(flag);
					break;

				case CommandPool.isGetStartOnlineBookingStep1_Finish_WithPara: {
					String cookies = bundle.getString(CommandPool.onLineBookingStep1Result);
					// The step-1 result string is delivered through the same string callback used
					// for news lists.
					parentFunction.callBackFunctionNewsList(cookies);
				}
				break;
				case CommandPool.isGetStartOnlineBookingStep2_Error:
				case CommandPool.isGetStartOnlineBookingStep2_Finish:
					// Error and finish share one path, so the screen can tell them apart only from
					// the list contents.
					ArrayList<String> arrayList = bundle.getStringArrayList(CommandPool.onLineBookingResult);
					parentFunction.callBackFunctionArrayListString(arrayList);
					break;
				case CommandPool.isGetStartOnlineBookingReader_Error:
				case CommandPool.isGetStartOnlineBookingReader_Finish: {
					ArrayList<String> array = bundle.getStringArrayList(CommandPool.onLinebookingReaderResult);
					parentFunction.callBackFunctionArrayListString(array);
				}
				break;
				case CommandPool.isGetStartOnlineBookingReader_init_Finish:
				case CommandPool.isGetStartOnlineBookingReader_init_Error:
				case CommandPool.isGetStartOnlineBookingReader_step1_Finish:
				case CommandPool.isGetStartOnlineBookingReader_step1_Error:
					// The init and step-1 reader flags reach only the reader-input screen.
					if (parentID == CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID)
						parentFunction.callBackFunction(flag);
					break;
				case CommandPool.isGetStartOnlineBookingCancal_Error:
				case CommandPool.isGetStartOnlineBookingCancal_Finish: {
					ArrayList<String> array = bundle.getStringArrayList(CommandPool.onLineBookingReaderCancelResult);
					parentFunction.callBackFunctionArrayListString(array);
				}
				break;
				// Unlike the other cancel flags, this one carries no list and is passed as the
				// int.
				case CommandPool.isGetStartOnlineBookingCancal_InternalError:
					parentFunction.callBackFunction(flag);
					break;
				case CommandPool.isGetStartDurgsReader_Error:
				case CommandPool.isGetStartDurgsReader_NoRecorder: {
					if (parentID == CommandPool.HospitalRegisterDrugsActivityID
							|| parentID == CommandPool.HospitalRegisterDrugsListActivityID) {
						parentFunction.callBackFunction(flag);
					}
				}
				break;
				case CommandPool.isGetStartDurgsReader_Finish:
					if (parentID == CommandPool.HospitalRegisterDrugsActivityID
							|| parentID == CommandPool.HospitalRegisterDrugsListActivityID) {
						ArrayList<String> arraylist = bundle.getStringArrayList(CommandPool.drugsResult);
						parentFunction.callBackFunctionArrayListString(arraylist);
					}
					break;
				case CommandPool.GetPageIndex:
					parentFunction.callBackFunction(bundle);
					// falls through to the log below
				default:
					// Also where flags that no case handles end up; they are logged and dropped.
					nslog("Get from server " + String.valueOf(flag));
					break;
			}
		}
	}

	public void startLog(String className) {
		FlurryHelper.startLoging(context, className);
	}

	public void stopLog() {
		FlurryHelper.stopLoging(context);
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public int getParentID() {
		return parentID;
	}

	/**
	 * A change after construction affects later checkService and isMyServiceRunning calls. It does
	 * not affect the action strings already chosen or the receiver already registered.
	 */
	public void setProjectType(int type) {
		this.projectType = type;
	}

	public int getProjectType() {
		return projectType;
	}

	public void setGoToNextPage(boolean goToNextPage) {
		this.goToNextPage = goToNextPage;
	}

	public void setCallService(String callService) {
		this.callService = callService;
	}

	public String getCallService() {
		return callService;
	}

	/**
	 * Changing it after construction does not re-register the receiver, which keeps listening on
	 * the old action.
	 */
	public void setCallActivity(String callActivity) {
		this.callActivity = callActivity;
	}

	public String getCallActivity() {
		return callActivity;
	}

	public void setWifiInfo(NetworkInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	public NetworkInfo getWifiInfo() {
		return wifiInfo;
	}

	public void setMobileInfo(NetworkInfo mobileInfo) {
		this.mobileInfo = mobileInfo;
	}

	public NetworkInfo getMobileInfo() {
		return mobileInfo;
	}

	public boolean isGoToNextPage() {
		return goToNextPage;
	}

	/**
	 * Starts the project's service (SoongHospitalServices for projectType 100, else the standard
	 * HospitalServices) if it is not running and asks the screen to restart. It then always sends
	 * message 1002 while doSomething is set, which the constructors always do.
	 */
	public boolean checkService() {
		// Asks for a garbage collection before the running-services scan; the runtime may ignore
		// the request.
		System.gc();
		if (doSomething) {
			// Starts the service only when the scan finds no running instance, so the screen is
			// asked to restart only after a fresh start.
			if (!isMyServiceRunning((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))) {
				// The standard service is named by a class-name string, while the Soong service is
				// referenced by its class.
				Intent serviceIntent = projectType != CommandPool.soongHospitalID ? new Intent().setClassName(context, "com.dradetor.mobile.register.libary.HospitalServices")
						: new Intent(context, SoongHospitalServices.class);
				context.startService(serviceIntent);
				if (parentFunction != null)
					parentFunction.callBackFunctionRestart();
			}
			sendMessageToService(CommandPool.keepAlive);
			return true;
		}
		return false;
	}

	/**
	 * Returns true if any running service's class name equals the one chosen by projectType; an
	 * empty list gives false.
	 */
	public boolean isMyServiceRunning(ActivityManager manager) {
		Boolean getResult = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (projectType != CommandPool.soongHospitalID) {
				if ("com.dradetor.mobile.register.libary.HospitalServices".equals(service.service
						.getClassName())) {
					getResult = true;
				}
			} else {
				if ("com.dradetor.mobile.register.libary.soong.SoongHospitalServices".equals(service.service
						.getClassName())) {
					getResult = true;
				}
			}
		}
		return getResult;
	}

	public Boolean isNetworkON() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Both types are re-read on every call, so getWifiInfo and getMobileInfo afterwards
		// reflect this check.
		setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

		// A device without mobile data (or without wifi) has no NetworkInfo for that type.
		return (wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable());

	}

	/**
	 * Pairs with the registration in the long constructors; until it is called, the receiver stays
	 * registered with the context.
	 */
	public void stopIntent() {
		context.unregisterReceiver(getMessageFromService);
	}

	public void sendMessageToService(int id) {
		nslog(String.valueOf(id));
		Intent intent = new Intent(callService);
		// setPackage limits delivery to receivers in this app; the command id travels as the
		// intenType extra.
		intent.setPackage(context.getPackageName());
		intent.putExtra(CommandPool.intenType, id);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the caller's extras as they are, without adding intenType or logging, so the caller
	 * supplies every key.
	 */
	public void sendMessageToService(Bundle bundle) {
		Intent intent = new Intent(callService);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}

	public int getScreenType() {
		return screenType;
	}

	/**
	 * Fetches on the calling thread with a 3-second connect timeout and shows the image scaled to
	 * width. A non-200 response leaves the view unchanged, and URL or I/O failures are only
	 * printed.
	 */
	public void LoadImageFromWeb(String path, ImageView imageView, int width) {
		try {
			InputStream input = null;
			BitmapFactory.Options bOptions = null;
			String[] array = path.split("/");
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				if (array[i].getBytes().length == array[i].length()) {
					stringBuilder.append(array[i]);
				} else {
					stringBuilder.append(URLEncoder.encode(array[i], "UTF-8"));
				}
				if (i < array.length - 1)
					stringBuilder.append("/");
			}
			URL url = new URL(stringBuilder.toString());
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(3000);
			// Requires an http or https URL, since the connection is cast to HttpURLConnection.
			HttpURLConnection httpConn = (HttpURLConnection) urlConnection;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				nslog(stringBuilder.toString());
				input = httpConn.getInputStream();
				// The whole body is buffered first, so decodeByteArray works on complete data.
				byte[] byteChunk = getBytes(input);
				bOptions = new BitmapFactory.Options();
				bOptions.inPurgeable = true;

				try {
					// inNativeAlloc is not public, so it is looked up by name
					Field mFld_nativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
					mFld_nativeAlloc.setBoolean(bOptions, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

				Bitmap bitmap = BitmapFactory.decodeByteArray(byteChunk, 0,
						byteChunk.length);
				input.close();
				if (bitmap != null) {
					// Scaled to the requested width before display; see getResizedBitmap.
					imageView.setImageBitmap(getResizedBitmap(bitmap, width));
				} else {
					nslog("Decode error");
				}
			}
		} catch (MalformedURLException e) {
			System.out.println(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Reads 1024-byte chunks until end of stream and returns all the bytes; an empty body gives an
	 * empty array. The caller closes the stream.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf, 0, size)) != -1)
			bos.write(buf, 0, len);
		buf = bos.toByteArray();
		return buf;
	}

	/**
	 * Scales both axes by width / originWidth, which keeps the aspect ratio. Example: a 400x300
	 * bitmap with width 200 gives a scale of 0.5 and a 200x150 result. The source bitmap is left
	 * as it is.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int width) {
		int originWidth = bm.getWidth();
		int originHeight = bm.getHeight();

		float scaleWidth = (float) width / originWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		System.gc();
		return Bitmap.createBitmap(bm, 0, 0, originWidth, originHeight, matrix,
				false);
	}

	/**
	 * 將HTML的十進位字元參照（&#NNNN;）轉成對應的字元
	 */
	public static String htmlUnicodeToJavaUnicode(String unicodeStr) {
		StringBuffer sb = new StringBuffer();
		// Each call converts only the first "&#" reference, then recurses on the text after its
		// ";" so later references are handled in turn. Without "&#" or a closing ";", the input is
		// returned unchanged.
		int position = unicodeStr.indexOf("&#");
		if (position < 0) {
			sb.append(unicodeStr);
		} else {
			int endpoint = unicodeStr.indexOf(";", position + 2);
			if (endpoint < 0) {
				sb.append(unicodeStr);
			} else {
				String parts1 = unicodeStr.substring(0, position);
				String parts2 = unicodeStr.substring(endpoint + 1);
				String base10String = unicodeStr.substring(position + 2, endpoint);
				// Example: "&#20013;" gives 20013, which is hex 4e2d.
				String base16String = Integer.toHexString(Integer.parseInt(base10String));
				// Padded to the four digits of one UTF-16 unit, so "&#65;" gives 0041.
				while (base16String.length() < 4) {
					base16String = "0".concat(base16String);
				}
				int byteNum = base16String.length() / 2;
				// The FE FF byte-order mark makes UTF_16 read the next two bytes as big-endian,
				// and the loop writes the four hex digits into indexes 2 and 3. Example: 4e2d
				// gives FE FF 4E 2D, which decodes to one character.
				byte[] byteArray = {(byte) 0xfe, (byte) 0xff, 0, 0};
				for (int i = 0, j = 3; i < base16String.length(); i = i + 2, j++) {
					byteArray[j - 1] = (byte) Integer.parseInt(base16String.substring(i, i + 2), 16);
				}
				try {
					sb.append(parts1).append(new String(byteArray, StandardCharsets.UTF_16)).append(htmlUnicodeToJavaUnicode(parts2));
				} catch (Exception e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Blocks while fetching and decodes straight from the stream; a body that will not decode sets
	 * a null bitmap. A malformed URL or I/O failure is printed and leaves the view unchanged, and
	 * any connection that was opened is disconnected.
	 */
	public void downloadFile(String fileName, ImageView imageView) {
		URL url = null;
		try {
			url = new URL(fileName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		HttpURLConnection request = null;
		try {
			request = (HttpURLConnection) url.openConnection();
			request.setDoInput(true);
			request.connect();
			InputStream input = request.getInputStream();
			Bitmap pic = BitmapFactory.decodeStream(input);
			imageView.setImageBitmap(pic);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (request != null)
				request.disconnect();
		}
	}

	/**
	 * Downloads the same way as the two-argument form. It also returns the value of the last
	 * header whose key is exactly "set-cookie" in lowercase, or an empty string when there is none
	 * or the request fails.
	 */
	public String downloadFile(String fileName, ImageView imageView, String mightBeNull) {
		String cookie = "";
		URL url = null;
		try {
			url = new URL(fileName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return cookie;
		}
		HttpURLConnection request = null;
		try {
			request = (HttpURLConnection) url.openConnection();
			request.setDoInput(true);
			request.connect();
			InputStream input = request.getInputStream();
			Map<String, List<String>> map = request.getHeaderFields();
			// Walks header positions 0 to map.size() - 1; the null check skips entries that have
			// no key.
			for (int i = 0; i < map.size(); i++) {
				String key = request.getHeaderFieldKey(i);
				String value = request.getHeaderField(i);
				if (key != null) {
					if (key.equals("set-cookie")) {
						cookie = value;
					}
				}
			}
			Bitmap pic = BitmapFactory.decodeStream(input);
			imageView.setImageBitmap(pic);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (request != null)
				request.disconnect();
		}

		return cookie;
	}
}
