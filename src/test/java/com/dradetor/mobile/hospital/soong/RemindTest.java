/*
 * Drives the reminder list, which home opens with the "1002" tap. openNewReminder opens the add
 * entry, and addReminder walks the date, doctor and number steps before submitting. The tests then
 * check the stored record's fields, the rows shown, the scheduled alarm and the entries posted(s)
 * returns. Editing must replace each of these and deleting must remove them all. The date checks,
 * a stale picker after a date change, and stored records too short to show are tested on their
 * own. session, stored, posted, slot, pickDate, pickDoctor and alarms come in through the static
 * import of BookingTest.
 */
package com.dradetor.mobile.hospital.soong;

import static com.dradetor.mobile.hospital.soong.BookingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradetor.mobile.hospital.soong.remind.RemindDataList;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Reminders, and their alarm's notification. */
@RunWith(Phone.Runner.class)
public class RemindTest {

	@Test
	public void anAddedReminderIsListedAlarmedAndPosted() throws Exception {
		Session s = session(4, 2);
		addReminder(s);
		assertTrue(Phone.current() instanceof RemindDataList);
		// Splitting on both ',' and ';' lets record[i] index the first record directly: 0 to 2 are
		// year, zero-based month and day, 7 the visit number, 8 the reminded number, 12 the doctor
		// and 13 the room.
		String[] record = stored().split("[,;]");
		// visit number 8, reminded at 3: raising the reminded number first lifted the visit number with it
		assertEquals(List.of("" + s.date().getYear(), "" + (s.date().getMonthValue() - 1), "" + s.date().getDayOfMonth(), "1", "1", "8", "3", s.doctor(), "" + s.room()),
				List.of(record[0], record[1], record[2], record[4], record[5], record[7], record[8], record[12], record[13]));
		// Field 11 is expected on screen after two spaces, and the two numbers each followed by a
		// space.
		assertTrue(shown("  " + record[11]) != null && shown("8 ") != null && shown("3 ") != null);
		// The alarm is due at noon of the session date in the system zone; triggerAtTime is in
		// milliseconds, so dividing by 1000 compares whole seconds.
		assertEquals(s.date().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), alarms().getNextScheduledAlarm().triggerAtTime / 1000);
		// The posted entry joins slot, room, reminded number 3 and the push token, ending in
		// "0-8-3-15", which carries visit number 8 and reminded number 3.
		assertTrue(posted(s).contains(slot(s) + "," + s.room() + ",3,phone-push-token#0001,0-8-3-15"));
	}

	@Test
	public void aReminderIsEditedThenDeleted() throws Exception {
		Session s = session(4, 2);
		addReminder(s);
		// The first child of linearMain is the saved reminder, and tapping it opens it for
		// editing.
		Phone.tap(((ViewGroup) Phone.current().findViewById(R.id.linearMain)).getChildAt(0));
		Phone.tap(Phone.current().findViewById(R.id.step3));
		// One registNoUP tap raises the visit number from 8 to 9, while the reminded number stays
		// 3.
		Phone.tap(Phone.dialog().findViewById(R.id.registNoUP));
		Phone.tap(Phone.dialog().findViewById(R.id.selectdoctorOK));
		Phone.tap(Phone.current().findViewById(R.id.sure));
		assertTrue(stored().contains(",9,3,") && shown("9 ") != null);
		// Still one alarm, so an edit replaces the schedule rather than adding a second one.
		assertEquals(1, alarms().getScheduledAlarms().size());
		List<String> posted = posted(s);
		// The post for visit 9 must be there and the one for visit 8 gone.
		assertTrue(posted.toString(), posted.stream().anyMatch(t -> t.endsWith("0-9-3-15")) && posted.stream().noneMatch(t -> t.endsWith("0-8-3-15")));

		Phone.tap(((ViewGroup) Phone.current().findViewById(R.id.linearMain)).getChildAt(0));
		// Tapping "5" on the edit screen deletes the reminder and returns to the list, as the next
		// asserts require.
		Phone.tap("5");
		assertTrue(Phone.current() instanceof RemindDataList);
		assertEquals(1, ((ViewGroup) Phone.current().findViewById(R.id.linearMain)).getChildCount()); // the add button only
		// An empty stored string means no records are left.
		assertEquals("", stored());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(posted(s).stream().noneMatch(t -> t.startsWith(slot(s) + ",")));
	}

	@Test
	public void theDateComesFirstAndMayBeNeitherPastNorOver60DaysAhead() {
		openNewReminder();
		// Step 2 before any date only warns and opens nothing.
		Phone.tap(Phone.current().findViewById(R.id.step2));
		assertTrue(Phone.screenText().contains("請先選擇看診日期"));
		// Each warning dialog is closed with "確定" before the next pick.
		Phone.tap("確定");
		pickDate(LocalDate.now().minusDays(1));
		assertTrue(Phone.screenText().contains("選擇時間已過"));
		Phone.tap("確定");
		// 62 days ahead lies past the 60-day limit in the test name.
		pickDate(LocalDate.now().plusDays(62));
		assertTrue(Phone.screenText().contains("選擇提示時間過久"));
		Phone.tap("確定");
		// Both rejected dates leave step 1 blank, so neither was kept.
		assertEquals("", ((android.widget.TextView) Phone.current().findViewById(R.id.step1Text)).getText().toString());
	}

	@Test
	public void thePickerRemindsOfTheDoctorItShows() throws Exception {
		Session s = twoDoctorSession();
		openNewReminder();
		pickDate(s.date());
		// After departmentUP, the step 2 text must end with 小兒科 and the doctor name the helper
		// returns; after departmentDown it must end with 婦產科 and that name.
		String shown = secondDoctorThenOtherDept(s, R.id.departmentUP);
		assertTrue(step2Text(), step2Text().endsWith("小兒科 " + shown));
		shown = secondDoctorThenOtherDept(s, R.id.departmentDown);
		assertTrue(step2Text(), step2Text().endsWith("婦產科 " + shown));
	}

	@Test
	public void anotherDateHidesTheSubmitUntilTheDoctorIsPickedAgain() throws Exception {
		Session s = session(4, 2);
		openNewReminder();
		pickDate(s.date());
		pickDoctor(s);
		Phone.tap(Phone.current().findViewById(R.id.step3));
		// Confirming the numbers step with its defaults is enough to show the submit button.
		Phone.tap(Phone.dialog().findViewById(R.id.selectdoctorOK));
		View submit = Phone.current().findViewById(R.id.sure);
		assertEquals(View.VISIBLE, submit.getVisibility());
		// A date a week later hides submit (INVISIBLE, so the layout keeps its space).
		pickDate(s.date().plusDays(7));
		assertEquals(View.INVISIBLE, submit.getVisibility());
		Phone.tap(Phone.current().findViewById(R.id.step2)); // the picker opens at the doctor picked
		Phone.tap(Phone.dialog().findViewById(R.id.selectdoctorOK));
		assertEquals(View.VISIBLE, submit.getVisibility());
	}

	@Test
	public void storedRecordsTooShortToShowAreLeftOut() {
		// Two records separated by ';', of 7 and 9 fields; the 9-field one even holds numbers 8
		// and 3, yet neither must be shown.
		Phone.app().getSharedPreferences("SoongHospitalPlst", Context.MODE_PRIVATE).edit()
				.putString("remindList", "2099,0,5,1,0,1,0;2099,0,5,1,0,1,0,8,3;").commit();
		Phone.launch();
		Phone.run(2000); // the service has the clinic hours
		Phone.tap("1002");
		assertTrue(Phone.current() instanceof RemindDataList);
		assertEquals(1, ((ViewGroup) Phone.current().findViewById(R.id.linearMain)).getChildCount()); // the add button only
	}

	@Test
	public void theAlarmPostsTheReminderNotification() throws Exception {
		Session s = session(5, 3);
		addReminder(s);
		Phone.fireAlarm();
		NotificationManager notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm's notification uses id 10, and its ticker is field 10 of the stored record; a
		// plain ',' split is enough here because only one record exists.
		assertEquals(stored().split(",")[10], shadowOf(notifications).getNotification(10).tickerText.toString());
	}

	/**
	 * Lets two seconds of device time pass after launch, then taps the list's last child, which is
	 * the add entry.
	 */
	static void openNewReminder() {
		Phone.launch();
		Phone.run(2000); // the service has the clinic hours
		Phone.tap("1002");
		ViewGroup list = Phone.current().findViewById(R.id.linearMain);
		Phone.tap(list.getChildAt(list.getChildCount() - 1));
	}

	/** Adds a reminder for s from home: its first doctor, visit number 8, reminded at number 3. */
	static void addReminder(Session s) {
		openNewReminder();
		pickDate(s.date());
		Phone.tap(Phone.current().findViewById(R.id.step2));
		Dialog picker = Phone.dialog();
		// timeUP is tapped dayTime() - 1 times, so dayTime 2 gives one tap and dayTime 1 none.
		for (int i = 1; i < s.dayTime(); i++)
			Phone.tap(picker.findViewById(R.id.timeUP));
		// departmentUP is tapped 5 - dept() times: dept 4 gives one tap, dept 5 none.
		for (int i = s.dept(); i < 5; i++)
			Phone.tap(picker.findViewById(R.id.departmentUP));
		Phone.tap(picker.findViewById(R.id.selectdoctorOK));
		Phone.tap(Phone.current().findViewById(R.id.step3));
		Dialog numbers = Phone.dialog();
		// These two remindNoUP taps followed by five registNoUP taps are what give the 3 and 8
		// that the first test asserts.
		Phone.tap(numbers.findViewById(R.id.remindNoUP));
		Phone.tap(numbers.findViewById(R.id.remindNoUP));
		for (int i = 0; i < 5; i++)
			Phone.tap(numbers.findViewById(R.id.registNoUP));
		Phone.tap(numbers.findViewById(R.id.selectdoctorOK));
		Phone.tap(Phone.current().findViewById(R.id.sure));
	}
}
