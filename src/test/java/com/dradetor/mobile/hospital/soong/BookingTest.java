/*
 * Drives the app through Phone against ClinicStub to check online booking, the my-bookings list
 * and cancelling. It also calls the two booking helpers directly with an Answers context that
 * records their callback codes. Sessions are read from the stub's hours.txt, so each test uses a
 * date within the stub's 14 bookable days on which the wanted dept and day time have a doctor.
 * Checks cover screen text, the stub's bookings, the stored reminder text, the scheduled alarm and
 * the reminders the stub received.
 */
package com.dradetor.mobile.hospital.soong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetor.mobile.hospital.soong.booking.OnLineBookingDataList;
import com.dradetor.mobile.hospital.soong.booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.soong.SoongOnLineBookingHelper;
import com.dradetor.mobile.register.libary.soong.SoongOnLineBookingReaderHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import clinicstub.ClinicStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Online booking, my bookings, cancelling; and the round trip of the booking helpers. */
@RunWith(Phone.Runner.class)
public class BookingTest {

	@Test
	public void bookingShowsTheNumberAndSetsItsReminder() throws Exception {
		Session s = session(5, 1);
		ClinicStub.Booking b = bookInApp(s, "01054399", "71", "7", "23");
		// Patient, date, day time, dept and doctor of the stub's latest booking must match the
		// session.
		assertEquals(Arrays.asList("01054399", s.date, 1, 5, s.doctor), Arrays.asList(b.patientId(), b.date(), b.dayTime(), b.dept(), b.doctorId()));
		assertTrue(Phone.screenText().contains("掛號成功"));
		assertTrue(Phone.screenText().contains("預約號碼為" + b.number()));
		Phone.tap("確定");
		assertTrue(Phone.current() instanceof HomeActivity);
		// The stored reminder begins with the year, then the month one less than its calendar
		// value (month value 4 is written 3), then the day.
		String remind = stored();
		assertTrue(remind, remind.startsWith(s.date.getYear() + "," + (s.date.getMonthValue() - 1) + "," + s.date.getDayOfMonth() + ",")
				&& remind.contains("就診號為" + b.number() + ","));
		// The alarm is due at 08:00 local time on the booking day; triggerAtTime is in
		// milliseconds, hence the division.
		assertEquals(s.date.atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), alarms().getNextScheduledAlarm().triggerAtTime / 1000);
		// The stub must hold a reminder for this slot carrying the push token string.
		assertTrue(posted(s).stream().anyMatch(t -> t.startsWith(slot(s) + ",") && t.contains(",phone-push-token#0001,")));
	}

	@Test
	public void aRefusedBookingShowsTheServersReason() throws Exception {
		int before = ClinicStub.bookings().size();
		// The stub refuses this patient, so the booking count must not change and the server's
		// reason is shown.
		bookInApp(session(5, 1), "A123456789", "70", "1", "1");
		assertTrue(Phone.screenText().contains("掛號失敗"));
		assertTrue(Phone.screenText().contains("查無此病患資料"));
		assertEquals(before, ClinicStub.bookings().size());
	}

	@Test
	public void birthFieldsTakeDigitsOnlyAndAFieldEmptiedAgainHoldsTheBooking() throws Exception {
		Session s = session(5, 1);
		int before = ClinicStub.bookings().size();
		Phone.launch();
		Phone.tap("1003");
		type("1000", "01054399");
		Phone.tap("1001");
		Phone.typeKeys("7.1"); // the keyboard has no decimal point
		Phone.tap("確定");
		type("1002", "7");
		type("1003", "23");
		// The day is emptied again, so the first submit below must book nothing.
		type("1003", "");
		pickDate(s.date);
		pickDoctor(s);
		Phone.tap(Phone.current().findViewById(R.id.sure));
		assertEquals(before, ClinicStub.bookings().size());
		// Refilling the day lets the same form book exactly once.
		type("1003", "23");
		Phone.tap(Phone.current().findViewById(R.id.sure));
		assertTrue(Phone.screenText().contains("掛號成功"));
		assertEquals(before + 1, ClinicStub.bookings().size());
	}

	@Test
	public void aBookingWhoseAnswerIsLostShowsTheTransportError() throws Exception {
		int before = ClinicStub.bookings().size();
		fillBookingForm(session(5, 2), "01054399", "71", "7", "23");
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is queued into held instead of running, so the test controls the order
		// and the network state of each task.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Phone.tap(Phone.current().findViewById(R.id.sure));
		held.remove(0).run(); // the booking form comes
		Phone.offline(() -> held.remove(0).run()); // the booking's post gets no answer
		Phone.settle();
		assertTrue(Phone.screenText().contains("傳輸錯誤"));
		assertEquals(before, ClinicStub.bookings().size());
	}

	@Test
	public void thePickerBooksTheDoctorItShows() throws Exception {
		// Needs two doctors in each of the two depts so that doctorUP has a second doctor to show.
		Session s = twoDoctorSession();
		Phone.launch();
		Phone.tap("1003");
		pickDate(s.date);
		// departmentUP must land on 小兒科 and departmentDown on 婦產科. The summary must end with that
		// dept and the doctor the picker showed last, not the doctor picked before the dept
		// changed.
		String shown = secondDoctorThenOtherDept(s, R.id.departmentUP);
		assertTrue(step2Text(), step2Text().endsWith("小兒科 " + shown));
		shown = secondDoctorThenOtherDept(s, R.id.departmentDown);
		assertTrue(step2Text(), step2Text().endsWith("婦產科 " + shown));
	}

	@Test
	public void myBookingsListsThePatientsBookings() throws Exception {
		ClinicStub.Booking b = bookInApp(session(4, 2), "A223456789", "80", "3", "15");
		Phone.tap("確定");
		openMyBookings("A223456789", "80", "3", "15");
		assertTrue(Phone.current() instanceof OnLineBookingDataList);
		// Dates appear in the form roc builds, and the doctor's name follows two leading spaces.
		assertNotNull(shown(roc(b.date())));
		assertNotNull(shown("  " + b.doctorName()));
		assertNotNull(shown("" + b.number()));
	}

	@Test
	public void myBookingsNeedsEveryFieldAndShowsTheServersReason() {
		Phone.launch();
		Phone.tap("1005");
		Phone.tap(Phone.current().findViewById(R.id.sure));
		// Submitting the untouched form shows the empty-field message.
		assertTrue(Phone.screenText().contains("欄位不可空白"));
		Phone.tap("確定");
		openMyBookings("A123456789", "70", "1", "1");
		Phone.tap("確定");
		type("1000", ""); // filled, then emptied again
		Phone.tap(Phone.current().findViewById(R.id.sure));
		assertTrue(Phone.screenText().contains("欄位不可空白"));
		Phone.tap("確定");
		type("1000", "A123456789");
		Phone.tap(Phone.current().findViewById(R.id.sure));
		assertTrue(Phone.screenText().contains("查無此病患資料"));
	}

	@Test
	public void cancellingABookingRemovesItsRowAndItsReminder() throws Exception {
		Session s = session(3, 1);
		ClinicStub.Booking b = bookInApp(s, "00023456", "110", "2", "10");
		Phone.tap("確定");
		openMyBookings("00023456", "110", "2", "10");
		// Taps the first booking row; the following 確定 confirms the cancel.
		Phone.tap(((ViewGroup) Phone.current().findViewById(R.id.linearMain)).getChildAt(0));
		Phone.tap("確定");
		assertTrue(Phone.screenText().contains("取消掛號成功"));
		Phone.tap("確定");
		assertTrue(Phone.current() instanceof HomeActivity);
		assertTrue(ClinicStub.bookings().stream().noneMatch(x -> x.caseNo() == b.caseNo()));
		// Cancelling clears the stored reminder text, the alarm and the stub's reminder for the
		// slot.
		assertEquals("", stored());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(posted(s).stream().noneMatch(t -> t.startsWith(slot(s) + ",")));
	}

	@Test
	public void myBookingsAndCancellingWithoutNetworkShowTheErrorAndKeepTheBooking() throws Exception {
		ClinicStub.Booking b = bookInApp(session(4, 1), "A223456789", "80", "3", "15");
		Phone.tap("確定");
		// The lookup fails offline, and the app stays on the input screen with the generic network
		// error.
		Phone.offline(() -> openMyBookings("A223456789", "80", "3", "15"));
		assertTrue(Phone.current() instanceof OnLineBookingReaderDataInput);
		assertTrue(Phone.screenText().contains("發生不明網路錯誤，請稍候再試"));
		Phone.tap("確定");
		openMyBookings("A223456789", "80", "3", "15");
		ViewGroup rows = (ViewGroup) Phone.current().findViewById(R.id.linearMain);
		int shown = rows.getChildCount();
		Phone.tap(rows.getChildAt(0));
		// Confirming the cancel offline must leave the row count and the stub's booking unchanged.
		Phone.offline(() -> Phone.tap("確定"));
		assertTrue(Phone.screenText().contains("發生不明網路錯誤，請稍候再試"));
		Phone.tap("確定");
		assertEquals(shown, rows.getChildCount());
		assertTrue(ClinicStub.bookings().stream().anyMatch(x -> x.caseNo() == b.caseNo()));
	}

	@Test
	public void myBookingsHelperAnswersAnIdItCannotSendOrTheServerKnowsNot() throws Exception {
		Phone.launch();
		Answers service = new Answers();
		SoongOnLineBookingReaderHelper reader = new SoongOnLineBookingReaderHelper(service, new ArrayList<String>(List.of("123456789012", "71", "7", "23")));
		Phone.settle();
		assertEquals(List.of("10141", "查無此病患資料"), reader.getBackResult());
		// A second lookup on the same helper, with an empty id, gets the network-error text
		// instead.
		reader.startToOnLineBookingReader(new ArrayList<String>(List.of("", "71", "7", "23")));
		Phone.settle();
		// Both cases report code 10141 and differ only in the text of getBackResult.
		assertEquals(List.of(10141, 10141), service.codes);
		assertEquals(List.of("10141", "發生不明網路錯誤，請稍候再試"), reader.getBackResult());
	}

	@Test
	public void characterReferencesDecodeToTheirCharacters() {
		assertEquals("Dr. 林A", CommonFunction.htmlUnicodeToJavaUnicode("Dr. &#26519;&#65;"));
	}

	/** What SoongOnLineBookingHelper books, given what the screen hands the service, RegQuery lists. */
	@Test
	public void aBookingPostedByTheHelperComesBackFromRegQuery() throws Exception {
		Session s = session(4, 3);
		Phone.launch();
		Answers service = new Answers();
		// The step-1 address the screen would hand the helper: the year minus 1911, month and day
		// padded to two digits, ISO weekday 1 to 7, and the session's room and doctor.
		String url = String.format("http://203.0.113.22/regids1.asp?STEP=1&ScheYear=%d&ScheMonth=%02d&ScheDay=%02d&ScheWEEK=%d"
				+ "&VIST=3&Dept=04&RMNO=%d&DeptName=&Doct=%s&DoctName=", s.date.getYear() - 1911, s.date.getMonthValue(),
				s.date.getDayOfMonth(), s.date.getDayOfWeek().getValue(), s.room, s.doctor);
		// The fields go in zero-padded here and unpadded to the reader below, yet the row check
		// still needs the reader to find this booking.
		SoongOnLineBookingHelper booking = new SoongOnLineBookingHelper(service, url, new ArrayList<String>(List.of("1054399", "0071", "07", "23")));
		Phone.settle();
		assertEquals(List.of(SoongOnLineBookingHelper.GET_ONLINE_BOOKING_STEP2_OK), service.codes);
		// Index 4 of the result holds the booking number the listed row must show.
		String number = booking.getBackResult().get(4);

		SoongOnLineBookingReaderHelper reader = new SoongOnLineBookingReaderHelper(service, new ArrayList<String>(List.of("1054399", "71", "7", "23")));
		Phone.settle();
		// Index 0 is the booking's report, so index 1 is the reader's.
		assertEquals(SoongOnLineBookingReaderHelper.GET_ONLINE_BOOKING_READER_STEP2_ALIVE, (int) service.codes.get(1));
		assertTrue(reader.getBackResult().toString(), reader.getBackResult().stream()
				.anyMatch(row -> row.matches(".*,林美華," + roc(s.date) + ",晚上,小兒科,第" + s.room + "診,[&#0-9;]+," + number + ",")));
	}

	/** The service's side of the helpers: the codes they report. */
	static class Answers extends ContextWrapper implements GetInternetDataCallBack {
		/**
		 * Appended under the synchronized method, so codes from different threads go in one at a
		 * time.
		 */
		final List<Integer> codes = new ArrayList<Integer>();

		Answers() {
			// Wrapping the app context lets it be passed as the helpers' Context while it also
			// takes their callbacks.
			super(Phone.app());
		}

		@Override
		public synchronized void getMessageFromSubClass(int code) {
			codes.add(code);
		}
	}

	/** A weekly session of the stub's hours.txt on its first date from tomorrow. */
	record Session(LocalDate date, int dept, int dayTime, String doctor, int room) {
	}

	/** dept 5, 4 or 3 (婦產科, 小兒科, 健兒科), dayTime 1..3; the stub books the next 14 days. */
	static Session session(int dept, int dayTime) throws Exception {
		// Tries tomorrow through 14 days ahead; the loop stops before plusDays(15).
		for (LocalDate date = LocalDate.now().plusDays(1); date.isBefore(LocalDate.now().plusDays(15)); date = date.plusDays(1)) {
			Session found = session(dept, dayTime, date, 1);
			if (found != null)
				return found;
		}
		throw new AssertionError("no session of dept " + dept + " at day time " + dayTime);
	}

	/** The nth session of dept at day time on date in hours.txt, or null. */
	static Session session(int dept, int dayTime, LocalDate date, int nth) throws Exception {
		for (String line : Files.readAllLines(Path.of(System.getProperty("stub.data"), "hours.txt")))
			if (line.matches(dept + ",\\w+," + date.getDayOfWeek().getValue() + "," + dayTime + ",\\d+") && --nth == 0)
				return new Session(date, dept, dayTime, line.split(",")[1], Integer.parseInt(line.split(",")[4]));
		return null;
	}

	static String roc(LocalDate date) {
		return String.format("%03d年%02d月%02d日", date.getYear() - 1911, date.getMonthValue(), date.getDayOfMonth());
	}

	/** The reminder server's reminders for the date and day time of s. */
	static List<String> posted(Session s) {
		LocalDate d = s.date;
		// The key is the year, two-digit month and day, then dayTime - 1, so dayTime 3 ends the
		// key in 2; a missing key gives an empty list.
		return ClinicStub.reminders().getOrDefault(String.format("%d%02d%02d%d", d.getYear(), d.getMonthValue(), d.getDayOfMonth(), s.dayTime - 1), List.of());
	}

	/** A posted reminder's first field: date, day time and dept index of s. */
	static String slot(Session s) {
		// The dept index is 5 - dept: 5 gives 0, 4 gives 1, 3 gives 2.
		return String.format("%d-%02d-%d-%d-%d", s.date.getYear(), s.date.getMonthValue(), s.date.getDayOfMonth(), s.dayTime - 1, 5 - s.dept);
	}

	/** The stored reminders (preferences SoongHospitalPlst). */
	static String stored() {
		// Empty when nothing is stored, which the cancel test expects.
		return Phone.app().getSharedPreferences("SoongHospitalPlst", Context.MODE_PRIVATE).getString("remindList", "");
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Books s from home through the online booking screen and leaves the answer shown; returns the stub's latest booking. */
	static ClinicStub.Booking bookInApp(Session s, String id, String year, String month, String day) {
		fillBookingForm(s, id, year, month, day);
		Phone.tap(Phone.current().findViewById(R.id.sure));
		List<ClinicStub.Booking> all = ClinicStub.bookings();
		// Returns the stub's last booking even if this attempt made none, or null when the stub
		// holds no bookings; callers compare counts where that matters.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Opens online booking from home and fills in the patient, s's date and its first doctor. */
	static void fillBookingForm(Session s, String id, String year, String month, String day) {
		Phone.launch();
		Phone.tap("1003");
		type("1000", id);
		type("1001", year);
		type("1002", month);
		type("1003", day);
		pickDate(s.date);
		pickDoctor(s);
	}

	/** Picks the first doctor of s's dept and day time in the doctor picker. */
	static void pickDoctor(Session s) {
		Phone.tap(Phone.current().findViewById(R.id.step2));
		Dialog picker = Phone.dialog();
		// timeUP is tapped dayTime - 1 times and departmentUP 5 - dept times, so day time 3 in
		// dept 4 takes two taps and one.
		for (int i = 1; i < s.dayTime; i++)
			Phone.tap(picker.findViewById(R.id.timeUP));
		for (int i = s.dept; i < 5; i++)
			Phone.tap(picker.findViewById(R.id.departmentUP));
		Phone.tap(picker.findViewById(R.id.selectdoctorOK));
	}

	/** A date from tomorrow and a day time (in s.dayTime) when 婦產科 and 小兒科 each have two doctors or more. */
	static Session twoDoctorSession() throws Exception {
		for (LocalDate date = LocalDate.now().plusDays(1); date.isBefore(LocalDate.now().plusDays(15)); date = date.plusDays(1))
			for (int dayTime = 1; dayTime <= 3; dayTime++)
				if (session(5, dayTime, date, 2) != null && session(4, dayTime, date, 2) != null)
					return session(5, dayTime, date, 1);
		throw new AssertionError("no day time with two doctors in both depts");
	}

	/**
	 * In the doctor picker opened at the day time of s: the second doctor of the dept shown, then
	 * the next dept (departmentUP) or the one before (departmentDown); returns the doctor then
	 * shown and taps OK.
	 */
	static String secondDoctorThenOtherDept(Session s, int deptButton) {
		Phone.tap(Phone.current().findViewById(R.id.step2));
		Dialog picker = Phone.dialog();
		for (int i = 1; i < s.dayTime; i++)
			Phone.tap(picker.findViewById(R.id.timeUP));
		// One doctorUP moves to the dept's second doctor before the dept changes.
		Phone.tap(picker.findViewById(R.id.doctorUP));
		Phone.tap(picker.findViewById(deptButton));
		String shown = ((TextView) picker.findViewById(R.id.docText)).getText().toString();
		Phone.tap(picker.findViewById(R.id.selectdoctorOK));
		return shown;
	}

	static String step2Text() {
		return ((TextView) Phone.current().findViewById(R.id.step2Text)).getText().toString();
	}

	static void openMyBookings(String id, String year, String month, String day) {
		// Stays on the input screen after an error dialog, so a retry refills the same form.
		if (!(Phone.current() instanceof OnLineBookingReaderDataInput))
			Phone.tap("1005");
		type("1000", id);
		type("1001", year);
		type("1002", month);
		type("1003", day);
		Phone.tap(Phone.current().findViewById(R.id.sure));
	}

	static View shown(String text) {
		return Phone.find(Phone.current().getWindow().getDecorView(), text);
	}

	/** Types into the input dialog a field's button opens. */
	static void type(String field, String text) {
		// Each field is set through its own dialog closed with 確定; an empty text clears the field.
		Phone.tap(field);
		Phone.type(text);
		Phone.tap("確定");
	}

	static void pickDate(LocalDate date) {
		Phone.tap(Phone.current().findViewById(R.id.step1));
		// The date is typed in ISO form, year-month-day.
		Phone.type(date.toString());
		Phone.tap("確定");
	}
}
