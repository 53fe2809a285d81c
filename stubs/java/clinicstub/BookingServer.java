/*
 * Stands in for the booking server http://203.0.113.22/ (Big5 HTML pages, Big5 form posts):
 * regids1.asp (GET: a session's booking form; POST: book it), qregids1.asp (the query page),
 * RegQuery.asp (a patient's bookings) and DelReg.asp (cancel one). The app cuts these pages by
 * string splitting (SoongOnLineBookingHelper, SoongOnLineBookingReaderHelper, OnLineBookingDataList,
 * RemindHelper.onLIneBookingRemove), so the markup below is shaped for those cuts. Patients come from
 * patients.txt; a session must be one showClinicRegistListv2 lists. Bookings are kept in memory and
 * numbered per session from 1.
 */
package clinicstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class BookingServer {
	private static final String[] PERIOD = { "上午", "下午", "晚上" };
	private static final List<ClinicStub.Booking> bookings = new ArrayList<ClinicStub.Booking>();
	private static final Map<String, Integer> lastNumber = new HashMap<String, Integer>();
	private static int lastCase;

	static synchronized void reset() {
		bookings.clear();
		lastNumber.clear();
		lastCase = 0;
	}

	static synchronized List<ClinicStub.Booking> bookings() {
		return List.copyOf(bookings);
	}

	static synchronized Http.Response handle(Http.Request r) {
		switch (r.path()) {
			case "/regids1.asp":
				return r.method().equals("POST") ? book(r.form(Http.BIG5)) : form(r.query(Http.BIG5));
			case "/qregids1.asp":
				return page("<form method=post action=RegQuery.asp>\n<p>病歷號或身分證號 <input type=text name=RegId></p>\n"
						+ "<p>出生日期 民國<input type=text name=RegBirthYear size=3>年<input type=text name=RegBirthMonth size=2>月"
						+ "<input type=text name=RegBirthDay size=2>日</p>\n<input type=submit name=B1 value=確定>\n</form>");
			case "/RegQuery.asp":
				return query(r.form(Http.BIG5));
			case "/DelReg.asp":
				return cancel(r.form(Http.BIG5));
			default:
				return Http.text(404, "no such page: " + r.path() + "\n");
		}
	}

	/** The booking form; its hidden fields (up to "<table") name the session when posted back. */
	private static Http.Response form(Map<String, String> f) {
		ClinicRegisterServer.Session s = session(f);
		if (s == null)
			return error("無此門診時段");
		ClinicRegisterServer.Hour h = s.hour();
		String[][] hidden = { { "STEP", "2" }, { "ScheYear", "" + s.rocYear() },
				{ "ScheMonth", String.format("%02d", s.date().getMonthValue()) },
				{ "ScheDay", String.format("%02d", s.date().getDayOfMonth()) }, { "ScheWEEK", "" + h.weekDay() },
				{ "VIST", "" + h.dayTime() }, { "Dept", s.dept() == 41 ? "041" : String.format("%02d", s.dept()) },
				{ "RMNO", "" + h.room() }, { "Doct", h.doctor() } };
		StringBuilder html = new StringBuilder();
		html.append(String.format("<p>%s %s醫師 %03d/%02d/%02d %s 第%d診</p>\n", s.deptName(), s.doctorName(),
				s.rocYear(), s.date().getMonthValue(), s.date().getDayOfMonth(), PERIOD[h.dayTime() - 1], h.room()));
		html.append("<form method=post action=regids1.asp onsubmit=\"return check_input()\">\n");
		for (String[] field : hidden)
			html.append("<input type=hidden name=").append(field[0]).append(" value=").append(field[1]).append(">\n");
		html.append("<table>\n<tr><td>病歷號或身分證號</td><td><input type=text name=RegId></td></tr>\n");
		html.append("<tr><td>出生日期</td><td>民國<input type=text name=RegBirthYear size=3>年"
				+ "<input type=text name=RegBirthMonth size=2>月<input type=text name=RegBirthDay size=2>日</td></tr>\n");
		html.append("</table>\n<input type=submit name=B1 value=確認掛號>\n</form>");
		return page(html.toString());
	}

	/** Splitting on "</font>" gives [2] "name(ID) ", [3] birth date, [4] sex, [5] dept, [6] "N號". */
	private static Http.Response book(Map<String, String> f) {
		String[] p = patient(f);
		if (p == null)
			return error("查無此病患資料");
		ClinicRegisterServer.Session s = session(f);
		if (s == null)
			return error("無此門診時段");
		ClinicRegisterServer.Hour h = s.hour();
		int n = lastNumber.merge(s.date() + "/" + h.dayTime() + "/" + h.room() + "/" + h.doctor(), 1, Integer::sum);
		bookings.add(new ClinicStub.Booking(++lastCase, p[0], p[2], s.date(), h.dayTime(), s.dept(), h.room(),
				h.doctor(), s.doctorName(), n));
		return page(String.format("<font size=5>掛號成功</font><br>\n<font>姓名：</font>%s(%s) <br>\n"
				+ "<font>生日：</font>%s<br>\n<font>性別：</font>%s<br>\n<font>科別：</font>%s<br>\n"
				+ "<font>看診號：</font>%d號<br>\n<p>%03d/%02d/%02d %s 第%d診 %s醫師</p>", p[2], p[0], p[1], p[3],
				s.deptName(), n, s.rocYear(), s.date().getMonthValue(), s.date().getDayOfMonth(),
				PERIOD[h.dayTime() - 1], h.room(), s.doctorName()));
	}

	/**
	 * One row per booking; split on "radio" then "<strong>" it gives " name=CaseNo value=N>", name,
	 * yyy年mm月dd日, period, dept, room, doctor (as &#NNNN;), number.
	 */
	private static Http.Response query(Map<String, String> f) {
		String[] p = patient(f);
		if (p == null)
			return error("查無此病患資料");
		List<ClinicStub.Booking> mine = bookings.stream().filter(b -> b.patientId().equals(p[0]))
				.sorted(Comparator.comparing(ClinicStub.Booking::date).thenComparing(ClinicStub.Booking::dayTime))
				.collect(Collectors.toList());
		if (mine.isEmpty())
			return error("查無掛號資料");
		StringBuilder html = new StringBuilder("<form method=post action=DelReg.asp>\n<table>\n"
				+ "<tr><td>選擇</td><td>姓名</td><td>日期</td><td>時段</td><td>科別</td><td>診間</td><td>醫師</td><td>號碼</td></tr>\n");
		for (ClinicStub.Booking b : mine) {
			String doctor = b.doctorName().codePoints().mapToObj(c -> "&#" + c + ";").collect(Collectors.joining());
			html.append(String.format("<tr><td><input type=radio name=CaseNo value=%d></td><td><strong>%s</strong></td>"
					+ "<td><strong>%03d年%02d月%02d日</strong></td><td><strong>%s</strong></td><td><strong>%s</strong></td>"
					+ "<td><strong>第%d診</strong></td><td><strong>%s</strong></td><td><strong>%d</strong></td></tr>\n",
					b.caseNo(), b.patientName(), b.date().getYear() - 1911, b.date().getMonthValue(),
					b.date().getDayOfMonth(), PERIOD[b.dayTime() - 1],
					b.dept() == 5 ? "婦產科" : b.dept() == 4 ? "小兒科" : "健兒門診", b.room(), doctor, b.number()));
		}
		return page(html.append("</table>\n<input type=submit name=B1 value=確定取消>\n</form>").toString());
	}

	private static Http.Response cancel(Map<String, String> f) {
		String caseNo = f.getOrDefault("CaseNo", "");
		if (!bookings.removeIf(b -> String.valueOf(b.caseNo()).equals(caseNo)))
			return error("查無此掛號資料");
		return page("<font>取消掛號成功</font>");
	}

	/** The patients.txt fields (id, birth date, name, sex) of the patient the form names, or null. */
	private static String[] patient(Map<String, String> f) {
		String id = f.getOrDefault("RegId", "").trim();
		for (String line : ClinicStub.data("patients.txt")) {
			String[] p = line.split(",");
			String[] birth = p[1].split("/");
			if (p[0].equalsIgnoreCase(id) && number(f.get("RegBirthYear")) == Integer.parseInt(birth[0])
					&& number(f.get("RegBirthMonth")) == Integer.parseInt(birth[1])
					&& number(f.get("RegBirthDay")) == Integer.parseInt(birth[2]))
				return p;
		}
		return null;
	}

	/** The listed session the fields ScheYear..Doct name, or null. */
	private static ClinicRegisterServer.Session session(Map<String, String> f) {
		for (ClinicRegisterServer.Session s : ClinicRegisterServer.sessions()) {
			ClinicRegisterServer.Hour h = s.hour();
			if (number(f.get("ScheYear")) == s.rocYear() && number(f.get("ScheMonth")) == s.date().getMonthValue()
					&& number(f.get("ScheDay")) == s.date().getDayOfMonth() && number(f.get("VIST")) == h.dayTime()
					&& number(f.get("Dept")) == s.dept() && number(f.get("RMNO")) == h.room()
					&& h.doctor().equals(f.get("Doct")))
				return s;
		}
		return null;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Http.Response error(String reason) {
		return page("<font color=red>[" + reason + "]</font>");
	}

	private static Http.Response page(String body) {
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=big5\"></head><body>\n"
				+ body + "\n</body></html>\n";
		return new Http.Response(200, "text/html; charset=big5", html.getBytes(Http.BIG5));
	}
}
