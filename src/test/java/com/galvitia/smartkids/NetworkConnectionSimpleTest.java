/*
 * Runs NetworkConnectionSimple against a local HttpServer on a free port, where each test sets the
 * reply text, status code and delay before the body. A request sends its params as the form field
 * data. getResponse blocks until the exchange ends and returns the bar-separated pieces only when
 * the first one equals the expected tag. The piece after the last bar is always dropped. Other
 * cases cover null results for a wrong tag, a short or empty reply and an HTTP error; the
 * checkTimeOut count; and cancel and close, which drop a reply while a later request still gets
 * its own.
 */
package com.galvitia.smartkids;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** NetworkConnectionSimple's form post, on the JVM against a small local server. */
public class NetworkConnectionSimpleTest {

	private HttpServer server;
	private String url;
	/**
	 * These fields are volatile because the server's handler thread writes body and reads the
	 * reply, code and delay that the test thread sets.
	 */
	private volatile String body;
	private volatile String reply = "OK|first|second|dropped";
	private volatile int code = 200;
	private volatile long delay = 0;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which then goes into url.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The reply is the one set when the request arrives; its body follows the headers after delay.
		server.createContext("/", exchange -> {
			body = new String(exchange.getRequestBody().readAllBytes());
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// A length of -1 means the response has no body, which the empty-reply case needs.
			exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Each call makes a new connection object aimed at the server and hands it params. getResponse
	 * then waits for that request's result.
	 */
	private NetworkConnectionSimple post(String params) {
		NetworkConnectionSimple ncs = new NetworkConnectionSimple();
		ncs.initialize(url);
		ncs.setParams(params);
		return ncs;
	}

	@Test(timeout = 10000)
	public void postsTheFormAndSplitsTheReplyThatEchoesTheTag() {
		Vector reply = post("UA:-:smartkids").getResponse("OK");
		assertEquals("data=UA:-:smartkids", body);
		// "OK|first|second|dropped" splits into four pieces, and the last one, after the final
		// bar, is not kept.
		assertEquals(Arrays.asList("OK", "first", "second"), reply);
		this.reply = "OK|café|";
		// "OK|café|" gives OK and café, so the non-ASCII text survives the UTF-8 round trip and
		// the empty piece after the last bar is dropped.
		assertEquals(Arrays.asList("OK", "café"), post("x").getResponse("OK"));
	}

	@Test(timeout = 10000)
	public void anUnexpectedReplyOrAnHttpErrorGivesNull() {
		NetworkConnectionSimple unexpected = post("x");
		// The reply's first piece is OK, not UA, so the result is null and dataerror is set.
		assertNull(unexpected.getResponse("UA"));
		assertTrue(unexpected.dataerror);
		// A reply with only the tag, and an empty reply, both give null.
		reply = "OK";
		assertNull(post("x").getResponse("OK"));
		reply = "";
		assertNull(post("x").getResponse("OK"));
		// A 500 status gives null and clears GPRSAVAILABLE.
		code = 500;
		NetworkConnectionSimple failed = post("x");
		assertNull(failed.getResponse("OK"));
		assertFalse(failed.GPRSAVAILABLE);
	}

	@Test(timeout = 10000)
	public void checkTimeOutEndsTheWaitOnThe721stCallAndIsQuietOnceAReplyHasCome() throws Exception {
		NetworkConnectionSimple ncs = post("x");
		// Once a reply has come, checkTimeOut stays false for 721 calls.
		assertNotNull(ncs.getResponse("OK"));
		for (int i = 0; i < 721; i++) {
			assertFalse(ncs.checkTimeOut());
		}
		Vector[] result = { new Vector() };
		Thread waiting = new Thread(() -> result[0] = ncs.getResponse("OK"));
		waiting.start();
		// The calls below are counted only after the waiting thread has set retrieving.
		while (!ncs.retrieving) {
			Thread.sleep(10);
		}
		// While retrieving, calls 1 to 720 return false and call 721 returns true, which ends the
		// wait so that getResponse returns null.
		for (int i = 0; i < 720; i++) {
			assertFalse(ncs.checkTimeOut());
		}
		assertTrue(ncs.checkTimeOut());
		waiting.join();
		assertNull(result[0]);
	}

	@Test(timeout = 10000)
	public void aCancelledOrClosedRequestDropsItsReplyAndTheNextOneWorks() throws Exception {
		// The 500 ms delay makes cancel and close land before the reply body is sent.
		delay = 500;
		NetworkConnectionSimple cancelled = post("x");
		cancelled.cancelConnection();
		NetworkConnectionSimple closed = post("x");
		closed.closeConnection();
		// After 1.5 s both bodies would have arrived, yet neither object has stored any data.
		Thread.sleep(1500);
		assertTrue(cancelled.myData.isEmpty());
		assertTrue(closed.myData.isEmpty());
		// New params on the closed object send a fresh request, which gets the full reply.
		closed.setParams("again");
		assertEquals(Arrays.asList("OK", "first", "second"), closed.getResponse("OK"));
	}

	@Test(timeout = 10000)
	public void aRequestStartedAfterACancelGetsItsOwnReplyWhileTheOldOneFinishes() throws Exception {
		// The first request is cancelled 300 ms into a 1 s delay, so it is still running when the
		// next one starts.
		delay = 1000;
		NetworkConnectionSimple ncs = post("x");
		Thread.sleep(300);
		ncs.cancelConnection();
		// The reply is changed before the new request, so only the new request can see
		// "OK|again|".
		reply = "OK|again|";
		ncs.setParams("again");
		Thread.sleep(1200);
		// After 1.2 s the old exchange has ended, and connecting is still true for the new
		// request, whose result is its own reply.
		assertTrue(ncs.connecting);
		assertEquals(Arrays.asList("OK", "again"), ncs.getResponse("OK"));
	}
}
