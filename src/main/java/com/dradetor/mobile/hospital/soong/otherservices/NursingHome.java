/*
 * Shows 21 section header images, each of which can be expanded to show a fixed number of detail
 * images below it, with a return button and an ad banner. selectFlag holds one expanded state per
 * section, all false at start. addSections clears linearMain and rebuilds every header from the
 * flags and the showMore table, adding a toggle only to sections whose count is above zero.
 * Tapping a toggle flips that section's flag and calls addSections again, so the whole list is
 * redrawn. Back, home, the return button and cancel all go to HomeActivity.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;

public class NursingHome extends CommonFunctionCallBackActivity {    
    
    private CommonFunction cf;    
    /**
     * Boxed Boolean array, so every slot has to be filled before addSections unboxes it in its if
     * tests; a null slot would throw.
     */
    private Boolean selectFlag[];
    private ADView adview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
        this.setContentView(R.layout.commonadview);
        
        cf = new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterNursingHomeServiceActivityID,CommandPool.soongHospitalID);
        //--事件監聽---
        ImageButton ret = (ImageButton) findViewById(R.id.ret);          
        ret.setOnClickListener(returnToLastPage);   
        //flurry紀錄開始
        cf.startLog(CommandList.FlurryID);        
        cf.checkService();
        
        // Indices 0 to 20 match the loop index i in addSections and the button tag minus 1000.
        selectFlag = new Boolean[21];
        for(int i=0;i<21;i++) selectFlag[i]=false;
        
        addSections();
        
        //啟動廣告
        adview = new ADView(this);
        FrameLayout adlayout = (FrameLayout) findViewById(R.id.adlayout);
        adlayout.addView(adview);
    }
    /**
     * There is no progress dialog on this screen, so cancelling only returns to HomeActivity.
     */
    protected void cancel(boolean flag){
        returnSelectPage();
    }
    @Override
    protected void onStart(){
        super.onStart();
        //flurry紀錄開始
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onStop(){
        super.onStop();
        if(cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
	FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume(){
        super.onResume();   
        cf.checkService();
        if(adview!=null && adview.isStop()){
            adview.restartAD();
        }
    }
    @Override
    protected void onPause(){
        cf.sendMessageToService(CommandPool.stopService);
        adview.stopTimer();
        super.onPause();
    }
    @Override
    public void callBackFunctionRestart(){
        adview.stopTimer();
        Intent mainPage = new Intent();
        mainPage.setClass(NursingHome.this, HomeActivity.class);
        startActivity(mainPage);
        if(cf!=null) cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
	cf.stopIntent();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg){
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
            returnSelectPage();
            keyCode=KeyEvent.KEYCODE_0;
        }        
        return super.onKeyDown(keyCode, msg);
    }


    //***********************************************************************************
    //*********************************自訂函式
    //***********************************************************************************
    private void addSections(){
        // Rebuilds the whole section list from selectFlag; it runs once from onCreate and again
        // after every toggle click.
        LinearLayout.LayoutParams linear_right = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linear_right.gravity = Gravity.CENTER ;
        //目錄上的箭頭大小定義與排版物件產生
        BitmapDrawable tempFirst = (BitmapDrawable)this.getResources().getDrawable(R.mipmap.nursinghome00);
        BitmapDrawable tempSecond = (BitmapDrawable)this.getResources().getDrawable(R.mipmap.nursinghome2101);
        // Width of the toggle's container is the width of nursinghome00 minus the width of
        // nursinghome2101 minus 5 px; for example 600 and 80 give 515.
        int width = tempFirst.getIntrinsicWidth()-tempSecond.getIntrinsicWidth()-5;
        // linear_1 takes the intrinsic size of nursinghome00 and is added after the header in the
        // same FrameLayout, so it is drawn over the header.
        LinearLayout.LayoutParams linear_left = new LinearLayout.LayoutParams(tempFirst.getIntrinsicWidth(), tempFirst.getMinimumHeight());
        linear_left.gravity = Gravity.LEFT ;
        LinearLayout.LayoutParams linear_left2 = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        linear_left2.gravity = Gravity.RIGHT ;
        
        
        // Detail image count for each section 0 to 20; 0 means no toggle and no details. For
        // example showMore[9] is 2, so an expanded section 9 loads nursinghome0901 and
        // nursinghome0902.
        int showMore[] = {1,1,1,1,1,0,0,1,1,2,
                          1,1,1,1,1,2,2,3,2,1,1};
        
        LinearLayout linearTotal = (LinearLayout) findViewById(R.id.linearMain);  
        // Cleared first because every toggle calls addSections again; without this each click
        // would append a second full copy.
        linearTotal.removeAllViews();
        for(int i=0;i<21;i++){
            // For i = 7 this gives "nursinghome07"; getIdentifier returns 0 for a missing name,
            // and getDrawable(0) throws, so every header from nursinghome00 to nursinghome20 has
            // to exist as a mipmap.
            String Select1 = String.format("nursinghome%02d",i);
            FrameLayout frame = new FrameLayout(this);
            frame.setLayoutParams(linear_right);
            linearTotal.addView(frame);
            
            ImageView header_ImageView = new ImageView(this);
            int headerImageResource=this.getResources().getIdentifier(Select1, "mipmap", this.getPackageName());
            Drawable headerImage=this.getResources().getDrawable(headerImageResource);
            header_ImageView.setImageDrawable(headerImage);
            header_ImageView.setPadding(0, 3, 0, 0);
            header_ImageView.setLayoutParams(linear_right);
            header_ImageView.setSelected(true);
            frame.addView(header_ImageView);             
  
            
            LinearLayout linear_1 = new LinearLayout(this);
            linear_1.setOrientation(LinearLayout.HORIZONTAL);
            linear_1.setLayoutParams(linear_left);
            linear_1.setPadding(5, 5, 0, 0);
            frame.addView(linear_1);
            
            if(showMore[i]>0){
                LinearLayout linear_2 = new LinearLayout(this);
                linear_2.setOrientation(LinearLayout.HORIZONTAL);
                linear_2.setLayoutParams(linear_left2);
                linear_1.addView(linear_2);

                Button btn = new Button(this);
                if(selectFlag[i]){
                    btn.setBackgroundResource(R.mipmap.nursinghome2102);
                }else{
                    btn.setBackgroundResource(R.mipmap.nursinghome2101);
                }
                btn.setLayoutParams(linear_right);
                // The 1000 offset is undone in the click handler to recover the section index, so
                // tag 1009 maps back to 9.
                btn.setTag(1000+i);
                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {   
                        Button btn = (Button) v;
                        int target=Integer.parseInt(btn.getTag().toString())-1000;
                        // The button background is set here, but addSections then replaces every
                        // view, and the new button takes its image from the updated flag.
                        selectFlag[target] = !selectFlag[target];
                        if(selectFlag[target]){
                            btn.setBackgroundResource(R.mipmap.nursinghome2102);
                        }else{
                            btn.setBackgroundResource(R.mipmap.nursinghome2101);
                        }
                        addSections();
                    }
                });                            
                linear_2.addView(btn);
                
                // Detail images go into linearTotal rather than the frame, so they sit between
                // this header and the next one.
                if(selectFlag[i] ){                                      
                    // j runs from 1 to showMore[i], giving names with a two-digit section and a
                    // two-digit item number; each name has to exist as a mipmap, as with the
                    // headers.
                    for(int j=1; j<showMore[i]+1; j++){
                        String Select2 = String.format("nursinghome%02d%02d",i,j);
                        ImageView leaf_ImageView = new ImageView(this);
                        int leafImageResource=this.getResources().getIdentifier(Select2, "mipmap", this.getPackageName());
                        Drawable leafImage=this.getResources().getDrawable(leafImageResource);
                        leaf_ImageView.setImageDrawable(leafImage);
                        leaf_ImageView.setPadding(0, 3, 0, 0);
                        leaf_ImageView.setLayoutParams(linear_right);
                        leaf_ImageView.setSelected(true);
                        linearTotal.addView(leaf_ImageView);            
                    }
                }
            }
        }  
    }
    
    
    /**
     * Opens HomeActivity and finishes this screen; the back key, home key, return button and
     * cancel all end here.
     */
    private void returnSelectPage(){
        Intent mainPage = new Intent();
        mainPage.setClass(NursingHome.this, HomeActivity.class);
        startActivity(mainPage);
        finish();
    }    
    
    
    private OnClickListener returnToLastPage = new OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();            
        }
    };
    
}
