/*
 * Runs a two-request online registration. A GET to the step-1 URL scrapes the form inputs that
 * follow "return check_input" and merges them with the patient ID and birth date from paraValue. A
 * second background task then POSTs the merged map and parses the reply into backResult. Step 1
 * starts step 2 itself, so callers use only the constructor or startToOnLineBookingStep1Data, wait
 * for a code on the context's GetInternetDataCallBack, and then read getBackResult. nameValuePairs
 * and backResult are fields that the worker threads fill and that each new run overwrites.
 */
package com.dradetor.mobile.register.libary.soong;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class SoongOnLineBookingHelper {
    private Context context;
    private ArrayList<String> paraValue;
    private boolean isGetInternetData;
    /**
     * The constructor casts the context to this type, so a context that does not implement
     * GetInternetDataCallBack throws ClassCastException before any request starts.
     */
    GetInternetDataCallBack parentFunction;
    private String step1UrlString;
    /**
     * Form fields that step 1 builds and step 2 posts; step 2 must not run before step 1 has
     * filled it.
     */
    private HashMap<String, String> nameValuePairs;
    /**
     * After step 2 this holds either one server message or six fields in this order: name, ID,
     * birth date, sex, registration number, department.
     */
    private ArrayList<String> backResult;

    /**
     * Starts step 1 at once. paraValueStrings must hold the registration ID at index 0 and the
     * birth year, month and day at indexes 1 to 3.
     */
    public SoongOnLineBookingHelper(Context context, String urlString, ArrayList<String> paraValueStrings) {
        this.setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack)context;
        this.setStep1UrlString(urlString);
        this.setParaValue(paraValueStrings);
        this.nameValuePairs = new HashMap<String, String>();
        this.setBackResult(new ArrayList<String>());
        this.startToOnLineBookingStep1Data(urlString, paraValueStrings);
    }

    /**
     * Builds a new task on each call because an AsyncTask instance can execute only once; the
     * worker reads the URL and parameters from the fields set here.
     */
    public void startToOnLineBookingStep1Data(String urlString, ArrayList<String> paraValueStrings)
    {
        this.setStep1UrlString(urlString);
        this.setParaValue(paraValueStrings);
        getOneLineBookingStep1 = new GetOnLineBookingStep1();
        getOneLineBookingStep1.execute();
    }

    // 第一次查詢(GetOnLineBooking)
    public AsyncTask<Void, Void, Void> getOneLineBookingStep1;
    private class GetOnLineBookingStep1 extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {

            int responseCode = 0;
            String responseMessage = "";
            String responseString = "";
            String charset = "big5";
            try
            {
                // 開始進行連線動作 GET
                TaskParams params = new TaskParams();
                params.setUrlString(step1UrlString);
                params.setCharsetString(charset);
                params.setTag(101);

                TaskReturn ret = NetworkHelper.get(params);
                responseCode = ret.getResponseCode();

                if ( responseCode == HttpURLConnection.HTTP_OK )
                {
                    //SOGO網站需要使用Big5
                    responseMessage = ret.getResponseMessage();
                    nameValuePairs.clear();
                    responseString = responseMessage.toString();
                    // Hidden inputs are scraped only when the marker occurs exactly once, giving
                    // two pieces; otherwise only the fixed fields below are sent.
                    String[] tables = responseString.split("return check_input");
                    HashMap<String, String> tmpElements = new HashMap<String, String>();
                    if ( tables.length == 2)
                    {
                        // Cuts at the first "<table" after the marker and splits on "input"; piece
                        // 0 is the text before the first input, so the loop starts at 1. For `
                        // type=hidden name=hX value=12>` the name is "hX" and the value is "12",
                        // quotes kept as sent. A piece without "name=" or "value=" throws, and the
                        // catch reports a step-1 error.
                        String[] elements = tables[1].split("<table")[0].split("input");
                        int index;
                        for ( index = 1 ; index < elements.length ; index++)
                        {
                            String name = elements[index].split("name=")[1].split(" ")[0];
                            String value = elements[index].split("value=")[1].split(">")[0];
                            tmpElements.put(name, value);
                        }
                    }
                    // Pads the year to three digits, so "85" becomes "085"; a non-numeric year
                    // throws NumberFormatException and ends as a step-1 error.
                    tmpElements.put("hRegBirthYear",String.format("%03d",Integer.parseInt(paraValue.get(1).toString())));
                    String regId = paraValue.get(0);
                    boolean isOK = true;
                    int ii;
                    // An empty ID passes this all-digit check, and Long.parseLong("") then throws
                    // into the catch.
                    for ( ii = 0 ; ii < regId.length() ; ii++)
                    {
                        if ( !Character.isDigit(regId.charAt(ii)))
                        {
                            isOK = false;
                        }
                    }
                    if ( isOK )
                    {
                        // An all-digit ID is zero-padded to eight digits, so "1234" becomes
                        // "00001234"; an ID with any other character is sent unchanged.
                        tmpElements.put("RegId",String.format("%08d",Long.parseLong(regId)));
                    }else
                    {
                        tmpElements.put("RegId",regId);
                    }

                    // Unlike hRegBirthYear above, the visible year, month and day are sent exactly
                    // as given.
                    tmpElements.put("RegBirthYear",paraValue.get(1));
                    tmpElements.put("RegBirthMonth",paraValue.get(2));
                    tmpElements.put("RegBirthDay",paraValue.get(3));
                    tmpElements.put("RegPatName","");
                    tmpElements.put("FirstYearFlag","0");
                    tmpElements.put("hFirstYearFlag","0");
                    tmpElements.put("RegPatBirth","");
                    tmpElements.put("B1","確認掛號");
                    int index;
                    // These fixed fields are put after the scraped ones, so they replace any
                    // scraped field of the same name. Each pair is logged before it is copied into
                    // nameValuePairs.
                    for(index = 0 ; index < tmpElements.keySet().size() ; index++)
                    {
                        String key = tmpElements.keySet().toArray()[index].toString();
                        String value = tmpElements.get(key);
                        nslog(String.format("%s,%s", key, value));
                        nameValuePairs.put(key, value);
                    }
                    // 第二次查詢(GetOnLineBooking)
                    getOneLineBookingStep2 = new GetOnLineBookingStep2();
                    getOneLineBookingStep2.execute();

                } else
                {
                    // The callback runs on this worker thread, not the UI thread.
                    parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_STEP1_ERROR);
                }


            } catch (Exception e)
            {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_STEP1_ERROR);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

    // 第二次查詢(GetOnLineBooking)
    public AsyncTask<Void, Void, Void> getOneLineBookingStep2;
    public class GetOnLineBookingStep2 extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {

            int responseCode = 0;
            String responseMessage = "";
            String charset = "big5";
            try
            {
                TaskParams postParams = new TaskParams();
                // Posts the fields prepared in step 1, in the same Big5 charset as the GET.
                postParams.setUrlString("http://203.0.113.22/regids1.asp");
                postParams.setTag(101);
                postParams.setParams(nameValuePairs);
                postParams.setCharsetString(charset);

                TaskReturn postTaskReturn = NetworkHelper.post(postParams);
                responseCode = postTaskReturn.getResponseCode();

                if ( responseCode == HttpURLConnection.HTTP_OK )
                {
                    responseMessage = postTaskReturn.getResponseMessage();

                    nslog(responseMessage.toString());
                    String[] elements;
                    backResult.clear();
                    // A reply without "[" is taken as the success page: "?" is stripped, then the
                    // page is split on "</font>". Piece 2 starts with "name(ID)", so "AB(123) x"
                    // yields "AB" and "123". The registration number is the text before "號" in
                    // piece 6. The department, from piece 5, is added last.
                    if ( responseMessage.toString().indexOf("[") == -1 )
                    {
                        String responseString = responseMessage.toString().replaceAll("\\?", "");
                        elements = responseString.split("</font>");
                        String name = elements[2].split(" ")[0];
                        backResult.add(name.split("\\(")[0].trim());
                        backResult.add(name.split("\\(")[1].split("\\)")[0].trim());  //身份證號
                        backResult.add(elements[3].split("<")[0].trim());   //誕生日期
                        backResult.add(elements[4].split("<")[0].trim());  //性別
                        backResult.add(elements[6].split("號")[0].trim());  //掛號
                        backResult.add(elements[5].split("<")[0].trim());  //科別
                    }else
                    {
                        // The text between the first "[" and the first "]" becomes the only
                        // result; if "]" comes before "[", substring throws into the catch.
                        int start =  responseMessage.toString().indexOf("[") + 1;
                        int end = responseMessage.toString().indexOf("]");
                        String result = responseMessage.toString().substring(start,end);
                        backResult.add(result);
                    }

                    // One element means the bracketed server message; six mean a parsed booking.
                    if ( backResult.size() == 1)
                    {
                        parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_STEP2_ERROR);
                    } else
                    {
                        parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_STEP2_OK);
                    }

                } else
                {
                    // 沒有回覆：與第一次查詢失敗同樣回報傳輸錯誤
                    parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_STEP1_ERROR);
                }
            } catch (Exception e)
            {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_STEP1_ERROR);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);

        }
    }


    public void setContext(Context context)
    {
        this.context = context;
    }
    public Context getContext()
    {
        return context;
    }
    public ArrayList<String> getParaValue() {
        return paraValue;
    }
    public void setParaValue(ArrayList<String> paraValue) {
        this.paraValue = paraValue;
    }

    public void setStep1UrlString(String step1UrlString) {
        this.step1UrlString = step1UrlString;
    }

    public String getStep1UrlString() {
        return step1UrlString;
    }
    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public void setBackResult(ArrayList<String> backResult) {
        this.backResult = backResult;
    }

    public ArrayList<String> getBackResult() {
        return backResult;
    }
    public boolean isGetInternetData()
    {
        return isGetInternetData;
    }
    /**
     * Logs under the runtime class's simple name and skips null text, such as an exception with no
     * message.
     */
    public void nslog(String string)
    {
        if ( string != null )
        {
            String tag = this.getClass().getSimpleName();
            Log.d(tag, string);
        }
    }
    /**
     * Codes passed to getMessageFromSubClass; the receiver tells the outcomes apart by these
     * values.
     */
    public static final int GET_ONLINE_BOOKING_STEP1_ERROR = 10121;
    public static final int GET_ONLINE_BOOKING_STEP2_ERROR = 10131;
    public static final int GET_ONLINE_BOOKING_STEP2_OK = 10132;

}
