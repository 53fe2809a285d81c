package com.dradetor.mobile.register.libary.soong;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.adhelper.ADHelper;
import com.dradetor.mobile.register.libary.adhelper.GetADDataCallBack;
import com.dradetor.mobile.register.libary.data.DoctorList;

public class SoongHospitalServices extends Service implements GetInternetDataCallBack, GetADDataCallBack
{
/*
屬性列表
*/
private Handler objHandler = new Handler();
private int counter;
private int countdown;
private int secondContdown;

private Boolean isContinue;
private Context context;
private DoctorList[] doctorList;

//service 主要四大工作，取得門診時間、取得門診掛號資料、取得休診資料，以及廣告資料
private int getRegisterTimestamp;
private SoongGetClinicHourTable getClinicHourTable;
private SoongGetRegisterTable getRegisterData;
private SoongGetRestTable getRestTable;
private ADHelper adHelper;

private int pageIndex;

AsyncTask<Void, Void, Void> mRegisterTask;

private Context mainProject;

private SoongOnLineBookingHelper onLineBookingHelper;
private SoongOnLineBookingReaderHelper onLineBookingReaderHelper;
private SoongGetRegisterClinicHourTable getRegisterClinicHourTable; 
private SoongGetNews getNewsTable;
private SoongGetClassRoom getClassRoom;
private GetMessageFromUserInterface getMessageFromUserInterface; //連接並且讓Service能取得Activity的訊息
private SoongGetBabyPicture getBabyPicture;
private GetMemoList getMemoList;

private Runnable mTask = new Runnable(){
@Override
public void run() {
	nslog(String.valueOf(countdown)+","+String.valueOf(secondContdown));
	if(isContinue==false) 
	   secondContdown--;
	
	if(secondContdown<=0) 
	   { 
		    stopSelf(); 
		    unregisterReceiver(getMessageFromUserInterface);
	   }
	else
	  {
		if(counter%getRegisterTimestamp==2)
		{
		 if(getRegisterData!=null)
		 {
		  getRegisterData.startToGetRegisterData();	
		   if(getRegisterData.isGetInternetData()) //如果有網路資料進來，降低timestamp的頻率
		   {
			getRegisterTimestamp=60;   
		   }
		 }
		 else
		 {
		  getRegisterData = new SoongGetRegisterTable(context,getClinicHourTable,doctorList);	 
		 }
		}
   
	
		  objHandler.postDelayed(mTask,1000); //每秒做一次  
	  }   
	 
	counter++;
	countdown--;
	if(countdown<0)
	{
     isContinue=false;
	 if(countdown==-1||countdown==-2)
	 {
 	 sendMessageToActivity(1902); 
	 }
	}
    
    if(getClinicHourTable.isGetInternetData()==false)
    {
     if(counter%15==1) getClinicHourTable.startToGetClinicHourTable();	
    }
    
  
}
};

private Runnable adTask = new Runnable(){

	@Override
	public void run() {
		
		nslog(String.format("adTask %d", countdown));
		
		adHelper.startToGetAD();

	}
	
};



@Override
public IBinder onBind(Intent intent) {
	Log.d("Sam","Here");	
	return null;
}

@Override
public void onCreate()
{
 super.onCreate();
 Log.d("Sam","OnClick");
 context = this;
 isContinue=true;
 secondContdown =2;
 IntentFilter filter = new IntentFilter("com.dradetor.mobile.soong.sned.to.service");
 getMessageFromUserInterface = new GetMessageFromUserInterface();
 ContextCompat.registerReceiver(this, getMessageFromUserInterface, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
 getRegisterTimestamp=5;
 doctorList=SoongCommonFunction.initDocList();
 
 for(int i=0;i<doctorList.length;i++)
 {
	 nslog(doctorList[i].toString()); 
 }
 
 this.getClinicHourTable = new SoongGetClinicHourTable(this,doctorList);
 this.getRestTable = new SoongGetRestTable(this,getClinicHourTable,doctorList);
 
 this.sendMessageToActivity(100);
 adHelper = new ADHelper(context,"soong");
 objHandler.postDelayed(mTask,1000);
 objHandler.postDelayed(adTask, 1000);
 counter=0;
 countdown=3000;
 this.getRegisterData = new SoongGetRegisterTable(this,getClinicHourTable,doctorList);  
 this.pageIndex=0;
 
 getMemoList = new GetMemoList(context);
 getMemoList.loadMemoFromWeb();
 
}


@Override
public void onDestroy()
{
 objHandler.removeCallbacks(mTask);
 objHandler.removeCallbacks(adTask);
 try {
  unregisterReceiver(getMessageFromUserInterface);
 } catch (IllegalArgumentException e) {
  nslog("receiver already unregistered"); //倒數結束時已取消註冊
 }
 super.onDestroy();
}

public void nslog(String message)
{
 if(message==null)
	Log.d(this.getClass().getSimpleName(),"Get null string");
 else   
    Log.d(this.getClass().getSimpleName(),message);	
}



private void sendMessageToActivity(int intentFlag)
{
  nslog(String.valueOf(intentFlag));
  Intent send_intent = new Intent("com.dradetor.mobile.soong.send.to.userinterface");
  send_intent.putExtra("Intent.Flag",intentFlag);
  send_intent.setPackage(getPackageName());
  sendBroadcast(send_intent);
}//send common message to client

private void sendMessageToActivity(Bundle intentbundle)
{
  Intent send_intent = new Intent("com.dradetor.mobile.soong.send.to.userinterface");
  send_intent.putExtras(intentbundle);
  send_intent.setPackage(getPackageName());
  sendBroadcast(send_intent);
}

private class GetMessageFromUserInterface extends BroadcastReceiver
{
@Override
public void onReceive(Context context, Intent intent)
{
 Bundle parameter =  intent.getExtras();
 Bundle tempBundle;
 System.gc();
 int intentflag = parameter.getInt("Intent.Flag");
 nslog("Service Get Intent Flag is "+String.valueOf(intentflag));
 switch(intentflag)
 {
  case 1001:
	   nslog("touch down");
	   isContinue=false;  
	   break;
  case 1002:
	   isContinue=true;
	   countdown = 3000;
	   secondContdown = 2;
	   break;
  case 1003:
	   if(getRegisterData.isGetInternetData())
	     sendMessageToActivity(10031);
	   else 
		sendMessageToActivity(10032);  
	   break;
  case 1004:
	   if(getClinicHourTable.isGetInternetData())
	     sendMessageToActivity(10041);
	   else 
		sendMessageToActivity(10042);  
	   break;
  case 4001:
	   sendNewClinicHourListBack();
	   break;
  case 4002:
	   sendNewRegisterListBack();
	   break;  
  case 4003:
	   getRestTable.startToGetRestData();  
	   break;
  case 1008:
	   if(getNewsTable==null)
	      getNewsTable = new SoongGetNews(context);
	   else
	      getNewsTable.startToGetNewsData();    
	   break;
  case 1009:
	   if(getClassRoom==null)
	      getClassRoom = new SoongGetClassRoom(context);
	   else
		  getClassRoom.startToGetClassRoomData();
	   break;
  case 1010:
	   int index = parameter.getInt("baby picture index");
	   if(getBabyPicture==null)
	     getBabyPicture = new SoongGetBabyPicture(context);
	   else
		 getBabyPicture.startToGetClassRoomData(index);
	   break;
  case 9901:
	   if(adHelper==null) 
          sendMessageToActivity(99012);
	   else  
	    if(adHelper.isReady())  
          sendDataToADClient();
	    else
	      sendMessageToActivity(99012);	
	   break;
  case 9902:
	   //暫時沒有意義;
	   sendMessageToActivity(9902);
	   break;
  case 3004:
	   if(onLineBookingHelper==null)
	   {
		onLineBookingHelper=new SoongOnLineBookingHelper(context,parameter.getString("Online booking UrlString"),
	                                                     parameter.getStringArrayList("Online booking Para Value"));   
	   }
	   else
	   {
		   onLineBookingHelper.startToOnLineBookingStep1Data(parameter.getString("Online booking UrlString"),
				                                             parameter.getStringArrayList("Online booking Para Value"));
	   }
	   break;
  case 3006:
	   if(onLineBookingReaderHelper==null)
	      onLineBookingReaderHelper = new SoongOnLineBookingReaderHelper(context,parameter.getStringArrayList("On Line query paramemter"));
	   else
	      onLineBookingReaderHelper.startToOnLineBookingReader(parameter.getStringArrayList("On Line query paramemter"));  
          break;
  case 3007:
	   if(onLineBookingReaderHelper==null)
		 sendMessageToActivity(10153);
	   else 
		onLineBookingReaderHelper.startToOnLineBookingCancel(parameter.getString("On line booking cancal id"));	 
	   break;
  case 4005:
	   if(getRegisterClinicHourTable==null)
		getRegisterClinicHourTable = new SoongGetRegisterClinicHourTable(context);  
	   else
	    getRegisterClinicHourTable.startToGetRegisterData();
      break;
  case 2005:
	   pageIndex = parameter.getInt("Page Index");
	   break;
  case 2006:
	   tempBundle = new Bundle();
	   tempBundle.putInt("Page Index", pageIndex);  
	   tempBundle.putInt("Intent.Flag", 2006);
       sendMessageToActivity(tempBundle);
	   break;
  default:
	   break;
 } 
}
}

@Override
public void getMessageFromSubClass(int intentflag) {
  switch(intentflag)
  {
   case 10033:
	    sendNewRegisterListBack();
	    break;
   case 10043:
	    getRegisterData.startToGetRegisterData();
	    break;
   case 10073:
	    Bundle parameter = new Bundle();
	    parameter.putInt("Intent.Flag",4003);	
	    parameter.putParcelableArrayList("new Clinic Hour Rest list", this.getRestTable.getClinicRest());	
	    sendMessageToActivity(parameter);
		break;
   case 99013:
	   this.sendDataToADClient();
	   break;
   case 10131:
	   this.sendOnLineBookingResultBack(intentflag);
	   break;
   case 10132:
	   this.sendOnLineBookingResultBack(intentflag);
	   break;
   case 10141:
	   this.sendOnLineBookingReaderResultBack(intentflag);
	   break;
   case 10142:
	   this.sendOnLineBookingReaderResultBack(intentflag);
	   break;
   case 10151:
	   this.sendOnLineBookingCancalResultBack(intentflag);
	   break;
   case 10152:
	   this.sendOnLineBookingCancalResultBack(intentflag);
	   break;
   case 10121:
	  this.sendMessageToActivity(intentflag);
	  break;
   case 10122:
	   this.sendMessageToActivity(intentflag);
	   break;
   case 10113:
	   Bundle tempBundle = new Bundle();
	   tempBundle.putInt("Intent.Flag",10111);
	   tempBundle.putParcelableArrayList("new Register Clinic Hour List", this.getRegisterClinicHourTable.getClinicRegisterList());
	   tempBundle.putInt("new Register Clinic Hour List maxDate",this.getRegisterClinicHourTable.getMaxDate());
	   tempBundle.putInt("new Register Clinic Hour List Year", this.getRegisterClinicHourTable.getYear());
	   tempBundle.putInt("new Register Clinic Hour List Month",this.getRegisterClinicHourTable.getMonth());
	   tempBundle.putInt("new Register Clinic Hour List Day", this.getRegisterClinicHourTable.getDay());
	   sendMessageToActivity(tempBundle);
	   break;
   case 10083:
	   tempBundle = new Bundle();
	   tempBundle.putInt("Intent.Flag", 10081);
	   tempBundle.putString("new News list", this.getNewsTable.getNewList());
	   sendMessageToActivity(tempBundle);
       break;
   case 10093:
	   tempBundle = new Bundle();
	   tempBundle.putInt("Intent.Flag", 10091);
	   tempBundle.putStringArrayList("new classroom list", this.getClassRoom.getClassRoomList());
	   sendMessageToActivity(tempBundle);
       break;
   case 10103:
	   tempBundle = new Bundle();
	   tempBundle.putInt("Intent.Flag", 10101);
	   tempBundle.putStringArrayList("new baby picture list", this.getBabyPicture.getBabyPictureList());
	   sendMessageToActivity(tempBundle);
	   break;
   default:
	   nslog("Get a nudefine no:"+String.valueOf(intentflag)); 
       break;
  }
}

public void sendNewClinicHourListBack()
{
  if(this.getClinicHourTable.getClinicHourLst().size()>0)
  {
    Bundle parameter = new Bundle();
    parameter.putParcelableArrayList("new Clinic Hour list", this.getClinicHourTable.getClinicHourLst());
    parameter.putInt("Intent.Flag",4001);
    sendMessageToActivity(parameter);
    
  }  
}

private void sendNewRegisterListBack()
{
  Bundle parameter = new Bundle();
  parameter.putParcelableArrayList(CommandPool.newRegisterList, this.getRegisterData.getRegisterInfoLst());	
  parameter.putInt("Intent.Flag",4002);
  sendMessageToActivity(parameter);
}

public void setMainProject(Context context)
{
 this.mainProject=context;
}

public Context getMainProject()
{
 return this.mainProject; 
}

private void sendOnLineBookingResultBack(int intentflag)
{
	Bundle tempBundle = new Bundle();
	tempBundle.putStringArrayList("OnLine booking result", onLineBookingHelper.getBackResult());
	tempBundle.putInt("Intent.Flag", intentflag);
	sendMessageToActivity(tempBundle);
}

private void sendOnLineBookingReaderResultBack(int intentFlag)
{
	Bundle tempBundle = new Bundle();
	tempBundle.putStringArrayList("On Line booking result", onLineBookingReaderHelper.getBackResult());
	tempBundle.putInt("Intent.Flag", intentFlag);
	sendMessageToActivity(tempBundle);
}

private void sendOnLineBookingCancalResultBack(int intentFlag)
{
	Bundle tempBundle = new Bundle();
	tempBundle.putStringArrayList("On line booking cancal result", onLineBookingReaderHelper.getCancalResult());
	tempBundle.putInt("Intent.Flag", intentFlag);
	sendMessageToActivity(tempBundle);
}

public void sendDataToADClient()
{
	Bundle tempBundle = new Bundle();
	tempBundle.putParcelableArrayList("all ad item", adHelper.getAllADItems());
	tempBundle.putInt("Intent.Flag", 99013);
	tempBundle.putInt("First show ad index", adHelper.getFirstShowIndex());
	tempBundle.putInt("Normal AD show Time", adHelper.getNormalShowTime());
	tempBundle.putIntegerArrayList("show ad percent array list", adHelper.getPercentArray());
	sendMessageToActivity(tempBundle);
}
}//end of the main class
