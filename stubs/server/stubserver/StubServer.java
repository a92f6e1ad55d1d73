/*
 * Replacement of the app's backend server (the real one cannot be had). It listens on port 80 and,
 * for the https URLs the app names, on 443; stubs/hosts maps the app's host names here.
 * The tests and the start launcher start it in-process with start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static HttpServer http;
	private static HttpsServer https;

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM; later calls do nothing. It binds the address that the hosts file
	 * gives the app's host names (127.0.0.1 in stubs/hosts).
	 */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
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

	private static void handle(HttpExchange ex) throws IOException {
		byte[] body = ("no such page: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(404, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
