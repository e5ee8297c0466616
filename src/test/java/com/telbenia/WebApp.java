/*
 * url starts an embedded Jetty server on its first call and prefixes paths with that server's
 * address. request sends a GET or a POST through HttpURLConnection and collects the status, the
 * body and the connection, which is kept for header lookups.
 */
package com.telbenia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as deployed (src/main/webapp on the example home), started once for all
 * tests on a free port, and a plain HTTP client for it.
 */
public class WebApp {

	/**
	 * Null until the server is started; because url is synchronized, the server is started only
	 * once.
	 */
	private static String base;

	public static synchronized String url(String pathAndQuery) throws Exception {
		if (base == null) {
			// Port 0 lets the system pick a free port, and the chosen port is read back after
			// start.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first class loading makes the webapp use the classes of the test classpath,
			// so singletons such as the configuration are the same objects the tests reach.
			context.setParentLoaderPriority(true);
			// Sets the context parameter that StartupListener reads to load the configuration.
			context.setInitParameter("UGEONSERVER_HOME", "ugeon-home");
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base + pathAndQuery;
	}

	/** The reply of a GET, or of a POST when body is not null. */
	public static Reply request(String pathAndQuery, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(pathAndQuery)).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		Reply reply = new Reply();
		reply.status = conn.getResponseCode();
		reply.connection = conn;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// HttpURLConnection's getInputStream throws on error statuses, so the error stream is read
		// for 400 and above. That stream can be null, which gives an empty body.
		try (InputStream in = reply.status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			}
		}
		reply.body = bytes.toByteArray();
		return reply;
	}

	public static Reply get(String pathAndQuery) throws Exception {
		return request(pathAndQuery, null, null);
	}

	public static class Reply {
		public int status;
		public byte[] body;
		public HttpURLConnection connection;

		public String header(String name) {
			return connection.getHeaderField(name);
		}
	}
}
