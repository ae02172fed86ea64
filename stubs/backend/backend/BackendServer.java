// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// The server itself: HTTP on 127.0.0.1, dispatch on the last path segment (the servlet name) plus
// the "method" parameter, form/query/multipart parsing, the JSESSIONID session and the captcha.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

	/** Fixed page size of every list paged by pageindex. */
	public static final int PAGE_SIZE = 10;
	public static final String DEFAULT_SEED = "stubs/backend/seed.json";
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** One server method. */
	public interface Handler {
		JSONObject handle(Call c) throws Exception;
	}

	/** Thrown by handlers to answer a non-success code with a description. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		public Fail(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	/** A session, known by its JSESSIONID cookie. */
	static class Session {
		final String id;
		int userId = -1;
		String captcha;

		Session(String id) {
			this.id = id;
		}
	}

	/** A file part of a multipart upload. */
	static class Upload {
		String field;
		String fileName;
		String contentType;
		int size;
		byte[] data;
	}

	final DataStore db;
	private HttpServer http;
	private LenientFront front;
	private ExecutorService executor;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Random random = new SecureRandom();
	private volatile String lastCaptcha;

	BackendServer(DataStore db) {
		this.db = db;
		UserServlets.register(this);
		RecommendServlets.register(this);
		ArticleServlet.register(this);
		UserCenterServlets.register(this);
		OrderServlets.register(this);
		CourseServlets.register(this);
		UploadServlet.register(this);
	}

	// ---- public API ----

	/** Starts on an ephemeral port with the seed file stubs/backend/seed.json (relative to the working directory). */
	public static BackendServer start() {
		return start(DEFAULT_SEED, 0);
	}

	public static BackendServer start(String seedPath) {
		return start(seedPath, 0);
	}

	public static BackendServer start(String seedPath, int port) {
		try {
			BackendServer s = new BackendServer(DataStore.load(seedPath));
			s.listen(port);
			return s;
		} catch (IOException e) {
			throw new RuntimeException("backend stand-in failed to start: " + e, e);
		}
	}

	/** "http://127.0.0.1:port" */
	public String origin() {
		return "http://127.0.0.1:" + front.port();
	}

	public void stop() {
		if (front != null) {
			front.close();
		}
		if (http != null) {
			http.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	/** The last SMS code "sent" to this mobile, or null. */
	public String lastSmsCode(String mobile) {
		synchronized (db) {
			return db.smsCode(mobile);
		}
	}

	/** The bytes an upload stored under this path (a name the upload answered), or null. */
	public byte[] storedFile(String path) {
		synchronized (db) {
			return db.files.get(path);
		}
	}

	/** A copy of the user the server keeps under this mobile (password, profile, tags...), or null. */
	public org.json.JSONObject user(String mobile) {
		synchronized (db) {
			org.json.JSONObject u = db.userByMobile(mobile);
			try {
				return u == null ? null : new org.json.JSONObject(u.toString());
			} catch (org.json.JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The code of the last captcha image served, or null. */
	public String lastCaptcha() {
		return lastCaptcha;
	}

	/**
	 * Marks an order paid, as the payment provider's callback would (the Alipay/WeChat stand-ins
	 * never pay). Same as the server method IOrderV2Servlet.payNotify {orderid}.
	 */
	public boolean markPaid(int orderId) {
		synchronized (db) {
			org.json.JSONObject o = DataStore.byId(db.orders, orderId);
			if (o == null) {
				return false;
			}
			OrderServlets.markPaid(db, o);
			return true;
		}
	}

	/** Runs the stand-in: args [port [seedPath]]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		String seed = args.length > 1 ? args[1] : DEFAULT_SEED;
		BackendServer s = start(seed, port);
		System.out.println("[backend] listening on " + s.origin());
		Thread.currentThread().join();
	}

	// ---- registration and dispatch ----

	void on(String servlet, String method, Handler h) {
		handlers.put(servlet + "#" + method, h);
	}

	private void listen(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		executor = Executors.newFixedThreadPool(8, new java.util.concurrent.ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-standin");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					try {
						JSONObject err = answer("error", "服务器异常，请稍后再试");
						send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(UTF8));
					} catch (Throwable ignored) {
						// the exchange is gone
					}
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		// The app sends some query strings raw (un-encoded JSON, "&time = ..."), which the JDK
		// server refuses; a small front re-encodes the request line and passes everything on.
		front = new LenientFront(lo, port, http.getAddress().getPort());
		front.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		if (path == null) {
			path = "/";
		}
		while (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		String servlet = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<Upload> uploads = new ArrayList<Upload>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) {
				parseMultipart(ctype, body, params, uploads);
			} else if (ctype == null || ctype.toLowerCase().contains("x-www-form-urlencoded")) {
				parseForm(new String(body, UTF8), params);
			} else if (ctype.toLowerCase().contains("json")) {
				// Lenient: a JSON body is taken as servicestr, unless it carries method itself.
				String text = new String(body, UTF8).trim();
				try {
					JSONObject o = new JSONObject(text);
					if (o.has("method")) {
						for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
							String k = it.next();
							Object v = o.get(k);
							params.put(k, v instanceof String ? (String) v : v.toString());
						}
					} else {
						params.put("servicestr", text);
					}
				} catch (Exception e) {
					params.put("servicestr", text);
				}
			}
		}
		String method = params.get("method");
		if (method != null) {
			method = method.trim();
		}

		boolean newSession = false;
		Session session;
		synchronized (sessions) {
			String sid = cookie(ex.getRequestHeaders().get("Cookie"), "JSESSIONID");
			session = sid == null ? null : sessions.get(sid);
			if (session == null) {
				session = new Session(newId());
				sessions.put(session.id, session);
				newSession = true;
			}
		}
		if (newSession) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
		}

		JSONObject result;
		Call call = null;
		Handler h = method == null ? null : handlers.get(servlet + "#" + method);
		if (h == null) {
			result = answer("error", method == null || method.isEmpty()
					? "缺少参数method（" + servlet + "）"
					: "未知的接口方法：" + servlet + "." + method);
		} else {
			JSONObject serviceStr;
			String serviceText = params.get("servicestr");
			try {
				serviceStr = serviceText == null || serviceText.trim().isEmpty() ? new JSONObject() : new JSONObject(serviceText.trim());
			} catch (Exception e) {
				serviceStr = null;
			}
			if (serviceStr == null) {
				result = answer("error", "参数格式错误（servicestr）");
			} else {
				call = new Call(this, session, servlet, method, params, serviceStr, uploads);
				synchronized (db) {
					try {
						result = h.handle(call);
						if (result == null) {
							result = answer("success", "操作成功");
						}
					} catch (Fail f) {
						result = answer(f.code, f.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						result = answer("error", "服务器异常，请稍后再试");
					}
				}
			}
		}
		if (call != null && call.binary != null) {
			send(ex, 200, call.binaryType, call.binary);
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", result.toString().getBytes(UTF8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private String newId() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
		}
		return sb.toString();
	}

	String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	/** Makes a captcha, remembers it in the session and answers a tiny PNG. */
	void serveCaptcha(Call c) {
		StringBuilder sb = new StringBuilder();
		String letters = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
		for (int i = 0; i < 4; i++) {
			sb.append(letters.charAt(random.nextInt(letters.length())));
		}
		String code = sb.toString();
		c.session.captcha = code;
		lastCaptcha = code;
		System.out.println("[backend] captcha " + c.session.id + " -> " + code);
		c.binary = png(code);
		c.binaryType = "image/png";
	}

	// ---- answers ----

	static JSONObject answer(String code, String description) {
		JSONObject o = new JSONObject();
		put(o, "code", code);
		put(o, "description", description);
		return o;
	}

	static JSONObject ok(String description) {
		return answer("success", description);
	}

	static JSONObject ok() {
		return answer("success", "操作成功");
	}

	static Fail fail(String description) {
		return new Fail("error", description);
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? JSONObject.NULL : v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	/** Items of a 1-based page of PAGE_SIZE; empty past the last page. */
	static <T> List<T> page(List<T> all, int pageIndex) {
		return page(all, pageIndex, PAGE_SIZE);
	}

	static <T> List<T> page(List<T> all, int pageIndex, int size) {
		if (pageIndex < 1) {
			pageIndex = 1;
		}
		if (size < 1) {
			size = PAGE_SIZE;
		}
		int from = (pageIndex - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static JSONArray array(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.put(o);
		}
		return a;
	}

	// ---- parsing ----

	private static String cookie(List<String> headers, String name) {
		if (headers == null) {
			return null;
		}
		for (String h : headers) {
			for (String part : h.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
					return part.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k).trim(), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s; // a raw '%' or such: take it as written
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static void parseMultipart(String ctype, byte[] body, Map<String, String> params, List<Upload> uploads) {
		String boundary = null;
		for (String p : ctype.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).trim();
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			// skip the line break after the delimiter
			if (start < body.length && body[start] == '\r') {
				start++;
			}
			if (start < body.length && body[start] == '\n') {
				start++;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				next = body.length;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			int sep = 4;
			if (headEnd < 0 || headEnd > next) {
				headEnd = indexOf(body, "\n\n".getBytes(UTF8), start);
				sep = 2;
			}
			if (headEnd < 0 || headEnd > next) {
				pos = next < body.length ? next : -1;
				continue;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			int dataStart = headEnd + sep;
			int dataEnd = next;
			// strip the line break before the next delimiter
			if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\n') {
				dataEnd--;
			}
			if (dataEnd - 1 >= dataStart && body[dataEnd - 1] == '\r') {
				dataEnd--;
			}
			String name = null;
			String fileName = null;
			String partType = null;
			for (String line : head.split("\r?\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					fileName = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					partType = line.substring(13).trim();
				}
			}
			if (fileName != null) {
				Upload u = new Upload();
				u.field = name;
				u.fileName = fileName;
				u.contentType = partType;
				u.size = Math.max(0, dataEnd - dataStart);
				u.data = java.util.Arrays.copyOfRange(body, dataStart, dataStart + u.size);
				uploads.add(u);
			} else if (name != null) {
				params.put(name, new String(body, dataStart, Math.max(0, dataEnd - dataStart), UTF8));
			}
			pos = next < body.length ? next : -1;
		}
	}

	private static String headerParam(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = p.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- a tiny PNG: a 60x20 grey image with stripes derived from the code ----

	static byte[] png(String seed) {
		int width = 60, height = 20;
		byte[] raw = new byte[height * (width * 3 + 1)];
		int hash = seed.hashCode();
		for (int y = 0; y < height; y++) {
			int row = y * (width * 3 + 1);
			raw[row] = 0;
			for (int x = 0; x < width; x++) {
				boolean dark = ((x / 3 + y / 4 + (hash >> (x / 8 % 16))) & 3) == 0;
				int v = dark ? 60 : 220;
				raw[row + 1 + x * 3] = (byte) v;
				raw[row + 2 + x * 3] = (byte) (dark ? 90 : 225);
				raw[row + 3 + x * 3] = (byte) (dark ? 160 : 230);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			int n = d.deflate(buf);
			z.write(buf, 0, n);
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, width);
			writeInt(ihdr, height);
			ihdr.write(new byte[]{8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(UTF8);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
