/*
 * Launches the app through Phone and checks the home screen. The checks cover the grid's tagged
 * buttons and arrows, the permission request, the running service and the offline alert. Other
 * tests cover paging the grid and keeping its page after a round trip through another screen, and
 * calling the clinic with and without the call permission.
 */
package com.dradetor.mobile.hospital.soong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ImageButton;

import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.soong.SoongHospitalServices;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start, home paging, calling the clinic. */
@RunWith(Phone.Runner.class)
public class HomeTest {

	@Test
	public void startShowsTheGridAsksForPermissionsAndRunsTheService() {
		Activity home = Phone.launch();
		Phone.run(3000);
		assertTrue(home instanceof HomeActivity);
		for (int tag = 1001; tag <= 1014; tag++)
			assertTrue("button " + tag, Phone.find(home.getWindow().getDecorView(), "" + tag) instanceof Button);
		assertTrue(Phone.find(home.getWindow().getDecorView(), "2001") instanceof ImageButton);
		assertTrue(Phone.find(home.getWindow().getDecorView(), "2002") instanceof ImageButton);
		List<String> asked = Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions);
		assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS)));
		boolean running = false;
		for (ActivityManager.RunningServiceInfo info : ((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(10))
			running |= info.service.getClassName().equals(SoongHospitalServices.class.getName());
		assertTrue(running);
	}

	@Test
	public void offlineStartAndTapsShowTheNetworkAlert() {
		ConnectivityManager connectivity = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, false));
		Phone.launch();
		assertTrue(Phone.screenText().contains("網路問題"));
		Phone.tap("確定");
		Phone.tap("1001");
		assertTrue(Phone.current() instanceof HomeActivity);
		assertTrue(Phone.screenText().contains("請檢查網路連線是否可以使用並離開程式重新再試!!"));
	}

	@Test
	public void arrowsPageTheGridAndTheServiceKeepsThePage() {
		Phone.launch();
		ScrollLayout grid = (ScrollLayout) Phone.current().findViewById(R.id.mainScrollLayout);
		Phone.tap("2002");
		Phone.tap("2002");
		Phone.tap("2002");
		// Three forward taps end on page 2 and one back tap on page 1.
		assertEquals(2, grid.getCurScreen());
		Phone.tap("2001");
		assertEquals(1, grid.getCurScreen());
		Phone.run(1000);
		grid.computeScroll(); // a phone's next frame
		// Once the scroll has run, the offset is one page width, the scroll position of page 1.
		assertEquals(grid.getWidth(), grid.getScrollX());

		// After a round trip through the info screen, the new grid must open on page 1 and already
		// be scrolled there.
		Phone.tap("1013");
		assertTrue(Phone.current() instanceof info);
		Phone.tap(Phone.current().findViewById(R.id.main));
		Phone.run(1000);
		ScrollLayout again = (ScrollLayout) Phone.current().findViewById(R.id.mainScrollLayout);
		assertTrue(again != grid);
		assertEquals(1, again.getCurScreen());
		assertEquals(again.getWidth(), again.getScrollX());
	}

	@Test
	public void aPhoneWithoutMobileDataShowsTheNetworkAlertWhenItsWifiIsOff() {
		ConnectivityManager connectivity = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a wifi-only phone has no mobile network
		Phone.launch();
		assertTrue(Phone.screenText().contains("網路問題"));
	}

	@Test
	public void aScreenOfTheStandardProjectStartsTheServiceItChecksFor() {
		Phone.launch();
		new CommonFunction("HomeTest", Phone.current(), false, 2001, 0); // projectType 0: the standard project's
		// Building CommonFunction with these arguments starts the standard project's service, not
		// this app's.
		assertEquals("com.dradetor.mobile.register.libary.HospitalServices", shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void callAsksFirstThenDialsTheClinic() {
		Phone.launch();
		Phone.tap("1012");
		Phone.tap("是的"); // the call permission refused: the dialer opens with the number
		Intent dial = Phone.outside.get(Phone.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL + " tel:035550100", dial.getAction() + " " + dial.getDataString());
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		Phone.tap("1012");
		assertTrue(Phone.screenText().contains("是否要撥打電話示範診所？"));
		Phone.tap("取消");
		// Cancel must send no call intent.
		assertTrue(Phone.outside.stream().noneMatch(i -> Intent.ACTION_CALL.equals(i.getAction())));
		Phone.tap("1012");
		Phone.tap("是的");
		Intent call = Phone.outside.get(Phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:035550100", call.getDataString());
		// Home stays open after the call is placed.
		assertFalse(Phone.current().isFinishing());
	}
}
