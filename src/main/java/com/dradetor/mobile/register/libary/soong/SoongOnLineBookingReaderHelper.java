/*
 * Looks up and cancels a patient's online registrations. The constructor sends a GET to the query
 * page and checks only its status. On 200 it chains a POST that carries the ID and birth date from
 * paraValue, and each listed registration is parsed into a row of backResult.
 * startToOnLineBookingCancel separately POSTs a case number and fills cancalResult. Every outcome,
 * network failures included, writes a code string into element 0 of the affected list and calls
 * the context's GetInternetDataCallBack with the same code; the caller reads the list after that
 * call.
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

public class SoongOnLineBookingReaderHelper {
    private Context context;
    private ArrayList<String> paraValue;
    private boolean isGetInternetData;
    GetInternetDataCallBack parentFunction;
    /**
     * Element 0 is a code string. After ALIVE, each following element is one comma-joined
     * registration row; after an error code comes a single message.
     */
    private ArrayList<String> backResult;
    /**
     * Always filled as a code string followed by one message.
     */
    private ArrayList<String> cancalResult;
    /**
     * Set by startToOnLineBookingCancel before its task starts; the worker thread reads it.
     */
    private String caseNO;

    public ArrayList<String> getCancalResult() {
        return cancalResult;
    }

    public void setCancalResult(ArrayList<String> cancalResult) {
        this.cancalResult = cancalResult;
    }

    /**
     * The context must implement GetInternetDataCallBack or the cast throws. The query starts at
     * once with paraValueStrings in the order ID, year, month, day.
     */
    public SoongOnLineBookingReaderHelper(Context context, ArrayList<String> paraValueStrings) {
        this.setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack)context;
        this.setParaValue(paraValueStrings);
        this.setBackResult(new ArrayList<String>());
        this.cancalResult = new ArrayList<String>();
        this.startToOnLineBookingReader(paraValueStrings);
    }

    public void startToOnLineBookingReader(ArrayList<String> paraValueStrings)
    {
        this.setParaValue(paraValueStrings);
        startOnLineBookingReader = new StartOnLineBookingReader();
        startOnLineBookingReader.execute();
    }

    public AsyncTask<Void, Void, Void> startOnLineBookingReader;
    private class StartOnLineBookingReader extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {

            int responseCode = 0;
            String responseMessage = "";
            String charset = "big5";
            try
            {
                // 開始進行連線動作 GET
                TaskParams params = new TaskParams();
                // Only the status code decides whether step 2 runs; the page body is not parsed.
                params.setUrlString("http://203.0.113.22/qregids1.asp");
                params.setCharsetString(charset);
                params.setTag(101);

                TaskReturn ret = NetworkHelper.get(params);
                responseCode = ret.getResponseCode();

                if ( responseCode == HttpURLConnection.HTTP_OK )
                {
                    //SOGO網站需要使用Big5
                    responseMessage = ret.getResponseMessage();
                    getOneLineBookingReader = new GetOnLineBookingReaderStep2();
                    getOneLineBookingReader.execute();

                } else
                {
                    // The callback for this error, like every callback here, is invoked on the
                    // worker thread.
                    reportError(backResult, GET_ONLINE_BOOKING_READER_STEP1_ERROR);
                }


            } catch (Exception e)
            {
                nslog(e.getMessage());
                reportError(backResult, GET_ONLINE_BOOKING_READER_STEP1_ERROR);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

    public AsyncTask<Void, Void, Void> getOneLineBookingReader;
    private class GetOnLineBookingReaderStep2 extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {

            int responseCode = 0;
            String responseMessage = "";
            String charset = "big5";
            try
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("hFirstYearFlag","0");
                // The same year is sent in two widths: "85" becomes "085" here and "0085" below.
                // Month and day are padded to two digits, so "3" becomes "03". A non-numeric part
                // throws into the catch.
                params.put("hRegBirthYear",String.format("%03d",Integer.parseInt(paraValue.get(1).toString())));
                String regId = paraValue.get(0);
                boolean isOK = true;
                int ii;
                for ( ii = 0 ; ii < regId.length() ; ii++)
                {
                    if ( !Character.isDigit(regId.charAt(ii)))
                    {
                        isOK = false;
                    }
                }
                // An all-digit ID is padded to eight digits and any other ID is sent as is; an
                // empty ID passes the check and then fails in parseLong.
                if ( isOK )
                {
                    params.put("RegId",String.format("%08d",Long.parseLong(regId)));
                }else
                {
                    params.put("RegId",regId);
                }
                params.put("FirstYearFlag","0");
                params.put("RegBirthYear",String.format("%04d",Integer.parseInt(paraValue.get(1).toString())));
                params.put("RegBirthMonth",String.format("%02d",Integer.parseInt(paraValue.get(2).toString())));
                params.put("RegBirthDay",String.format("%02d",Integer.parseInt(paraValue.get(3).toString())));
                params.put("B1","確定");
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                int index;
                // Copies every entry into a new map, which is then posted.
                for(index = 0 ; index < params.keySet().size() ; index++)
                {
                    String key = params.keySet().toArray()[index].toString();
                    String value = params.get(key);
                    nameValuePairs.put(key,value);
                }
                // 開始進行連線動作 POST
                TaskParams postParams = new TaskParams();

                postParams.setUrlString("http://203.0.113.22/RegQuery.asp");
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
                    if ( responseMessage.toString().indexOf("[") == -1 )
                    {
                        // Marks the list as a success before the rows are added, so a page with no
                        // "radio" yields only this code element.
                        backResult.add(String.valueOf(GET_ONLINE_BOOKING_READER_STEP2_ALIVE));
                        String responseString = responseMessage.toString();
                        // Each piece after the first is one row. Within a row, the text before the
                        // next "<" in each "<strong>" piece is kept and followed by a comma. For
                        // example, "a<strong>B</strong><strong>C</strong>" becomes "a,B,C,".
                        elements = responseString.split("radio");
                        int index2;
                        for(index2 = 1 ; index2 < elements.length ; index2++)
                        {
                            String[] elements2 = elements[index2].split("<strong>");
                            StringBuilder temp = new StringBuilder();
                            int index3;
                            for(index3 = 0 ; index3 < elements2.length ; index3++)
                            {
                                temp.append(elements2[index3].split("<")[0]);
                                temp.append(",");
                            }
                            backResult.add(temp.toString());
                        }
                        parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_READER_STEP2_ALIVE);
                    }else
                    {
                        // A bracketed reply is the server's error text, stored after the error
                        // code; "]" before "[" throws into the catch.
                        int start =  responseMessage.toString().indexOf("[") + 1;
                        int end = responseMessage.toString().indexOf("]");
                        String result = responseMessage.toString().substring(start,end);
                        backResult.add(String.valueOf(GET_ONLINE_BOOKING_READER_STEP2_ERROR));
                        backResult.add(result);
                        parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_READER_STEP2_ERROR);
                    }

                } else
                {
                    // Non-200 replies and exceptions get the generic message from reportError
                    // instead of server text.
                    reportError(backResult, GET_ONLINE_BOOKING_READER_STEP2_ERROR);
                }



            } catch (Exception e)
            {
                nslog(e.getMessage());
                reportError(backResult, GET_ONLINE_BOOKING_READER_STEP2_ERROR);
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
    public void nslog(String string)
    {
        if ( string != null )
        {
            String tag = this.getClass().getSimpleName();
            Log.d(tag, string);
        }
    }

    // 查詢或取消沒有結果時，回報錯誤代碼與訊息
    private void reportError(ArrayList<String> result, int errorCode)
    {
        // Clears the list first so stale rows never precede the code, then adds the code and a
        // fixed message and fires the callback. This helper is shared by the query list and the
        // cancel list.
        result.clear();
        result.add(String.valueOf(errorCode));
        result.add("發生不明網路錯誤，請稍候再試");
        parentFunction.getMessageFromSubClass(errorCode);
    }

    /**
     * Independent of the query chain and callable at any time after construction; each call
     * creates a new task because an AsyncTask runs only once.
     */
    public void startToOnLineBookingCancel(String caseno)
    {
        caseNO = caseno;
        getOneLineBookingCancal = new GetOnLineBookingCancal();
        getOneLineBookingCancal.execute();

    }

    public AsyncTask<Void, Void, Void> getOneLineBookingCancal;
    // 取消掛號動作(GetOnLineBookingCancal)
    private class GetOnLineBookingCancal extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            int responseCode = 0;
            String responseMessage = "";
            String charset = "big5";
            try
            {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                // The body is a fixed button value plus the case number; a null case number goes
                // into the map as null.
                nameValuePairs.put("B1", "確定取消");
                nameValuePairs.put("CaseNo",caseNO);


                TaskParams postParams = new TaskParams();
                postParams.setUrlString("http://203.0.113.22/DelReg.asp");
                postParams.setTag(101);
                postParams.setParams(nameValuePairs);
                postParams.setCharsetString(charset);

                TaskReturn postTaskReturn = NetworkHelper.post(postParams);
                responseCode = postTaskReturn.getResponseCode();


                if ( responseCode == HttpURLConnection.HTTP_OK )
                {
                    responseMessage = postTaskReturn.getResponseMessage();

                    nslog(responseMessage.toString());
                    cancalResult.clear();
                    // Any reply without "[" counts as a successful cancel and gets a fixed
                    // message.
                    if ( responseMessage.toString().indexOf("[") == -1 )
                    {
                        cancalResult.add(String.valueOf(GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ALIVE));
                        cancalResult.add(String.format("取消掛號成功"));
                        parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ALIVE);
                    }else
                    {
                        int start =  responseMessage.toString().indexOf("[") + 1;
                        int end = responseMessage.toString().indexOf("]");
                        cancalResult.add(String.valueOf(GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ERROR));
                        cancalResult.add(responseMessage.toString().substring(start,end));
                        parentFunction.getMessageFromSubClass(GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ERROR);
                    }

                } else
                {
                    reportError(cancalResult, GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ERROR);
                }

            } catch (Exception e)
            {
                nslog(e.getMessage());
                reportError(cancalResult, GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ERROR);
            }

            return null;
        }
    }

    /**
     * READER_STEP1_ERROR and READER_STEP2_ERROR share 10141, so the callback gets the same code
     * for a failed GET and a failed POST.
     */
    public static final int GET_ONLINE_BOOKING_READER_STEP1_ERROR = 10141;
    public static final int GET_ONLINE_BOOKING_READER_STEP2_ERROR = 10141;
    public static final int GET_ONLINE_BOOKING_READER_STEP2_ALIVE = 10142;
    public static final int GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ERROR = 10151;
    public static final int GET_ONLINE_BOOKING_READER_CANCAL_STEP2_ALIVE = 10152;

}
