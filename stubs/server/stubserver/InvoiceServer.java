package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the e-invoice server the app talks to (www.einvoice.example and the invoice
 * portal), a replacement for tests and runs on this machine. It serves the same handlers over HTTP
 * on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (certificate for the three host names in hosts, from
 * stubs/server/keystore.jks); the stubs/server/hosts file points the app's host names at it. Its
 * state lives in memory and starts from stubs/server/seed.json: one enterprise with its admin
 * account. Everything else (accounts, people, departments, invoices) is made through the app's own
 * requests, and every answer is computed from that state.
 */
public final class InvoiceServer {
	/** The folder holding seed.json and keystore.jks, relative to the project root (the tests' working directory). */
	private static final Path DIR = Path.of(System.getProperty("stubserver.dir", "stubs/server"));
	private static final char[] STORE_PASSWORD = "stubpass".toCharArray();
	/** Set JVM-wide once a server is bound, so a copy of this class in another class loader does not bind again. */
	private static final String STARTED_PROPERTY = "stubserver.InvoiceServer.started";
	private static final String APP = "/test/wxfp/", VIEW_FILE = "/test/invoice_search/base/fpcy/viewFile.do";
	private static final Set<String> POST_ONLY = Set.of(APP + "app/newHead.do", APP + "app/newHeads.do", APP + "app/appurl.do",
			APP + "page/perLogin.do", APP + "page/perRegister.do", APP + "page/updatepasswd.do", APP + "page/fpkj.do", APP + "upload.do");

	/** The newest app version check.do reports; loaded from seed.json, a test may change it. */
	public static int versionCode;
	public static String versionName;
	private static String apkPath;
	private static Store store;
	private static Documents.Upload lastUpload;
	private static boolean started;

	private InvoiceServer() {
	}

	/** Starts both servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started) return;
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED_PROPERTY) != null) {
				System.out.println("[stub e-invoice server] already running (started from another class loader);"
						+ " this copy's static accessors will not see its state");
				started = true;
				return;
			}
			HttpServer http = null;
			try {
				JSONObject seed = new JSONObject(Files.readString(DIR.resolve("seed.json"), StandardCharsets.UTF_8));
				JSONObject version = seed.getJSONObject("version");
				versionCode = version.getInt("versionCode");
				versionName = version.getString("versionName");
				apkPath = version.getString("apk");
				store = new Store(seed);

				InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
				ExecutorService threads = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-einvoice-server");
					t.setDaemon(true);
					return t;
				});
				http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				for (HttpServer server : new HttpServer[] { http, https }) {
					server.createContext("/", InvoiceServer::handle);
					server.setExecutor(threads);
					server.start();
				}
			} catch (Exception e) {
				if (http != null) http.stop(0); // free port 80 so a later start() can try again
				throw new IllegalStateException("stub e-invoice server did not start", e);
			}
			System.setProperty(STARTED_PROPERTY, "true");
			started = true;
		}
	}

	// ---- what a test may read ----

	/** The SMS code last sent to this phone by getSmsCode and not yet used; null when none. */
	public static String smsCode(String phone) {
		return store == null ? null : store.smsCode(phone);
	}

	/** The text fields of the last upload.do request, in order; empty before any upload. */
	public static synchronized Map<String, String> lastUploadFields() {
		return lastUpload == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(lastUpload.fields));
	}

	/** The form name of the last upload's file part; null when there was none. */
	public static synchronized String lastUploadFormName() {
		return lastUpload == null ? null : lastUpload.formName;
	}

	/** A copy of the last upload's file bytes; null when there was none. */
	public static synchronized byte[] lastUploadFile() {
		return lastUpload == null || lastUpload.bytes == null ? null : lastUpload.bytes.clone();
	}

	private static synchronized void uploaded(Documents.Upload upload) {
		lastUpload = upload;
	}

	// ---- routing ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseParams(ex.getRequestURI().getRawQuery());
			if (POST_ONLY.contains(path) && !ex.getRequestMethod().equals("POST")) {
				sendText(ex, 405, "POST only");
				return;
			}
			switch (path) {
			case APP + "app/newHead.do":
			case APP + "app/newHeads.do":
			case APP + "app/appurl.do":
				JSONObject call = readJson(ex);
				JSONObject p = call == null ? null : call.optJSONObject("p");
				sendJson(ex, call == null ? Store.error("请求格式错误") : store.invoke(Store.s(call, "invoke"), p != null ? p : new JSONObject()));
				break;
			case APP + "page/perLogin.do":
				sendJson(ex, store.perLogin(readForm(ex)));
				break;
			case APP + "page/perRegister.do":
				sendJson(ex, store.perRegister(readForm(ex)));
				break;
			case APP + "page/updatepasswd.do":
				sendJson(ex, store.updatePassword(readForm(ex), sessionCookie(ex)));
				break;
			case APP + "page/findQYUser.do":
				sendJson(ex, store.findQYUser(q.getOrDefault("qyyhid", "")));
				break;
			case APP + "page/getMyFP.do":
				sendJson(ex, store.getMyFP(q.getOrDefault("athID", ""), q.getOrDefault("begin", "0"), q.getOrDefault("size", "10")));
				break;
			case APP + "page/getFPInfo.do":
				sendJson(ex, store.getFPInfo(q.getOrDefault("fpdm", ""), q.getOrDefault("fphm", "")));
				break;
			case APP + "page/getEntInfo.do":
				sendJson(ex, store.getEntInfo(q.getOrDefault("ent_uid", ""), q.getOrDefault("random_str", "")));
				break;
			case APP + "page/fpkj.do":
				JSONObject invoice = readJson(ex);
				sendJson(ex, invoice == null ? Store.error("请求格式错误") : store.fpkj(invoice));
				break;
			case VIEW_FILE:
				Store.Invoice i = store.invoice(q.getOrDefault("fpdm", ""), q.getOrDefault("fphm", ""));
				if (i == null) sendText(ex, 404, "发票不存在");
				else send(ex, 200, "application/pdf", Documents.invoicePdf(i));
				break;
			case APP + "checkVersion/check.do":
				JSONObject check = Store.obj("versionCode", versionCode, "versionName", versionName, "url", "http://www.invoice-portal.example" + apkPath);
				send(ex, 200, "application/json;charset=UTF-8", check.toString().getBytes(StandardCharsets.UTF_8));
				break;
			case APP + "upload.do":
				Documents.Upload upload = Documents.parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex));
				if (upload != null) uploaded(upload);
				sendText(ex, upload != null ? 200 : 400, upload != null ? "上传成功" : "上传失败");
				break;
			default:
				if (path.equals(apkPath)) send(ex, 200, "application/vnd.android.package-archive", Documents.apk(versionName, versionCode));
				else sendText(ex, 404, "Not Found: " + path);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			if (ex.getResponseCode() == -1) sendText(ex, 500, "stub e-invoice server error: " + e);
		} finally {
			ex.close();
		}
	}

	// ---- small helpers ----

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS", "SUN");
		try (InputStream in = Files.newInputStream(DIR.resolve("keystore.jks"))) {
			keys.load(in, STORE_PASSWORD);
		}
		// The JDK's own providers, named so that a security provider installed first (as
		// Robolectric does with Conscrypt) does not change the server side.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		return parseParams(new String(readBody(ex), StandardCharsets.UTF_8));
	}

	/** The body as a JSON object; null when it is not one. */
	private static JSONObject readJson(HttpExchange ex) throws IOException {
		try {
			return new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8).trim());
		} catch (JSONException e) {
			return null;
		}
	}

	/** A query or form string (a=1&b=2) decoded as UTF-8; a repeated name keeps its first value. */
	private static Map<String, String> parseParams(String s) {
		Map<String, String> params = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return params;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				params.putIfAbsent(name, value); // a stray % the client did not encode: keep it as sent
			}
		}
		return params;
	}

	/** The JSESSIONID the client sent back, or null. */
	private static String sessionCookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			for (String cookie : header.split(";")) {
				String c = cookie.trim();
				if (c.startsWith("JSESSIONID=")) return c.substring("JSESSIONID=".length());
			}
		}
		return null;
	}

	private static void sendJson(HttpExchange ex, Store.Answer answer) throws IOException {
		if (answer.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + answer.cookie + "; Path=/");
		send(ex, 200, "application/json;charset=UTF-8", answer.json.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendText(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
