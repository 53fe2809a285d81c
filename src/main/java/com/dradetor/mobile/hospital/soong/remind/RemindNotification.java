/*
 * Shows a reminder notification when started with the reminder text extra, then finishes right
 * away without showing a screen. The notification uses a custom layout holding the text, plays the
 * default sound and vibration, and opens HomeActivity in a new task when tapped.
 */
package com.dradetor.mobile.hospital.soong.remind;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dradetor.mobile.hospital.soong.HomeActivity;
import com.dradetor.mobile.hospital.soong.R;
import com.dradetor.mobile.register.libary.CommandPool;

public class RemindNotification extends Activity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        Bundle mBundle = getIntent().getExtras();
        String str = mBundle.getString(CommandPool.remindNotificationString);
        Intent appIntent = new Intent(RemindNotification.this, HomeActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 means every reminder notification shares this one PendingIntent.
        PendingIntent contentItent = PendingIntent.getActivity(RemindNotification.this, 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification(R.mipmap.ic_launcher, str, System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.ustom_notification);
        contentView.setTextViewText(R.id.text, str);
        notification.contentView = contentView;
        notification.contentIntent = contentItent;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 10 makes each new reminder replace the one still showing.
        notificationManager.notify(10, notification);
        finish();
        super.onCreate(savedInstanceState);
    }
}
