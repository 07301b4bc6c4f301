/*
 * Runs the web application in an embedded Jetty server and drives the chat endpoints over real
 * HTTP connections. Each login keeps its connection open as a line stream, and the tests read
 * those streams to check who receives which message, including under concurrent sending. All tests
 * share one server, so earlier logins stay registered.
 */
package chat;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChatServletTest {
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port zero picks a free port, which get later reads back from the connector.
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String query) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + query).openConnection();
		// A missing line fails after five seconds instead of hanging the test.
		c.setReadTimeout(5000);
		// For a login stream, this returns once the servlet flushes the first line.
		assertEquals(200, c.getResponseCode());
		return c;
	}

	private static BufferedReader login(String name) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(get("/chat?type=login&userName=" + name).getInputStream(), "utf-8"));
		assertLine(in, "login", name, null);
		return in;
	}

	private static void assertLine(BufferedReader in, String type, String from, String content) throws Exception {
		String line = in.readLine();
		// Only the prefix and suffix are matched, so the middle of the line is not checked.
		assertTrue(line, line.startsWith("Message [type=" + type + ", sendName=" + from + ","));
		assertTrue(line, line.endsWith(", content=" + content + "]"));
	}

	@Test
	public void privateMessageReachesOnlyItsReceiverAndLogoutEndsStream() throws Exception {
		BufferedReader tom = login("tom");
		BufferedReader ann = login("ann");
		assertLine(tom, "login", "ann", null);
		get("/message?type=send&sendUserName=tom&receiveUserName=ann&content=" + URLEncoder.encode("你好", "utf-8"));
		get("/message?type=send&sendUserName=tom&receiveUserName=nobody&content=lost");
		assertLine(ann, "send", "tom", "你好");
		get("/chat?type=loginout&userName=ann");
		// The servlet completed ann's response on logout, so her stream ends.
		assertNull(ann.readLine());
		assertLine(tom, "loginout", "ann", null);
	}

	@Test
	public void sendAllReachesEveryone() throws Exception {
		BufferedReader bob = login("bob");
		BufferedReader eve = login("eve");
		get("/message?type=sendAll&sendUserName=eve&content=hi");
		// Eve's login broadcast reached bob before the sendAll message.
		assertLine(bob, "login", "eve", null);
		assertLine(bob, "sendAll", "eve", "hi");
		assertLine(eve, "sendAll", "eve", "hi");
	}

	@Test
	public void concurrentMessagesAreEachSentOnce() throws Exception {
		BufferedReader joe = login("joe");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int i = 0; i < 200; i++) {
			String query = "/message?type=sendAll&sendUserName=x&content=" + i;
			// Two hundred senders on eight threads write to joe's stream at once.
			pool.submit(() -> get(query));
		}
		Set<String> lines = new HashSet<String>();
		for (int i = 0; i < 200; i++) {
			lines.add(joe.readLine());
		}
		// Each content value is distinct, so two hundred distinct lines show that no message was
		// repeated or merged with another.
		assertEquals(200, lines.size());
	}
}
