/*
 * Runs a two-step online clinic booking screen: the user picks a date, then a time slot,
 * department and doctor from the clinic schedule a background service supplies, and fills four
 * identity fields before submitting. The schedule arrives through
 * callBackfunctionRegisterClinicList. Each date choice refilters it into nine buckets keyed by
 * slot and department, and the doctor dialog reads those buckets. The flags in isReady and
 * allInput gate submission, which builds a request URL and passes it, with the identity values, to
 * the service through cf. Results come back through the callback methods; on success a reminder
 * record is stored through RemindHelper and the screen returns to HomeActivity.
 */
package com.dradetor.mobile.hospital.soong.booking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.hospital.soong.booking.OnLineBookingSelectDoctorDialog.OnSelectDoctorDialogListener;
import com.dradetor.mobile.hospital.soong.remind.RemindHelper;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.soong.CommandList;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class OnLineBookingSetup extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    /**
     * Holds the chosen date's schedule entries in nine lists under keys slot*10+dept
     * (0,1,2,10,11,12,20,21,22); onCreate creates them once and getDayClinicHour clears and
     * refills them.
     */
    private HashMap<Integer, ArrayList<ClinichRegisterItem>> clinicHourListByWeekDay;
    /**
     * The full schedule for every date; it starts empty and is replaced wholesale when the service
     * calls back.
     */
    private ArrayList<ClinichRegisterItem> clinicHourLists;
    /**
     * Chosen date as {year, zero-based month, day of month, DAY_OF_WEEK minus 1}; a year of 0
     * means no date has been picked yet.
     */
    int[] step1 = {0, 0, 0, 0};
    /**
     * Chosen doctor as {time slot, department index, doctor index within that bucket}; it is also
     * passed back to the doctor dialog as its initial selection.
     */
    int[] step2 = {0, 0, 0};
    /**
     * Filled only after a successful booking: {booking number, booking number minus 5 but at least
     * 1}.
     */
    int[] step3 = {0, 0};
    /**
     * Index 0 is set once a valid date is picked and index 1 once a doctor is picked; submit needs
     * both.
     */
    int[] isReady = {0, 0, 0};
    /**
     * One flag per identity button, indexed by its tag minus 1000; a flag is 1 only when that
     * input's trimmed text is non-empty.
     */
    int[] allInput = {0, 0, 0, 0};
    int id = 0;
    final Context context = this;
    private ApplicationShare share;
    /**
     * Copied from the schedule callback's arguments.
     */
    int year, month, day, maxDate;
    /**
     * The next three fields are set when a doctor is picked and only read when the reminder record
     * is built.
     */
    String remindString;
    String backDocName;
    int roomNO;
    private ArrayList<String> backResult;
    ImageButton submit;
    /**
     * The schedule entry the doctor dialog returned; submit reads every URL parameter from it.
     */
    ClinichRegisterItem nowSelectItem;
    RemindHelper remindHelper;
    /**
     * The one progress dialog on screen; submit replaces it, so cancel and the callbacks always
     * act on the latest one.
     */
    public ProgressDialog statusShower = null;

    /**
     * Cancel listener for both progress dialogs; it dismisses whichever dialog statusShower holds
     * at that moment.
     */
    protected void cancel(boolean user_cancelled) {
        statusShower.dismiss();
    }

    private void backToMenu() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop message goes out here only when the page was left through
        // callBackFunctionRestart, which sets this flag.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        FlurryAgent.onEndSession(this);
    }

    public void callBackFunctionRestart() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        if (cf != null) {
            // Set before finish() so that the onStop which follows sees the flag and stops the
            // service.
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Sent on every pause, whatever the flag checked in onStop.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    /**
     * While a progress dialog is showing, back only closes the dialog; otherwise back or home
     * leaves for HomeActivity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (statusShower != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && statusShower.isShowing()) {
                statusShower.dismiss();
                cf.nslog("back");

            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                // The key code is replaced before delegating, so the superclass does not also
                // handle it as back.
                keyCode = KeyEvent.KEYCODE_0;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();

    }

    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetup);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterActivityID, CommandPool.soongHospitalID);
        share = (ApplicationShare) getApplication();
        clinicHourListByWeekDay = new HashMap<Integer, ArrayList<ClinichRegisterItem>>();
        clinicHourLists = new ArrayList<ClinichRegisterItem>();
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context, "SoongHospitalPlst");
        // Loading dialog shown until the schedule callback dismisses it; it can be cancelled by
        // the user.
        statusShower =
                ProgressDialog.show(this, "線上掛號", "等待最新可掛號時刻表", true, true,
                                    new OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            cancel(true);
                                        }

                                    });


        TextView memo = (TextView) findViewById(R.id.memo);
        memo.setText(share.getGetMemoList().getBooking());


        // Tags 1000 to 1003 link each identity button to its allInput slot and its prompt text in
        // inputDataDialog.
        for (int i = 0; i < allButton.length; i++) {
            Button button = (Button) findViewById(allButton[i]);
            button.setOnClickListener(inputDataDialog);
            button.setTag(1000 + i);
        }

        // With isTest on, all four buttons get fixed text and are marked as entered, so submission
        // is not blocked by empty inputs.
        if (isTest) {

            String[] defaultString = {"1054399", "71", "7", "23"};
            for (int i = 0; i < allButton.length; i++) {
                Button button = (Button) findViewById(allButton[i]);
                button.setText(defaultString[i]);
                allInput[i] = 1;
            }
        }

        // Creates the nine bucket lists before any schedule data can arrive, because
        // getDayClinicHour and the doctor dialog look them up by key without creating them.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {

                ArrayList<ClinichRegisterItem> hour = new ArrayList<ClinichRegisterItem>();
                clinicHourListByWeekDay.put(i * 10 + j, hour);
            }
        }
        ImageButton btn = (ImageButton) findViewById(R.id.retremind);
        btn.setOnClickListener(returnToLastPage);


        // Asks the service for the schedule; the reply comes back through
        // callBackfunctionRegisterClinicList.
        cf.sendMessageToService(CommandPool.getRegisterClinicList);


        submit = (ImageButton) findViewById(R.id.sure);
        int[] step = {R.id.step1, R.id.step2,
                R.id.sure, R.id.cancel, R.id.retremind};
        // All five buttons share one listener that switches on each view's integer tag.
        for (int x = 0; x < 5; x++) {
            ImageButton button = (ImageButton) findViewById(step[x]);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String docName = "";
                    // The tag must parse as an integer, or valueOf throws before the switch.
                    int st = Integer.valueOf(v.getTag().toString());
                    switch (st) {
                        case 0:
                            getDate((ImageButton) v);
                            break;
                        case 1:
                            // The doctor list depends on the chosen date, so picking a doctor
                            // before a date shows alert type 1 instead.
                            if (isReady[0] == 1) {
                                getDoctor((ImageButton) v);
                            } else {
                                ShowAlertDialog(1);
                            }
                            break;

                        case 2:
                            break;

                        case 3:
                            backToMenu();
                            break;
                        case 4:

                            // Adds up the four input flags; only a total of 4 (every field filled)
                            // turns into 1 here.
                            int go = 0;
                            for (int y = 0; y < allInput.length; y++) {
                                go += allInput[y];
                            }
                            if (go == 4) {
                                go = 1;
                            } else {
                                go = 0;
                            }

                            // Submits only when the date is chosen, the doctor is chosen and all
                            // inputs are filled (1+1+1 = 3); otherwise the click does nothing.
                            if (isReady[0] + isReady[1] + go == 3) {
                                String deptName = "";

                                // Names are percent-encoded in Big5 for the query string; if
                                // encoding throws, deptName and docName stay empty and the request
                                // still goes out.
                                try {
                                    deptName = URLEncoder.encode(nowSelectItem.sDEPTNAME, "Big5");
                                    docName = URLEncoder.encode(nowSelectItem.docName, "Big5");

                                } catch (Exception ex) {

                                }

                                final String[] parma = {"05", "04", "041"};

                                // Maps the item's department code to a parameter string: 41 gives
                                // index 2 ("041"); any other code c gives 5-c, so 5 gives "05" and
                                // 4 gives "04".
                                int index = nowSelectItem.sDept;
                                if (index == 41) {
                                    index = 2;
                                } else {

                                    index = 5 - index;
                                }
                                // Month and day are zero-padded to two digits; the other numbers
                                // are written as plain decimals.
                                String url = String.format("http://203.0.113.22/regids1.asp?STEP=1"
                                + "&ScheYear=%d&ScheMonth=%02d"
                                + "&ScheDay=%02d"

                                + "&ScheWEEK=%d&VIST=%d&Dept=%s"
                                + "&RMNO=%d&DeptName=%s"
                                + "&Doct=%s&DoctName=%s", nowSelectItem.sYear,
                                                          nowSelectItem.sMonth,
                                                          nowSelectItem.sDay,
                                                          nowSelectItem.sWeek,
                                                          nowSelectItem.sVIST,
                                                          parma[index],
                                                          nowSelectItem.sRMNO,
                                                          deptName,
                                                          nowSelectItem.sDOCT,
                                                          docName);
                                // Replaces the loading dialog with a submit-progress dialog, which
                                // callBackFunction and callBackFunctionArrayListString later
                                // retitle or dismiss.
                                statusShower =
                                        ProgressDialog.show(OnLineBookingSetup.this, "預約掛號",
                                                            "資料準備中", true, true,
                                                            new OnCancelListener() {

                                                                @Override
                                                                public void onCancel(DialogInterface dialog) {
                                                                    cancel(true);

                                                                }

                                                            });
                                Bundle b = new Bundle();
                                b.putString(CommandPool.onLineBookingURL, url);
                                b.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBooking_Step1);
                                // Send key to servie
                                ArrayList<String> keyValue = new ArrayList<String>();
                                // Collects the identity values in button order: the first as typed
                                // (already upper-cased), the year padded to four digits and month
                                // and day to two, so "71" becomes "0071" and "7" becomes "07".
                                for (int x=0;x<allButton.length;x++) {
                                    Button button = (Button) findViewById(allButton[x]);
                                    switch (x) {
                                        case 0:
                                            keyValue.add(button.getText().toString());
                                            break;
                                        case 1:
                                            // parseInt is reached only when the field is
                                            // non-empty, and the digits-only key listener limits
                                            // what can be typed here.
                                            keyValue.add(String.format("%04d", Integer.parseInt(button.getText().toString())));
                                            break;
                                        case 2:
                                        case 3:
                                            keyValue.add(String.format("%02d", Integer.parseInt(button.getText().toString())));
                                            break;

                                    }
                                }
                                b.putStringArrayList(CommandPool.onLineBookingParaValue, keyValue);
                                // End regist
                                cf.sendMessageToService(b);
                            }
                            break;
                        case 5:
                            cf.nslog("Clear all setting");
                            backToMenu();
                            break;
                        default:
                            backToMenu();
                            break;

                    }
                }
            });

        } //for step

    }


    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    /*
     * get Booking date
     * 
     * */
    protected void getDate(final ImageButton v) {
        // defaultCalendar stays at the current time and is the lower bound; myCalendar only
        // decides where the picker opens.
        final Calendar myCalendar = Calendar.getInstance(Locale.TAIWAN);
        final Calendar defaultCalendar = Calendar.getInstance(Locale.TAIWAN);
        Date nowD = new Date();
        defaultCalendar.setTime(nowD);
        // If a date was chosen before, the picker reopens on it instead of today.
        if (step1[0] > 0) {

            StringBuilder b = new StringBuilder();
            // step1 keeps a zero-based month, so 1 is added to build the text; SimpleDateFormat
            // accepts the single-digit fields this can produce.
            b.append(step1[0]).append("-").append(step1[1] + 1).append("-")
            .append(step1[2]);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // If parsing fails, nowD keeps the current time and the picker opens on today.
            try {
                nowD = sdf.parse(b.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        myCalendar.setTime(nowD);
        int y = myCalendar.get(Calendar.YEAR);
        int m = myCalendar.get(Calendar.MONTH);
        int d = myCalendar.get(Calendar.DATE);

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set, so the picked date keeps a time of day from
                // just after defaultCalendar was created; picking today therefore passes the check
                // below.
                Calendar clickCalendar = Calendar.getInstance();
                clickCalendar.set(year, monthOfYear, dayOfMonth);
                if (defaultCalendar.after(clickCalendar)) {
                    //Time after
                    ShowAlertDialog(0);
                } else {
                    long different = (clickCalendar.getTimeInMillis() - defaultCalendar.getTimeInMillis());
                    // Counts whole days ahead, so a pick 61 full days out shows alert type 4 while
                    // 60 is accepted.
                    long allDay = different / 1000 / 86400;
                    if(allDay>60){
                        //So long
                        ShowAlertDialog(4);
                    }else{
                    v.setBackgroundResource(R.drawable.set020200);
                    TextView tv = (TextView) findViewById(R.id.step1Text);
                    tv.setTextColor(Color.WHITE);
                    tv.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + CommandPool.weekday[clickCalendar.get(Calendar.DAY_OF_WEEK)]);
                    step1[0] = year;
                    step1[1] = monthOfYear;
                    step1[2] = dayOfMonth;
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this stores 0 to 6.
                    step1[3] = clickCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (step1[3] < 0) {
                        step1[3] = 7;
                    }
                    isReady[0] = 1;
                    if (isReady[0] + isReady[1] == 2) {
                        submit.setVisibility(View.VISIBLE);
                    }
                    // Here Sunday becomes 7 and the other days keep 1 to 6.
                    int week = clickCalendar.get(Calendar.DAY_OF_WEEK) - 1;

                    if (week == 0) {
                        week = 7;
                    }


                    // With no schedule loaded yet, the date is still stored and marked ready, but
                    // the service is asked again and the buckets are left as they were.
                    if (clinicHourLists.isEmpty()) {
                        //no data //call service again
                        cf.sendMessageToService(CommandPool.getClinicHourListData);

                        ShowAlertDialog(2);
                    } else {
                        getDayClinicHour(week);
                    }
                    }
                }
            }
        }, y, m, d);
        // Replaces the positive button's label; the dialog itself stays its listener, so the
        // picked date is still delivered to onDateSet.
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "確定", datePicker);
        datePicker.show();
    }


    /**
     * Shows a message by type: 0 past date, 1 date not chosen, 2 schedule not loaded, 3 no clinic
     * or full, 4 date too far ahead, 5 transfer failure, 6 booking failure; the button only closes
     * it.
     */
    private void ShowAlertDialog(int type) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        switch (type) {
            case 0:
                alt_bld.setTitle("日期錯誤");
                alt_bld.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                alt_bld.setTitle("順序錯誤");
                alt_bld.setMessage("請先選擇看診日期");
                break;
            case 2:
                alt_bld.setTitle("請稍候");
                alt_bld.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:
                alt_bld.setTitle("門診時間錯誤");
                alt_bld.setMessage("該時段可能沒有門診時間或預約人數已額滿，請選擇其他時段");
                break;
            case 4:
                alt_bld.setTitle("日期錯誤");
                alt_bld.setMessage("選擇提示時間過久，請重新選擇");
                break;

            case 5:
            	alt_bld.setTitle("傳輸錯誤");
            	alt_bld.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
            	break;
            case 6:
                alt_bld.setTitle("掛號失敗");
                // Requires backResult to be set first, as callBackFunctionArrayListString does
                // before it calls this.
                alt_bld.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
                break;

        }

        alt_bld.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alt_bld.show();
    }

    private void getDayClinicHour(int day) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {

                // Empties every bucket first, so entries from an earlier date never remain.
                clinicHourListByWeekDay.get(i * 10 + j).clear();
            }
        }
        Boolean b = false;

        for (int i = 0; i < clinicHourLists.size(); i++) {

            ClinichRegisterItem temp = clinicHourLists.get(i);
            // Matching uses step1's stored date, not the argument: the item month is one-based and
            // the item year is stored 1911 less, so item year Y matches picked year Y+1911.
            if (temp.sDay == step1[2]) {
                if (temp.sMonth - 1 == step1[1]) {
                    if (temp.sYear + 1911 == step1[0]) {
                        cf.nslog(String.format("%d,%d-%d,%s", temp.sWeek,
                                               temp.sMonth, temp.sDay, temp.docName));
                        // Department code 41 is treated as 3, then 5-code gives the index: 5→0,
                        // 4→1, 3 or 41→2; slot sVIST n adds (n-1)*10, so sVIST 2 with code 4 goes
                        // to key 11.
                        int x = temp.sDept;
                        if (x == 41) {
                            x=3;
                        }
                        x=5-x;
                        x = (temp.sVIST - 1) * 10 + x;
                        clinicHourListByWeekDay.get(x).add(temp);
                        b = true;
                    }
                }
            }

        }
        // When the new date has entries, the doctor step's display is reset and its ready flag
        // cleared, so a doctor must be chosen again for this date.
        if (b) {
            ImageButton step2 = (ImageButton) findViewById(R.id.step2);
            step2.setBackgroundResource(R.drawable.set030100);
            TextView tv = (TextView) findViewById(R.id.step2Text);
            tv.setTextColor(Color.WHITE);
            tv.setText("");
            isReady[1] = 0;
        } else {
            ShowAlertDialog(3);
        }
    }

    /**
     * Receives the schedule from the service: closes the loading dialog, stores the list and the
     * date values, and logs each entry.
     */
    public void callBackfunctionRegisterClinicList(
            ArrayList<ClinichRegisterItem> clinicHourLists, int maxDate,
            int y, int m, int d) {
        super.callBackfunctionRegisterClinicList(clinicHourLists, maxDate, y, m, d);
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        this.maxDate = maxDate;
        this.year = y;
        this.month = m;
        this.day = d;
        // Replaces the list reference instead of copying; later date picks filter this list.
        this.clinicHourLists = clinicHourLists;
        for (int i = 0; i < this.clinicHourLists.size(); i++) {
            cf.nslog(this.clinicHourLists.get(i).toString());
        }
        //show popup dialog
        share.showPopupMessage(this, 1);


    }

    private final OnClickListener returnToLastPage = new OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    /**
     * Opens the doctor dialog over the current buckets; the listener below records the choice it
     * returns.
     */
    protected void getDoctor(ImageButton v) {

        OnSelectDoctorDialogListener o = new OnSelectDoctorDialogListener() {

            @Override
            public void backValue(int timeIndex, int dept, int doctor) {
                // The dialog's slot and department select the bucket with the same key layout
                // getDayClinicHour uses.
                ArrayList<ClinichRegisterItem> docNoAl = clinicHourListByWeekDay.get(timeIndex * 10 + dept);
                cf.nslog("This is back" + timeIndex + dept + doctor);
                // An empty bucket means nothing is open at that slot and department, so alert type
                // 3 is shown and nothing changes.
                if (docNoAl.size() > 0) {
                    v.setBackgroundResource(R.drawable.set030200);
                    TextView tv = (TextView) findViewById(R.id.step2Text);
                    tv.setTextColor(Color.WHITE);
                    tv.setText(" " + CommandPool.timeList[timeIndex] + " " + CommandPool.soongDeptList[dept] + " " + docNoAl.get(doctor).getDocName());
                    remindString = CommandPool.soongDeptList[dept] + docNoAl.get(doctor).getDocName();
                    // Stores the doctor name and code joined by a comma; it becomes two
                    // comma-separated fields of the reminder record.
                    backDocName = docNoAl.get(doctor).getDocName() + "," + docNoAl.get(doctor).getsDOCT();
                    roomNO = docNoAl.get(doctor).getsRMNO();
                    nowSelectItem = docNoAl.get(doctor);
                    step2[0] = timeIndex;
                    step2[1] = dept;
                    step2[2] = doctor;
                    isReady[1] = 1;
                    if (isReady[0] + isReady[1] == 2) {
                        submit.setVisibility(View.VISIBLE);
                    }
                } else {
                    ShowAlertDialog(3);
                }
            }
        };
        // The previous step2 values are passed in as the dialog's initial selection.
        OnLineBookingSelectDoctorDialog dialog = new OnLineBookingSelectDoctorDialog(OnLineBookingSetup.this, o, step2[0], step2[1], step2[2]);
        dialog.setClinicHourLists(clinicHourListByWeekDay);
        dialog.initDocName();
        dialog.show();
    }


    @Override
    public void callBackFunction(int fun) {
    	switch(fun){
    	// On a step-one transfer error the progress dialog is closed and alert type 5 explains the
    	// failure.
    	case CommandPool.isGetStartOnlineBookingStep1_Error:
            //stop the click
            if(statusShower.isShowing()){
            	statusShower.dismiss();
            }
            ShowAlertDialog(5);
    		break;
    	case CommandPool.isGetStartOnlineBookingStep1_Finish:
    		if(statusShower.isShowing()){
    		// On step-one success the dialog stays open with a new title until the final result
    		// arrives.
    		statusShower.setTitle("掛號資料上傳中，請稍候");
    		}
    		break;
    	}
    }

    @Override
    public void callBackFunctionArrayListString(
            ArrayList<String> backResult) {
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        this.backResult = backResult;
        // One element means failure, and element 0 is the error text; otherwise elements 0 to 4
        // are expected by showResultString.
        if (backResult.size() == 1) {
            ShowAlertDialog(6);

        } else {
            showResultString();
        }

    }

    private void showResultString() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("掛號成功");
        StringBuilder sb = new StringBuilder("預約時間為");
        // Elements 0 to 3 are joined without separators to form the appointment time, and element
        // 4 is the booking number.
        for (int i = 0; i < 4; i++) {
            sb.append(backResult.get(i));
        }
        sb.append("，預約號碼為").append(backResult.get(4));


        alt_bld.setMessage(sb);

        alt_bld.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            // do something when the button is clicked
            public void onClick(DialogInterface arg0, int arg1) {

                // Builds one comma-separated record: the four step1 values, the three step2
                // values, the number, the reminder threshold, a combined key, then the message,
                // number, doctor name and code, and room.
                StringBuilder b = new StringBuilder();

                for (int i = 0; i < 4; i++) {
                    b.append(step1[i]).append(",");
                }
                for (int i = 0; i < 3; i++) {
                    b.append(step2[i]).append(",");
                }
                // The booking number must be an integer string, or parseInt throws here.
                int times = Integer.parseInt(backResult.get(4));
                step3[0] = times;
                // The threshold is the number minus 5, with a floor of 1: number 12 gives 7,
                // number 3 gives 1.
                times = times - 5;
                if (times < 1) {
                    step3[1] = 1;
                } else {
                    step3[1] = times;
                }
                b.append(step3[0]).append(",");
                b.append(step3[1]).append(",");
                // Forms one field without separators from the month index, day, slot, department
                // and number: 4, 9, 1, 2, 12 gives "491212".
                for (int i = 1; i < 3; i++) {
                    b.append(step1[i]);
                }
                for (int i = 0; i < 2; i++) {
                    b.append(step2[i]);
                }
                b.append(step3[0]).append(",");
                // The message shows the month one-based, so a stored month of 4 appears as 5.
                b.append("提醒您今日(").append(step1[1] + 1).append("/")
                .append(step1[2]).append(")，預約掛號的資訊為")
                .append(remindString).append("醫生，就診號為")
                .append(backResult.get(4)).append(",")
                .append(backDocName).append(",").append(roomNO);
                cf.nslog(b.toString());
                // Stores the record and then leaves for HomeActivity.
                remindHelper.remindListAdd(b.toString());
                returnSelectPage();

            }
        });


        alt_bld.show();
    }

    /**
     * Shared by all four identity buttons; the prompt text and input rules depend on the clicked
     * button's tag.
     */
    private final OnClickListener inputDataDialog = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // inflate the input dialog view
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.datainputdialog, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

            // set the input view to the alertdialog builder
            alertDialogBuilder.setView(promptsView);
            TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
            final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
            // Allows digits only, with no sign or decimal point; it is applied to the three birth
            // fields, and the first field keeps free text.
            DigitsKeyListener number = new DigitsKeyListener(false, false);
            switch (Integer.parseInt(v.getTag().toString())) {
                case 1000:
                    textView.setText("請輸入病歷號或是身分證號");
                    break;
                case 1001:
                    textView.setText("請輸入出生年");
                    userInput.setKeyListener(number);
                    break;
                case 1002:
                    textView.setText("請輸入出生月");
                    userInput.setKeyListener(number);
                    break;
                case 1003:
                    textView.setText("請輸入出生日");
                    userInput.setKeyListener(number);
                    break;
            }

            // set dialog message
            alertDialogBuilder
            .setCancelable(false)
            .setPositiveButton("確定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Button button = (Button) v;
                    // The button shows the upper-cased raw input, but the flag below checks the
                    // trimmed text, so input of only spaces counts as empty.
                    button.setText(userInput.getText().toString().toUpperCase());
                    String temp=userInput.getText().toString().trim();
                    if(!temp.equals("")){
                        allInput[Integer.parseInt(button.getTag().toString())-1000]=1;
                    }else{
                        allInput[Integer.parseInt(button.getTag().toString())-1000]=0;
                    }
                }
            })
            .setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int id) {
                    dialog.cancel();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    };
    /**
     * Field initializers run before onCreate, so this array is ready when onCreate reads it even
     * though it is declared last.
     */
    int[] allButton = {R.id.idNO, R.id.birthdayYear,
                               R.id.birthdayMonth, R.id.birthdayDay};

    /**
     * When true, onCreate pre-fills the identity buttons.
     */
    boolean isTest=false;
}
