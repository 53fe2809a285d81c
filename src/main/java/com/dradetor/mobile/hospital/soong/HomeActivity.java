/*
 * Runs the home menu: it starts the background service, sends the fourteen menu buttons and the
 * two paging arrows to one click handler, asks for runtime permissions, and shows a stored
 * notification each time the screen starts. A click either opens the chosen screen at once and
 * finishes, or sends a request to the service and waits for callBackFunction(int) to choose the
 * screen from the reply. Before leaving, the current ScrollLayout page is sent to the service, and
 * on resume the service is asked for it back so callBackFunction(Bundle) can restore it. The type
 * field carries the clicked tag from the click to the service reply.
 */
package com.dradetor.mobile.hospital.soong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.booking.OnLineBookingDoctorRest;
import com.dradetor.mobile.hospital.soong.booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.soong.booking.OnLineBookingSetup;
import com.dradetor.mobile.hospital.soong.booking.OnLineClinicHourList;
import com.dradetor.mobile.hospital.soong.otherservices.BabyPicture;
import com.dradetor.mobile.hospital.soong.otherservices.Classroom;
import com.dradetor.mobile.hospital.soong.otherservices.Map;
import com.dradetor.mobile.hospital.soong.otherservices.News;
import com.dradetor.mobile.hospital.soong.otherservices.NursingHome;
import com.dradetor.mobile.hospital.soong.otherservices.TeamMember;
import com.dradetor.mobile.hospital.soong.register.DepartmentRegisterReader;
import com.dradetor.mobile.hospital.soong.remind.RemindDataList;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.SharedPerferenceHelper;
import com.dradetor.mobile.register.libary.soong.CommandList;
import com.dradetor.mobile.register.libary.soong.SoongHospitalServices;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class HomeActivity extends CommonFunctionCallBackActivity {

    /**
     * Application object, used here to start the memo list fetch, show the popup message and reset
     * the start-up and booking flags on back.
     */
    private ApplicationShare share;
    private CommonFunction cf;
    /**
     * Paged menu; screens are indexed from 0, and the arrow handlers keep the index between 0 and
     * 2.
     */
    private ScrollLayout mainScroll;
    /**
     * Set to 1002 or 1004 when a clinic-hour request is sent, so the reply in
     * callBackFunction(int) knows which screen to open; it keeps its last value between requests
     * and starts at 0.
     */
    private int type;

    /**
     * Cancelled in onDestroy when it is non-null.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    @Override
    protected void onResume() {
        cf.nslog("on resume");
        // cf is built in onCreate, which always runs before onResume, so it is non-null here; the
        // GetPageIndex reply arrives in callBackFunction(Bundle) and restores the page.
        cf.checkService();
        cf.sendMessageToService(CommandPool.GetPageIndex);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The service is stopped whenever the screen leaves the foreground; onResume calls
        // checkService again when it returns.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature can no longer be requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);

        share = (ApplicationShare) getApplication();
        share.getGetMemoList().startToGetMemoList();
        //啟動服務
        Intent backgroundServiceIntent = new Intent(this, SoongHospitalServices.class);
        // The service is started before cf is created, and cf then sends it messages from onResume
        // and the click handler.
        startService(backgroundServiceIntent);
        //初始化CF
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterMainActivityID, CommandPool.soongHospitalID);
        cf.startLog(CommandList.FlurryID);
        //檢查網路
        if(cf.isNetworkON() == false) {
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
        }
        // Looked up again further down; both lookups return the same view.
        mainScroll = (ScrollLayout) this.findViewById(R.id.mainScrollLayout);
        //初始化按鈕
        int buttonIds[] = {R.id.function1, R.id.function2, R.id.function3,
                R.id.function4, R.id.function5, R.id.function6, R.id.function7,
                R.id.function8, R.id.function9, R.id.function10,
                R.id.function11, R.id.function12, R.id.function13, R.id.function14};
        // Every menu button shares nextFunction, which tells them apart only by their view tag, so
        // each button needs a numeric tag in the layout.
        for (int i=0;i<buttonIds.length;i++) {
            Button nextPageBtm = (Button) this.findViewById(buttonIds[i]);
            nextPageBtm.setOnClickListener(nextFunction);
        }
        // The arrows use the same handler with tags 2001 for left and 2002 for right.
        int imgIds[] = {R.id.functionLeft, R.id.functionRight};
        for (int i=0;i<imgIds.length;i++) {
            ImageButton img = (ImageButton)this.findViewById(imgIds[i]);
            img.setOnClickListener(nextFunction);
        }

        String[] perms;
        String rationale;

        // From API 33 on, both calling and posting notifications need runtime grants, so only the
        // missing ones are requested, each with its own rationale. Example: with CALL_PHONE
        // granted and notifications not granted, perms shrinks to the single POST_NOTIFICATIONS
        // entry.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            perms = new String[2];
            perms[0] = android.Manifest.permission.CALL_PHONE;
            perms[1] = android.Manifest.permission.POST_NOTIFICATIONS;
            // When both are already granted, no request is made.
            if (!EasyPermissions.hasPermissions(this, perms)) {
                if (EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)) {
                    //Case:CALL_PHONE 權限已執行但是POST_NOTIFICATION沒有執行
                    if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                        perms = new String[1];
                        perms[0] = android.Manifest.permission.POST_NOTIFICATIONS;
                        rationale = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                    }
                    else {
                        rationale = "";
                    }
                }
                else {
                    //Case:CALL_PHONE 權限未執行
                    if (EasyPermissions.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                        perms = new String[1];
                        perms[0] = android.Manifest.permission.CALL_PHONE;
                        rationale = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                    }
                    else {
                        rationale = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                    }
                }
                // Request code 123 identifies this request in the permission result; the older-API
                // branch below uses the same code.
                PermissionRequest one_req = new PermissionRequest.Builder(this,123,perms).
                        setRationale(rationale).
                        setTheme(R.style.ThemePermission).
                        setNegativeButtonText("現在不授權使用，下次再決定").
                        setPositiveButtonText("我再選擇一次").
                        build();
                EasyPermissions.requestPermissions(one_req);
            }
        }
        else {
            // Below API 33 only the calling permission is asked for, because notifications need no
            // runtime grant there.
            perms = new String[1];
            perms[0] = android.Manifest.permission.CALL_PHONE;
            if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)) {
                PermissionRequest one_req = new PermissionRequest.Builder(this,123,perms).
                        setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。").
                        setTheme(R.style.Base_Theme_MaterialComponents_Light_Dialog).
                        setNegativeButtonText("現在不授權使用，下次再決定").
                        setPositiveButtonText("我再選擇一次").
                        build();
                EasyPermissions.requestPermissions(one_req);
            }
        }

        mainScroll = (ScrollLayout) this.findViewById(R.id.mainScrollLayout);
        share.showPopupMessage(this, 0);
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Parses the view tag as an int and switches on it. isTheLastOne stays true only when the
     * intent got a target class; cases that show a dialog, page the menu, wait for a service reply
     * or find no network clear it, so the screen is neither left nor finished.
     */
    private final View.OnClickListener nextFunction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cf.checkService();
            System.gc();
            Log.d("sam", String.valueOf(v.getTag()));
            boolean isTheLastOne = true;
            Intent intent = new Intent();
            // Throws NumberFormatException when the tag is missing or not numeric.
            int tagId = Integer.parseInt(String.valueOf(v.getTag()));
            switch (tagId) {
                //診間即時狀態
                case 1001:
                    // Only a request is sent here; a reply of isGetRegisterListData_Yes makes
                    // callBackFunction(int) open DepartmentRegisterReader.
                    if(cf.isNetworkON()) {
                        cf.sendMessageToService(CommandPool.isGetRegisterListData);
                    }
                    else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
                    }
                    isTheLastOne = false;
                    break;
                //提醒服務
                case 1002:
                // Both tags send the same request; type records which one, and the reply opens
                // RemindDataList for 1002 or OnLineClinicHourList for 1004.
                case 1004:
                    if(cf.isNetworkON()) {
                        type = tagId;
                        cf.sendMessageToService(CommandPool.isGetClinicHourListData);
                        isTheLastOne = false;
                    }
                    else {
                        isTheLastOne = false;
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
                    }
                    break;
                //線上預約
                case 1003:
                    // Booking checks the network before leaving; offline, the alert shows and the
                    // menu stays open.
                    if(cf.isNetworkON()) {
                        intent.setClass(HomeActivity.this, OnLineBookingSetup.class);
                    } else {
                        isTheLastOne = false;
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
                    }
                    break;
                //查詢我的預約
                case 1005:
                    // Tags 1005, 1006, 1008 to 1011 and 1013 open their screens with no network
                    // check.
                    intent.setClass(HomeActivity.this, OnLineBookingReaderDataInput.class);
                    break;
                //門診醫師休診
                case 1006:
                    intent.setClass(HomeActivity.this,
                            OnLineBookingDoctorRest.class);

                    break;

                //衛教資源
                case 1007:
                    if(cf.isNetworkON()) {
                        intent.setClass(HomeActivity.this,
                                Classroom.class);
                    } else {
                        isTheLastOne = false;
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
                    }
                    break;
                //醫療團隊
                case 1008:
                    intent.setClass(HomeActivity.this,
                            TeamMember.class);

                    break;
                //護理之家
                case 1009:
                    intent.setClass(HomeActivity.this,
                            NursingHome.class);

                    break;
                //最新消息
                case 1010:
                    intent.setClass(HomeActivity.this, News.class);
                    break;
                //寶寶相簿
                case 1011:
                    intent.setClass(HomeActivity.this, BabyPicture.class);
                    break;
                //本院資訊
                case 1013:
                    intent.setClass(HomeActivity.this, info.class);
                    break;
                //撥打電話
                case 1012:
                    // The dialog cannot be cancelled, so only its two buttons close it; the menu
                    // stays open either way.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage("是否要撥打電話示範診所？");
                    builder.setCancelable(false);
                    builder.setPositiveButton("是的", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL dials without user confirmation and needs the CALL_PHONE
                            // grant; without it the dialer opens with the number instead.
                            Intent intent = new Intent(EasyPermissions.hasPermissions(HomeActivity.this, android.Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:035550100"));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Nothing happen
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    isTheLastOne = false;
                    break;
                //Move ScrollView to right
                case 2002:
                    // Moves one screen right but not past 2; for example, from 1 it snaps to 2,
                    // and from 2 it does nothing.
                    int curScreen = mainScroll.getCurScreen();
                    if (curScreen<2) {
                        mainScroll.snapToScreen(curScreen+1);
                    }
                    isTheLastOne = false;
                    break;
                //Move ScrollView to left
                case 2001:
                    // Moves one screen left but not past 0.
                    int curScreenLeft = mainScroll.getCurScreen();
                    if (curScreenLeft>0) {
                        mainScroll.snapToScreen(curScreenLeft-1);
                    }
                    isTheLastOne = false;
                    break;
                //到院指南
                default:
                    // Any tag not listed above, including any other numeric button tag, opens the
                    // Map screen.
                    intent.setClass(HomeActivity.this,
                            Map.class);
                    break;
            }
            if (isTheLastOne) {
                // Clears the next-page flag, saves the current page in the service so the menu can
                // return to it, then opens the target and finishes.
                cf.setGoToNextPage(false);
                //傳遞目前頁碼
                sendPageToService(mainScroll.getCurScreen());
                startActivity(intent);
                finish();
            }
        }
    };

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cf.nslog("mHandleMessageReceiver");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home resets the start-up and booking flags, stops the service and finishes;
        // keyCode becomes KEYCODE_0 so the superclass does not also run its own back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setShowStartUP(true);
            share.setShowBooking(true);
            cf.sendMessageToService(CommandPool.stopService);
            // 改傳其他按鍵給系統，不再處理返回鍵
            keyCode = KeyEvent.KEYCODE_0;
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the stored notification as a single string of three fields, date, memo and title,
        // split by '#'; the literal "null" marks that nothing is waiting.
        final SharedPerferenceHelper userList = new SharedPerferenceHelper(HomeActivity.this, "UserInfo.ini");
        cf.nslog(userList.getData("notification"));
        String path = userList.getData("notification");
        if (path != null) {
            if (path.equals("null") == false) {
                String datas[] = path.split("#");
                // Only exactly three fields show the dialog. For example, "d#m#t" fills date, memo
                // and title in idList order, while a memo that contains '#' gives four fields, and
                // "d#m#" gives two because split drops trailing empty strings, so both are
                // skipped.
                if (datas.length == 3) {
                    datas[0] = "發佈日期:" + datas[0];
                    final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Black_NoTitleBar);
                    dialog.setContentView(R.layout.notification_view);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int idList[] = {R.id.date, R.id.memo, R.id.title};
                    for (int i = 0; i< idList.length; i++) {
                        TextView label = (TextView)dialog.findViewById(idList[i]);
                        label.setText(datas[i]);
                    }
                    // The button and the dismiss listener both store "null", so the notification
                    // shows once however the dialog closes, including by the back key.
                    dialog.findViewById(R.id.dissmiss).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userList.saveItTo("notification", "null");
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            userList.saveItTo("notification", "null");
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void callBackFunction(Bundle data) {
        // Handles the service reply that carries the saved menu page.
        int code = data.getInt(CommandPool.intenType);
        switch(code) {
            case CommandPool.GetPageIndex:
                int pageIndex = data.getInt(CommandPool.pageIndex);
                // -1 means no page was saved; otherwise the page is restored and -1 is sent back,
                // so the saved index is replaced with the no-page value.
                if (pageIndex!=-1) {
                    mainScroll.setToScreen(pageIndex);
                    sendPageToService(-1);
                    cf.nslog(String.format("Get Page index is %d", pageIndex));
                }
                break;
        }
    }

    @Override
    public void callBackFunction(int code) {
        // Handles the replies to requests sent from the click handler; any other code leaves the
        // screen open.
        cf.nslog("This is call back " + code);
        Intent intent = new Intent();
        boolean nextPage;
        switch(code) {
            case CommandPool.isGetClinicHourListDataReturn_Yes:
                nextPage = false;
                // If type is neither 1002 nor 1004, as it is before any such click, nextPage stays
                // false and nothing opens.
                if (type == 1004) {
                    intent.setClass(HomeActivity.this, OnLineClinicHourList.class);
                    nextPage = true;
                }
                if (type == 1002) {
                    intent.setClass(HomeActivity.this, RemindDataList.class);
                    nextPage = true;
                }
                break;

            case CommandPool.isGetRegisterListData_Yes:
                nextPage = true;
                intent.setClass(HomeActivity.this, DepartmentRegisterReader.class);
                break;
            default:
                nextPage = false;
        }
        // The same exit path the click handler uses: save the page, clear the flag, open the
        // screen and finish.
        if (nextPage) {
            //傳遞目前頁碼
            sendPageToService(mainScroll.getCurScreen());
            cf.nslog("Goto next page");
            cf.setGoToNextPage(false);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Throws a NullPointerException whose message is the error_config string formatted with name.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        }
    }

    /**
     * Sends the page index with the SetPageIndex type; -1 is used as the no-page value.
     */
    protected void sendPageToService(int index) {
        Bundle data = new Bundle();
        data.putInt(CommandPool.pageIndex, index);
        data.putInt(CommandPool.intenType, CommandPool.SetPageIndex);
        cf.sendMessageToService(data);
    }
}
