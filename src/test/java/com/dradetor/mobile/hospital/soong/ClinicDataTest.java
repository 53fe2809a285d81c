/*
 * Drives the app through Phone against the data ClinicStub serves, and checks what each screen
 * shows: live room numbers, the weekly timetable, doctors' rests, parent classes, news, the baby
 * album, the ad banner and the pop-up notices. Most tests begin with open, which launches home,
 * lets the service load, taps a home button by its tag and waits again. Assertions read the screen
 * back as strings through entries, rooms, cells and texts, which flatten the list under linearMain
 * into resource names and texts. Tests that change ClinicStub's rooms or the default time zone
 * depend on restoreClockAndRooms to undo both after each test.
 */
package com.dradetor.mobile.hospital.soong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.booking.OnLineBookingSetup;
import com.dradetor.mobile.hospital.soong.otherservices.Classroom;
import com.dradetor.mobile.hospital.soong.otherservices.News;
import com.dradetor.mobile.hospital.soong.otherservices.NewsDetail;
import com.dradetor.mobile.hospital.soong.register.DepartmentRegisterReader;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.adhelper.ADHelper;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.adhelper.GetADDataCallBack;
import com.dradetor.mobile.register.libary.adhelper.data.ADItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;

import clinicstub.ClinicStub;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The clinic's data from the stub, through the service and its loaders, onto the screens.
 */
@RunWith(Phone.Runner.class)
public class ClinicDataTest {
	/**
	 * Expected as the last entry of every live-number list, after all room rows.
	 */
	private static final String REGISTER_ON = "以上為目前看診號碼，僅供參考，請提早報到。";
	/**
	 * Shown in the pop-up notice on the timetable screen and on the booking screen.
	 */
	private static final String BOOKING_MESSAGE = "門診表已更新，停診與代診資訊請見醫師停代診頁面。";
	/**
	 * Both the timetable screen and the screen behind home button 1002 show this in their memo
	 * view.
	 */
	private static final String TIMETABLE = "上午 08:00-12:00，下午 14:00-17:30，晚上 18:30-21:00。";
	/**
	 * Read once when the class loads, so restoreClockAndRooms can undo what clockAt sets.
	 */
	private static final TimeZone zone = TimeZone.getDefault();

	/**
	 * Runs after every test. It resets the default zone and writes every room back from rooms.txt
	 * under the stub.data directory (default stubs/data), so setRoom calls in one test do not
	 * reach the next.
	 */
	@After
	public void restoreClockAndRooms() throws Exception {
		TimeZone.setDefault(zone);
		for (String line : Files.readAllLines(Path.of(System.getProperty("stub.data", "stubs/data"), "rooms.txt")))
			if (!line.startsWith("#") && !line.isBlank()) {
				// Lines that are blank or start with # are skipped; every other line must hold
				// three comma-separated integers, passed to setRoom in that order, or the cleanup
				// throws.
				String[] f = line.split(",");
				ClinicStub.setRoom(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			}
	}

	/**
	 * Home button 1001 opens the live numbers; tab 1 must hold two room rows and the footer, and
	 * tab 2 a third room.
	 */
	@Test
	public void liveNumbersShowTheStubsRoomsPerDeptWithTheFooterNotice() {
		open("1001");
		assertTrue(rooms().containsAll(List.of("register0401 register0702 12", "register0402 register0702 7")));
		assertTrue(shadowOf(Phone.app()).getBroadcastIntents().stream().noneMatch(Intent::hasFileDescriptors)); // a phone refuses those
		// The footer has to be the list's last child, below the room rows.
		assertEquals(REGISTER_ON, last(entries()));
		Phone.tap("2");
		assertTrue(rooms().contains("register0403 register0702 15"));
	}

	/**
	 * Rooms are set before the screen opens, so the service loads these values. The second setRoom
	 * argument picks the status picture: 3 gives register0702, 4 gives register0703 and 5 gives
	 * register0701 in the expected rows. Room 3's number 0 keeps it out of the list.
	 */
	@Test
	public void registerTableMapsStatusDigitsLeavesOutEmptyRoomsAndPutsMorningRoom5InDept3() {
		clockAt(10); // the morning slot
		ClinicStub.setRoom(1, 3, 21);
		ClinicStub.setRoom(2, 4, 22);
		ClinicStub.setRoom(3, 3, 0);
		ClinicStub.setRoom(5, 4, 25);
		ClinicStub.setRoom(6, 5, 26);
		open("1001");
		// room 6 has no morning session: dept 5 from its number; room 1's doctor from the clinic hours
		assertEquals(List.of("register0401 register0702 21", "register0402 register0703 22", "register0406 register0701 26"), rooms());
		// Tab 1's first entry is not a room row but starts with a picture named register01d.
		assertTrue(entries().get(0).startsWith("register01d"));
		Phone.tap("2");
		// Tab 2 has no room row, so its list holds only the empty message and no footer.
		assertEquals(List.of("目前沒有看診中的門診。"), entries());
		Phone.tap("3");
		assertEquals(List.of("register0405 register0703 25"), rooms());
	}

	@Test
	public void timetableShowsTheWeeklyHoursPerDeptWithItsNotices() {
		// Opens the timetable, which shows the notice pop-up first.
		Activity timetable = open("1004");
		assertEquals(TIMETABLE, ((TextView) timetable.findViewById(R.id.memo)).getText().toString());
		assertTrue(Phone.screenText().contains("特別通知") && Phone.screenText().contains(BOOKING_MESSAGE));
		// Dismisses the notice so the table's cells can be read.
		Phone.tap("確定");
		// id: weekday * 100 + room row * 10 + time slot - 1
		assertEquals(List.of("錢東海", "鄭凱文", "蔡明遠", "孫立新"), cells(100, 101, 102, 110));
		Phone.tap("2");
		assertEquals(List.of("王大明", "張文彬", "趙子平"), cells(100, 101, 121));
		Phone.tap("3");
		assertEquals(List.of("周雅婷", "黃家安"), cells(100, 400));
		Phone.tap(timetable.findViewById(R.id.ret));
		// Three seconds on home after the return, so any restart the return would start has
		// happened before the next tap.
		Phone.run(3000);
		Phone.tap("1001"); // the service is still on: no restart back home
		assertTrue(Phone.current() instanceof DepartmentRegisterReader);
	}

	/**
	 * Sends the user-interface broadcast with flag 1902 as the service would; the timetable must
	 * go home without broadcasting flag 1001.
	 */
	@Test
	public void timetableSentHomeByTheServiceTellsItNotToStop() {
		open("1004");
		List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
		// Broadcasts that opening the screen already sent are skipped by index, so only those
		// after the 1902 are checked.
		int before = sent.size();
		// the service's 1902: its countdown ran out
		Phone.app().sendBroadcast(new Intent("com.dradetor.mobile.soong.send.to.userinterface").putExtra("Intent.Flag", 1902));
		Phone.settle();
		assertTrue(Phone.current() instanceof HomeActivity);
		assertTrue(sent.subList(before, sent.size()).stream().noneMatch(intent -> intent.getIntExtra("Intent.Flag", 0) == 1001));
	}

	@Test
	public void doctorsOffListsTheRestsPerDeptWithRoomsAndStatusTexts() {
		open("1006");
		assertTrue(shadowOf(Phone.app()).getBroadcastIntents().stream().noneMatch(Intent::hasFileDescriptors));
		// Tab 1 lists two entries; only the first, a rest row, is compared in full.
		assertEquals(2, entries().size());
		assertEquals("search0201 星期一 search0401 register0401 錢東海 何平 代", entries().get(0));
		Phone.tap("2");
		assertEquals(List.of("search0204 星期二 search0401 register0403 趙子平 請改掛其他時段或是其他醫生",
				"search0201 星期五 search0403 register0403 張文彬 王大明 代"), entries());
		Phone.tap("3");
		assertEquals(List.of("search0202 星期四 search0401 register0405 黃家安 不提供網路掛號"), entries());
	}

	@Test
	public void parentClassesListTheStubsClassesEachWithACallButton() {
		open("1007");
		assertEquals(List.of("course0201 孕期營養與體重控制　每週六 14:00-15:30　三樓講堂",
				"course0201 新生兒沐浴與臍帶護理　每月第二個週日 10:00-11:30　二樓護理站",
				"course0201 母乳哺育實務　每週三 19:00-20:30　三樓講堂"), entries());
		// The button sits two levels inside the row, so a change to the row layout breaks this
		// path.
		View callButton = ((ViewGroup) ((ViewGroup) list().getChildAt(2)).getChildAt(1)).getChildAt(1); // the third's
		Phone.tap(callButton);
		assertEquals(Intent.ACTION_DIAL + " tel:035550100,,117", last(Phone.outside).getAction() + " " + last(Phone.outside).getDataString()); // no call permission
		// Once CALL_PHONE is granted, the same button sends ACTION_CALL with the same number
		// instead of opening the dialer.
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		Phone.tap(callButton);
		Intent call = last(Phone.outside);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:035550100,,117", call.getDataString());
	}

	/**
	 * The tab is tapped while the doctors-off list is still loading; the list must still appear
	 * under tab 2 once the load ends.
	 */
	@Test
	public void doctorsOffTabTappedBeforeTheListArrivesShowsItWhenItDoes() {
		Phone.launch();
		Phone.run(2000);
		List<Runnable> held = new ArrayList<Runnable>();
		// Replaces the executor Phone.launch installed, so AsyncTask work waits in held until the
		// loop below runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Phone.tap("1006");
		Phone.dialog().cancel(); // the loading dialog
		Phone.tap("2");
		// A held task can queue further tasks into held, so the loop runs until the list is empty
		// rather than once over it.
		while (!held.isEmpty())
			held.remove(0).run();
		Phone.settle();
		assertEquals(List.of("search0204 星期二 search0401 register0403 趙子平 請改掛其他時段或是其他醫生",
				"search0201 星期五 search0403 register0403 張文彬 王大明 代"), entries());
	}

	@Test
	public void restLinesParseWithAndWithoutTheirMemo() {
		// The two lines differ by one field. With the memo inserted before the id, the id and
		// department still come from the last two fields.
		ClinichRestHourList plain = new ClinichRestHourList("2024-01-05,1,5,1,1,錢東海,何平,2,D14,婦產科");
		ClinichRestHourList memo = new ClinichRestHourList("2024-01-05,1,5,1,1,錢東海,何平,2,下午補診,D14,婦產科");
		// List.of rejects null elements, so for the plain line getMemo must return the text "null"
		// here, not null.
		assertEquals(List.of("D14", "婦產科", "null"), List.of(plain.getDocIDString(), plain.getDeptName(), plain.getMemo()));
		assertEquals(List.of("D14", "婦產科", "下午補診"), List.of(memo.getDocIDString(), memo.getDeptName(), memo.getMemo()));
	}

	@Test
	public void newsListsTheStubsItemsAndOpensATextOrAPicture() {
		open("1010");
		assertEquals(List.of("news0300 春節門診時間調整 news0200", "news0300 媽媽教室報名開始 news0200",
				"news0300 新生兒照護重點 news0200"), entries());
		// The text item opens NewsDetail after a wait of 1.5 s of device time.
		Phone.tap("媽媽教室報名開始");
		Phone.run(1500);
		assertTrue(Phone.current() instanceof NewsDetail);
		assertEquals(List.of("本月媽媽教室每週六下午於三樓講堂舉行，歡迎準爸爸準媽媽一同參加。"), entries());
		Phone.tap(Phone.current().findViewById(R.id.ret));
		Phone.run(1000);
		Phone.tap("新生兒照護重點");
		Phone.run(1500);
		// The second item opens a picture instead of text; it is the list's first child, checked
		// by size and centre pixel.
		Bitmap poster = ((BitmapDrawable) ((ImageView) list().getChildAt(0)).getDrawable()).getBitmap();
		assertEquals("480x320 ff8e44ad", size(poster) + " " + Integer.toHexString(poster.getPixel(240, 160)));
		// No dialog, such as a loading one, may stay open after the picture arrives.
		assertTrue(Phone.dialogs().isEmpty());
	}

	@Test
	public void emptyNewsAndClassAnswersShowTheirMessages() {
		News news = (News) open("1010");
		// Calls the list callback directly with the text null; the screen must show its no-news
		// message.
		news.callBackFunctionNewsList("null");
		assertTrue(Phone.screenText().contains("目前查無相關最新消其資訊，請重新再試"));
		Phone.tap(Phone.current().findViewById(R.id.ret));
		Phone.tap("1007");
		Phone.run(1000);
		((Classroom) Phone.current()).callBackFunctionArrayListString(new ArrayList<String>());
		assertTrue(Phone.screenText().contains("暫無雙親教室資訊。"));
		Phone.tap("確定");
		assertTrue(Phone.current() instanceof HomeActivity);
	}

	@Test
	public void babyAlbumShowsPageOneOfTheStubsAndSharesAPicture() {
		open("1011");
		// The page label reads current/total: 4 babies on page 1 and 3 on page 2 make 2 pages.
		assertEquals("1/2", page());
		assertEquals(List.of("林美華之女", "陳怡君之子", "張雅雯之子", "李淑芬之女"), texts(list()));
		List<String> pictures = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++)
			if (list().getChildAt(i) instanceof ImageView)
				pictures.add(size(((BitmapDrawable) ((ImageView) list().getChildAt(i)).getDrawable()).getBitmap()));
		assertEquals(Collections.nCopies(4, "200x200"), pictures); // fitted; the placeholder is 300x3
		// The picture is tapped by its tag, its address. The intent sent out carries the share
		// intent in EXTRA_INTENT, and the shared file is decoded to check it is 240x240, larger
		// than the 200x200 shown.
		Phone.tap("https://media-host.example/pictures/baby2.png");
		Intent send = last(Phone.outside).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Bitmap shared = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("240x240 ffaed6f1", size(shared) + " " + Integer.toHexString(shared.getPixel(120, 120)));
	}

	@Test
	public void babyAlbumPagesUpToTheLastPageAndBack() {
		Activity album = open("1011");
		View up = album.findViewById(R.id.up), down = album.findViewById(R.id.down);
		// Page 1 hides the down arrow; the last page hides the up arrow.
		assertEquals(View.INVISIBLE, down.getVisibility());
		Phone.tap(up);
		assertEquals("2/2", page());
		assertEquals(List.of("黃佩君之子", "吳佳蓉之女", "劉怡萱之子"), texts(list()));
		assertEquals(List.of(View.INVISIBLE, View.VISIBLE), List.of(up.getVisibility(), down.getVisibility()));
		Phone.tap(down);
		assertEquals("1/2", page());
		assertEquals("林美華之女", texts(list()).get(0));
		assertEquals(List.of(View.VISIBLE, View.INVISIBLE), List.of(up.getVisibility(), down.getVisibility()));
	}

	@Test
	public void adBannerShowsTheStubsAdsAndATapOpensTheShownAdsAddressOrDials() {
		// Each ad is told apart by the colour of its centre pixel, mapped to the action and
		// address a tap on it must send.
		Map<Integer, String> actions = Map.of(0xff2e86c1, "android.intent.action.VIEW http://clinic-register.example",
				0xff28b463, "android.intent.action.CALL tel:0223456789", 0xfff39c12, "android.intent.action.VIEW http://media-host.example");
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		open("1006");
		Set<Integer> shown = new HashSet<Integer>();
		// Stops once all three ads have shown, or after 200 rotations; a missing ad then fails the
		// last assertion.
		for (int i = 0; i < 200 && shown.size() < actions.size(); i++) {
			int ad = ad().getPixel(320, 50);
			Phone.tap(banner());
			// Size and action are compared as one string, so a failure shows both.
			assertEquals(size(ad()) + " " + actions.get(ad), "640x100 " + last(Phone.outside).getAction() + " " + last(Phone.outside).getDataString());
			shown.add(ad);
			// the banner's timer tick (real time in ADView): the service has it show a weighted random ad
			Phone.app().sendBroadcast(new Intent("com.dradetor.mobile.soong.sned.to.service").putExtra("Intent.Flag", 9902));
			Phone.settle();
		}
		assertEquals(actions.keySet(), shown);
	}

	@Test
	public void bannerOpenedBeforeTheAdsAreReadyShowsThemWhenTheyArrive() {
		Phone.launch();
		Phone.tap("1010"); // at once: the service fetches the ads a second after it starts
		// Right after the tap the banner has no picture yet.
		assertNull(banner().getDrawable());
		Phone.run(2000);
		// Two seconds later the ads have arrived and the banner shows one at 640x100.
		assertEquals("640x100", size(ad()));
		// the service's, the screen's and the banner's receivers take only this app's broadcasts
		for (ShadowApplication.Wrapper registered : shadowOf(Phone.app()).getRegisteredReceivers())
			if (registered.broadcastReceiver.getClass().getName().startsWith("com.dradetor"))
				assertTrue(registered.broadcastReceiver.getClass().getName(), (registered.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
	}

	/** The service's answer to a banner's 9901 with the ads given: the first shown, each one's share, seconds between ads. */
	private static void answerBanner(List<ADItem> ads, int firstShown, List<Integer> weighted, int seconds) {
		// Extras use the exact keys the banner reads. weighted lists ad indexes, each repeated by
		// its share.
		Phone.app().sendBroadcast(new Intent("com.dradetor.mobile.soong.send.to.userinterface").putExtra("Intent.Flag", 99013)
				.putParcelableArrayListExtra("all ad item", new ArrayList<ADItem>(ads)).putExtra("First show ad index", firstShown)
				.putIntegerArrayListExtra("show ad percent array list", new ArrayList<Integer>(weighted)).putExtra("Normal AD show Time", seconds));
		Phone.settle();
	}

	@Test
	public void aTapOnTheFirstShownAdOpensThatAdWhereverItIsListed() {
		open("1006");
		ADView adView = (ADView) ((ViewGroup) Phone.current().findViewById(R.id.adlayout)).getChildAt(0);
		adView.stopTimer(); // the screen paused and resumed
		adView.restartAD();
		// Ad 1 is the first shown while the weighted list starts with ad 0, so the tap must open
		// ad 1's own entry. It is a DIAL, not a CALL, because CALL_PHONE is not granted in this
		// test.
		answerBanner(List.of(new ADItem("clinic,1,5,50,0,clinic-register.example", "soong"), new ADItem("call,0,5,50,1,0223456789", "soong")),
				1, List.of(0, 0, 1, 1), 10);
		Phone.tap(banner());
		assertEquals(Intent.ACTION_DIAL + " tel:0223456789", last(Phone.outside).getAction() + " " + last(Phone.outside).getDataString());
	}

	@Test
	public void aBannerPausedAndResumedRotatesOnOneTimerOnly() throws Exception {
		open("1006");
		ADView adView = (ADView) ((ViewGroup) Phone.current().findViewById(R.id.adlayout)).getChildAt(0);
		// The field name has to match ADView's private field for this lookup to succeed.
		Field timer = ADView.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Timer before = (Timer) timer.get(adView);
		adView.stopTimer(); // the screen paused and resumed before the next ad
		adView.restartAD();
		Phone.settle();
		// restartAD must have made a new Timer.
		assertTrue(timer.get(adView) != before);
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching the
		// AssertionError means the old timer was never cancelled.
		try {
			before.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			throw new AssertionError("the paused banner's timer still runs: its ads would change twice as often");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void downloadsOfAnAddressThatIsNoUrlLeaveThePictureAsItIs() {
		Phone.launch();
		CommonFunction library = new CommonFunction("ClinicDataTest", Phone.app());
		ImageView picture = new ImageView(Phone.app());
		library.downloadFile("media-host.example/pictures/baby1.png", picture); // no scheme
		assertEquals("", library.downloadFile("media-host.example/pictures/baby1.png", picture, null));
		// Neither call puts a drawable on the ImageView.
		assertNull(picture.getDrawable());
	}


	/** A Context for ADHelper: it reports to the Context it is given. */
	private static class AdClient extends ContextWrapper implements GetADDataCallBack {
		/**
		 * Each message code ADHelper reports, in order.
		 */
		final List<Integer> messages = new ArrayList<Integer>();

		AdClient() {
			// Wraps the application so ADHelper gets a working Context that is also its callback.
			super(Phone.app());
		}

		@Override
		public void getMessageFromSubClass(int message) {
			messages.add(message);
		}
	}

	@Test
	public void adListRepeatsEachAdByItsPercentAndShowsIndexOrderZeroFirst() {
		Phone.launch();
		AdClient client = new AdClient();
		ADHelper ads = new ADHelper(client, "soong");
		ads.startToGetAD();
		Phone.settle();
		// One fetch reports just 99013, once, when the ads are ready.
		assertEquals(List.of(99013), client.messages);
		// One entry per percent: shares 50, 30 and 20 give 50 zeros, 30 ones and 20 twos.
		List<Integer> weighted = new ArrayList<Integer>(Collections.nCopies(50, 0));
		weighted.addAll(Collections.nCopies(30, 1));
		weighted.addAll(Collections.nCopies(20, 2));
		assertEquals(weighted, ads.getPercentArray());
		// First index, first show time and normal show time as ClinicStub's ad data sets them.
		assertEquals(List.of(0, 5, 10), List.of(ads.getFirstShowIndex(), ads.getFirstShowTime(), ads.getNormalShowTime()));
	}

	@Test
	public void noticesPopUpOnHomeAndBookingAndLineTheReminderAndBookingScreens() {
		Phone.launch();
		assertTrue(Phone.screenText().contains("特別通知"));
		// The doubled backslash matches screenText, which writes a newline in a text as
		// backslash-n.
		assertTrue(Phone.screenText().contains("歡迎使用本院行動掛號服務。\\n網路掛號開放明日起十四天內之門診。"));
		Phone.tap("確定");
		Phone.run(2000);
		Phone.tap("1002");
		Phone.run(1000);
		assertEquals(TIMETABLE, ((TextView) Phone.current().findViewById(R.id.memo)).getText().toString());
		Phone.tap(Phone.current().findViewById(R.id.ret));
		assertTrue(Phone.current() instanceof HomeActivity);
		assertTrue(Phone.dialogs().isEmpty()); // once per process
		Phone.tap("1003");
		Phone.run(2000);
		assertTrue(Phone.current() instanceof OnLineBookingSetup);
		// The booking screen shows its own memo and the booking notice.
		assertEquals("請輸入病歷號或身分證號及出生年月日（民國年）。", ((TextView) Phone.current().findViewById(R.id.memo)).getText().toString());
		assertTrue(Phone.screenText().contains(BOOKING_MESSAGE));
	}

	@Test
	public void noticeShowsNothingBeforeItsTextArrivesAndThenOncePerProcess() {
		Activity home = Phone.launch();
		Phone.tap("確定");
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ApplicationShare share = new ApplicationShare(); // a new process: its notices' download held
		share.onCreate();
		share.showPopupMessage(home, 1); // "": four characters or fewer
		assertTrue(Phone.dialogs().isEmpty());
		// Runs the held download so the notices are filled; only then can index 0 show.
		held.forEach(Runnable::run);
		Phone.settle();
		share.showPopupMessage(home, 0);
		assertTrue(Phone.screenText().contains("歡迎使用本院行動掛號服務。"));
		Phone.tap("確定");
		// A second request for the notice already dismissed shows nothing.
		share.showPopupMessage(home, 0);
		assertTrue(Phone.dialogs().isEmpty());
	}

	/** Sets the clock's zone, the phone's and the stub's (one JVM), so that it is about hour:00 now. */
	static void clockAt(int hour) {
		// Offset in minutes = hour*60 minus the current UTC minute of the day, mod 1440, so local
		// time is hour:00 within a minute. For hour 10 at 03:00 UTC: 600 - 180 = 420, +7 h. At
		// 20:00 UTC: 600 - 1200 mod 1440 = 840.
		int minutes = (int) Math.floorMod(hour * 60 - Instant.now().getEpochSecond() / 60, 1440L);
		// Above 720 the offset is folded to the negative side, 840 becoming -600 (-10 h), to stay
		// inside the ±18 h ZoneOffset accepts.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 720 ? minutes - 1440 : minutes) * 60)));
	}

	/** Starts the app, lets the service load the clinic's data and taps a home button. */
	private static Activity open(String tag) {
		Phone.launch();
		// Two seconds of device time let the service start and load its data before the tap.
		Phone.run(2000);
		Phone.tap(tag);
		Phone.run(2000);
		return Phone.current();
	}

	private static ViewGroup list() {
		// Direct children of this view are the rows that entries, rooms and the album checks read.
		return (ViewGroup) Phone.current().findViewById(R.id.linearMain);
	}

	/** The list's entries: each one's pictures (by resource name) and texts, dates left out. */
	private static List<String> entries() {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++)
			entries.add(describe(list().getChildAt(i)).trim().replaceAll("\\d+年\\d+月\\d+日 ", ""));
		return entries;
	}

	/**
	 * Depth-first, one space before each part: a group's background name, an image's drawable
	 * name, a text's trimmed text, then the children.
	 */
	private static String describe(View view) {
		String out = "";
		if (view instanceof ViewGroup && view.getBackground() != null)
			out += " " + name(view.getBackground());
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			out += " " + name(((ImageView) view).getDrawable());
		if (view instanceof TextView)
			out += " " + ((TextView) view).getText().toString().trim();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out += describe(((ViewGroup) view).getChildAt(i));
		return out;
	}

	private static String name(Drawable drawable) {
		int id = shadowOf(drawable).getCreatedFromResId();
		// Drawables not loaded from a resource, such as downloaded bitmaps, are named picture.
		return id > 0 ? Phone.app().getResources().getResourceEntryName(id) : "picture";
	}

	/** Live-number rows as "room status number": the room's and the status' pictures, the number. */
	private static List<String> rooms() {
		List<String> rooms = new ArrayList<String>();
		for (String entry : entries())
			if (entry.matches(".*register04\\d\\d.*"))
				rooms.add(entry.replaceAll(".*(register04\\d\\d).*(register07\\d\\d) (\\d+)$", "$1 $2 $3"));
		return rooms;
	}

	private static List<String> texts(View view) {
		// Non-empty texts depth-first, with no pictures and no date removal, unlike entries.
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	private static List<String> cells(int... ids) {
		List<String> cells = new ArrayList<String>();
		for (int id : ids)
			cells.add(((TextView) Phone.current().findViewById(id)).getText().toString());
		return cells;
	}

	private static String page() {
		return ((TextView) Phone.current().findViewById(R.id.page)).getText().toString();
	}

	/** The ad banner's picture in the screen's adlayout. */
	private static ImageView banner() {
		ViewGroup adView = (ViewGroup) ((ViewGroup) Phone.current().findViewById(R.id.adlayout)).getChildAt(0);
		// The ADView's last child is taken as the picture on show.
		return (ImageView) adView.getChildAt(adView.getChildCount() - 1);
	}

	private static Bitmap ad() {
		return ((BitmapDrawable) banner().getDrawable()).getBitmap();
	}

	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list, so a test expecting an outgoing intent fails if none was sent.
		return list.get(list.size() - 1);
	}
}
