/*
 * Collects an ID or record number plus a birth year, month and day, sends them to the background
 * service, and forwards the service's answer to OnLineBookingDataList. Each of the four field
 * buttons opens a text dialog. The entered text becomes the button's label, and a 0/1 flag in
 * allInput marks whether the field is filled. The sure button sends the four labels in button
 * order once all flags are set, with a progress dialog showing. callBackFunctionArrayListString
 * then either shows an error message or opens the list screen. The renew button clears the labels
 * and flags.
 */
package com.dradetor.mobile.hospital.soong.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.util.ArrayList;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {
    
    /**
     * Values sent to the service, rebuilt on every sure click in the order ID, year, month, day.
     */
    private ArrayList<String> inputParamenter;
    final Context context = this;
    /**
     * This order fixes each button's tag (index plus 1000), its place in the sent list and its
     * slot in allInput.
     */
    int[] allButton = {R.id.idNO,R.id.birthdayYear,R.id.birthdayMonth,R.id.birthdayDay};
    /**
     * Created only when a sure click passes the check. callBackFunctionArrayListString and cancel
     * both dismiss it.
     */
    public ProgressDialog statusShower = null;
    private CommonFunction cf;
    Bitmap bmImg;
    /**
     * When true, onCreate fills all four fields and sets their flags, so sure can be pressed at
     * once.
     */
    boolean isTest = false;
    /**
     * An entry is 1 when the matching button holds non-blank text. The sure button requires the
     * four to add up to 4.
     */
    int[] allInput = {0,0,0,0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderdatainput);
        inputParamenter = new ArrayList<String>();
        cf = new CommonFunction(getClass().getSimpleName(), OnLineBookingReaderDataInput.this,false,CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID,CommandPool.soongHospitalID);
        
        //Return to first page
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        
        for (int i=0;i<allButton.length;i++){
            Button tempButton = (Button) findViewById(allButton[i]);
            tempButton.setOnClickListener(inputDataDialog);
            // The dialog subtracts 1000 from the tag to get the field index, so birthdayMonth,
            // tagged 1002, maps to index 2.
            tempButton.setTag(i+1000);
        }
        int[] btnID = {R.id.sure,R.id.renew};
        for (int i=0;i<btnID.length;i++){
            ImageButton tempButton = (ImageButton) findViewById(btnID[i]);
            tempButton.setOnClickListener(functionButton);
            // Each button's tag is its own view ID, so functionButton can compare the parsed tag
            // with R.id.sure and R.id.renew.
            tempButton.setTag(btnID[i]);
        }
        
        //Prefill the inputs with test data
        if (isTest){
            
            String[] temp = {"1054399","71","7","23"};
            for (int j=0;j<allButton.length;j++){
                Button myButton = (Button) findViewById(allButton[j]);
                myButton.setText(temp[j]);
                allInput[j]=1;
            }
        }
    }
    
    private OnClickListener returnToLastPage = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    
    private OnClickListener functionButton = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int tagNumber = Integer.parseInt(v.getTag().toString());
            if (tagNumber == R.id.sure) {
                // Cleared so that repeated clicks do not add to values left from earlier attempts.
                inputParamenter.clear();
                int sureValue=0;
                for (int i=0;i<allButton.length;i++){
                    sureValue += allInput[i];
                }
                
                // Flags of {1,1,0,1} add up to 3, so the blank-field alert is shown instead of
                // sending a request.
                if (sureValue==4){
                    for (int j=0;j<allButton.length;j++){
                        Button myButton = (Button) findViewById(allButton[j]);
                        // Reads the button labels, which hold the upper-cased dialog text rather
                        // than what was typed.
                        String tempString=myButton.getText().toString();
                        inputParamenter.add(tempString);
                    }
                    
                    // The dialog is cancelable, and cancelling only dismisses it. The answer can
                    // still arrive later and open the next screen.
                    statusShower = ProgressDialog.show(OnLineBookingReaderDataInput.this, "查詢掛號", "等待掛號資訊", true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                    Bundle bundle = new Bundle();
                    // The bundle carries the values and the request type. The service's reply
                    // comes back through callBackFunctionArrayListString.
                    bundle.putStringArrayList(CommandPool.onLinebookingReaderParams, inputParamenter);
                    bundle.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBookingReader);
                    cf.sendMessageToService(bundle);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("欄位不可空白");
                    builder.setCancelable(false);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            
                        }
                    });
                    builder.create().show();
                }
            } else if (tagNumber == R.id.renew) {
                for (int i=0;i<allButton.length;i++){
                    Button timeButton = (Button) findViewById(allButton[i]);
                    // Labels and flags are cleared together, so a following sure click reports
                    // blank fields.
                    timeButton.setText("");
                    allInput[i]=0;
                }
            }
        }
    };
    
    private OnClickListener inputDataDialog = new OnClickListener() {
        
        @Override
        public void onClick(final View v) {
            // inflate the input dialog view
            LayoutInflater li = LayoutInflater.from(context);
            // The dialog view is inflated fresh on every click, so its field starts empty even
            // when the button already has a value.
            View promptsView = li.inflate(R.layout.datainputdialog, null);
    
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);

            TextView titleTextView = (TextView) promptsView.findViewById(R.id.textView1);
            final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            // Digits only, unsigned and without a decimal point; the ID field keeps free text
            // because it may hold letters.
            DigitsKeyListener dkl = new DigitsKeyListener(false,false);
            
            // Tag 1001 gives index 1, which shows the birth-year prompt and allows digits only.
            int inputID = Integer.parseInt(v.getTag().toString())-1000;
            switch (inputID) {
            case 0:
                titleTextView.setText("請輸入病歷號或是身分證號");
                break;
            case 1:
                titleTextView.setText("請輸入出生年");
                userInput.setKeyListener(dkl);
                break;
            case 2:
                titleTextView.setText("請輸入出生月");
                userInput.setKeyListener(dkl);
                break;
            case 3:
                titleTextView.setText("請輸入出生日");
                userInput.setKeyListener(dkl);
                break;
            default:
                break;
            }
            
            alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Button outButton = (Button)v;
                        // Text is upper-cased so that letters in the ID are sent in one case. A
                        // blank entry clears the flag again.
                        outButton.setText(userInput.getText().toString().toUpperCase());
                        // The flag uses the trimmed text while the label keeps the untrimmed text.
                        // An entry of only spaces therefore gives flag 0 but a label made of
                        // spaces.
                        allInput[Integer.parseInt(v.getTag().toString())-1000] = userInput.getText().toString().trim().equals("") ? 0 : 1;
                    }
                  })
                .setNegativeButton("取消",
                     new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog,int id) {
                            // Cancelling leaves the button's label and flag as they were.
                            dialog.cancel();
                       }
                     });
     
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
        }
    };
    
    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set only by callBackFunctionRestart. onPause sends stopService on every
        // pause anyway.
        if (cf.isGoToNextPage()) cf.sendMessageToService(CommandPool.stopService);
        
        FlurryAgent.onEndSession(this);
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
    
    //PRESSED back key or home key,replace the activity by home page activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode==KeyEvent.KEYCODE_BACK)|(keyCode==KeyEvent.KEYCODE_HOME)){
            returnSelectPage();
            // The key is rewritten to a plain digit so that the superclass does not also run its
            // default Back handling after returnSelectPage has finished the activity.
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void returnSelectPage(){
        Intent intent = new Intent();
        intent.setClass(OnLineBookingReaderDataInput.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
     
    @Override
    public void callBackFunctionRestart() {                                     
        
        // Start activity and finish current activity
        Intent intent = new Intent();
        intent.setClass(OnLineBookingReaderDataInput.this, HomeActivity.class);
        startActivity(intent);
        // Setting the flag makes onStop send stopService too.
        if (cf!=null) cf.setGoToNextPage(true);
        finish();
    }


    /**
     * Called from the progress dialog's cancel listener. It only dismisses the dialog.
     */
    protected void cancel(boolean waitFor) {
        statusShower.dismiss();   
    }
    
    public void callBackFunctionArrayListString(ArrayList<String> msgData) {
        // The progress dialog is dismissed first, so neither outcome stays hidden behind it.
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        // The first element is a status code. Only the error code shows a message, and any other
        // code moves on to the list screen.
        if (Integer.parseInt(msgData.get(0))==CommandPool.isGetStartOnlineBookingReader_Error){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Only the text before the first comma is shown. Text shorter than 4 characters is
            // padded with three spaces on each side, so "No" becomes "   No   ".
            String tempString = msgData.get(1).split(",")[0];
            builder.setMessage(tempString.length()<4?String.format("   %s   ", tempString):tempString);
            builder.setCancelable(false);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    
                }
            });
            builder.create().show();
        } else {
            Intent intent = new Intent();
            intent.setClass(OnLineBookingReaderDataInput.this, OnLineBookingDataList.class);
            // The whole list, status code included, is passed on as the extra.
            intent.putExtra(CommandPool.onLineBookingResult, msgData);
            finish();
            startActivity(intent);
        }
    }
}
