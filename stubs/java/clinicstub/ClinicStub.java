/*
 * ClinicStub stands in for every server the clinic app talks to, so that the app runs on a machine
 * that reaches none of them. It is an HTTP proxy on a loopback port; the app's URLs stay as
 * written and its JVM is pointed at the proxy:
 *
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 *   -Djavax.net.ssl.trustStore=target/stub/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Plain http (absolute-form requests) is answered for 203.0.113.22 (BookingServer), reminders.example
 * (ReminderServer) and push.registry.example:11905 (PushRegistry); "CONNECT host:443" is tunnelled
 * into the stub's own TLS for clinic-register.example (ClinicRegisterServer) and media-host.example
 * (MediaHost). Any other host gets 404, or 403 for CONNECT: nothing ever connects out.
 *
 * Start it in-process with ClinicStub.start(port) (port 0 picks a free one; a second call returns
 * the running stub), or from a shell:
 *
 *   javac -d /tmp/stub stubs/java/clinicstub/*.java
 *   java -cp /tmp/stub -Dstub.keystore=target/stub/keystore.p12 -Dstub.storepass=changeit \
 *        -Dstub.data=stubs/data clinicstub.ClinicStub 18443
 *
 * The key pair and the trust store (the pom makes them the same way):
 *
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
 *     -storepass changeit -keypass changeit -dname CN=clinic-register.example \
 *     -ext SAN=dns:clinic-register.example,dns:media-host.example -keystore target/stub/keystore.p12
 *   keytool -exportcert -alias stub -storepass changeit -rfc -keystore target/stub/keystore.p12 -file target/stub/stub.pem
 *   keytool -importcert -noprompt -alias stub -storetype PKCS12 -storepass changeit \
 *     -file target/stub/stub.pem -keystore target/stub/truststore.p12
 *
 * System properties: stub.keystore (PKCS12 key pair whose certificate has SANs dns:clinic-register.example
 * and dns:media-host.example; default target/stub/keystore.p12), stub.storepass (default changeit),
 * stub.data (the data folder, default stubs/data). The stored state (bookings, reminders, push
 * tokens, live room numbers) lives in memory only and starts afresh with each new start.
 */
package clinicstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class ClinicStub {
	/** A booking as the booking server stored it; dept is 5, 4 or 41 as in the booking form. */
	public record Booking(int caseNo, String patientId, String patientName, LocalDate date, int dayTime, int dept,
			int room, String doctorId, String doctorName, int number) {
	}

	/** A device registered with the push registry. */
	public record PushToken(String token, String name, String type) {
	}

	private static final Set<String> TLS_HOSTS = Set.of("clinic-register.example:443", "media-host.example:443");
	private static ClinicStub running;

	private final ServerSocket listener = new ServerSocket();
	private final KeyManagerFactory keys;
	private SSLContext tls;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	public static synchronized ClinicStub start(int port) {
		if (running == null) {
			try {
				running = new ClinicStub(port);
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("clinic stub did not start: " + e, e);
			}
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		ClinicStub stub = start(Integer.parseInt(args[0]));
		System.out.println("clinic stub: proxy on 127.0.0.1:" + stub.port());
		new CountDownLatch(1).await();
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void stop() {
		synchronized (ClinicStub.class) {
			if (running == this)
				running = null;
		}
		try {
			listener.close();
			for (Socket s : open)
				s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The bookings the booking server holds, in the order they were made. */
	public static List<Booking> bookings() {
		return BookingServer.bookings();
	}

	/** The reminder server's reminders: key -> tokens. */
	public static Map<String, List<String>> reminders() {
		return ReminderServer.reminders();
	}

	public static List<PushToken> pushTokens() {
		return PushRegistry.tokens();
	}

	/** Sets a room's live number (0 = none) and status digit (3 and 4 are shown, others not). */
	public static void setRoom(int room, int status, int number) {
		ClinicRegisterServer.setRoom(room, status, number);
	}

	private ClinicStub(int port) throws IOException, GeneralSecurityException {
		char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "target/stub/keystore.p12")))) {
			keys.load(in, pass);
		}
		this.keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		this.keys.init(keys, pass);
		ClinicRegisterServer.reset();
		BookingServer.reset();
		ReminderServer.reset();
		PushRegistry.reset();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		daemon(this::accept);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "clinic-stub");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				open.add(s);
				daemon(() -> serve(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Http.Request r = Http.read(in, null);
			String tunnel = null;
			if (r != null && r.method().equals("CONNECT")) {
				if (!TLS_HOSTS.contains(r.host())) {
					Http.write(out, Http.text(403, "not served here: " + r.host() + "\n"), true);
					return;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				// Http.read takes no byte past the request, so TLS starts on the bare socket; this form
				// works with any TLS provider (a Robolectric JVM lists Conscrypt first).
				SSLSocket t = (SSLSocket) tls().getSocketFactory().createSocket(s, "localhost", s.getPort(), true);
				t.setUseClientMode(false);
				in = t.getInputStream();
				out = t.getOutputStream();
				tunnel = r.host();
				r = Http.read(in, tunnel);
			}
			while (r != null) {
				boolean close = "close".equalsIgnoreCase(r.headers().get("connection"));
				Http.write(out, dispatch(r), close);
				if (close)
					return;
				r = Http.read(in, tunnel);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			open.remove(s);
		}
	}

	/**
	 * Made at the first tunnel, with the TLS provider the JVM lists first by then: in a test JVM
	 * Robolectric installs Conscrypt after the stub starts, and the JDK's TLS no longer works there.
	 */
	private synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				tls = SSLContext.getInstance("TLS");
				tls.init(keys.getKeyManagers(), null, null);
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	private static Http.Response dispatch(Http.Request r) {
		try {
			switch (String.valueOf(r.host())) {
				case "clinic-register.example:443":
					return ClinicRegisterServer.handle(r);
				case "media-host.example:443":
					return MediaHost.handle(r);
				case "203.0.113.22:80":
					return BookingServer.handle(r);
				case "reminders.example:80":
					return ReminderServer.handle(r);
				case "push.registry.example:11905":
					return PushRegistry.handle(r);
				default:
					return Http.text(404, "no such server here: " + r.host() + "\n");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Http.text(500, e + "\n");
		}
	}

	/** The lines of a data file, blank lines and "#" comments left out. */
	static List<String> data(String file) {
		List<String> lines = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(Path.of(System.getProperty("stub.data", "stubs/data"), file)))
				if (!line.isBlank() && !line.startsWith("#"))
					lines.add(line.strip());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lines;
	}
}
