/*
 * Replacement of the app's backend server (the real one cannot be had). It listens on port 80 and,
 * for the https URLs the app names, on 443; stubs/hosts maps the app's host names here.
 * The tests and the start launcher start it in-process with start().
 * Every /app/<version>/<name>.jsp is answered by the page of that name (Accounts, Places, Topics, News,
 * Chat, Orders) from state kept in memory; uploaded files are served at /upload/<name> on any host, and the
 * WeChat/QQ avatars of the Umeng stand-in's accounts at /avatar/weixin.png and /avatar/qq.png (small solid PNGs).
 * Reference data (areas as in the app's area.db, 小区, occupations, Find menu, products, 吧主) is read
 * from data.json beside this file. Errors answer {"error": code, "errormsg": text}; "10001" = login expired.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static HttpServer http;
	private static HttpsServer https;
	static final Map<String, Function<Req, Object>> PAGES = new HashMap<>();
	static final Map<String, byte[]> FILES = new HashMap<>();
	static JSONObject data;
	private static int seq = 100000;

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM; later calls do nothing. It binds the address that the hosts file
	 * gives the app's host names (127.0.0.1 in stubs/hosts). A copy of this class loaded by another class
	 * loader (a Robolectric sandbox) hands on to the one of the system class loader, so that one server
	 * and one state serve every sandbox.
	 */
	public static synchronized void start() throws Exception {
		Class<?> own = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		if (own != StubServer.class) {
			own.getMethod("start").invoke(null);
			return;
		}
		if (http != null) {
			return;
		}
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/data.json")),
				StandardCharsets.UTF_8));
		Accounts.pages();
		Places.pages();
		Topics.pages();
		News.pages();
		Chat.pages();
		Orders.pages();
		InetAddress address = InetAddress.getByName("m.community.example");
		HttpHandler handler = StubServer::handle;
		http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		String store = System.getProperty("javax.net.ssl.trustStore");
		if (store != null) {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", handler);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
	}

	/** The last code randpwd.jsp "sent" to this mobile (null if none), as the user reads it in an SMS. */
	public static String smsCode(String mobile) throws Exception {
		Class<?> own = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		if (own != StubServer.class) {
			return (String) own.getMethod("smsCode", String.class).invoke(null, mobile);
		}
		synchronized (PAGES) {
			return Accounts.CODES.get(mobile);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = "application/json;charset=UTF-8";
		byte[] body;
		int status = HttpURLConnection.HTTP_OK;
		Function<Req, Object> page = path.startsWith("/app/") ? PAGES.get(name) : null;
		Req q = page == null ? null : read(ex);
		synchronized (PAGES) {
			if (page != null) {
				Object out;
				try {
					out = page.apply(q);
				} catch (Fail f) {
					out = err(f.code, f.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					out = err("500", e.toString());
					status = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
				body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/upload/") && FILES.containsKey(name)) {
				body = FILES.get(name);
				type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
			} else if (path.matches("/avatar/(weixin|qq)\\.png")) {
				body = avatar(name.startsWith("qq") ? 0x12b7f5 : 0x07c160);
				type = "image/png";
			} else {
				status = HttpURLConnection.HTTP_NOT_FOUND;
				body = ("no such page: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain;charset=UTF-8";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small solid PNG of that colour. */
	static byte[] avatar(int rgb) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A request's parameters (query, urlencoded or multipart body) and uploaded files. */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final List<Upload> files = new ArrayList<>();

		String s(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** The first of these parameters that is set. */
		String any(String... keys) {
			for (String k : keys) {
				if (!s(k).isEmpty()) {
					return s(k);
				}
			}
			return "";
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String key) {
			try {
				return Double.parseDouble(s(key));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	record Upload(String field, String name, byte[] bytes) {
	}

	/** A refusal answered as {"error": code, "errormsg": message}. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static Fail fail(String message) {
		return new Fail("10000", message);
	}

	static JSONObject err(String code, String message) {
		JSONObject o = new JSONObject();
		o.put("error", code);
		o.put("errormsg", message);
		return o;
	}

	static JSONObject done() {
		JSONObject o = new JSONObject();
		o.put("result", "true");
		return o;
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req q = new Req();
		form(q, ex.getRequestURI().getRawQuery());
		byte[] b = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.startsWith("multipart/") && m.find()) {
			multipart(q, b, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		} else if (b.length > 0) {
			form(q, new String(b, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void form(Req q, String s) {
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.params.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void multipart(Req q, byte[] b, byte[] sep) {
		int at = indexOf(b, sep, 0);
		while (at >= 0 && at + sep.length + 2 <= b.length && b[at + sep.length] != '-') {
			int start = at + sep.length + 2;
			int next = indexOf(b, sep, start);
			int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) {
				return;
			}
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
			String name = attr(headers, "name");
			String file = attr(headers, "filename");
			if (file != null) {
				q.files.add(new Upload(name, file.substring(file.lastIndexOf('/') + 1), content));
			} else if (name != null) {
				q.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Keeps an uploaded file under a new name; answers its URL. */
	static String store(Upload f) {
		return store(id() + "_" + f.name(), f.bytes());
	}

	static String store(String name, byte[] bytes) {
		FILES.put(name, bytes);
		return "http://m.site.example/upload/" + name;
	}

	static String id() {
		return String.valueOf(++seq);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** Distance in km between two points (lat, lng in degrees). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static String km(double km) {
		return String.format("%.2f", km);
	}

	/** The rows start..start+itemscount-1 of a list, as the app's list screens page them. */
	static <T> List<T> page(List<T> all, Req q) {
		int start = Math.max(0, q.i("start", 0));
		int count = Math.max(1, q.i("itemscount", 10));
		return start >= all.size() ? new ArrayList<>() : all.subList(start, Math.min(all.size(), start + count));
	}

	/** Puts rows under key, or nothing when there are none (the screens read "no key" as "no more"). */
	static JSONObject rows(JSONObject out, String key, List<?> rows) {
		if (!rows.isEmpty()) {
			out.put(key, new JSONArray(new ArrayList<Object>(rows)));
		}
		return out;
	}

	static List<String> ids(String joined) {
		List<String> out = new ArrayList<>();
		for (String s : joined.split("[;,]")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}
}
