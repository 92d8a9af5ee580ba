/*
 * Starts one embedded Jetty server for the whole class and sends real HTTP requests to the
 * Dispatcher through HttpURLConnection. Each test checks either the status and Location header or
 * the request attributes echoed back by the view servlet. The requests target the sample actions
 * in z.action.sample: shop for api, path, string and redirect results, params for the typed
 * request getters, and the root namespace for one-segment paths. Init failures are tested without
 * the server, by calling Dispatcher.init directly. Every request helper relies on the static
 * server and base that start sets up before any test runs.
 */
package z.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dispatcher in Jetty, mapped at "/" of context "/app" with the default zAction.properties; the
 * servlet at "/view" prints the request attributes that a forward set, one "name=value" a line
 * (a null value sets no attribute).
 */
public class DispatcherTest {

	/**
	 * Shared by every test and stopped once after the last one.
	 */
	private static Server server;
	/**
	 * Holds the scheme, host, bound port and the /app context path; each request path is appended
	 * to it.
	 */
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		// The connector gets no fixed port, so Jetty picks a free one and the tests do not clash
		// with other servers.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		context.addServlet(Dispatcher.class, "/");
		context.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				StringBuilder body = new StringBuilder();
				for (String name : Collections.list(request.getAttributeNames())) {
					// Skips names with a dot, such as the javax.servlet.forward.* attributes a
					// container sets on a forward, so that only the action's values are echoed.
					if (name.indexOf('.') == -1) {
						body.append(name).append('=').append(request.getAttribute(name)).append('\n');
					}
				}
				response.getWriter().print(body);
			}
		}), "/view");
		server.setHandler(context);
		server.start();
		// The port can only be read after start, once the connector has bound.
		base = "http://localhost:" + connector.getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String path, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a test sees the 302 itself and can read its Location
		// header.
		conn.setInstanceFollowRedirects(false);
		// Headers are given as name/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		return conn;
	}

	private static String body(HttpURLConnection conn) throws IOException {
		// getInputStream throws for 4xx and 5xx responses, so the error stream is read instead,
		// which lets tests inspect the 500 messages.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The attributes that reached the view, after a forward that must succeed. */
	private static Map<String, String> view(String path, String... headers) throws IOException {
		HttpURLConnection conn = get(path, headers);
		String body = body(conn);
		// The body is the assertion message, so a failed forward shows the server's error text.
		assertEquals(body, 200, conn.getResponseCode());
		Map<String, String> values = new HashMap<String, String>();
		for (String line : body.split("\n")) {
			// A body with no attributes splits into one empty string, which is skipped; this is
			// how /shop/page yields an empty map.
			if (line.length() > 0) {
				// Splits at the first '=' only, so a value that contains '=' stays whole.
				values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
			}
		}
		return values;
	}

	private static void assertInitFails(String zActionFile, Class<? extends Throwable> type, String message) throws Exception {
		final Map<String, String> params = Collections.singletonMap("zActionFile", zActionFile);
		try {
			// Only the zActionFile init parameter is supplied, and getServletContext returns null,
			// so init must fail before it needs the context.
			new Dispatcher().init(new ServletConfig() {
				public String getServletName() {
					return "dispatcher";
				}
				public ServletContext getServletContext() {
					return null;
				}
				public String getInitParameter(String name) {
					return params.get(name);
				}
				public Enumeration<String> getInitParameterNames() {
					return Collections.enumeration(params.keySet());
				}
			});
			// If init succeeds, fail throws an AssertionError that the catch below also traps; the
			// class check then fails, because AssertionError is never the expected type.
			fail("init with " + zActionFile + " should fail");
		} catch (Throwable e) {
			assertEquals(type, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void startStopsOnMissingFileOrDuplicateNames() throws Exception {
		// A missing configuration file is expected to surface as ExceptionInInitializerError,
		// while the duplicate cases raise IllegalArgumentException with the conflicting name in
		// the message.
		assertInitFails("none.properties", ExceptionInInitializerError.class, "cannot find zActionFile");
		assertInitFails("dupApi.properties", IllegalArgumentException.class, "api - params already exist");
		assertInitFails("dupNamespace.properties", IllegalArgumentException.class, "namespace -  already exist");
		assertInitFails("dupAction.properties", IllegalArgumentException.class, "action - same already exist");
	}

	@Test
	public void callByApiParameter() throws Exception {
		assertEquals("5", view("/?api=shop.item&id=5").get("id"));
		// "?api" is no parameter name, so the api comes from the raw query string.
		assertEquals("5", view("/??api=shop.item&id=5").get("id"));
	}

	@Test
	public void callByNamespaceAndAction() throws Exception {
		assertEquals("6", view("/shop/item?id=6").get("id"));
	}

	@Test
	public void rootNamespaceAnswersOneSegmentUri() throws Exception {
		// HomeAction has an empty namespace, so the single segment hello is expected to resolve to
		// its action.
		assertEquals(200, get("/hello").getResponseCode());
	}

	@Test
	public void stringResultForwardsToThatPath() throws Exception {
		// A String result forwards to that path with no values, so the view echoes nothing.
		assertEquals(Collections.emptyMap(), view("/shop/page"));
	}

	@Test
	public void redirectPutsValuesIntoQueryStringAfterContextParameter() throws Exception {
		HttpURLConnection conn = get("/shop/list");
		assertEquals(302, conn.getResponseCode());
		// Values are appended in insertion order and form-encoded, so "a&b c" becomes a%26b+c.
		assertTrue(conn.getHeaderField("Location"), conn.getHeaderField("Location").endsWith("/list?page=2&size=10&q=a%26b+c"));
		conn = get("/shop/list?to=" + URLEncoder.encode("/list?sort=name", "UTF-8"));
		// When the target already carries a query, the values follow its own parameter after an
		// '&'.
		assertTrue(conn.getHeaderField("Location"), conn.getHeaderField("Location").endsWith("/list?sort=name&page=2&size=10&q=a%26b+c"));
	}

	@Test
	public void unknownRouteOrResultTypeFails() throws Exception {
		// An unknown api, namespace and action each give a 500 with the same message.
		for (String path : new String[] {"/?api=nope", "/nope/item", "/shop/nope"}) {
			HttpURLConnection conn = get(path);
			assertEquals(500, conn.getResponseCode());
			assertTrue(path, body(conn).contains("cannot find classMethoStruct"));
		}
		// ShopAction.none returns null, which matches no result type.
		HttpURLConnection conn = get("/shop/none");
		assertEquals(500, conn.getResponseCode());
		assertTrue(body(conn).contains("unknow result type"));
	}

	@Test
	public void typedParameters() throws Exception {
		Map<String, String> good = view("/?api=params&n=7");
		// "7" is not "true", so the boolean getter gives false, while "TRUE" below gives true
		// because case is ignored.
		assertEquals("false", good.get("bool"));
		assertEquals("7", good.get("int"));
		assertEquals("7", good.get("intOr"));
		assertEquals("7", good.get("long"));
		assertEquals("7.0", good.get("double"));
		assertEquals("7.0", good.get("float"));
		assertEquals("7", good.get("stringOr"));
		assertEquals("true", view("/?api=params&n=TRUE").get("bool"));
		// Both a non-number and a single space (%20) give null from the plain getters and -1 from
		// the defaulted ones.
		for (String path : new String[] {"/?api=params&n=x", "/?api=params&n=%20"}) {
			Map<String, String> bad = view(path);
			assertNull(bad.get("int"));
			assertEquals("-1", bad.get("intOr"));
			assertNull(bad.get("long"));
			assertEquals("-1", bad.get("longOr"));
			assertNull(bad.get("double"));
			assertEquals("-1.0", bad.get("doubleOr"));
			assertNull(bad.get("float"));
			assertEquals("-1.0", bad.get("floatOr"));
		}
		// When n is absent, the string getter gives null and the lists come back empty rather than
		// null.
		Map<String, String> absent = view("/?api=params");
		assertNull(absent.get("string"));
		assertEquals("none", absent.get("stringOr"));
		assertEquals("[]", absent.get("ints"));
		assertEquals("[]", absent.get("longs"));
	}

	@Test
	public void listsDropBadEntries() throws Exception {
		// For "1,x,,3", the entries "x" and the empty one are dropped, leaving [1, 3] in both list
		// getters.
		Map<String, String> values = view("/?api=params&list=1,x,,3");
		assertEquals("[1, 3]", values.get("ints"));
		assertEquals("[1, 3]", values.get("longs"));
	}

	@Test
	public void datesInThreeFormats() throws Exception {
		// A missing seconds or time part reads as zero, and text that fits none of the three
		// formats gives null.
		assertEquals("2020-01-02 10:30:15", view("/?api=params&date=2020-01-02%2010:30:15").get("date"));
		assertEquals("2020-01-02 10:30:00", view("/?api=params&date=2020-01-02%2010:30").get("date"));
		assertEquals("2020-01-02 00:00:00", view("/?api=params&date=2020-01-02").get("date"));
		assertNull(view("/?api=params&date=x").get("date"));
	}

	@Test
	public void clientIpFromHeadersThenSocket() throws Exception {
		// The first entry of a comma-separated x-forwarded-for wins, the value "unknown" falls
		// through to Proxy-Client-IP, and WL-Proxy-Client-IP is used when it is the only header.
		assertEquals("203.0.113.1", view("/?api=params", "x-forwarded-for", "203.0.113.1, 198.51.100.2").get("ip"));
		assertEquals("203.0.113.3", view("/?api=params", "x-forwarded-for", "unknown", "Proxy-Client-IP", "203.0.113.3").get("ip"));
		assertEquals("203.0.113.4", view("/?api=params", "WL-Proxy-Client-IP", "203.0.113.4").get("ip"));
		String socket = view("/?api=params").get("ip");
		// With no header, the socket address is loopback, either in IPv4 form or in an IPv6 form
		// containing a colon.
		assertTrue(socket, "127.0.0.1".equals(socket) || socket.contains(":"));
	}
}
