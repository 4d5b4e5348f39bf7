/*
 * Tests AndroidHTTPTransport.makeRequest against an in-process HttpServer that the tests share and
 * start once for the class. /echo answers with the request method, the X-Test header and the body,
 * so each test can see what the transport sent. /missing and /broken give 404 and 503. The tests
 * cover GET, POST and PUT, a multipart upload, error statuses returned as responses, and a refused
 * connection thrown as a RootAPIException.
 */
package com.helpshift.common.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.KeyValuePair;
import com.helpshift.common.platform.network.Method;
import com.helpshift.common.platform.network.POSTRequest;
import com.helpshift.common.platform.network.PUTRequest;
import com.helpshift.common.platform.network.Request;
import com.helpshift.common.platform.network.Response;
import com.helpshift.common.platform.network.UploadRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The support SDK's transport against a local HTTP server that answers from what it receives. */
@RunWith(RobolectricTestRunner.class)
public class AndroidHTTPTransportTest {
	/**
	 * Shared by all tests; started in startServer and stopped in stopServer.
	 */
	private static HttpServer server;
	/**
	 * The loopback URL with the port the system chose, which every request builds on.
	 */
	private static String base;

	@BeforeClass
	public static void startServer() throws IOException {
		// Set once before any test runs, and before the server starts.
		System.setProperty("helpshift.scheme", "http://");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The echo text is "METHOD header body"; a GET with no body gives "GET t1 " with a
		// trailing space.
		server.createContext("/echo", exchange -> answer(exchange, 200, exchange.getRequestMethod() + " "
				+ exchange.getRequestHeaders().getFirst("X-Test") + " " + body(exchange)));
		server.createContext("/missing", exchange -> answer(exchange, 404, "no such route"));
		server.createContext("/broken", exchange -> answer(exchange, 503, "try later"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Each route adds X-Answer: yes, so tests can see that response headers come through; the
	 * length given is the count of UTF-8 bytes, not characters.
	 */
	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("X-Answer", "yes");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<KeyValuePair> headers() {
		// The one request header; the echo route sends back its value t1.
		return Collections.singletonList(new KeyValuePair("X-Test", "t1"));
	}

	@Test
	public void getPostAndPutCarryHeadersAndBodies() {
		AndroidHTTPTransport transport = new AndroidHTTPTransport();
		Response get = transport.makeRequest(new Request(Method.GET, base + "/echo", headers(), 5000));
		assertEquals(200, get.status);
		assertEquals("GET t1 ", get.responseString);
		// The header name is compared without regard to letter case, so the check does not depend
		// on the case the transport keeps.
		assertTrue(get.headers.stream().anyMatch(h -> h.key.equalsIgnoreCase("X-Answer") && h.value.equals("yes")));
		// The POST and PUT bodies come back exactly as sent, so the transport sends them
		// unchanged.
		assertEquals("POST t1 a=1&b=2", transport.makeRequest(new POSTRequest(base + "/echo", "a=1&b=2", headers(), 5000)).responseString);
		assertEquals("PUT t1 c=3", transport.makeRequest(new PUTRequest(base + "/echo", "c=3", headers(), 5000)).responseString);
	}

	@Test
	public void uploadSendsTheFormAndTheFile() throws IOException {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
		Map<String, String> data = new HashMap<>();
		// The upload reads its file from filePath; originalFileName, not the temporary file's
		// name, is the name expected in the form.
		data.put("filePath", file.getPath());
		data.put("originalFileName", "note.txt");
		data.put("message", "hello");
		Response response = new AndroidHTTPTransport().makeRequest(new UploadRequest(base + "/echo", data, "text/plain", headers(), 5000));
		assertEquals(200, response.status);
		// The upload goes out as a POST that carries the X-Test header.
		assertTrue(response.responseString, response.responseString.startsWith("POST t1 "));
		// The message value travels as its own multipart form part, along with the file's name and
		// content.
		assertTrue(response.responseString.contains("name=\"message\""));
		assertTrue(response.responseString.contains("hello"));
		assertTrue(response.responseString.contains("note.txt"));
		assertTrue(response.responseString.contains("file-content"));
	}

	@Test
	public void errorStatusesAreAnsweredAndAFailedConnectionThrows() throws IOException {
		AndroidHTTPTransport transport = new AndroidHTTPTransport();
		// A 404 comes back as a Response with its status and body; it is not thrown.
		Response missing = transport.makeRequest(new Request(Method.GET, base + "/missing", headers(), 5000));
		assertEquals(404, missing.status);
		assertEquals("no such route", missing.responseString);
		assertEquals(503, transport.makeRequest(new POSTRequest(base + "/broken", "x=1", headers(), 5000)).status);

		int closedPort;
		// Binds a free port and closes it at once, so a connection to that port is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + closedPort + "/echo";
		try {
			transport.makeRequest(new Request(Method.GET, url, headers(), 5000));
			fail("a refused connection must throw");
		} catch (RootAPIException e) {
			// The refusal is reported as NO_CONNECTION, with the requested URL set as its route.
			assertEquals(NetworkException.NO_CONNECTION, e.exceptionType);
			assertEquals(url, e.exceptionType.route);
		}
	}
}
