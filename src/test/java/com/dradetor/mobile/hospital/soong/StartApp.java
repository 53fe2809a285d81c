package com.dradetor.mobile.hospital.soong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not one of the tests): opens the app as a phone's launcher does, lets some seconds
 * of device time pass and prints the screen, writing target/start-0.png. -Dtap=1001,2 then taps
 * the views tagged 1001 and 2 in turn, printing each next screen (target/start-1.png, ...).
 */
@RunWith(Phone.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.launch();
		Phone.run(5000);
		Phone.print("start-0");
		String taps = System.getProperty("tap", "");
		int step = 0;
		for (String tag : taps.split(",")) {
			if (tag.trim().isEmpty())
				continue;
			Phone.tap(tag.trim());
			Phone.run(5000);
			Phone.print("start-" + (++step));
		}
	}
}
