/*
 * Tests the HTTP pages that MsMain.start serves from a model file, checking their HTML and
 * pipe-delimited text. Most tests go through get, which starts a Jetty server on a free port,
 * makes one request through read and stops the server. read turns any non-200 reply into "HTTP "
 * plus the code, so bad-input cases can be asserted as plain strings. One test holds the Swing
 * event thread so that two requests are in flight together. Another writes a temporary model to
 * check each status text.
 */
package com.zenlavio.ts.mswebutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlavio.ms.server.MsMain;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class MsWebUtilsTest {
	/**
	 * Relative path, so it resolves against the working directory the tests run in.
	 */
	private static final String SAMPLE = "stubs/sample-model.txt";

	/** Starts the stand-in server on the model, as main does, and answers the body of one GET. */
	private static String get(String model, String path) throws Exception {
		// Port 0 lets Jetty pick any free port, so the real port must be read back from the first
		// connector.
		Server jetty = MsMain.start(model, 0);
		try {
			return read("http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + path);
		} finally {
			jetty.stop();
		}
	}

	/** Answers the body of a GET, or "HTTP " and the status when it is not 200. */
	private static String read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The status is checked first because HttpURLConnection's getInputStream throws for error
		// statuses instead of returning the body.
		if (connection.getResponseCode() != 200)
			return "HTTP " + connection.getResponseCode();
		// The "\A" delimiter makes the whole stream one token, and an empty body yields no token,
		// hence "".
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	@Test
	public void connectedCollectorsShowsEntriesAndWebServerPools() throws Exception {
		String page = get(SAMPLE, "/ConnectedCollectors");
		assertTrue(page.contains("- Collector Information</h2>"));
		// The -1 limit keeps trailing empty pieces, so the count is right even when a marker ends
		// the page: 5 rows give 6 pieces.
		assertEquals(5, page.split("<tr class=\"new\">", -1).length - 1);
		assertTrue(page.contains("<td valign=\"top\">Red Hat Enterprise Linux 8 &lt;x86_64&gt;</td>"));
		assertTrue(page.contains("<td nowrap valign=\"top\">Apache httpd</td><td valign=\"top\">HTTP, HTTPS</td><td>LDAP, MYSQL</td><td>192.0.2.10:80, 192.0.2.10:443</td></tr>"));
		assertTrue(page.contains("WebSphere AppServer &amp; Portal"));
		assertTrue(page.contains("Microsoft IIS W3SVC"));
		assertFalse(page.contains("Apache Launcher"));
		assertFalse(page.contains("crond"));
		assertTrue(get(SAMPLE, "/base.css").contains("body.default"));

		// With this regex crond appears and IIS disappears, so the parameter replaces the default
		// process selection rather than adding to it.
		page = get(SAMPLE, "/ConnectedCollectors?processNameRegex=cron.*");
		assertTrue(page.contains("crond"));
		assertFalse(page.contains("Microsoft IIS W3SVC"));
		// %28 decodes to "(", an unclosed group that cannot compile as a regex.
		assertEquals("HTTP 400", get(SAMPLE, "/ConnectedCollectors?processNameRegex=%28"));
	}

	@Test
	public void connectedCollectorsHeadsEachPageWithItsOwnRequestsHostName() throws Exception {
		Server jetty = MsMain.start(SAMPLE, 0);
		final CountDownLatch eventThreadHeld = new CountDownLatch(1);
		// The queued task blocks the event thread until the latch opens, so any work the server
		// hands to that thread has to wait.
		SwingUtilities.invokeLater(() -> {
			try {
				eventThreadHeld.await();
			} catch (InterruptedException e) {
			}
		});
		ExecutorService clients = Executors.newFixedThreadPool(2);
		try {
			int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
			Future<String> byName = clients.submit(() -> read("http://localhost:" + port + "/ConnectedCollectors"));
			Future<String> byAddress = clients.submit(() -> read("http://127.0.0.1:" + port + "/ConnectedCollectors"));
			// Two waiting threads show that both requests are in progress at once; only then is
			// the event thread let go.
			while (threadsWaitingOnTheEventThread() < 2)
				Thread.sleep(10);
			eventThreadHeld.countDown();
			assertTrue(byName.get().contains("<h2 class=\"lvl2\">localhost ("));
			assertTrue(byAddress.get().contains("<h2 class=\"lvl2\">127.0.0.1 ("));
		} finally {
			// Opening the latch again keeps the event thread from staying blocked when an
			// assertion or get throws, and a second countDown has no effect.
			eventThreadHeld.countDown();
			clients.shutdown();
			jetty.stop();
		}
	}

	private static int threadsWaitingOnTheEventThread() {
		int waiting = 0;
		// Each frame of SwingUtilities.invokeAndWait on any live thread's stack adds one to the
		// count.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getMethodName().equals("invokeAndWait") && frame.getClassName().equals(SwingUtilities.class.getName()))
					waiting++;
		return waiting;
	}

	@Test
	public void delimitedPluginReportListsEntriesAndPoolProtocols() throws Exception {
		String[] lines = get(SAMPLE, "/DelimitedPluginReport").split("\n");
		// One header line plus one line for each of the five rows counted on the collectors page.
		assertEquals(6, lines.length);
		assertEquals("IPAddress|PrimaryDNS|OS|CollectorVersion|Status|Process:Filter", lines[0]);
		assertEquals("192.0.2.10|WEB01|Red Hat Enterprise Linux 8 <x86_64>|5.2 27986|Active|Apache httpd:HTTP,HTTPS,LDAP,MYSQL|mysqld:MYSQL,", lines[1]);
		// A machine that is not detected gets no Process:Filter fields after its status.
		assertEquals("192.0.2.40|retired04|Solaris 11|4.9 25000|Machine not currently detected", lines[5]);
		assertEquals("HTTP 400", get(SAMPLE, "/DelimitedPluginReport?processNameRegex=%28"));
	}

	@Test
	public void getClientInfoFindsTheMachineInAnyCase() throws Exception {
		String page = get(SAMPLE, "/GetClientInfo?hostname=WEB01");
		assertTrue(page.contains("web01<br/>"));
		assertTrue(page.contains("192.0.2.10=web01<br/>"));
		assertTrue(get(SAMPLE, "/GetClientInfo?hostname=nosuchhost").contains("m was null"));
	}

	@Test
	public void statusFollowsTheMappingAndTheMachinesState() throws Exception {
		File model = File.createTempFile("model", ".txt");
		model.deleteOnExit();
		Files.write(model.toPath(), Arrays.asList(
				"machine|alpha|192.0.2.1|connected,fullvolume",
				"machine|beta|192.0.2.2|connected,incomplete",
				"machine|gamma|192.0.2.3|connected,fullvolume,incomplete",
				"machine|delta|192.0.2.4|fullvolume",
				"license|1|ALPHA|192.0.2.99|os|1|1",
				"license|2|other|192.0.2.1|os|1|1",
				"license|3|b|192.0.2.2|os|1|1",
				"license|4|gamma||os|1|1",
				"license|5|delta|192.0.2.4|os|1|1",
				"license|6|gone|192.0.2.9|os|1|1"));
		List<String> status = new ArrayList<String>();
		for (String line : get(model.getPath(), "/DelimitedPluginReport").split("\n"))
			status.add(line.split("\\|")[4]);
		// Expected mapping: ALPHA matches alpha by name in any case despite another address, other
		// shares alpha's address, beta lacks fullvolume, gamma is incomplete, delta is not
		// connected, and gone has no machine at all.
		assertEquals(Arrays.asList("Status",
				"Active",
				"Entry may be a duplicate",
				"ZenlaVio Collector is detected, but not active.",
				"Restarting machine would improve collector data.",
				"Machine not currently detected",
				"Machine not currently detected"), status);
	}
}
