/*
 * Shows a three-tab list of suspended and substitute clinic sessions that it gets from a
 * background service. onCreate asks the service for the list through CommonFunction, shows a
 * cancelable progress dialog and wires the tab buttons. When the service answers,
 * callBackFunctionClinicRestList stores the whole list and addNewItem filters it by the department
 * of the selected tab, then rebuilds the rows inside the scroll view. Tab clicks change type and
 * redraw from the stored list without a new request. Back, Home and the return button all replace
 * this screen with HomeActivity.
 */
package com.dradetor.mobile.hospital.soong.booking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.ArrayList;

public class OnLineBookingDoctorRest extends CommonFunctionCallBackActivity{
    
    /**
     * Ad banner placed in adlayout. Its timer is stopped in onStop and callBackFunctionRestart,
     * and onResume restarts it when it reports being stopped.
     */
    private ADView adview;
    
    /**
     * Link to the background service and to logging. It is built in onCreate, and every later
     * lifecycle method relies on it being non-null.
     */
    private CommonFunction cf;
    /**
     * Container whose children addNewItem discards and rebuilds on every call.
     */
    private LinearLayout base;
    
    ScrollView scrollBase;
    /**
     * Progress dialog shown in onCreate. It is dismissed after the first list is drawn or when the
     * user cancels it.
     */
    public ProgressDialog statusShower=null;
    
    /**
     * Full list from the service. It is null until the first callback, and addNewItem uses that to
     * tell that there is nothing to draw yet.
     */
    private ArrayList<ClinichRestHourList> allDataList;
    /**
     * One-based number of the selected tab, matching the tab buttons' tags, so
     * allItems[nowShowIndex-1] is the selected button.
     */
    private int nowShowIndex;
    /**
     * Zero-based tab index that addNewItem uses to pick a department ID. After any tab click it
     * equals nowShowIndex-1.
     */
    private int type;
    /**
     * IDs of the three tab buttons, in tab order.
     */
    private int[] allItems;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);                            // 不要顯示title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.departmentregister);
        setType(0);  //設定新增的哪種
        
        //----------------------------------------------------------------
        cf = new CommonFunction(getClass().getSimpleName(), OnLineBookingDoctorRest.this, false, CommandPool.HospitalRegisterBookingClinicHourRestListActivityID, CommandPool.soongHospitalID);
        
        // Intent to Service
        cf.sendMessageToService(CommandPool.getClinicHourRestListData);
       
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        
        base = (LinearLayout)findViewById(R.id.linearMain);
        scrollBase = (ScrollView)findViewById(R.id.scrollMain);
        
        // The dialog is indeterminate and cancelable. Cancelling only dismisses it. Nothing here
        // withdraws the request, so a later answer still draws the list.
        statusShower = ProgressDialog.show(OnLineBookingDoctorRest.this, "停代診資訊", "查詢停代診資訊中", true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });   
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
         
        adview = new ADView(OnLineBookingDoctorRest.this);
        ((FrameLayout) findViewById(R.id.adlayout)).addView(adview);
        
        // Tab 1 starts selected, which matches setType(0) above. The loop marks only allItems[0]
        // as selected.
        nowShowIndex=1;
        allItems = new int[]{R.id.about01,R.id.about02,R.id.about03};
        for (int i=0;i<allItems.length;i++){
            ImageButton item = ((ImageButton)findViewById(allItems[i]));
            // All tabs share one listener that reads the tab number from the view's tag. Each
            // button's tag must therefore parse to 1, 2 or 3 in the same order as allItems.
            item.setOnClickListener(showPage);
            if (i==nowShowIndex-1){
                item.setSelected(true);
            }
        }
        
}
    
    
    
    
    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set only by callBackFunctionRestart, so this extra stop happens only on that
        // path. onPause sends stopService on every pause anyway.
        if (cf.isGoToNextPage()) cf.sendMessageToService(CommandPool.stopService);
        
        // Stop timer
        adview.stopTimer();   
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        if((adview != null) && adview.isStop()){
            adview.restartAD();
        }
    }
    
    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }
    
    @Override
    public void callBackFunctionRestart() {
        
        // Stop timer
        adview.stopTimer();
        
        // Start activity and finish current activity
        Intent intent = new Intent();
        intent.setClass(OnLineBookingDoctorRest.this, HomeActivity.class);
        startActivity(intent);
        // Setting the flag makes onStop send stopService as well once this activity stops.
        if (cf!=null) cf.setGoToNextPage(true);
        finish();
    }
   
    //replace the activity by home page activity
    private void returnSelectPage(){
        Intent intent = new Intent();
        intent.setClass(OnLineBookingDoctorRest.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    
    //PRESSED back key or home key,replace the activity by home page activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode==KeyEvent.KEYCODE_BACK)|(keyCode==KeyEvent.KEYCODE_HOME)){
            returnSelectPage();
            // The key is rewritten to a plain digit so that the superclass does not also run its
            // default Back handling after returnSelectPage has already finished the activity.
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private final OnClickListener showPage = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A tag of "2" gives showIndex 2. Clicking the tab that is already selected does
            // nothing, so there is no redraw.
            int showIndex=Integer.parseInt(v.getTag().toString());
            if (nowShowIndex!=showIndex){
                ((ImageButton)findViewById(allItems[nowShowIndex-1])).setSelected(false);
                nowShowIndex=Integer.parseInt(v.getTag().toString());
                ((ImageButton)v).setSelected(true);
                // Tag "2" gives type 1, and addNewItem then filters on deptID[1], which is 4.
                setType(Integer.parseInt(v.getTag().toString())-1);
                addNewItem();
            }
        }
    };
    
    private final OnClickListener returnToLastPage = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    
    
    /**
     * Rebuilds the list for the current tab. Before the first callback there is no list yet: the
     * tab is drawn when the list arrives.
     */
    private void addNewItem(){
        if (allDataList == null) return;
        ArrayList<ClinichRestHourList> testList = new ArrayList<ClinichRestHourList>();
        // Indexed by type: tab 1 filters on 5, tab 2 on 4 and tab 3 on 41. Entries with any other
        // department ID never appear, and this order must stay in step with allItems.
        int[] deptID= {5,4,41};
        
        for (int i=0;i<allDataList.size();i++){
            if (allDataList.get(i).getDeptID()==deptID[getType()]){
                testList.add(allDataList.get(i));
            }
        }
        // Clearing first makes a tab switch replace the rows instead of appending to them.
        base.removeAllViews();
        
        // One params object is shared by every view created below.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
        
        // Indexed by the entry's status parsed as an integer, so the status must be 0 to 3.
        // Indexes 1 and 3 show the same image.
        int[] resID = new int[] { R.mipmap.search0202, R.mipmap.search0204, R.mipmap.search0201, R.mipmap.search0204 };
        // Indexed by dayTime-1, so dayTime must be 1 to 3.
        int[] img = new int[] { R.mipmap.search0401, R.mipmap.search0402, R.mipmap.search0403 };
        
        // An empty filter result gives one centred message, and the loop below then adds nothing.
        if (testList.size() == 0) {
            TextView txt = new TextView(OnLineBookingDoctorRest.this);
            txt.setText("目前沒有停代診資訊");
            txt.setLayoutParams(params);
            txt.setTextColor(Color.BLACK);
            txt.setTextSize(20);
            txt.setGravity(Gravity.CENTER);
            base.addView(txt);
        }
        
        // Each entry becomes a status icon on the left and a column on the right holding the date,
        // a day-time image, a room image and the rest doctor's name. A line of substitute
        // information goes underneath.
        for (int j=0;j<testList.size();j++){
            
            ClinichRestHourList textList =testList.get(j);
            
            // Status | Date +　時段 +　診治號｜停診醫師　＋　代診資訊
            LinearLayout baseLinear = new LinearLayout(this);
            baseLinear.setOrientation(LinearLayout.VERTICAL);
            baseLinear.setLayoutParams(params);
               
            base.addView(baseLinear);
            LinearLayout smallBase = new LinearLayout(this);
            smallBase.setOrientation(LinearLayout.HORIZONTAL);
            smallBase.setLayoutParams(params);
            smallBase.setPadding(0, 5, 0, 0);  
               
            baseLinear.addView(smallBase);
            ImageView txt11 = new ImageView(this);
            // A status of "2" picks resID[2]. rID is reused below to choose the substitute text.
            int rID =Integer.parseInt(textList.getStatus());
            txt11.setImageResource(resID[rID]);
            txt11.setLayoutParams(params);
            smallBase.addView(txt11);
               
            LinearLayout smallCol = new LinearLayout(this);
            smallCol.setOrientation(LinearLayout.VERTICAL);
            smallCol.setPadding(2,0,0,0);
            smallCol.setLayoutParams(params);
            
            smallBase.addView(smallCol);
            TextView txt12 = new TextView(this);
            txt12.setBackgroundResource(R.mipmap.search03);
            txt12.setText(textList.getDate());
            txt12.setLayoutParams(params);
            txt12.setTextColor(Color.WHITE);
            txt12.setGravity(Gravity.CENTER);
            
            smallCol.addView(txt12);
            LinearLayout smallRow = new LinearLayout(this);
            smallRow.setOrientation(LinearLayout.HORIZONTAL);
            smallRow.setLayoutParams(params);
            smallRow.setPadding(0, 2, 0, 0);
            
            smallCol.addView(smallRow);
            ImageView txt21 = new ImageView(this);
            int imgID = textList.getDayTime();
            // A dayTime of 1 picks img[0].
            txt21.setImageResource(img[imgID-1]);
            txt21.setLayoutParams(params);
            txt21.setPadding(0, 0, 2, 0);
            
            smallRow.addView(txt21);
            LinearLayout smallRowFirst = new LinearLayout(this);
            smallRowFirst.setOrientation(LinearLayout.HORIZONTAL);
            smallRowFirst.setLayoutParams(params);
            smallRowFirst.setPadding(0, 2, 0, 0);
            
            smallCol.addView(smallRowFirst);
                   
            Resources res =getResources();
            String docRestRoomNo="";
            // The room image is looked up by name: the room number is appended to the prefix, so
            // room 3 becomes "register0403". getIdentifier returns 0 when no drawable has that
            // name.
            docRestRoomNo = "register040"+textList.getRoomNO();
            cf.nslog(docRestRoomNo);
            int cid = res.getIdentifier(docRestRoomNo, "mipmap", getPackageName());
                   
            ImageView resImg = new ImageView(this);
            resImg.setImageDrawable(res.getDrawable(cid));

            resImg.setLayoutParams(params);
            resImg.setPadding(0, 0, 2, 0);
            
            smallRowFirst.addView(resImg);
            TextView txt22 = new TextView(this);
            txt22.setBackgroundResource(R.mipmap.search07);
            txt22.setText(textList.getRestDocName());
            txt22.setLayoutParams(params);
            txt22.setTextSize(20);
            txt22.setPadding(0, 0, 2, 0); 
            txt22.setGravity(Gravity.CENTER);
            txt22.setTextColor(Color.WHITE);
            
            smallRowFirst.addView(txt22);
               
            LinearLayout smallRowSecond = new LinearLayout(this);
            smallRowSecond.setOrientation(LinearLayout.HORIZONTAL);
            smallRowSecond.setLayoutParams(params);
            smallRowSecond.setPadding(0, 2, 0, 0);
               
            baseLinear.addView(smallRowSecond);
            // By default the line is the substitute doctor's name followed by "代". Statuses 0 and
            // 3 replace it with a fixed message, so for them the substitute's name is not shown.
            String workString=textList.getWorkDocName()+" 代";
            if (rID==0) workString="不提供網路掛號";
            if (rID==3) workString="請改掛其他時段或是其他醫生";
                   
            TextView txt31 = new TextView(this);
            txt31.setBackgroundResource(R.mipmap.search0800);
            txt31.setText(workString);
            txt31.setLayoutParams(params);
            txt31.setTextSize(18);
            txt31.setGravity(Gravity.CENTER);
            txt31.setTextColor(Color.WHITE);
            
            smallRowSecond.addView(txt31);
        
        }
        // Scrolls to the top so that a newly drawn tab starts at its first row.
        scrollBase.fullScroll(View.FOCUS_UP);
        // Only the first draw finds the dialog still showing. Later tab redraws skip the dismiss.
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
    }
    
    @Override
    public void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> all) {
        super.callBackFunctionClinicRestList(all);
        // The list is stored before drawing so that later tab clicks can redraw from it without
        // asking the service again.
        setAllDataList( all);
        cf.nslog(all.toString());
        addNewItem();
    }
    
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    
    public void setAllDataList(ArrayList<ClinichRestHourList> allDataList) {
        this.allDataList = allDataList;
    }
    public ArrayList<ClinichRestHourList> getAllDataList() {
        return allDataList;
    }
    
    /**
     * Called from the progress dialog's cancel listener. It only dismisses the dialog.
     */
    protected void cancel(boolean waitFor) {
        statusShower.dismiss();   
    }

    public void adWhirlGeneric() {
    }
}
