package com.dradetor.mobile.hospital.soong;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not one of the tests): opens the app as a phone's launcher does, lets some seconds
 * of device time pass and prints the screen, writing target/start-0.png. -Dtap=1001,2 then taps
 * the views tagged (or reading, or with the id or background named) 1001 and 2 in turn, printing
 * each next screen (target/start-1.png, ...). A step "=text" types into the dialog on top ("=+1"
 * sets a date picker to tomorrow), "alarm" fires the next alarm, "push:title:message" delivers a
 * push message.
 */
@RunWith(Phone.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.launch();
		// Five seconds of device time pass before the first screen is printed.
		Phone.run(5000);
		Phone.print("start-0");
		String taps = System.getProperty("tap", "");
		int step = 0;
		for (String tag : taps.split(",")) {
			// Blank steps are skipped, so without -Dtap only start-0 is printed.
			if (tag.trim().isEmpty())
				continue;
			tag = tag.trim();
			if (tag.startsWith("="))
				Phone.type(tag.substring(1));
			else if (tag.equals("alarm"))
				Phone.fireAlarm();
			else if (tag.startsWith("push:"))
				Phone.push(new RemoteMessage.Builder("clinic@fcm").addData("title", tag.split(":")[1]).addData("message", tag.split(":")[2]).build());
			else
				Phone.tap(tag);
			// Each step is followed by two seconds of device time before its screen is printed.
			Phone.run(2000);
			Phone.print("start-" + (++step));
		}
	}
}
