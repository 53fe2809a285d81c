/*
 * Stands in for the clinic server https://clinic-register.example/registerserver/ (UTF-8 text), as
 * read by register/libary/soong/: showHistory (SoongGetRegisterTable), showClinicHourList
 * (SoongGetClinicHourTable), showClinicRegistListv2 (SoongGetRegisterClinicHourTable),
 * showClinicRestListv2 (SoongGetRestTable), showNewsList (SoongGetNews), showClassRoomList
 * (SoongGetClassRoom), showBabyPicture?page=N (SoongGetBabyPicture) and showMemoList (GetMemoList).
 * The weekly sessions (hours.txt) give the bookable sessions of the next 14 days and place the
 * doctors' rests (rests.txt) on dates; the live room numbers start from rooms.txt.
 */
package clinicstub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ClinicRegisterServer {
	static final int DAYS_AHEAD = 14;
	static final int BABY_PAGE = 4;
	private static final int[] status = new int[9];
	private static final int[] number = new int[9];

	/** One line of hours.txt; dept is 5 婦產科, 4 小兒科 or 3 健兒科. */
	record Hour(int dept, String doctor, int weekDay, int dayTime, int room) {
	}

	/** A weekly session on a date. */
	record Session(LocalDate date, Hour hour) {
		int rocYear() {
			return date.getYear() - 1911;
		}

		/** The department as the booking side numbers it: 5, 4 or 41. */
		int dept() {
			return hour.dept == 3 ? 41 : hour.dept;
		}

		String deptName() {
			return hour.dept == 5 ? "婦產科" : hour.dept == 4 ? "小兒科" : "健兒科";
		}

		String doctorName() {
			return doctors().get(hour.doctor);
		}
	}

	static synchronized void reset() {
		for (String line : ClinicStub.data("rooms.txt")) {
			String[] f = line.split(",");
			setRoom(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		}
	}

	static synchronized void setRoom(int room, int statusDigit, int no) {
		if (room < 1 || room > 8 || statusDigit < 0 || statusDigit > 9)
			throw new IllegalArgumentException("room 1..8 and a status digit, not " + room + "," + statusDigit);
		status[room] = statusDigit;
		number[room] = no;
	}

	static Http.Response handle(Http.Request r) {
		switch (r.path()) {
			case "/registerserver/showHistory":
				return ok(history());
			case "/registerserver/showClinicHourList":
				return ok(String.join("\n", ClinicStub.data("hours.txt")) + "\n");
			case "/registerserver/showClinicRegistListv2":
				return ok(registerList());
			case "/registerserver/showClinicRestListv2":
				return ok(restList());
			case "/registerserver/showNewsList":
				List<String> news = ClinicStub.data("news.txt");
				return ok(news.isEmpty() ? "null" : String.join(";;;;", news));
			case "/registerserver/showClassRoomList":
				return ok(String.join("\n", ClinicStub.data("classroom.txt")) + "\n");
			case "/registerserver/showBabyPicture":
				return ok(babyPage(r.query(StandardCharsets.UTF_8).getOrDefault("page", "1")));
			case "/registerserver/showMemoList":
				return ok(String.join("\n", ClinicStub.data("memo.txt")) + "\n");
			default:
				return Http.text(404, "no such page: " + r.path() + "\n");
		}
	}

	private static Http.Response ok(String text) {
		return Http.text(200, text);
	}

	/** Line 2: one status digit per room, then each room's number ("-" for none). */
	private static synchronized String history() {
		StringBuilder digits = new StringBuilder();
		StringBuilder numbers = new StringBuilder();
		for (int room = 1; room <= 8; room++) {
			digits.append(status[room]);
			numbers.append(',').append(number[room] > 0 ? String.valueOf(number[room]) : "-");
		}
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
		return "更新時間 " + now + "\n" + digits + numbers + "\n";
	}

	static Map<String, String> doctors() {
		Map<String, String> names = new HashMap<String, String>();
		for (String line : ClinicStub.data("doctors.txt")) {
			String[] f = line.split(",");
			names.put(f[0], f[1]);
		}
		return names;
	}

	static List<Hour> hours() {
		List<Hour> hours = new ArrayList<Hour>();
		for (String line : ClinicStub.data("hours.txt")) {
			String[] f = line.split(",");
			hours.add(new Hour(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					Integer.parseInt(f[4])));
		}
		return hours;
	}

	/** The bookable sessions: every weekly session from tomorrow to DAYS_AHEAD days from today. */
	static List<Session> sessions() {
		List<Session> sessions = new ArrayList<Session>();
		List<Hour> hours = hours();
		for (int d = 1; d <= DAYS_AHEAD; d++) {
			LocalDate date = LocalDate.now().plusDays(d);
			for (int time = 1; time <= 3; time++)
				for (Hour h : hours)
					if (h.weekDay == date.getDayOfWeek().getValue() && h.dayTime == time)
						sessions.add(new Session(date, h));
		}
		return sessions;
	}

	/** seq,rocYear,month,day,week,VIST,dept,RMNO,DEPTNAME,DOCT,DOCTCODE:docName */
	private static String registerList() {
		StringBuilder out = new StringBuilder();
		int seq = 0;
		for (Session s : sessions())
			out.append(String.format("%d,%d,%d,%d,%d,%d,%d,%d,%s,%s,%s:%s\n", ++seq, s.rocYear(), s.date.getMonthValue(),
					s.date.getDayOfMonth(), s.hour.weekDay, s.hour.dayTime, s.dept(), s.hour.room, s.deptName(),
					s.hour.doctor, s.hour.doctor, s.doctorName()));
		return out.toString();
	}

	/** yyy/mm/dd,time,dept,doctorName,status[,substituteName], each rest on its next weekday. */
	private static String restList() {
		StringBuilder out = new StringBuilder();
		List<Hour> hours = hours();
		for (String line : ClinicStub.data("rests.txt")) {
			String[] f = line.split(",");
			for (Hour h : hours) {
				if (h.weekDay == Integer.parseInt(f[0]) && h.dayTime == Integer.parseInt(f[1]) && h.doctor.equals(f[2])) {
					LocalDate date = LocalDate.now().plusDays(1);
					while (date.getDayOfWeek().getValue() != h.weekDay)
						date = date.plusDays(1);
					Session s = new Session(date, h);
					out.append(String.format("%03d/%02d/%02d,%d,%d,%s,%s", s.rocYear(), date.getMonthValue(),
							date.getDayOfMonth(), h.dayTime, s.dept(), s.doctorName(), f[3]));
					if (f[3].equals("2"))
						out.append(',').append(doctors().get(f[4]));
					out.append('\n');
					break;
				}
			}
		}
		return out.toString();
	}

	/** The number of pages, then page N's "name,pictureURL" lines. */
	private static String babyPage(String page) {
		List<String> all = ClinicStub.data("baby.txt");
		int pages = Math.max(1, (all.size() + BABY_PAGE - 1) / BABY_PAGE);
		StringBuilder out = new StringBuilder().append(pages).append('\n');
		int first = (Integer.parseInt(page) - 1) * BABY_PAGE;
		for (int i = Math.max(first, 0); i < Math.min(first + BABY_PAGE, all.size()); i++)
			out.append(all.get(i)).append('\n');
		return out.toString();
	}
}
