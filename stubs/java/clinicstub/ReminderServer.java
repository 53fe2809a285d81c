/*
 * Stands in for the reminder server: POST http://reminders.example/registerserver/getUserRemindList
 * with the form fields key, method (addRemind or deleteRemind) and token, as RemindHelper sends
 * them. Reminders are kept per key: add appends the token; delete removes the key's tokens for the
 * same slot and device (token fields 0 and 3), because the delete RemindHelper.onLIneBookingRemove
 * builds fills the other fields with placeholders.
 */
package clinicstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReminderServer {
	private static final Map<String, List<String>> reminders = new LinkedHashMap<String, List<String>>();

	static synchronized void reset() {
		reminders.clear();
	}

	static synchronized Map<String, List<String>> reminders() {
		Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
		reminders.forEach((key, tokens) -> copy.put(key, List.copyOf(tokens)));
		return copy;
	}

	static synchronized Http.Response handle(Http.Request r) {
		if (!r.path().equals("/registerserver/getUserRemindList"))
			return Http.text(404, "no such page: " + r.path() + "\n");
		Map<String, String> f = r.form(StandardCharsets.UTF_8);
		String key = f.get("key"), method = f.get("method"), token = f.get("token");
		if (key == null || token == null)
			return Http.text(400, "key and token are needed\n");
		if ("addRemind".equals(method)) {
			reminders.computeIfAbsent(key, k -> new ArrayList<String>()).add(token);
			return Http.text(200, "added\n");
		}
		if ("deleteRemind".equals(method)) {
			List<String> tokens = reminders.getOrDefault(key, new ArrayList<String>());
			int before = tokens.size();
			tokens.removeIf(t -> field(t, 0).equals(field(token, 0)) && field(t, 3).equals(field(token, 3)));
			if (tokens.isEmpty())
				reminders.remove(key);
			return Http.text(200, "deleted " + (before - tokens.size()) + "\n");
		}
		return Http.text(400, "unknown method: " + method + "\n");
	}

	private static String field(String token, int i) {
		String[] f = token.split(",");
		return i < f.length ? f[i] : "";
	}
}
