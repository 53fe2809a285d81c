/*
 * Shows a list of news headlines with a return button and an ad banner. onCreate sends the
 * news-list command and shows a cancellable progress dialog. callBackFunctionNewsList then
 * dismisses that dialog and either shows a no-results alert or splits the reply on ";;;;" into
 * newsList, from which addNews builds one row per usable entry. Each headline carries its whole
 * entry as its tag, and tapping it opens NewsDetail with that entry and finishes this screen. The
 * back and home keys, the return button and cancelling the dialog all go to HomeActivity.
 */
package com.dradetor.mobile.hospital.soong.otherservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.util.ArrayList;

public class News extends CommonFunctionCallBackActivity {    
        
    /**
     * Assigned first in onCreate; onStop, onPause and onDestroy use it without a null check, while
     * callBackFunctionRestart checks for null.
     */
    private CommonFunction cf;
    /**
     * One raw entry per ";;;;"-separated chunk of the last reply, each itself "##"-separated with
     * the headline in field 0; stays null until a reply not ending in "null" arrives.
     */
    private ArrayList<String> newsList;    
    /**
     * Holds whichever progress dialog was shown last; onCreate and showDetail each replace it, and
     * cancel, onDestroy and callBackFunctionNewsList dismiss the instance it holds at that moment.
     */
    private ProgressDialog statusShower;
    private ADView adview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
        this.setContentView(R.layout.commonadview);
        
        cf = new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterNewsServiceActivityID,CommandPool.soongHospitalID);
        //---Button的事件監聽---
        ImageButton ret = (ImageButton) findViewById(R.id.ret);          
        ret.setOnClickListener(returnToLastPage);
                
        
        // The dialog shown next is dismissed when callBackFunctionNewsList runs with the reply,
        // when the user cancels it, or in onDestroy.
        cf.sendMessageToService(CommandPool.isGetNewsList);

        // Indeterminate and cancelable; a back press or outside touch fires onCancel, which routes
        // through cancel and leaves this screen.
        statusShower = ProgressDialog.show(this, "最新消息", "等待最新消息資訊", true, true, new OnCancelListener(){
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
     * Dismisses the dialog before returnSelectPage finishes the activity, so its window is closed
     * first.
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
        // stopService is sent here only when the go-to-next-page flag is set, as
        // callBackFunctionRestart does before finishing; onPause sends the same command on every
        // pause.
        if(cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
	FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume(){
        super.onResume();   
        cf.checkService();    
        // Restarts the banner only if isStop reports it stopped, which follows the stopTimer call
        // in onPause.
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
    protected void onDestroy(){
        // onCreate always assigns statusShower, so it is only checked for being shown, not for
        // null.
        if(statusShower.isShowing()) statusShower.dismiss();
        super.onDestroy();
        cf.stopIntent();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg){
        // Back or home opens HomeActivity and finishes; keyCode is then rewritten to KEYCODE_0 so
        // super.onKeyDown does not also run its default back handling for the same press.
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
            returnSelectPage();
            keyCode=KeyEvent.KEYCODE_0;
        }        
        return super.onKeyDown(keyCode, msg);
    }
    @Override
    public void callBackFunctionRestart(){
        adview.stopTimer();
        Intent mainPage = new Intent();
        mainPage.setClass(News.this, HomeActivity.class);
        startActivity(mainPage);
        if(cf!=null) cf.setGoToNextPage(true);
        finish();
    }
    @Override
    public void callBackFunctionNewsList(String response){
        if(statusShower.isShowing()) statusShower.dismiss();
        // Any reply ending in "null" counts as no news; for example "A##b##c;;;;null" also ends in
        // "null", so it shows only the alert and builds no rows.
        if(response.endsWith("null")){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);                
            alert.setTitle("最新消息");
            alert.setMessage("目前查無相關最新消其資訊，請重新再試");
            // The listener is empty because pressing the button already closes the alert; the user
            // stays on this screen.
            alert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        }else{
            newsList = new ArrayList<String>();
            // String.split drops trailing empty pieces, so "A##x##y;;;;B##z##w;;;;" gives two
            // entries, "A##x##y" and "B##z##w".
            String list[] = response.split(";;;;");
            for(int i=0;i<list.length;i++){
                newsList.add(list[i]);
            }
            // addNews appends to linearMain without clearing it first.
            addNews();
        }
    }
    
    
    //***********************************************************************************
    //*********************************自訂函式
    //***********************************************************************************
    private void addNews(){
        // Builds one block per entry with at least three "##" fields and skips the others; each
        // block is a horizontal icon-and-headline line with a separator image below it, all
        // sharing the centred wrap-content linear_right params.
        LinearLayout.LayoutParams linear_right = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linear_right.gravity = Gravity.CENTER ;
        // Headline width is 280 dp converted to pixels: density 2.0 gives 560 px and density 1.5
        // gives 420 px.
        float scale = this.getResources().getDisplayMetrics().density;
        int width = (int)(280*scale);
        // A display reporting densityDpi 213 gets a fixed 500 px instead of the computed width.
        if(this.getResources().getDisplayMetrics().densityDpi==213) width=500;//手動修正
        LinearLayout.LayoutParams linear_left = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        linear_left.gravity = Gravity.CENTER ;
        
        LinearLayout linearTotal = (LinearLayout) findViewById(R.id.linearMain);                    
        for(int i=0;i<newsList.size();i++){
            String object[] = newsList.get(i).split("##");
            // Three fields are required because NewsDetail reads field 2 of the same entry as its
            // body; an entry such as "A##x" is left out here.
            if(object.length>2){
                LinearLayout linear = new LinearLayout(this);
                linear.setOrientation(LinearLayout.VERTICAL);
                linear.setLayoutParams(linear_right);                
                linearTotal.addView(linear);
                
                LinearLayout linear_0 = new LinearLayout(this);
                linear_0.setOrientation(LinearLayout.HORIZONTAL);
                linear_0.setLayoutParams(linear_right);                
                linear.addView(linear_0);
                
                ImageView news_ImageView = new ImageView(this);
                news_ImageView.setImageResource(R.drawable.news0300);
                news_ImageView.setPadding(0, 3, 0, 0);
                news_ImageView.setLayoutParams(linear_right);               
                news_ImageView.setSelected(true);   
                linear_0.addView(news_ImageView);
                
                TextView news_TextView = new TextView(this);
                news_TextView.setText(object[0]);
                news_TextView.setLayoutParams(linear_left);               
                news_TextView.setTextColor(Color.BLACK);
                news_TextView.setOnClickListener(showDetail);
                news_TextView.setTextSize(18);
                // The tag is the whole unsplit entry, so showDetail can pass it to NewsDetail
                // without looking up newsList.
                news_TextView.setTag(newsList.get(i));
                linear_0.addView(news_TextView); 
                
                LinearLayout linear_1 = new LinearLayout(this);
                linear_1.setOrientation(LinearLayout.VERTICAL);
                linear_1.setLayoutParams(linear_right);  
                linear_1.setPadding(0, 2, 0, 0);//控制間隔
                linear.addView(linear_1);

                ImageView bar_ImageView = new ImageView(this);
                bar_ImageView.setLayoutParams(linear_right); 
                bar_ImageView.setImageResource(R.drawable.news0200);
                linear_1.addView(bar_ImageView);  
                
            }
        }        
    }
    
    
    private void returnSelectPage(){
        Intent mainPage = new Intent();
        mainPage.setClass(News.this, HomeActivity.class);
        startActivity(mainPage);
        finish();
    }    
    private OnClickListener returnToLastPage = new OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();            
        }
    };
    private OnClickListener showDetail = new OnClickListener() {
        public void onClick(View v) {
            // This new dialog replaces statusShower; finish below then ends the activity, and
            // onDestroy dismisses it if it is still showing.
            statusShower = ProgressDialog.show(News.this, "最新消息", "載入詳細最新消息資訊", true, true, new OnCancelListener(){
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }            
            });
            TextView text = (TextView)v;
            text.setTextColor(Color.GREEN);
            Intent in = new Intent();
            in.setClass(News.this, NewsDetail.class);
            // NewsDetail reads the entry back under the same key in onCreate and splits it on "##"
            // again.
            in.putExtra(CommandPool.newStringForDetail, v.getTag().toString());
            startActivity(in);
            finish();
        }
    }; 
    
}
