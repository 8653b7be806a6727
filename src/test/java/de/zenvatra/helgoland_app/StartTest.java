/*
 * Checks how the start loads its data. Without a server, the base URL from AppTestBase points at a
 * closed port and the bundled assets fill the overview. serve starts a local HTTP server with
 * generated category and place plists, one event, an empty banner list and one 1500-byte image,
 * then points Constants.baseUrl at it before startApp. The tests read the overview texts, the
 * stored image file, Helper's list of stored images and the download time in the shared
 * preferences. stopServer shuts the server down after each test.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.zenvatra.common.utils.Helper;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.general.Constants;

/** J1: the start loads the data from the server, or else from the bundled assets. */
public class StartTest extends AppTestBase {

	/**
	 * The field stays null in tests that never call serve, which is why stopServer checks it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void withoutServerTheBundledAssetsFillTheOverview() throws Exception {
		CategoryActivity overview = startApp();
		List<String> texts = texts(overview);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sehenswürdigkeiten", "Essen und Trinken", "Übernachten")));
	}

	@Test
	public void servedDataIsDownloadedStoredAndShown() throws Exception {
		serve(3, "served.png");
		CategoryActivity overview = startApp();

		assertTrue(texts(overview).toString(), texts(overview).containsAll(Arrays.asList("Watt 1", "Watt 2", "Watt 3")));
		File image = new File(overview.getFilesDir(), "served.png");
		// The stored file must hold exactly the 1500 bytes that were served.
		assertEquals(1500, image.length());
		assertTrue(Arrays.asList(Helper.listOfInternalStoredImages).contains("served.png"));
		long downloadTime = overview.getSharedPreferences(Constants.appPrefix, Context.MODE_PRIVATE)
				.getLong("plistdownloadtime", 0);
		// A download time above zero is expected only after a fully successful download.
		assertTrue(downloadTime > 0);
	}

	@Test
	public void aFailedImageDownloadStoresTheOthersAndLeavesTheDownloadTimeUnset() throws Exception {
		// Each place's image is named missing.png, which gets a 404, while its thumbnail
		// served.png is delivered. The served categories are still shown and served.png is stored,
		// but the download time stays at its default of 0.
		serve(3, "missing.png");
		CategoryActivity overview = startApp();

		assertTrue(texts(overview).toString(), texts(overview).contains("Watt 1"));
		assertEquals(1500, new File(overview.getFilesDir(), "served.png").length());
		assertEquals(0, overview.getSharedPreferences(Constants.appPrefix, Context.MODE_PRIVATE)
				.getLong("plistdownloadtime", 0));
	}

	@Test
	public void aDownloadWithTwoCategoriesIsRejectedForTheBundledData() throws Exception {
		// Three categories are accepted in the tests above, but two lead here to the bundled data:
		// a bundled category is shown, no Watt entry appears and no download time is saved.
		serve(2, "served.png");
		CategoryActivity overview = startApp();
		List<String> texts = texts(overview);
		assertTrue(texts.toString(), texts.contains("Sehenswürdigkeiten"));
		assertTrue(texts.toString(), !texts.contains("Watt 1"));
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences(Constants.appPrefix, Context.MODE_PRIVATE)
				.getLong("plistdownloadtime", 0));
	}

	/**
	 * Serves plists with {@code count} categories and places, each with an image {@code imageName}
	 * and the thumbnail served.png; only served.png is served.
	 */
	private void serve(int count, String imageName) throws Exception {
		// Place i gets Oberkat i, so each place belongs to category i. With count 3 that gives
		// Watt 1 to Watt 3 and Ort 1 to Ort 3.
		StringBuilder categories = new StringBuilder();
		StringBuilder places = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			categories.append("<dict>\n<key>okat</key>\n<string>Watt ").append(i).append("</string>\n<key>id</key>\n<integer>")
					.append(i).append("</integer>\n</dict>\n");
			places.append("<dict>\n<key>id</key>\n<integer>").append(i).append("</integer>\n<key>Firma</key>\n<string>Ort ")
					.append(i).append("</string>\n<key>Oberkat</key>\n<string>").append(i).append("</string>\n")
					.append("<key>Bilder</key>\n<array>\n<dict>\n<key>Bild</key>\n<string>served.png</string>\n")
					.append("<key>Bildname</key>\n<string>").append(imageName)
					.append("</string>\n<key>Thumbname</key>\n<string>served.png</string>\n</dict>\n</array>\n</dict>\n");
		}
		// Responses are looked up by request path, and any path not in this map gets a 404. The
		// image is served under /app/.
		Map<String, byte[]> files = new HashMap<>();
		files.put("/kat2.plist", plist(categories));
		files.put("/orte2.plist", plist(places));
		files.put("/termine.plist", plist("<dict>\n<key>Name</key>\n<string>Fest</string>\n</dict>\n"));
		files.put("/banner.plist", plist(""));
		files.put("/app/served.png", new byte[1500]);

		// Port 0 lets the system choose a free port, and a backlog of 0 leaves the queue size to
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// For a 404 a length of -1 means the response has no body; for a 200 the exact body
			// length is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		// The port is known only once the server is bound. This overrides the value set by
		// resetAppState and must happen before startApp.
		Constants.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The text is encoded as UTF-8 to match the encoding declared in the prolog.
	 */
	private static byte[] plist(CharSequence body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n" + body + "</array>\n</plist>\n")
				.getBytes(StandardCharsets.UTF_8);
	}
}
