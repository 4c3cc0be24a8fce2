/*
 * Robolectric test of how PPYEventHandler uploads events to a local HttpServer. The server records
 * each request and answers {"status":N}. PapayaConfig.DEFAULT_WEB_URL is pointed at that server,
 * and tearDown stops the server and restores the saved URL. An event whose reply status is not 1
 * stays in PPYEventDataBase and is resent on the next initialize. A reply with status 1 removes
 * it.
 */
package com.jalvedex.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.db.PPYEventDataBase;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {
	URL web = PapayaConfig.DEFAULT_WEB_URL;
	/**
	 * Synchronized because the server's handler thread appends while the test thread reads.
	 */
	final List<String> posts = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Volatile because the server thread reads it when building each reply.
	 */
	volatile int status;
	HttpServer server;

	@After
	public void tearDown() {
		server.stop(0);
		PapayaConfig.DEFAULT_WEB_URL = web;
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int unsent() {
		return PPYEventDataBase.getInstance().getUnSentEvents().size();
	}

	static void await(BooleanSupplier c) throws Exception {
		// Polls every 20 ms and fails once 10 s pass without the condition holding.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
	}

	static Set<String> fields(String s) {
		// Splits a recorded request on ? and &, so two posts compare as sets of fields whatever
		// their order.
		return new TreeSet<>(Arrays.asList(s.split("[?&]")));
	}

	@Test
	public void postedDeletedOnStatus1KeptAndResentOtherwise() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			// Records the request URI, then "?" and the form body, so path, query and body can be
			// matched as one string.
			posts.add(x.getRequestURI() + "?" + new String(x.getRequestBody().readAllBytes()));
			byte[] b = ("{\"status\":" + status + "}").getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort() + "/a/";
		PapayaConfig.DEFAULT_WEB_URL = new URL(base);
		var ctx = RuntimeEnvironment.getApplication();
		String app = "?app_id=" + ctx.getPackageName() + "&";

		PPYEventHandler.loginStart("u7");
		PPYEventHandler.loginSuccess(System.currentTimeMillis());
		// status starts at 0, so the first login report fails to upload and stays unsent.
		await(() -> ShadowLog.getLogsForTag(PapayaConfig.TAG).stream().anyMatch(i -> i.msg.equals("failed to upload event")));
		assertEquals(1, unsent());
		assertTrue(posts.get(0).matches("/a/loginreport\\Q" + app + "\\Eevent=login&user_id=u7&result=success&duration=\\d+"));
		status = 1;
		// Initializing again resends the stored event, and the resent event must carry the same
		// fields as the first post.
		PPYEventHandler.initialize(ctx);
		await(() -> posts.size() == 2 && unsent() == 0);
		assertEquals(fields(posts.get(0)), fields(posts.get(1)));

		Map<String, Object> p = new HashMap<>();
		p.put("k", "v w");
		// Without KEY_POST_URL the event is not stored.
		PPYEventHandler.onEvent("t_none", p);
		assertEquals(0, unsent());
		p.put(EventRecord.KEY_POST_URL, base + "ev");
		PPYEventHandler.onEvent("t_ev", p);
		PPYEventHandler.loginStart("u8");
		// loginStart for u8 with no success before sessionquit is expected to post a failed login
		// with error_code=99.
		PPYEventHandler.onEvent("sessionquit", null);
		await(() -> posts.size() == 4 && unsent() == 0);
		// The space in "v w" is form-encoded as +.
		assertEquals("/a/ev" + app + "k=v+w", posts.get(2));
		assertTrue(posts.get(3).endsWith("user_id=u8&result=fail&error_code=99"));
	}
}
