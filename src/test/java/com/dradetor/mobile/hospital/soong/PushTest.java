/*
 * Checks the app's push handling through two results: the notification it posts and the
 * "notification" entry in the "UserInfo.ini" preferences. A titled message is posted and stored as
 * "date time#message#title". The next start shows it until it is dismissed, which overwrites the
 * entry with the string "null". An untitled message is only posted, so the entry stays absent and
 * reads as "none". restoreClock puts back the default TimeZone saved when the class loaded, so a
 * zone set during a test does not carry into later tests.
 */
package com.dradetor.mobile.hospital.soong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import clinicstub.ClinicStub;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Push, and the stored push notice the start shows. */
@RunWith(Phone.Runner.class)
public class PushTest {

	/**
	 * Captured once at class initialization, before any test can change the default zone.
	 */
	private static final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void theTokenIsRegisteredAndATitledMessageIsNotifiedThenShownOnTheNextStart() {
		Phone.launch();
		assertTrue(ClinicStub.pushTokens().contains(new ClinicStub.PushToken(Phone.TOKEN, "soong", "3")));
		// Fixes the hour at 15, so the stored time stamp below must read 15:mm.
		ClinicDataTest.clockAt(15); // an afternoon message

		Phone.push(new RemoteMessage.Builder("x@fcm").addData("title", "門診異動").addData("message", "週六下午休診").build());
		// With a title, the notification text holds the title, not the body; the untitled test
		// below expects the body there instead.
		assertEquals("門診異動", notified().extras.getString(Notification.EXTRA_TEXT));
		String stored = notice();
		// The message comes before the title; passing stored as the assertion message shows the
		// actual value when it fails.
		assertTrue(stored, stored.matches("\\d{4}/\\d{2}/\\d{2} 15:\\d{2}#週六下午休診#門診異動"));

		Phone.launch();
		// The date shown after "發佈日期:" is field 0 of the stored entry, the "yyyy/MM/dd HH:mm"
		// part.
		assertTrue(Phone.screenText().contains("門診異動") && Phone.screenText().contains("週六下午休診")
				&& Phone.screenText().contains("發佈日期:" + stored.split("#")[0]));
		Phone.tap(Phone.dialog().findViewById(R.id.dissmiss));
		// Dismissing writes the literal text "null" rather than removing the key, since a removed
		// key would read back as "none".
		assertEquals("null", notice());
		assertFalse(Phone.screenText().contains("門診異動"));
	}

	@Test
	public void aMessageWithoutATitleIsOnlyNotified() {
		Phone.launch();
		Phone.push(new RemoteMessage.Builder("x@fcm").addData("message", "請記得回診").build());
		assertEquals("請記得回診", notified().extras.getString(Notification.EXTRA_TEXT));
		// "none" is only the getString default, so nothing was stored for an untitled message.
		assertEquals("none", notice());
		Phone.launch();
		assertFalse(Phone.screenText().contains("請記得回診"));
	}

	static Notification notified() {
		NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Expects the push notification under id 0.
		return shadowOf(manager).getNotification(0);
	}

	static String notice() {
		return Phone.app().getSharedPreferences("UserInfo.ini", Context.MODE_PRIVATE).getString("notification", "none");
	}
}
