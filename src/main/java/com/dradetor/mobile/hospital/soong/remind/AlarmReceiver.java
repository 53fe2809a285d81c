/*
 * Turns the alarm broadcast into the RemindNotification screen and copies the reminder string
 * extra across. The broadcast must carry extras, and NEW_TASK is needed because a receiver's
 * context is not an activity.
 */
package com.dradetor.mobile.hospital.soong.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradetor.mobile.register.libary.CommandPool;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("This is a book");
		Intent newIntent = new Intent(context, RemindNotification.class);
		newIntent.putExtra(CommandPool.remindNotificationString, intent.getExtras()
				.getString(CommandPool.remindNotificationString));
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
}
