/*
 * An Android background service that fetches clinic hours, registrations, rest days, ads and other
 * hospital data through helper objects, and relays the results to the app's activity as
 * package-scoped broadcasts. The activity sends integer command codes, and the inner receiver
 * dispatches each one: it either answers from a helper's current state or starts a helper fetch.
 * Helpers report completion through getMessageFromSubClass, which packs their results into a
 * Bundle and broadcasts it back. A one-second Handler loop refreshes registration data, retries
 * clinic hours and runs a two-stage keep-alive countdown; when the activity stops sending
 * keep-alive commands, the service stops itself.
 */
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
/**
 * Ticks of mTask since onCreate; the modulo checks on it set how often the register refresh and
 * the clinic-hour retry run.
 */
private int counter;
/**
 * First-stage keep-alive budget in ticks. Reset by keepAlive; once it goes negative, isContinue is
 * forced false.
 */
private int countdown;
/**
 * Second-stage budget in ticks. It only falls while isContinue is false, and the service stops
 * when it reaches 0.
 */
private int secondContdown;

/**
 * When false, each tick consumes the second-stage budget; set by stopService or by countdown
 * running out.
 */
private Boolean isContinue;
private Context context;
/**
 * Built once in onCreate and handed to the clinic-hour, register and rest tables, so all three
 * work on the same doctor array.
 */
private DoctorList[] doctorList;

//service 主要四大工作，取得門診時間、取得門診掛號資料、取得休診資料，以及廣告資料
private int getRegisterTimestamp;
private SoongGetClinicHourTable getClinicHourTable;
private SoongGetRegisterTable getRegisterData;
private SoongGetRestTable getRestTable;
private ADHelper adHelper;

/**
 * Held only so the activity can store and read back a page number via SetPageIndex and
 * GetPageIndex.
 */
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

/**
 * Reposts itself every second until secondContdown reaches 0; that tick neither reposts nor runs
 * again, so stopping the loop needs no removeCallbacks.
 */
private Runnable mTask = new Runnable(){
@Override
public void run() {
	nslog(String.valueOf(countdown)+","+String.valueOf(secondContdown));
	if(isContinue==false) 
	   secondContdown--;
	
	// The receiver is unregistered here, which is why onDestroy must tolerate a second unregister.
	if(secondContdown<=0) 
	   { 
		    stopSelf(); 
		    unregisterReceiver(getMessageFromUserInterface);
	   }
	else
	  {
		// With period 5 this fires at counter 2, 7, 12…; with 60 at counter 2, 62, 122…. The
		// remainder 2 only matches when the period exceeds 2.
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
		  // Rebuilt only if the table is null; the fetch itself waits for the next matching tick.
		  getRegisterData = new SoongGetRegisterTable(context,getClinicHourTable,doctorList);	 
		 }
		}
   
	
		  objHandler.postDelayed(mTask,1000); //每秒做一次  
	  }   
	 
	// These run after the repost, so they run even on the stopping tick.
	counter++;
	countdown--;
	// The isContinue check above ran before this decrement, so the second stage starts draining on
	// the tick after countdown goes negative.
	if(countdown<0)
	{
     isContinue=false;
	 // Sends the restart notice twice, on the first two ticks after the first-stage budget runs
	 // out, not once.
	 if(countdown==-1||countdown==-2)
	 {
 	 sendMessageToActivity(CommandPool.SericeStopAndRestart); 
	 }
	}
    
    // Until clinic hours arrive, a new fetch starts every 15 ticks; counter was already
    // incremented, so this hits counter 1, 16, 31….
    if(getClinicHourTable.isGetInternetData()==false)
    {
     if(counter%15==1) getClinicHourTable.startToGetClinicHourTable();	
    }
    
  
}
};

/**
 * Posted once from onCreate and never reposted; the ad result comes back later through the
 * ADisReady callback.
 */
private Runnable adTask = new Runnable(){

	@Override
	public void run() {
		
		nslog(String.format("adTask %d", countdown));
		
		adHelper.startToGetAD();

	}
	
};



/**
 * Returns null, so binding is refused; the activity talks to the service only through broadcasts.
 */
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
 secondContdown =CommandPool.keepAliveSecondCountdown;
 // Registered as not exported, so only broadcasts from within this app reach the receiver.
 IntentFilter filter = new IntentFilter(CommandPool.callSoongService);
 getMessageFromUserInterface = new GetMessageFromUserInterface();
 ContextCompat.registerReceiver(this, getMessageFromUserInterface, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
 getRegisterTimestamp=5;
 doctorList=SoongCommonFunction.initDocList();
 
 for(int i=0;i<doctorList.length;i++)
 {
	 nslog(doctorList[i].toString()); 
 }
 
 // Must come before the rest and register tables, which both take this table in their
 // constructors.
 this.getClinicHourTable = new SoongGetClinicHourTable(this,doctorList);
 this.getRestTable = new SoongGetRestTable(this,getClinicHourTable,doctorList);
 
 this.sendMessageToActivity(100);
 adHelper = new ADHelper(context,"soong");
 // Handler() binds to the main looper here, so both tasks run on the main thread after onCreate
 // returns; counter and countdown, set just below, are already in place when mTask first runs.
 objHandler.postDelayed(mTask,1000);
 objHandler.postDelayed(adTask, 1000);
 counter=0;
 countdown=CommandPool.keepAliveFirstCountdown;
 // Created here so mTask's first refresh finds a table; mTask only rebuilds it if it is null.
 this.getRegisterData = new SoongGetRegisterTable(this,getClinicHourTable,doctorList);  
 this.pageIndex=0;
 
 getMemoList = new GetMemoList(context);
 getMemoList.loadMemoFromWeb();
 
}


@Override
public void onDestroy()
{
 // Stops both runnables so neither touches the service after destruction.
 objHandler.removeCallbacks(mTask);
 objHandler.removeCallbacks(adTask);
 try {
  unregisterReceiver(getMessageFromUserInterface);
 } catch (IllegalArgumentException e) {
  nslog("receiver already unregistered"); //倒數結束時已取消註冊
 }
 super.onDestroy();
}

/**
 * Logs under the runtime class name and swaps null for a fixed text so Log.d always gets a
 * message.
 */
public void nslog(String message)
{
 if(message==null)
	Log.d(this.getClass().getSimpleName(),"Get null string");
 else   
    Log.d(this.getClass().getSimpleName(),message);	
}



/**
 * setPackage limits delivery to receivers in this app's own package.
 */
private void sendMessageToActivity(int intentFlag)
{
  nslog(String.valueOf(intentFlag));
  Intent send_intent = new Intent(CommandPool.callSoongActivity);
  send_intent.putExtra(CommandPool.intenType,intentFlag);
  send_intent.setPackage(getPackageName());
  sendBroadcast(send_intent);
}//send common message to client

/**
 * The caller must put the intenType code into the bundle itself; the activity relies on it to tell
 * replies apart.
 */
private void sendMessageToActivity(Bundle intentbundle)
{
  Intent send_intent = new Intent(CommandPool.callSoongActivity);
  send_intent.putExtras(intentbundle);
  send_intent.setPackage(getPackageName());
  sendBroadcast(send_intent);
}

/**
 * Helpers are created lazily: the first command for a helper only constructs it, and later
 * commands call its start method.
 */
private class GetMessageFromUserInterface extends BroadcastReceiver
{
@Override
public void onReceive(Context context, Intent intent)
{
 // getExtras may return null for a broadcast with no extras; the next getInt dereferences it.
 Bundle parameter =  intent.getExtras();
 Bundle tempBundle;
 System.gc();
 // Bundle.getInt returns 0 when the key is absent, so a command without intenType falls to
 // whichever case matches 0, or to default.
 int intentflag = parameter.getInt(CommandPool.intenType);
 nslog("Service Get Intent Flag is "+String.valueOf(intentflag));
 switch(intentflag)
 {
  case CommandPool.stopService:
	   nslog("touch down");
	   isContinue=false;  
	   break;
  // Resets both stages, so the activity has to send keepAlive within the countdown window to keep
  // the loop alive.
  case CommandPool.keepAlive:
	   isContinue=true;
	   countdown = CommandPool.keepAliveFirstCountdown;
	   secondContdown = CommandPool.keepAliveSecondCountdown;
	   break;
  // Answers from the table's current flag without starting a fetch.
  case CommandPool.isGetRegisterListData:
	   if(getRegisterData.isGetInternetData())
	     sendMessageToActivity(CommandPool.isGetRegisterListData_Yes);
	   else 
		sendMessageToActivity(CommandPool.isGetRegisterListData_No);  
	   break;
  case CommandPool.isGetClinicHourListData:
	   if(getClinicHourTable.isGetInternetData())
	     sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_Yes);
	   else 
		sendMessageToActivity(CommandPool.isGetClinicHourListDataReturn_No);  
	   break;
  case CommandPool.getClinicHourListData:
	   sendNewClinicHourListBack();
	   break;
  case CommandPool.getRegisterListData:
	   sendNewRegisterListBack();
	   break;  
  // The rest list is sent later, when the table reports isGetClinicHourRestListDataReturn_Finsh.
  case CommandPool.getClinicHourRestListData:
	   getRestTable.startToGetRestData();  
	   break;
  case CommandPool.isGetNewsList:
	   if(getNewsTable==null)
	      getNewsTable = new SoongGetNews(context);
	   else
	      getNewsTable.startToGetNewsData();    
	   break;
  case CommandPool.GetClassroomList:
	   if(getClassRoom==null)
	      getClassRoom = new SoongGetClassRoom(context);
	   else
		  getClassRoom.startToGetClassRoomData();
	   break;
  case CommandPool.GetGetBabyPictureList:
	   // The index reaches the helper only on later commands; on the first one the helper is only
	   // constructed.
	   int index = parameter.getInt(CommandPool.babyPictureIndex);
	   if(getBabyPicture==null)
	     getBabyPicture = new SoongGetBabyPicture(context);
	   else
		 getBabyPicture.startToGetClassRoomData(index);
	   break;
  case CommandPool.isADReady:
	   if(adHelper==null) 
          sendMessageToActivity(CommandPool.isADReady_No);
	   else  
	    if(adHelper.isReady())  
          sendDataToADClient();
	    else
	      sendMessageToActivity(CommandPool.isADReady_No);	
	   break;
  case CommandPool.ChangeNextAD:
	   //暫時沒有意義;
	   sendMessageToActivity(CommandPool.ChangeNextAD);
	   break;
  case CommandPool.AsyncTask_OnlineBooking_Step1:
	   if(onLineBookingHelper==null)
	   {
		onLineBookingHelper=new SoongOnLineBookingHelper(context,parameter.getString(CommandPool.onLineBookingURL),
	                                                     parameter.getStringArrayList(CommandPool.onLineBookingParaValue));   
	   }
	   else
	   {
		   onLineBookingHelper.startToOnLineBookingStep1Data(parameter.getString(CommandPool.onLineBookingURL),
				                                             parameter.getStringArrayList(CommandPool.onLineBookingParaValue));
	   }
	   break;
  case CommandPool.AsyncTask_OnlineBookingReader:
	   if(onLineBookingReaderHelper==null)
	      onLineBookingReaderHelper = new SoongOnLineBookingReaderHelper(context,parameter.getStringArrayList(CommandPool.onLinebookingReaderParams));
	   else
	      onLineBookingReaderHelper.startToOnLineBookingReader(parameter.getStringArrayList(CommandPool.onLinebookingReaderParams));  
          break;
  // Cancel needs the reader helper from an earlier reader command; without it the activity gets an
  // internal-error code.
  case CommandPool.AsyncTask_OnlineBookingReaderCancal:
	   if(onLineBookingReaderHelper==null)
		 sendMessageToActivity(CommandPool.isGetStartOnlineBookingCancal_InternalError);
	   else 
		onLineBookingReaderHelper.startToOnLineBookingCancel(parameter.getString(CommandPool.onLineBookingReaderCancelID));	 
	   break;
  case CommandPool.getRegisterClinicList:
	   if(getRegisterClinicHourTable==null)
		getRegisterClinicHourTable = new SoongGetRegisterClinicHourTable(context);  
	   else
	    getRegisterClinicHourTable.startToGetRegisterData();
      break;
  case CommandPool.SetPageIndex:
	   pageIndex = parameter.getInt(CommandPool.pageIndex);
	   break;
  case CommandPool.GetPageIndex:
	   tempBundle = new Bundle();
	   tempBundle.putInt(CommandPool.pageIndex, pageIndex);  
	   tempBundle.putInt(CommandPool.intenType, CommandPool.GetPageIndex);
       sendMessageToActivity(tempBundle);
	   break;
  default:
	   break;
 } 
}
}

/**
 * Receives completion codes from the helpers and turns each one into a broadcast to the activity;
 * unknown codes are only logged.
 */
@Override
public void getMessageFromSubClass(int intentflag) {
  switch(intentflag)
  {
   case CommandPool.isGetRegisterListData_Finsh:
	    sendNewRegisterListBack();
	    break;
   // The register fetch starts only once clinic hours have arrived, since the register table was
   // built from the clinic-hour table.
   case CommandPool.isGetClinicHourListDataReturn_Finsh:
	    getRegisterData.startToGetRegisterData();
	    break;
   case CommandPool.isGetClinicHourRestListDataReturn_Finsh:
	    Bundle parameter = new Bundle();
	    parameter.putInt(CommandPool.intenType,CommandPool.getClinicHourRestListData);	
	    parameter.putParcelableArrayList(CommandPool.newClinicHourRestList, this.getRestTable.getClinicRest());	
	    sendMessageToActivity(parameter);
		break;
   case CommandPool.ADisReady:
	   this.sendDataToADClient();
	   break;
   // Error and finish share one result key; the flag is forwarded as intenType so the activity can
   // tell them apart.
   case CommandPool.isGetStartOnlineBookingStep2_Error:
	   this.sendOnLineBookingResultBack(intentflag);
	   break;
   case CommandPool.isGetStartOnlineBookingStep2_Finish:
	   this.sendOnLineBookingResultBack(intentflag);
	   break;
   case CommandPool.isGetStartOnlineBookingReader_Error:
	   this.sendOnLineBookingReaderResultBack(intentflag);
	   break;
   case CommandPool.isGetStartOnlineBookingReader_Finish:
	   this.sendOnLineBookingReaderResultBack(intentflag);
	   break;
   case CommandPool.isGetStartOnlineBookingCancal_Error:
	   this.sendOnLineBookingCancalResultBack(intentflag);
	   break;
   case CommandPool.isGetStartOnlineBookingCancal_Finish:
	   this.sendOnLineBookingCancalResultBack(intentflag);
	   break;
   case CommandPool.isGetStartOnlineBookingStep1_Error:
	  this.sendMessageToActivity(intentflag);
	  break;
   case CommandPool.isGetStartOnlineBookingStep1_Finish:
	   this.sendMessageToActivity(intentflag);
	   break;
   // Assumes getRegisterClinicHourTable exists, which holds only if a getRegisterClinicList
   // command created it earlier.
   case CommandPool.isGetRegisterClinicList_Finish:
	   Bundle tempBundle = new Bundle();
	   tempBundle.putInt(CommandPool.intenType,CommandPool.isGetRegisterClinicList_Yes);
	   tempBundle.putParcelableArrayList(CommandPool.newRegisterClinicHourList, this.getRegisterClinicHourTable.getClinicRegisterList());
	   tempBundle.putInt(CommandPool.newRegisterClinicHourList_maxDate,this.getRegisterClinicHourTable.getMaxDate());
	   tempBundle.putInt(CommandPool.newRegisterClinicHourList_Year, this.getRegisterClinicHourTable.getYear());
	   tempBundle.putInt(CommandPool.newRegisterClinicHourList_Month,this.getRegisterClinicHourTable.getMonth());
	   tempBundle.putInt(CommandPool.newRegisterClinicHourList_Day, this.getRegisterClinicHourTable.getDay());
	   sendMessageToActivity(tempBundle);
	   break;
   case CommandPool.isGetNewsList_Finish:
	   tempBundle = new Bundle();
	   tempBundle.putInt(CommandPool.intenType, CommandPool.isGetNewsList_Yes);
	   tempBundle.putString(CommandPool.newNewsList, this.getNewsTable.getNewList());
	   sendMessageToActivity(tempBundle);
       break;
   case CommandPool.isGetClassroomList_Finish:
	   tempBundle = new Bundle();
	   tempBundle.putInt(CommandPool.intenType, CommandPool.isGetClassroomList_Yes);
	   tempBundle.putStringArrayList(CommandPool.classRoomList, this.getClassRoom.getClassRoomList());
	   sendMessageToActivity(tempBundle);
       break;
   case CommandPool.isGetBabyPictureList_Finish:
	   tempBundle = new Bundle();
	   tempBundle.putInt(CommandPool.intenType, CommandPool.isGetBabyPictureList_Yes);
	   tempBundle.putStringArrayList(CommandPool.babyPictureList, this.getBabyPicture.getBabyPictureList());
	   sendMessageToActivity(tempBundle);
	   break;
   default:
	   nslog("Get a nudefine no:"+String.valueOf(intentflag)); 
       break;
  }
}

/**
 * Sends nothing when the list is empty, so a getClinicHourListData command then gets no reply at
 * all.
 */
public void sendNewClinicHourListBack()
{
  if(this.getClinicHourTable.getClinicHourLst().size()>0)
  {
    Bundle parameter = new Bundle();
    parameter.putParcelableArrayList(CommandPool.newClinicHourList, this.getClinicHourTable.getClinicHourLst());
    parameter.putInt(CommandPool.intenType,CommandPool.getClinicHourListData);
    sendMessageToActivity(parameter);
    
  }  
}

/**
 * Unlike the clinic-hour reply, this sends even an empty register list.
 */
private void sendNewRegisterListBack()
{
  Bundle parameter = new Bundle();
  parameter.putParcelableArrayList(CommandPool.newRegisterList, this.getRegisterData.getRegisterInfoLst());	
  parameter.putInt(CommandPool.intenType,CommandPool.getRegisterListData);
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

/**
 * Relies on onLineBookingHelper being set, which holds only after an AsyncTask_OnlineBooking_Step1
 * command.
 */
private void sendOnLineBookingResultBack(int intentflag)
{
	Bundle tempBundle = new Bundle();
	tempBundle.putStringArrayList(CommandPool.onLineBookingResult, onLineBookingHelper.getBackResult());
	tempBundle.putInt(CommandPool.intenType, intentflag);
	sendMessageToActivity(tempBundle);
}

private void sendOnLineBookingReaderResultBack(int intentFlag)
{
	Bundle tempBundle = new Bundle();
	tempBundle.putStringArrayList(CommandPool.onLinebookingReaderResult, onLineBookingReaderHelper.getBackResult());
	tempBundle.putInt(CommandPool.intenType, intentFlag);
	sendMessageToActivity(tempBundle);
}

/**
 * Takes the cancel result from the reader helper, not its read result, under a separate key.
 */
private void sendOnLineBookingCancalResultBack(int intentFlag)
{
	Bundle tempBundle = new Bundle();
	tempBundle.putStringArrayList(CommandPool.onLineBookingReaderCancelResult, onLineBookingReaderHelper.getCancalResult());
	tempBundle.putInt(CommandPool.intenType, intentFlag);
	sendMessageToActivity(tempBundle);
}

/**
 * Packs the ad items with the first index to show, the normal display time and the percent array,
 * so the activity can schedule ads from one broadcast; called both on isADReady and when the
 * helper reports ADisReady.
 */
public void sendDataToADClient()
{
	Bundle tempBundle = new Bundle();
	tempBundle.putParcelableArrayList(CommandPool.allADItem, adHelper.getAllADItems());
	tempBundle.putInt(CommandPool.intenType, CommandPool.ADisReady);
	tempBundle.putInt(CommandPool.firstShowIndex, adHelper.getFirstShowIndex());
	tempBundle.putInt(CommandPool.normalTime, adHelper.getNormalShowTime());
	tempBundle.putIntegerArrayList(CommandPool.percentArray, adHelper.getPercentArray());
	sendMessageToActivity(tempBundle);
}
}//end of the main class
