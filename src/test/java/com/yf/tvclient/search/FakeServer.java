package com.yf.tvclient.search;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * Plays the video search server for the tests on a loopback port, which the JVM proxy settings
 * point the app's .example URLs at. Pages are looked up by path and decoded query; others are 404.
 */
public class FakeServer implements Closeable {

	public final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Every request key is recorded, including ones answered with 404.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Lengths to announce instead of the body's own, for answers that break off. */
	public final Map<String, Integer> announced = new ConcurrentHashMap<String, Integer>();
	private final HttpServer server;

	public FakeServer() throws IOException {
		// Port 0 takes any free loopback port, and backlog 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// getQuery returns the decoded query, so page keys are written with plain, unencoded
			// characters.
			String key = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
			requests.add(key);
			byte[] body = pages.getOrDefault(key, "<html>not found</html>".getBytes(StandardCharsets.UTF_8));
			// An announced length longer than the body makes the answer end early. For HttpServer,
			// a length of 0 means chunked, not empty.
			exchange.sendResponseHeaders(pages.containsKey(key) ? 200 : 404, announced.getOrDefault(key, body.length));
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// These properties are set only after the server starts. They send every plain-http
		// request, whatever its host, through this server until close clears them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void page(String key, String json) {
		pages.put(key, json.getBytes(StandardCharsets.UTF_8));
	}

	/** An address on this server itself, as the real server gives its thumbnails. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Pixels are filled row by row: i % width is the column and i / width is the row.
		for (int i = 0; i < width * height; i++) {
			image.setRGB(i % width, i / width, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	@Override
	public void close() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
