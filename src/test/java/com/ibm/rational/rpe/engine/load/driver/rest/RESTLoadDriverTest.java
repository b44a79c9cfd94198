package com.ibm.rational.rpe.engine.load.driver.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static com.ibm.rational.rpe.engine.core.BehindLicence.lines;

import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.engine.core.BehindLicence;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * REST and remote Generic XML data read over http from a server of the
 * test's own, page after page, with the source's credentials.
 */
public class RESTLoadDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Fails a test whose driver waits forever on a reply, instead of hanging the build.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private HttpServer server;
	private String base;
	/** path -> status and body of the answer */
	private final Map<String, Object[]> pages = new HashMap<String, Object[]>();
	/** path?query (decoded), Authorization and Cookie of each request */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> progress = new ArrayList<String>();

	@Before
	public void startServer() throws IOException
	{
		// Port 0 lets the system choose a free port, so runs never collide. base is built after
		// start from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/", new HttpHandler() //$NON-NLS-1$
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String query = exchange.getRequestURI().getRawQuery();
				// The raw query is decoded before it is recorded, so the assertions can compare
				// "fields=feed/entry/(title|@id)" as written. A missing header is recorded as
				// "null".
				requests.add(exchange.getRequestURI().getPath()
						+ (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " " + exchange.getRequestHeaders().getFirst("Authorization") //$NON-NLS-1$ //$NON-NLS-2$
						+ " " + exchange.getRequestHeaders().getFirst("Cookie")); //$NON-NLS-1$ //$NON-NLS-2$
				// Pages are looked up by path alone, so "/feed?fields=..." is answered by the
				// "/feed" entry. Any other path gets 404 with an empty body.
				Object[] page = pages.get(exchange.getRequestURI().getPath());
				byte[] body = (page == null ? "" : (String) page[1]).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
				// Headers must go out before the body is written. For the empty 404 body, length 0
				// makes the server send a chunked reply with no data.
				exchange.sendResponseHeaders(page == null ? 404 : ((Integer) page[0]).intValue(), body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				// Closing the stream ends the exchange. Without it, the client waits for more data
				// until the timeout rule fails the test.
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort(); //$NON-NLS-1$
	}

	@After
	public void stopServer()
	{
		// Stops at once, without waiting for exchanges still open.
		server.stop(0);
	}

	@Test
	public void restFeedIsReadPageAfterPageWithTheCredentials() throws Exception
	{
		page("/feed", 200, "<feed><title>Notes</title><link rel=\"self\" href=\"" + base + "/feed\"/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "<link rel=\"next\" href=\"" + base + "/feed/2\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<entry id=\"e1\"><title>One</title></entry><entry id=\"e2\"><title>Two</title></entry></feed>"); //$NON-NLS-1$
		page("/feed/2", 200, "<feed><entry id=\"e3\"><title>Three</title></entry></feed>"); //$NON-NLS-1$ //$NON-NLS-2$

		String text = publish("feed-report.xml", base + "/feed", null); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(Arrays.asList("e1 One", "e2 Two", "e3 Three"), lines(text)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String auth = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		// the references of a token are a set: their order is free
		String fields = requests.get(0).substring(0, requests.get(0).indexOf(' '));
		assertTrue(fields, fields.equals("/feed?fields=feed/entry/(title|@id)") //$NON-NLS-1$
				|| fields.equals("/feed?fields=feed/entry/(@id|title)")); //$NON-NLS-1$
		// Exactly two requests: the second page has no next link, so paging ends there. Both
		// requests carry the same Basic credentials and cookie.
		assertEquals(Arrays.asList(fields + " " + auth + " session=42", "/feed/2 " + auth + " session=42"), requests); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void refusedRequestGivesTheMessageAndAnEmptyDocumentWhenErrorsAreIgnored() throws Exception
	{
		page("/feed", 401, "no"); //$NON-NLS-1$ //$NON-NLS-2$
		String refused = Messages.getInstance().getMessage("common.url.error.http", //$NON-NLS-1$
				new String[] { base + "/feed?fields=", "401", "Unauthorized" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The message is built with a dummy query and cut before "?fields=". The check then covers
		// the message text and the URL, whatever query the driver adds.
		refused = refused.substring(0, refused.indexOf("?fields=")); //$NON-NLS-1$

		assertEquals(Collections.emptyList(), lines(publish("feed-report.xml", base + "/feed", "true"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(progress.toString(), progress.toString().contains(refused));
		assertTrue(progress.toString(), progress.toString().contains("HTTP 401 Unauthorized")); //$NON-NLS-1$

		// Cleared so the failure text shows only the second run's messages.
		progress.clear();
		try
		{
			publish("feed-report.xml", base + "/feed", "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fail(progress.toString());
		}
		catch (Exception e)
		{
			// String.valueOf keeps the check from throwing on a null message.
			assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("HTTP 401 Unauthorized")); //$NON-NLS-1$
		}
	}

	@Test
	public void remoteXmlFollowsRootNextLinksOverEmptyPagesAndStopsAtANonURL() throws Exception
	{
		// data services style rel/href, then an empty page with an OSLC style next URL,
		// then a next that is no URL
		page("/c", 200, "<collection rel=\"next\" href=\"" + base + "/c/2\"><entry id=\"a1\"><title>First</title></entry></collection>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An empty page with a next attribute: paging must go on past it to /c/3.
		page("/c/2", 200, "<collection next=\"" + base + "/c/3\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// "c/4" is no absolute URL, so paging stops here. /c/4 is never requested and "a4 Fourth"
		// is never published.
		page("/c/3", 200, "<collection next=\"c/4\"><entry id=\"a3\"><title>Third</title></entry></collection>"); //$NON-NLS-1$ //$NON-NLS-2$
		page("/c/4", 200, "<collection><entry id=\"a4\"><title>Fourth</title></entry></collection>"); //$NON-NLS-1$ //$NON-NLS-2$

		String text = publish("collection-report.xml", base + "/c", null); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(Arrays.asList("a1 First", "a3 Third"), lines(text)); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> paths = new ArrayList<String>();
		for (String request : requests)
		{
			paths.add(request.substring(0, request.indexOf(' ')));
		}
		assertEquals(Arrays.asList("/c", "/c/2", "/c/3"), paths); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void page(String path, int status, String body)
	{
		pages.put(path, new Object[] { Integer.valueOf(status), body });
	}

	/**
	 * publishes a template into a Text output behind the licence check, its
	 * source at uri with user alice, password secret and a cookie
	 * @param ignoreErrors the "ignore data source configuration errors" value, or null
	 * @return the text written
	 */
	private String publish(String templateName, String uri, String ignoreErrors) throws Exception
	{
		// Each publish gets its own folder, so a second run in one test never reads the first
		// run's doc.txt.
		File out = new File(tmp.newFolder(), "doc.txt"); //$NON-NLS-1$
		RPEDocumentSpecification spec = BehindLicence.specification(BehindLicence.resource(getClass(), templateName), uri, "Text", out); //$NON-NLS-1$
		if (ignoreErrors != null)
		{
			BehindLicence.set(spec.getRuntime().getMetadata(), "ignore data source configuration errors", ignoreErrors); //$NON-NLS-1$
		}
		BehindLicence.set(spec.getRuntime().getTemplates().get(0).getDataSources().get(0), "username", "alice", //$NON-NLS-1$ //$NON-NLS-2$
				"password", "secret", "cookies", "session=42"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Success is not asserted here, so the refused-request test can check both the ignored and
		// the failing outcome itself.
		BehindLicence.publish(spec, progress);
		return BehindLicence.read(out);
	}
}
