/*
 * Stands in for no server: the bit of HTTP/1.1 the stand-ins share. It reads one request (request
 * line, headers, a Content-Length body) from a proxy connection or a TLS tunnel and writes one
 * answer with a Content-Length.
 */
package clinicstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Http {
	static final Charset BIG5 = Charset.forName("Big5");

	/** host is "name:port" in lower case; path and query are still URL-encoded. */
	record Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
		Map<String, String> query(Charset charset) {
			return Http.form(query, charset);
		}

		Map<String, String> form(Charset charset) {
			return Http.form(new String(body, charset), charset);
		}
	}

	record Response(int status, String type, byte[] body) {
	}

	static Response text(int status, String text) {
		return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the next request, or returns null at the end of the stream. A request in absolute form
	 * ("GET http://host/path") names its host; in a tunnel the request is in origin form and the
	 * host is the tunnel's.
	 */
	static Request read(InputStream in, String tunnelHost) throws IOException {
		String line = readLine(in);
		while (line != null && line.isEmpty())
			line = readLine(in);
		if (line == null)
			return null;
		String[] parts = line.split(" ");
		if (parts.length != 3)
			throw new IOException("bad request line: " + line);
		Map<String, String> headers = new HashMap<String, String>();
		for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
			int colon = h.indexOf(':');
			if (colon > 0)
				headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
		}
		// Only Content-Length sets the body. A chunked request body, which HTTP/1.1 allows, is not
		// read here.
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		String target = parts[1];
		String host = tunnelHost;
		if (parts[0].equals("CONNECT")) {
			host = target.toLowerCase(Locale.ROOT);
			target = "/";
		} else if (target.startsWith("http://")) {
			String rest = target.substring(7);
			int slash = rest.indexOf('/');
			host = (slash < 0 ? rest : rest.substring(0, slash)).toLowerCase(Locale.ROOT);
			if (!host.contains(":"))
				host += ":80";
			target = slash < 0 ? "/" : rest.substring(slash);
		}
		int q = target.indexOf('?');
		return new Request(parts[0], host, q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1),
				headers, body);
	}

	static void write(OutputStream out, Response r, boolean close) throws IOException {
		String reason = switch (r.status()) {
			case 200 -> "OK";
			case 403 -> "Forbidden";
			case 404 -> "Not Found";
			// Other statuses get "Error", not the standard phrase (400 "Bad Request", 500
			// "Internal Server Error").
			default -> "Error";
		};
		String head = "HTTP/1.1 " + r.status() + " " + reason + "\r\nContent-Type: " + r.type() + "\r\nContent-Length: "
				+ r.body().length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(r.body());
		out.flush();
	}

	/** Decodes "a=1&b=2" as the app's URLEncoder wrote it, in the given charset. */
	static Map<String, String> form(String text, Charset charset) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty())
			return fields;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), charset));
		}
		return fields;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0)
				return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
