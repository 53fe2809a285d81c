/*
 * Gets Firebase Cloud Messaging tokens, posts them to a registration server, and turns incoming
 * data messages into system notifications. A token comes in through logToken, which the context
 * constructor calls and which also saves it in the "RemindPlst" preferences, or through onNewToken
 * when the service refreshes it. Both paths set deviceToken and call register, which hands a
 * parameter map to a background AsyncTask that posts it through NetworkHelper and only logs the
 * outcome. onMessageReceived handles messages that carry data, saves a timestamped record when a
 * title is present, and then calls sendNotification, which builds a notification that opens
 * HomeActivity.
 */
package com.dradetor.mobile.register.libary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {
    /**
     * Latest token from either callback, or null until one arrives.
     */
    private String deviceToken;
    private Context context;

    /**
     * Starting the token fetch here means creating a helper with a context is enough to store and
     * register the token.
     */
    public FCMHelper(Context tmpContext) {
        context = tmpContext;
        logToken(context);
    }

    /**
     * The system needs this no-argument constructor to create the service, and context stays null
     * here.
     */
    public FCMHelper() {
    }

    /**
     * The parameter shadows the field. When it is null the preferences write is skipped, but
     * registration still happens.
     */
    public void logToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // The field is overwritten even with a null result; the null check only gates
                // storing and registering.
                deviceToken = token;
                if(deviceToken !=null){
                    if(context!=null){
                        context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).edit().putString("token", deviceToken).apply();
                    }
                    register(deviceToken);
                    Log.d("token", deviceToken);
                }
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("ContentValues", "Refreshed token: " + token);
        deviceToken = token;

        // Unlike logToken, this path does not write the token to preferences.
        register(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map produce no notification here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("ContentValues", "Message data payload: " + remoteMessage.getData());

            SharedPerferenceHelper sp = new SharedPerferenceHelper(this,"UserInfo.ini");
            // 24-hour clock, e.g. "2024/05/01 13:30".
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            String date = df.format(new Date());
            String final_message =  remoteMessage.getData().get("message") ;
            String titleString = remoteMessage.getData().get("title");
            if(titleString != null){
                // Fields are joined with '#' in date, message, title order, so readers of
                // "notification" must split in that order.
                String notificationString = date + "#" + final_message + "#" + titleString;
                sp.saveItTo("notification", notificationString);
                // With a title, the notification text is the title rather than the message;
                // without one it is the message, which may be null.
                sendNotification(titleString);
            }else{
                sendNotification(final_message);
            }
        }
    }

    private void sendNotification(String messageBody) {
        // This fixed title is used on every notification, and messageBody becomes the content
        // text.
        String text="提醒您" ;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // Android 12 (S) and later require an explicit mutability flag on a PendingIntent; older
        // versions use a one-shot intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
           pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = "default_notification_channel_id";
        // Android reads this as alternating off and on durations in milliseconds, starting with a
        // 100 ms wait.
        long[] vibrate = new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400};
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(text)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(vibrate)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_ALL)

                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        {

            // Android 8 (O) and later need a channel before posting. Creating it again with the
            // same id does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, "提醒訊息", importance);
                channel.enableVibration(true);
                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id 0 makes each new notification replace the previous one.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * The name and type values are fixed. The post runs on an AsyncTask so the network call stays
     * off the calling thread.
     */
    public void register(String token){
        Log.d("a","register");

        HashMap<String,String> statusAll = new HashMap<String,String>();
        statusAll.put("token", token);
        statusAll.put("name","soong");
        statusAll.put("type","3");
        new PostTokenToServer().execute(statusAll);
    }
    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(HashMap<String, String>... hashMaps) {
            // Only the first map passed to execute is used.
            HashMap<String,String> statusAll =  hashMaps[0];

            TaskParams tParams = new TaskParams();
            tParams.setUrlString("http://push.registry.example:11905/APNSupporter/GetToken");
            tParams.setTag(101);
            tParams.setParams(statusAll);
            try {
                // A non-OK response or an exception is only logged, with no retry.
                TaskReturn tReturn = NetworkHelper.post(tParams);
                if(tReturn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    nslog(tReturn.getResponseMessage());
                }else{
                    nslog("token register false");
                }
            }
            catch (Exception e){
                nslog("token register false " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Logs under the runtime class's simple name and ignores null messages.
     */
    public void nslog(String memo) {
        if (memo != null) {
            String ns = this.getClass().getSimpleName();
            Log.d(ns, memo);
        }
    }

    /**
     * Returns null until a token has been received.
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
