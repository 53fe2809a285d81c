/*
 * Shows an information page where one button opens an external web page through ACTION_VIEW, and a
 * tap anywhere on the main layout goes back to HomeActivity. The back and home keys go back the
 * same way, and callBackFunctionRestart also returns home but sets the next-page flag first. The
 * lifecycle methods check the service on resume, stop it on pause, and start and end the analytics
 * session in onStart and onStop.
 */
package com.dradetor.mobile.hospital.soong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.soong.CommandList;

public class info extends CommonFunctionCallBackActivity {

    private CommonFunction cf;

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private View.OnClickListener gototFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/exampleapp"));
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView, as the window feature must be requested before content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.info);

        // 初始化CF
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInfoActivityID, CommandPool.soongHospitalID);

        // 初始化按鈕
        // 到粉絲團
        Button infoBtm = (Button) findViewById(R.id.infoBtm);
        infoBtm.setOnClickListener(gototFacebook);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main);
        mainLayout.setOnClickListener(returnToLastPage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 啟動Flurry
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends stopService only when the next-page flag is true, which callBackFunctionRestart
        // sets after starting HomeActivity; the analytics session opened in onStart is then ended.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        // Flurry
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void callBackFunctionRestart() {
        // Opens HomeActivity again, sets the next-page flag that onStop reads, and finishes this
        // screen.
        Intent intent = new Intent();
        // 回到主頁
        intent.setClass(info.this, HomeActivity.class);

        startActivity(intent);
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns home, then changes keyCode to KEYCODE_0 so the superclass does not also treat
        // the key as back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // 改傳其他按鍵給系統，不再處理返回鍵
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);

    }

    public void getDataFromcf() {
        cf.nslog("Get it");
    }

    /**
     * Starts HomeActivity and finishes, without touching the next-page flag, unlike
     * callBackFunctionRestart.
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(info.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
