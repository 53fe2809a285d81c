/*
 * Fetches an ad list for idString on a background AsyncTask and parses its lines into ADItem
 * objects. It then syncs the app-private "adTemp" directory with that list: images that are
 * missing get downloaded, and files the list does not name get deleted. It also builds a weighted
 * index list and the first-show settings. Finally it reports ADisReady or ADisNotReady to the
 * context, which must implement GetADDataCallBack. Call startToGetAD to begin, and read the
 * getters once ADisReady has arrived.
 */
package com.dradetor.mobile.register.libary.adhelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.adhelper.data.ADItem;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class ADHelper {
	private Context context;
	private boolean isReady;
	private String  idString;
	private ArrayList<ADItem> allADItems;
	/**
	 * These codes go to the callback; ADView uses the same values for the matching messages.
	 */
	static final int ADisNotReady = 99012;
	static final int ADisReady = 99013;
	private static final String TAG = "ADHelper";
	GetADDataCallBack parentFunction;
	/**
	 * Holds each item's index repeated getShowPercent times, so a uniform pick from this list
	 * gives a weighted choice.
	 */
	private ArrayList<Integer> percentArray;
	/**
	 * Set to -1 when no item has an index order of 0.
	 */
	private int firstShowIndex;
	private int firstShowTime;
	private int normalShowTime;

	public AsyncTask<Void, Void, Void> getADList;
	
	/**
	 * Init this class,  you need send context and idString.
	 * @param context, = this
	 * @param idString
	 */
	public ADHelper(Context context,String idString){
		setContext(context);
		isReady = false;
		this.idString = idString;
		percentArray = new ArrayList<Integer>();
		allADItems = new ArrayList<ADItem>();
		// The cast throws ClassCastException if the context does not implement GetADDataCallBack.
		parentFunction = (GetADDataCallBack)context;
	}
	
	/**
	 * Start get ad 
	 */
	public void startToGetAD(){
		// Each call starts a new task, and only the most recent one is kept in the field.
		getADList = new GetADList().execute();
	}
	
	private class GetADList extends AsyncTask<Void,Void,Void>{

		@Override
		public void onPreExecute() {
		
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				TaskParams params = new TaskParams();			
				params.setUrlString(String.format("https://media-host.example/ads/%s/list.txt",idString));
				params.setTag(101);
				TaskReturn taskReturn = NetworkHelper.get(params);

				// Any other response code gives ADisNotReady, with no retry.
				if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK){			
					Log.d(TAG,taskReturn.getResponseMessage());
					String[] allADString = taskReturn.getResponseMessage().split("\n");
					// The second comma-separated field of the first line is the normal show time,
					// so a first line of "x,5" sets it to 5. Every later line becomes one ADItem.
					setNormalShowTime(Integer.parseInt(allADString[0].split(",")[1]));
					for(int i=1;i<allADString.length;i++) {
						ADItem adItem = new ADItem(allADString[i],"123");
						allADItems.add(adItem);
					}
					allADItems.trimToSize();
					// The file sync and the index build both run on this background thread before
					// isReady is set. The callback is also invoked on this thread, not the UI
					// thread.
					checkFileAndDownload();
					isReady = true;
					parentFunction.getMessageFromSubClass(ADisReady);					
				}else{
					parentFunction.getMessageFromSubClass(ADisNotReady);
				}
			}catch(Exception e){
				// A parse or network exception is only printed, so the callback receives no
				// message at all.
				e.printStackTrace();

			}

			return null;
		}
		
	} 
	/**
	 * Log the message when it is not null.
	 * @param msg
	 */
	public void nslog(String msg)
	{
		if(msg != null)
		{
			Log.d(getClass().getSimpleName(), msg);
		}
	}
	/**
	 * Check File Exits, and download it.
	 */
	public void checkFileAndDownload(){

		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("adTemp", Context.MODE_PRIVATE);
		// This snapshot is taken before any downloads. The deletion pass below therefore only
		// looks at files that were already present.
		File[]  currentImageFiles = directory.listFiles();

		for(ADItem adItem : allADItems){
			boolean isFileExist = false;
			nslog("Now check is "+adItem.getFileName());
			for(File currentImageFile : currentImageFiles){
				nslog(currentImageFile.getName());
				if(currentImageFile.getName().equals(adItem.getFileName())){
					isFileExist = true;
					break;
				}
			}
			if(!isFileExist){
				nslog("Download file "+adItem.getFileName());
				downloadFile(adItem.getFileName(),directory);
			}
		}
		// Removes cached files that are no longer named by any item in the list.
		for(File currentImageFile : currentImageFiles){
			boolean isExist = false;
			for(ADItem adItem : allADItems){
				if(currentImageFile.getName().equals(adItem.getFileName())){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				currentImageFile.delete();
			}
		}
		
		
		percentArray.clear();
		boolean isFirstShowExist = false;
		// With show percents of 30 and 70, percentArray gets 100 entries: thirty 0s followed by
		// seventy 1s. If several items have an index order of 0, the last one wins.
		for(int i=0;i<allADItems.size();i++){
			ADItem adItem = allADItems.get(i);
			// each item index is added once per percent point, for weighted random picks
			for(int j=0;j<adItem.getShowPercent();j++)
				percentArray.add(i);
			if(adItem.getIndexOrder() == 0){
				setFirstShowIndex(i);
				setFirstShowTime(adItem.getFirstShow());
				isFirstShowExist = true;
			}
		}
		if(!isFirstShowExist){
			setFirstShowIndex(-1);
			// With no designated first ad, the first display lasts the normal show time.
			setFirstShowTime(normalShowTime);
		}
	}
	/**
	 * Download file
	 */
	public void downloadFile(String fileName,File directory){

		// A name that resolves outside the directory, such as "../x", is skipped and nothing is
		// downloaded.
		if(!isInDirectory(directory, new File(directory,fileName))){
			nslog("Skip file "+fileName);
			return;
		}
		String url = String.format("https://media-host.example/ads/%s/%s",
				idString,fileName);
		URL myFileUrl = null;
		try {
			myFileUrl= new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] bitmapdata = getBytes(is);
            is.close();
            conn.disconnect();
            // The image is decoded and then re-encoded as PNG, and PNG ignores the quality value
            // of 70.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
            
            File targetFile = new File(directory,fileName);
            // decodeByteArray returns null for data it cannot decode, so the compress call fails
            // and execution lands in the catch below.
            try (FileOutputStream out = new FileOutputStream(targetFile)) {
            	bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            	out.flush();
            }catch (Exception e) {
            	e.printStackTrace();
            	// 不是圖檔時不留下空檔，下次再下載
            	targetFile.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	private static boolean isInDirectory(File directory, File file){
		try {
			// The trailing separator stops "adTempX" from matching "adTemp".
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as being outside the directory.
			return false;
		}
	}

	/**
	 *  Input stream  to byte array
	 * @param is,inputStream
	 */
	private byte[] getBytes(InputStream is) throws IOException {

		int len;
		int size = 1024;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		// Reads in 1 KiB chunks until end of stream, and the whole body is held in memory.
		while ((len = is.read(buf, 0, size)) != -1)
			bos.write(buf, 0, len);
		buf = bos.toByteArray();
		return buf;

	}
	/**
	 * Returns the task that startToGetAD stored.
	 */
	public AsyncTask<Void, Void, Void> getGetClassRoomList() {
		return getADList;
	}
	public void setGetClassRoomList(AsyncTask<Void, Void, Void> getADList) {
		this.getADList = getADList;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public boolean isReady() {
		return isReady;
	}
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	public String getIdString() {
		return idString;
	}
	public void setIdString(String idString) {
		this.idString = idString;
	}
	public ArrayList<ADItem> getAllADItems() {
		return allADItems;
	}
	public void setAllADItems(ArrayList<ADItem> allADItems) {
		this.allADItems = allADItems;
	}
	public GetADDataCallBack getParentFunction() {
		return parentFunction;
	}
	public void setParentFunction(GetADDataCallBack parentFunction) {
		this.parentFunction = parentFunction;
	}

	public ArrayList<Integer> getPercentArray() {
		return percentArray;
	}

	public void setPercentArray(ArrayList<Integer> percentArray) {
		this.percentArray = percentArray;
	}

	public int getFirstShowIndex() {
		return firstShowIndex;
	}

	public void setFirstShowIndex(int firstShowIndex) {
		this.firstShowIndex = firstShowIndex;
	}

	public int getFirstShowTime() {
		return firstShowTime;
	}

	public void setFirstShowTime(int firstShowTime) {
		this.firstShowTime = firstShowTime;
	}

	public int getNormalShowTime() {
		return normalShowTime;
	}

	public void setNormalShowTime(int normalShowTime) {
		this.normalShowTime = normalShowTime;
	}

}
