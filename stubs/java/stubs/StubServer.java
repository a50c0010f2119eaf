package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The front of the stand-in servers in stubs/: an HTTP proxy on 127.0.0.1 that the JVM's proxy
 * setting points at, so that the app's own URLs stay as written. It hands each request to the
 * stand-in for its host and path. For HTTPS (CONNECT) it ends TLS itself with the certificate
 * made by the build for the content host (target/stub-tls.p12), which only this JVM trusts.
 */
public final class StubServer {

	/** One stand-in server. */
	public interface Handler {
		void handle(Exchange exchange) throws Exception;
	}

	/** A request and the reply that a stand-in fills in. */
	public static final class Exchange {
		public final String host;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		int status = 200;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		Exchange(String host, String path, String rawQuery) {
			this.host = host;
			this.path = path;
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		public String param(String name) {
			return query.containsKey(name) ? query.get(name) : "";
		}

		public void header(String name, String value) {
			headers.put(name, value);
		}

		public void reply(int status, String contentType, byte[] body) {
			this.status = status;
			headers.put("Content-Type", contentType);
			this.body = body;
		}
	}

	public static final SignInServer signIn = new SignInServer();
	public static final ContentServer content = new ContentServer();
	public static final SearchServer search = new SearchServer();
	public static final OnlineDrugServer drugs = new OnlineDrugServer();
	public static final SyncServer sync = new SyncServer();

	private static StubServer running;

	/** Stand-ins by host and path prefix. */
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final ServerSocket socket;
	private final SSLContext tls;

	private StubServer() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File("target", "stub-tls.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		routes.put("s3.amazonaws.com/example-content-bucket/oncology/", content);
		routes.put("203.0.113.10/search", search);
		routes.put("www.medref.example/WebServices/Mobile.asmx/GuidelineSearch", search);
		routes.put("www.medref.example/WebServices/Mobile.asmx/PubMedSearch", search);
		routes.put("www.mobile-services.example/inpractice/resources/iPadDrug/", drugs);
		routes.put("www.mobile-services.example/WebServices/Mobile.asmx/SyncBookmarks", sync);
		routes.put("www.mobile-services.example/WebServices/Mobile.asmx/SyncPageViews", sync);
		routes.put("www.mobile-services.example/WebServices/Mobile.asmx/Register", signIn);
		routes.put("www.mobile-services.example/WebServices/Mobile.asmx/Authorize", signIn);

		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = socket.accept();
					Thread serve = new Thread(() -> serve(client), "stub-request");
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-server");
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * Starts the stand-ins once per JVM, and points this JVM's proxy setting (and its trust of the
	 * content host's certificate) at them.
	 */
	public static synchronized void start() {
		try {
			if (running == null) {
				running = new StubServer();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
		String port = Integer.toString(running.socket.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		HttpsURLConnection.setDefaultSSLSocketFactory(running.tls.getSocketFactory());
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			// Only one request is read inside the tunnel, and the socket then closes, while a
			// CONNECT tunnel through a proxy carries bytes to the named host for as long as both
			// ends keep it open.
			if (request[0].equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, request[1].split(":")[0],
						s.getPort(), true);
				secure.setUseClientMode(false);
				in = secure.getInputStream();
				out = secure.getOutputStream();
				request = readLine(in).split(" ");
				headers = readHeaders(in);
			}
			URI uri = new URI(request[1]);
			String host = uri.getHost() != null ? uri.getHost() : headers.get("host").split(":")[0];
			Exchange exchange = new Exchange(host, uri.getRawPath(), uri.getRawQuery());
			Handler handler = route(host + uri.getRawPath());
			if (handler == null) {
				exchange.reply(404, "text/plain", "no stand-in here".getBytes(StandardCharsets.UTF_8));
			} else {
				try {
					handler.handle(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					exchange.reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
			// Every status other than 200 gets the reason phrase Error, not the standard phrase,
			// such as Not Found for 404.
			StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + (exchange.status == 200 ? " OK" : " Error") + "\r\n");
			for (Map.Entry<String, String> h : exchange.headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			head.append("Content-Length: ").append(exchange.body.length).append("\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(exchange.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler route(String hostAndPath) {
		Handler found = null;
		int longest = -1;
		for (Map.Entry<String, Handler> r : routes.entrySet()) {
			if (hostAndPath.startsWith(r.getKey()) && r.getKey().length() > longest) {
				found = r.getValue();
				longest = r.getKey().length();
			}
		}
		return found;
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return headers;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
