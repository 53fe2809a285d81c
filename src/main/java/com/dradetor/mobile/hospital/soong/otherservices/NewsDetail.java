/*
 * Shows the body of one news entry passed in by News under CommandPool.newStringForDetail.
 * onCreate stores the entry, shows a cancellable progress dialog and posts mTask, which runs
 * addNewsItem one second later. addNewsItem splits the entry on "##" and field 2 on "urlStirng".
 * With exactly two parts it loads the second part as an image through Picasso; otherwise it shows
 * field 2 as text, and either path dismisses the dialog when done. Back, home, the return button
 * and cancelling the dialog return to News, while callBackFunctionRestart goes to HomeActivity.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.soong.CommandList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NewsDetail extends CommonFunctionCallBackActivity {    
        
    private CommonFunction cf;
    /**
     * Created with the looper of the thread constructing the activity, so mTask runs on the UI
     * thread where views may be added.
     */
    private Handler objHandler = new Handler();
    /**
     * The full "##"-separated entry as tagged in News; field 2 is plain text or text followed by
     * "urlStirng" and an image address.
     */
    private String newsItem;
    private ProgressDialog statusShower;
    private ADView adview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
        this.setContentView(R.layout.commonadview);
        
        cf = new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterNewsServiceDetailActivityID,CommandPool.soongHospitalID);
        
        // Needs the extra to be present: getExtras returns null for an intent with no extras, and
        // the getString call here would then throw.
        newsItem = getIntent().getExtras().getString(CommandPool.newStringForDetail);        
        //---Button的事件監聽---
        ImageButton ret = (ImageButton) findViewById(R.id.ret);          
        ret.setOnClickListener(returnToLastPage);
        // addNewsItem runs one second after onCreate, after the dialog below is shown, and it is
        // what dismisses that dialog.
        objHandler.postDelayed(mTask, 1000);
        
        statusShower = ProgressDialog.show(this, "最新消息", "下載最新消息資訊", true, true, new OnCancelListener(){
	    public void onCancel(DialogInterface dialog) {
                cancel(true);
            }            
        });   
        //flurry紀錄開始
        cf.startLog(CommandList.FlurryID);  
        cf.checkService();
        //啟動廣告
        adview = new ADView(this);
        FrameLayout adlayout = (FrameLayout) findViewById(R.id.adlayout);
        adlayout.addView(adview);
    }
    /**
     * Unlike News, cancelling here returns to the list screen rather than to HomeActivity.
     */
    protected void cancel(boolean flag){
        statusShower.dismiss();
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
        // Same flag rule as in News: stopService is sent here only after callBackFunctionRestart
        // set the go-to-next-page flag.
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
        mainPage.setClass(NewsDetail.this, HomeActivity.class);
        startActivity(mainPage);
        if(cf!=null) cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onDestroy(){
        // Drops a still-pending mTask so addNewsItem cannot run against this activity's views
        // after it is destroyed.
        objHandler.removeCallbacks(mTask);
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

    private Runnable mTask = new Runnable() {
        public void run() {
            addNewsItem();
        }
    };
    
    //***********************************************************************************
    //*********************************自訂函式
    //***********************************************************************************
    private void addNewsItem(){
        
        // Fill-parent params used only by the image branch; the text branch builds its own width
        // below.
        LinearLayout.LayoutParams linear_right = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        linear_right.gravity = Gravity.CENTER ;        
        LinearLayout linearTotal = (LinearLayout) findViewById(R.id.linearMain);                    
        //產生內容        
        String object[] = newsItem.split("##");
        // Example: field 2 "caption urlStirng$X$" splits into "caption " and "$X$", and removing
        // "$" gives X to load; two markers give three parts, and an empty tail gives one part, so
        // both fall to the text branch and show the raw field.
        String detail[] = object[2].split("urlStirng");
        if(detail.length==2){
            ImageView detail_ImageView = new ImageView(this);
            detail_ImageView.setLayoutParams(linear_right);                            
            // A drawable from the app is set before the Picasso request is made.
            detail_ImageView.setImageResource(R.drawable.home0100);
            detail_ImageView.setScaleType(ScaleType.FIT_XY);
            linearTotal.addView(detail_ImageView);            
            Log.d("aaa", detail[1].replace("$", ""));
            // Picasso loads in the background; the dialog stays up until onSuccess or onError runs
            // on the UI thread.
            Picasso.get().load(detail[1].replace("$", "")).into(detail_ImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d("aaa", "onSuccess");
                    if(statusShower.isShowing()) statusShower.dismiss();
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.d("aaa", e.getMessage());
                    if(statusShower.isShowing()) statusShower.dismiss();
                }
            });
        }else{
            float scale = this.getResources().getDisplayMetrics().density;
            int width  = (int)(280*scale);
            // Same width rule as in News: 280 dp in pixels, or a fixed 500 px when densityDpi is
            // 213.
            if(this.getResources().getDisplayMetrics().densityDpi==213) width=500;//手動修正
            LinearLayout.LayoutParams linear_left = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            linear_left.gravity = Gravity.CENTER ;
            //產生詳細資料顯示並且加入到整體view裡面
            TextView detail_TextView = new TextView(this);
            // Shows all of field 2, including any "urlStirng" text when the split did not give
            // exactly two parts.
            detail_TextView.setText(object[2]);
            detail_TextView.setLayoutParams(linear_left);               
            detail_TextView.setTextColor(Color.BLACK);
            detail_TextView.setTextSize(18);
            linearTotal.addView(detail_TextView);        
            if(statusShower.isShowing()) statusShower.dismiss();
        }
    }
     /**
      * Going back opens a new News screen, and its onCreate requests the list again.
      */
     private void returnSelectPage(){
        Intent mainPage = new Intent();
        mainPage.setClass(NewsDetail.this, News.class);
        startActivity(mainPage);
        finish();
     }    
    private OnClickListener returnToLastPage = new OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();            
        }
    };
    
}
