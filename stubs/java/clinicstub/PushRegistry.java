/*
 * Stands in for the push registry: POST http://push.registry.example:11905/APNSupporter/GetToken
 * with the form fields token, name and type, as FCMHelper.register sends them. The tokens are
 * kept; registering a token again replaces its entry.
 */
package clinicstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PushRegistry {
	private static final List<ClinicStub.PushToken> tokens = new ArrayList<ClinicStub.PushToken>();

	static synchronized void reset() {
		tokens.clear();
	}

	static synchronized List<ClinicStub.PushToken> tokens() {
		return List.copyOf(tokens);
	}

	static synchronized Http.Response handle(Http.Request r) {
		if (!r.path().equals("/APNSupporter/GetToken"))
			return Http.text(404, "no such page: " + r.path() + "\n");
		Map<String, String> f = r.form(StandardCharsets.UTF_8);
		String token = f.get("token");
		if (token == null || token.isEmpty())
			return Http.text(400, "token is needed\n");
		tokens.removeIf(t -> t.token().equals(token));
		tokens.add(new ClinicStub.PushToken(token, f.get("name"), f.get("type")));
		return Http.text(200, "registered\n");
	}
}
