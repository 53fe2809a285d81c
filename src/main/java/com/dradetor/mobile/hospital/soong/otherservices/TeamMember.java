/*
 * Shows a two-tab list of doctors built from a flat string table, where each doctor row has two
 * toggle buttons that reveal or hide a detail image beneath it. onCreate wires the tabs and builds
 * the first list. A tab click changes type and rebuilds every row through addNewItem, which keeps
 * only table records whose group field equals 5 - type. Generated views get ids derived from the
 * row index (row*100 + button index for buttons, row*100 + 4 for the detail image), and pushItem
 * decodes a button's tag back into row and button to find them. The back button, the back/home
 * keys and the restart callback all open HomeActivity and finish.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.data.DoctorList;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.ArrayList;

public class TeamMember extends CommonFunctionCallBackActivity { 
	
	private ADView adview;
	private CommonFunction cf;
	/**
	 * Zero-based tab index (tab tag minus 1); addNewItem keeps records whose group equals 5 -
	 * type, so tab 1 shows group 5 and tab 2 shows group 4.
	 */
	private int type;	
	private ArrayList<DoctorList> doclist;
	/**
	 * One-based index of the selected tab, matching the tab tags; allItems[nowShowIndex-1] is that
	 * tab's view id.
	 */
	private int nowShowIndex;
	private int[] allItems;
	ScrollView scrollBase;
	
	private  View.OnClickListener showPage=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {  
				// The tapped tab's tag is parsed as its one-based position; tapping the tab
				// already shown returns early without rebuilding the list.
				int tappedIndex=Integer.parseInt(view.getTag().toString());
				if(nowShowIndex!=tappedIndex)
				{
					ImageButton shownTab=(ImageButton) findViewById(allItems[nowShowIndex-1]);
					shownTab.setSelected(false);
				}
				else
					return;
				nowShowIndex=Integer.parseInt(view.getTag().toString());
				ImageButton tab=(ImageButton) view;			
				tab.setSelected(true);		
				type=Integer.parseInt(view.getTag().toString())-1;				
				addNewItem();
			}
	};
	
	private View.OnClickListener returnToLastPage=new View.OnClickListener(){
		public void onClick(View v) {
			returnSelectPage();
		   }
		};
	
	private View.OnClickListener pushItem=new View.OnClickListener(){			
		@Override
		public void onClick(View view) { 		
		    cf.nslog(view.getTag().toString());
		    // Tags are row*100 + button, so tag 201 gives left 1 and group 2: the second button of
		    // the third row.
		    int left=Integer.parseInt(view.getTag().toString())%100;
		    int group=((Integer.parseInt(view.getTag().toString())-left)/100);
		    // The lowercased doctor id of that row forms part of the detail image name.
		    String subStr=doclist.get(group).getdID().toLowerCase();
		    // Only the tapped button flips its state while its sibling is deselected, so at most
		    // one button per row is selected; button 0 shows image "team06<id>02", button 1 shows
		    // "team06<id>01", and deselecting restores the placeholder.
		    for(int j=0;j<2;j++)
		    {
		       
		    	int buttonId=group*100+j;
		    	int imageId=group*100+4;
		    	Button b=(Button)findViewById(buttonId);
		    	cf.nslog("this is "+subStr);
		    	if(left==j)
		    	{
		    	b.setSelected(!b.isSelected());		 	    	
		    	ImageView imgView=(ImageView)findViewById(imageId);
		    	String name="";
		    	if(b.isSelected())
		    	{
		    		if(j==0)
		    		  name="team06"+subStr+"02";
		    		else
		    		  name="team06"+subStr+"01";
		    	}
		    	else		    		
		    		 name="twopixblock";
		    	cf.nslog(name);
			    	Resources res = getResources();
					// getIdentifier looks the image up by name among mipmap resources and returns
					// 0 when no resource has that name.
					int resid = res.getIdentifier(name, "mipmap",getPackageName());
					imgView.setImageResource(resid);
		    	}
		    	else
		    		b.setSelected(false);
		    }		
		    if(view.isSelected())
		    	view.setSelected(true);
		}	 
		 
	};
	 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teammenber);	
		cf = new CommonFunction(this.getClass()
				.getSimpleName(), this, false,
				CommandPool.HospitalRegisterTeamServiceActivityID, CommandPool.soongHospitalID);		
		type=0;
		ImageButton ret=(ImageButton)findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
		scrollBase=(ScrollView)findViewById(R.id.scrollMain);
		
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		adview = new ADView(this);
		FrameLayout layout = (FrameLayout) findViewById(R.id.adlayout);
		layout.addView(adview);
		doclist= new ArrayList<DoctorList>();
		// Must be set before the loop below, which marks the tab at nowShowIndex-1 as selected.
		nowShowIndex=1;
		allItems=new int[]{R.id.about01,R.id.about02};
		for(int i=0;i<allItems.length;i++)
		{
		  ImageButton tab=(ImageButton) findViewById(allItems[i]);
		  tab.setOnClickListener(showPage);
		  if(i==nowShowIndex-1)
		    tab.setSelected(true);
		}
		
		addNewItem();

	}
	
	
	private void addNewItem()
	{
		doclist.clear();
		// The table holds records of five strings: field 0 is the group number, fields 1 to 3 and
		// the integer in field 4 go to DoctorList. Integer division skips a trailing partial
		// record.
		for(int i=0;i<CommandPool.soongDocListString.length/5;i++)    
	     {   	   	  
			if(Integer.parseInt(CommandPool.soongDocListString[i*5])==5-type)
			 {
	  	      doclist.add( new DoctorList(CommandPool.soongDocListString[i*5+3],
		                                    CommandPool.soongDocListString[i*5+2],
	  	      		                         CommandPool.soongDocListString[i*5+1],
				     Integer.parseInt(CommandPool.soongDocListString[i*5+4]),
				             Integer.parseInt(CommandPool.soongDocListString[i*5])));   	      
			 }
	     }		
		 LinearLayout.LayoutParams wrapCenter= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		 wrapCenter.gravity=android.view.Gravity.CENTER; 
		 LinearLayout.LayoutParams wrapLeft= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		 wrapLeft.gravity=android.view.Gravity.LEFT; 
	     LinearLayout linearBase=(LinearLayout)findViewById(R.id.linearMain);
	     // Clearing the previous tab's rows keeps a rebuild from appending to them and frees the
	     // generated ids for reuse.
	     linearBase.removeAllViews();
	     Resources res = getResources();
	     // Background images for the first and second toggle button of each row.
	     int buttonIMGID[]={R.drawable.team0400,R.drawable.team0500};
    	for(int i=0;i<doclist.size();i++)
		{	
	      DoctorList doc=doclist.get(i);	
		  LinearLayout neweach=new LinearLayout(this);
		  neweach.setOrientation(LinearLayout.VERTICAL);
		
	      neweach.setLayoutParams(wrapCenter);				
		  neweach.setPadding(0,5,0,0);
		  linearBase.addView(neweach);
		  
		  LinearLayout firstLayer=new LinearLayout(this);
		  firstLayer.setOrientation(LinearLayout.HORIZONTAL);
		  firstLayer.setLayoutParams(wrapCenter);				
		  
		  neweach.addView(firstLayer);
		  ImageView imgview1=new ImageView(this);	
		  String str="register01"+doc.getdID().toLowerCase();	
		  int resid1 = res.getIdentifier(str, "mipmap",getPackageName());
		  imgview1.setImageResource(resid1); 		
		  imgview1.setLayoutParams(wrapCenter);
		  imgview1.setPadding(0, 5,2,0);
		  firstLayer.addView(imgview1);
		  
		  //middle layer
		  LinearLayout middleLayer=new LinearLayout(this);
		  middleLayer.setOrientation(LinearLayout.VERTICAL);
		  middleLayer.setLayoutParams(wrapCenter);	
		  firstLayer.addView(middleLayer);
		  
		  ImageView imgview2=new ImageView(this);		
		  String str2="team02";	
		  // The title image name is "team02" plus the title + 1 as two digits, e.g. title 0 gives
		  // "team0201".
		  int no=doc.getTitle()+1;   
		  String str3=String.format("%02d", no);	
		  str2=str2+str3;  
		  cf.nslog(str2);
			int resid2 = res.getIdentifier(str2, "mipmap",getPackageName());
		  imgview2.setImageResource(resid2); 		
			imgview2.setLayoutParams(wrapCenter);			  
			middleLayer.addView(imgview2);
		  
			ImageView imgview3=new ImageView(this);			
		  String str4="team03";	
		  String onLowerString=doc.getdID().toLowerCase();		
		  str4=str4+onLowerString;	
		  cf.nslog(str4);
			int resid3 = res.getIdentifier(str4, "mipmap",getPackageName());		
			imgview3.setImageResource(resid3); 		
			imgview3.setPadding(0, 3,0,0);
			imgview3.setLayoutParams(wrapCenter);
			middleLayer.addView(imgview3);
			
			//secondlayer
			LinearLayout secondLayer=new LinearLayout(this);
			secondLayer.setOrientation(LinearLayout.HORIZONTAL);
			secondLayer.setLayoutParams(wrapCenter);
			secondLayer.setPadding(0, 3, 0,0);
		    middleLayer.addView(secondLayer);
		  
		   for(int j=0;j<2;j++)
		   {
		        LinearLayout tmpLayer=new LinearLayout(this);
			    tmpLayer.setOrientation(LinearLayout.HORIZONTAL);
			    tmpLayer.setLayoutParams(wrapCenter);
				tmpLayer.setPadding(0,0,2,0);
			    secondLayer.addView(tmpLayer);
		    
		    	Button toggleButton=new Button(this);		  
			    toggleButton.setBackgroundResource(buttonIMGID[j]);
			    toggleButton.setPadding(0,0,5,0);		   
		        // Tag and id are both row*100 + button, e.g. 301 for the second button of row 3;
		        // pushItem parses the tag and calls findViewById with the same formula. Each row
		        // uses ids row*100 to row*100+4, so rows never share ids.
		        toggleButton.setTag(i*100+j);
		        toggleButton.setId(i*100+j);
		        toggleButton.setOnClickListener(pushItem);
			    toggleButton.setLayoutParams(wrapCenter);				 
			    tmpLayer.addView(toggleButton);
		   }
		  
		  //lastLayer
		   LinearLayout lineLayer=new LinearLayout(this);
		   lineLayer.setOrientation(LinearLayout.VERTICAL);
		   lineLayer.setLayoutParams(wrapLeft);	
		   lineLayer.setPadding(0, 2, 0,0);
		   neweach.addView(lineLayer);
		  
	       ImageView imgview=new ImageView(this);			
	       imgview.setLayoutParams(wrapLeft);			  
		  
		  
		   imgview.setImageResource(R.mipmap.twopixblock);		 
		   // pushItem finds the image through this id; it starts as the placeholder until a button
		   // is selected.
		   imgview.setId(i*100+4);
		   lineLayer.addView(imgview);		
		  }
    	// After a rebuild the list scrolls back to the top.
    	scrollBase.fullScroll(ScrollView.FOCUS_UP);
		   
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The stop message is sent here only when the go-to-next-page flag is set, as
		// callBackFunctionRestart does.
		if(cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		FlurryAgent.onEndSession(this);
	}
	
    @Override
    protected void onResume() {
   	 super.onResume();
   	 cf.checkService();
		if (adview != null && adview.isStop()) {
			adview.restartAD();
		}
    }
    
	@Override
	protected void onPause() {		
		// Pausing always stops the service and the ad timer; onResume checks the service again and
		// restarts a stopped ad.
		cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();
		super.onPause();
	}
		
	@Override
	public void callBackFunctionRestart() {
		adview.stopTimer();
		Intent intent = new Intent();
		intent.setClass(TeamMember.this, HomeActivity.class);
		startActivity(intent);
		if(cf!=null)
			cf.setGoToNextPage(true);
		this.finish();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();	
	}
	
	// To Cancel Back_Botton event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and home are redirected to HomeActivity, and the key code is replaced before the
		// call to super so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void getDataFromcf() {
		cf.nslog("Get it");
	}


   private void returnSelectPage()
{
	Intent intent = new Intent();
	intent.setClass(TeamMember.this, HomeActivity.class);
	startActivity(intent);
    finish();
 }


public void adWhirlGeneric() {
	
}
}
