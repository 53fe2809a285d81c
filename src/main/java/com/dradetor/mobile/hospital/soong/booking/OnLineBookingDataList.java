/*
 * Shows the booking records passed in the launching intent as a tappable list and lets the user
 * cancel one. onCreate copies every entry after the first into allremind, and addNewItem rebuilds
 * the whole list from it, tagging each view with its entry's index. A tap stores that index in
 * nowSelect; after confirmation a cancel request goes to the service while a progress dialog
 * shows. The service answers through callBackFunctionArrayListString or callBackFunction. On
 * success the entry is removed from the remind helper and from allremind, and the list is redrawn,
 * so nowSelect must still point at the confirmed entry.
 */
package com.dradetor.mobile.hospital.soong.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.dradetor.mobile.hospital.soong.remind.RemindHelper;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.ArrayList;

public class OnLineBookingDataList extends CommonFunctionCallBackActivity
{
	/**
	 * Created in onCreate and used by every lifecycle method for logging, service messages and
	 * tracking whether the activity is leaving for the next page.
	 */
	private CommonFunction cf;
	
	/**
	 * Stays null until the first confirmed cancel; both service callbacks read it, so they rely on
	 * a cancel having been sent first.
	 */
	public ProgressDialog statusShower=null;	
	/******************************************************/
	private ApplicationShare share;
	/**
	 * Element 0 of this intent list is not a booking record and never reaches allremind.
	 */
	private ArrayList<String> allDataList;
	private ADView adview;
	/**
	 * Comma-separated records that the screen draws; view tags and nowSelect are indexes into this
	 * list, so any removal must be followed by addNewItem.
	 */
	private ArrayList<String> allremind;		  	
	private RemindHelper remindHelper;
	/**************************************************/	
	final Context context = this;	
	/**
	 * Index into allremind of the last tapped entry, -1 before any tap; shared by the confirm
	 * dialog and the success callback.
	 */
	private int nowSelect=-1;
	@Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The service is stopped here only after callBackFunctionRestart has set goToNextPage.
		if(cf.isGoToNextPage())
		{
			cf.sendMessageToService(CommandPool.stopService);
		}			
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();		
		cf.checkService();		
		if(null!=adview&&adview.isStop())adview.restartAD();
	}

	@Override
	protected void onPause()
	{
		// Each pause stops the service and the ad timer; onResume brings them back through
		// checkService and restartAD.
		cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();	
		super.onPause();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cf.stopIntent();
	}
	@Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event)
    {
        // Back and Home both go to HomeActivity; the key code is then swapped for KEYCODE_0 so the
        // superclass does not also apply its default Back handling.
        if (iKeyCode == KeyEvent.KEYCODE_BACK||iKeyCode == KeyEvent.KEYCODE_HOME)
            {
            	returnSelectPage();
            	iKeyCode = KeyEvent.KEYCODE_0;
            }
        return super.onKeyDown(iKeyCode, event);
    }
    private void returnSelectPage()
	{
		Intent intent = new Intent();
		intent.setClass(OnLineBookingDataList.this, HomeActivity.class);
		startActivity(intent);
		finish();		
	}	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {	    
	    // Must come before setContentView, since Android rejects window features requested after
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	
	    super.onCreate(savedInstanceState);
    	setContentView(R.layout.commonadview);
    	allremind = new ArrayList<String>();
    	cf =  new CommonFunction(this.getClass().getSimpleName(),this, false, CommandPool.HospitalRegisterBookingClinicRegisterReaderActivityID,CommandPool.soongHospitalID);
		ImageButton imgRet=(ImageButton)findViewById(R.id.ret);
		imgRet.setOnClickListener(this.returnToLastPage);
		share = (ApplicationShare) getApplication();
		Bundle bu = this.getIntent().getExtras();
		// The intent must carry extras holding this list, as bu is used without a check.
		allDataList = bu.getStringArrayList(CommandPool.onLineBookingResult);
		
		remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "SoongHospitalPlst");
		adview = new ADView(this);
		((FrameLayout)findViewById(R.id.adlayout)).addView(adview);
        // Starting at 1 skips the first element; e.g. an intent list of 3 gives 2 entries in
        // allremind.
        for(int i=1;i<allDataList.size();i++)
        {
        	allremind.add(allDataList.get(i));	
        }
        addNewItem();	    
    }
    
    /**
     * Stops the ads and goes home, marking goToNextPage so onStop also stops the service.
     */
    @Override
    public void callBackFunctionRestart() 
    {
    	adview.stopTimer();
		Intent intent=new Intent();
	    intent.setClass(this, HomeActivity.class);
	    startActivity(intent);	
	    if(null!=cf) cf.setGoToNextPage(true);
        finish(); 
    }      
    private View.OnClickListener returnToLastPage=new View.OnClickListener()
    {
        public void onClick(View v)
		{
		    returnSelectPage();	
		}
    };   
    /**
     * Clears linearMain first so calls after a removal do not duplicate rows. Each valid record
     * then adds two rows: an icon with title, doctor and department image, then a period image
     * with two numbers from field 7.
     */
    private void addNewItem()
    {
    	// With no entries left the screen returns home, but the method still runs on, clears the
    	// layout and draws nothing.
    	if(allremind.size()==0)
    		returnSelectPage();
    	LinearLayout allLinearLayout = (LinearLayout)findViewById(R.id.linearMain);
    	allLinearLayout.removeAllViews();
    	LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);    	
    	tvParams.gravity = Gravity.CENTER;   
    	LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);    	
    	llParams.gravity = Gravity.CENTER;   
    	int periodIcon[]={R.drawable.remind030100,R.drawable.remind030200,R.drawable.remind030300};//上、下、晚
    	int deptIcon[]={R.drawable.remind060200,R.drawable.remind060100,R.drawable.remind060300};//小兒科、婦產科、健兒門診
    	
    	// numbering of the shown entries only
    	int iconIndex=0;
    	for(int i=0;i<allremind.size();i++)
    	{ 
            //一個reminds
    		String splitStringTmp[]=allremind.get(i).split(",");
    		// Records with fewer than 8 fields get no rows and do not advance iconIndex, yet i
    		// still advances, so tags keep the true allremind index.
    		if(splitStringTmp.length<8)continue;
    		LinearLayout newReminds = new LinearLayout(this);
    		newReminds.setOrientation(LinearLayout.HORIZONTAL);
    		newReminds.setLayoutParams(llParams);
    		newReminds.setOnClickListener(modifyItem);
    		// Each view of the entry carries i as its tag, which modifyItem parses back to find
    		// the record.
    		newReminds.setTag(i);
    		newReminds.setPadding(0,0,0,2);
    		
    		Resources resS = getResources();
    		iconIndex++;
			// The icon is looked up by name from the running count, e.g. remind02100 for the first
			// shown entry and remind02200 for the second, so a drawable must exist for each shown
			// position.
			int bmpId = resS.getIdentifier("remind"+"02"+String.valueOf(iconIndex)+"00","drawable", getPackageName());
			ImageView iconImageView = new ImageView(this);
			iconImageView.setLayoutParams(tvParams);		
			Drawable draw =resS.getDrawable(bmpId);
			iconImageView.setImageDrawable(draw);
			iconImageView.setBackgroundColor(Color.YELLOW);
			iconImageView.setOnClickListener(modifyItem);
			iconImageView.setTag(i);
			newReminds.addView(iconImageView);	
			
			LinearLayout remindsContent = new LinearLayout(this);
			remindsContent.setOrientation(LinearLayout.VERTICAL);
			remindsContent.setLayoutParams(tvParams);
			remindsContent.setOnClickListener(modifyItem);
			remindsContent.setPadding(2, 0, 0, 0);
			remindsContent.setTag(i);
			newReminds.addView(remindsContent);
				
			TextView remindTitle = new TextView(this);
	        remindTitle.setBackgroundResource(R.drawable.remind0400);
	        remindTitle.setTag(i);
	    	remindTitle.setText(splitStringTmp[2]);
	        remindTitle.setTextColor(Color.WHITE);
	        remindTitle.setTextSize(18);
	        remindTitle.setGravity(Gravity.CENTER);
	        remindsContent.addView(remindTitle);
	        
	        
	      //醫生+科別
	        LinearLayout docAndHospitalLayout = new LinearLayout(this);
	        docAndHospitalLayout.setOrientation(LinearLayout.HORIZONTAL);
	        docAndHospitalLayout.setLayoutParams(tvParams);        
	        docAndHospitalLayout.setPadding(0,2,0,0);
	        docAndHospitalLayout.setTag(i);
	        remindsContent.addView(docAndHospitalLayout);
	        
	        TextView doctor = new TextView(this);
	        doctor.setBackgroundResource(R.drawable.remind0500);
	        // Field 6, the doctor, is converted from HTML unicode escapes before display.
	        doctor.setText("  "+CommonFunction.htmlUnicodeToJavaUnicode(splitStringTmp[6]));        
	        doctor.setTextColor(Color.WHITE);
	        doctor.setTextSize(18);
	        doctor.setPadding(0, 0, 2, 0);
	        doctor.setTag(i);
	        docAndHospitalLayout.addView(doctor); 
	        
	        LinearLayout periodGroup = new LinearLayout(this);
	        periodGroup.setOrientation(LinearLayout.HORIZONTAL);
	        periodGroup.setLayoutParams(tvParams);
	        periodGroup.setPadding(2,0,0,0);
	        periodGroup.setTag(i);
	        docAndHospitalLayout.addView(periodGroup);
	        
	        ImageView deptImg = new ImageView(this);
	        // Field 4 picks a department icon by exact text; any other value leaves the image
	        // empty.
	        if(splitStringTmp[4].equals("小兒科"))deptImg.setBackgroundResource(deptIcon[0]);
	        if(splitStringTmp[4].equals("婦產科"))deptImg.setBackgroundResource(deptIcon[1]);
	        if(splitStringTmp[4].equals("健兒門診"))deptImg.setBackgroundResource(deptIcon[2]);
	        deptImg.setLayoutParams(tvParams);
	        deptImg.setTag(i);
			// Before layout getLeft and the others return 0, so this sets a left padding of 20.
			deptImg.setPadding(deptImg.getLeft()+20, deptImg.getTop(), deptImg.getRight(), deptImg.getBottom());
	        periodGroup.addView(deptImg);  
	        
	        allLinearLayout.addView(newReminds);
	        
	        
	      //兩段式remind
		    LinearLayout remindsContentTwo = new LinearLayout(this);
		    remindsContentTwo.setOrientation(LinearLayout.HORIZONTAL);
			remindsContentTwo.setLayoutParams(tvParams);
			remindsContentTwo.setPadding(0, 0, 0, 10);
			remindsContentTwo.setTag(i);
			
			ImageView period = new ImageView(this);
			period.setLayoutParams(tvParams);
	        // Field 3 picks the period icon by exact text in the same way.
	        if(splitStringTmp[3].equals("上午"))period.setBackgroundResource(periodIcon[0]);
	        if(splitStringTmp[3].equals("下午"))period.setBackgroundResource(periodIcon[1]);
	        if(splitStringTmp[3].equals("晚上"))period.setBackgroundResource(periodIcon[2]);
	        period.setPadding(0, 0, 2, 0);
	        period.setTag(i);
			remindsContentTwo.addView(period);
			
			LinearLayout periodDate = new LinearLayout(this);
			periodDate.setOrientation(LinearLayout.HORIZONTAL);
			periodDate.setLayoutParams(tvParams);
			periodDate.setPadding(2, 0, 2, 0);
			periodDate.setTag(i);
			remindsContentTwo.addView(periodDate);
			
			TextView day = new TextView(this);
			day.setBackgroundResource(R.drawable.remind0700);
			day.setTag(i);
			day.setLayoutParams(tvParams);
	        // Field 7 must parse as an integer or NumberFormatException stops the build; parsing
	        // drops leading zeros, so "08" shows as 8.
	        day.setText(String.valueOf(Integer.parseInt(splitStringTmp[7])));
	        day.setGravity(Gravity.RIGHT);
	        day.setTextColor(Color.WHITE);
			day.setTextSize(18);
			day.setPadding(0, 0, 2, 0);
			periodDate.addView(day);
	        
	        TextView date = new TextView(this);
			date.setBackgroundResource(R.drawable.remind0800);
			date.setTag(i);
			// The second figure is field 7 minus 5 with a trailing space, e.g. "08" gives "3 " and
			// "03" gives "-2 ".
			date.setText(String.valueOf(Integer.parseInt(splitStringTmp[7])-5)+" ");
			date.setTextColor(Color.WHITE);
			date.setTextSize(18);
			date.setGravity(Gravity.RIGHT);
			remindsContentTwo.addView(date);
			
	        allLinearLayout.addView(remindsContentTwo);
    	}
    }
	private View.OnClickListener modifyItem=new View.OnClickListener()
    {
        public void onClick(final View v)
		{
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	    
    	    // The tag set in addNewItem is the allremind index of the tapped entry.
    	    nowSelect = Integer.parseInt(v.getTag().toString());       	    
    	    final String str =allremind.get(nowSelect);
    	    String[] allStr=str.split(",");
    	    // The confirm message is built from fields 2, 3 and 4 of the record.
    	    builder.setMessage(String.format("是否要取消%s%s%s的預約？",allStr[2],allStr[3],allStr[4]));
    		builder.setCancelable(false);	
    		builder.setPositiveButton("確定", new
    		DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int whichButton)
    			{  
    				String[] allStr=allremind.get(nowSelect).split(",");
    				cf.nslog(allStr[0]);
    				// The booking id is the text between "value=" and the next ">" in field 0;
    				// e.g. <option value=123> gives 123. A field 0 without "value=" throws
    				// ArrayIndexOutOfBoundsException.
    				String id = allStr[0].split("value=")[1].split(">")[0];         
                    Bundle bdl = new Bundle();
                    bdl.putInt(CommandPool.intenType,CommandPool.AsyncTask_OnlineBookingReaderCancal);
                    bdl.putString(CommandPool.onLineBookingReaderCancelID, id);
                    cf.sendMessageToService(bdl);
                    // Backing out of this dialog calls cancel, which only dismisses it; the
                    // request already sent stays sent.
                    statusShower = ProgressDialog.show(OnLineBookingDataList.this, "取消掛號", "送出取消掛號資訊", true, true,
                					new DialogInterface.OnCancelListener()
                					{
                						@Override
                						public void onCancel(DialogInterface dialog) 
                						{
                							cancel(true);
                						}
                					}        			
                			);
    			}     		
    		});
    		
    		builder.setNeutralButton("取消", new
            DialogInterface.OnClickListener() 
    		{
                public void onClick(DialogInterface dialog, int which)
                {
                	//什麼都不做
                }
    	    });
    		
    		builder.create().show();
		}
    };
	/**
	 * Dismisses the progress dialog opened by the confirm button.
	 */
	protected void cancel(boolean progress)
	{
		statusShower.dismiss();			
	}
    
    @Override
    public void callBackFunction(int errorCode) 
    {
    	super.callBackFunction(errorCode);
    	// For any error code the pending progress dialog closes and a fixed network-error message
    	// appears, leaving allremind unchanged.
    	if(statusShower.isShowing())statusShower.cancel();
    
    	
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("發生不明網路錯誤，請稍候再試");
			builder.setCancelable(false);
			builder.setPositiveButton("確定", new
					DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{					 
					
				}
			});
			builder.create().show();
    	 
    	
    	
	}
	@Override
	public void callBackFunctionArrayListString(ArrayList<String> dataList)
	{
		if(statusShower.isShowing())statusShower.dismiss();
		// Element 0 is a result code and element 1 the message to show; the error code only shows
		// the message, while any other code treats the cancel as done.
		if(Integer.parseInt(dataList.get(0))==CommandPool.isGetStartOnlineBookingCancal_Error)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	String str = dataList.get(1);
	    	builder.setMessage(str);
			builder.setCancelable(false);
			builder.setPositiveButton("確定", new
					DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{					 
					
				}
			});
			builder.create().show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	String str = dataList.get(1);
	    	builder.setMessage(str);
			builder.setCancelable(false);
			builder.setPositiveButton("確定", new
					DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{					 
					// Removal happens only when OK is tapped: the helper drops the record's
					// remind, the entry leaves allremind, and addNewItem redraws so tags match the
					// shifted indexes.
					remindHelper.onLIneBookingRemove(allremind.get(nowSelect));
					allremind.remove(nowSelect);
					addNewItem();
				}     		
			});
			builder.create().show();
		}
			
	}

}
