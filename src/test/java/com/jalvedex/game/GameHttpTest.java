/*
 * Robolectric tests of GameHttpRequestManager against a local HttpServer. Requests are queued with
 * add or addPost, and each reply reaches the ObjNative callback as an array of id, 1 or 0, body
 * and param. The body arrives as script objects when the boolean is true and as raw bytes
 * otherwise. The tests also cover failures, cancelling a request whose reply is still held, and
 * the static JSON helpers.
 */
package com.jalvedex.game;

import static com.jalvedex.game.GameHttpRequestManager.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvedex.Papaya;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameHttpTest {
	/**
	 * J is the server's default reply and D is what jsonDumps writes after parsing it: the tests
	 * expect 1.7 as 1, and true and false as 1 and 0.
	 */
	static final String J = "{\"k\":[1.7,true,false,null,\"s\"]}", D = "{\"k\":[1,1,0,null,\"s\"]}";
	HttpServer srv;
	String base;
	volatile String body;
	/**
	 * held opens when /slow arrives; hold keeps that request waiting until the test or tearDown
	 * releases it.
	 */
	CountDownLatch held = new CountDownLatch(1), hold = new CountDownLatch(1);
	BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
	ObjNative func = a -> got.add(a);
	GameHttpRequestManager m = new GameEngine().getHttpRequestManager();

	@Before
	public void setUp() throws Exception {
		srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		srv.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			// /slow blocks its handler thread, so the cached pool is what lets other requests run
			// meanwhile.
			if (p.equals("/slow")) {
				held.countDown();
				try { hold.await(5, SECONDS); } catch (InterruptedException e) {}
			}
			body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			byte[] r = (p.equals("/p") ? "ok" : J).getBytes();
			// /none answers 404, /p answers "ok", and any other path answers J.
			x.sendResponseHeaders(p.equals("/none") ? 404 : 200, r.length);
			x.getResponseBody().write(r);
			x.close();
		});
		srv.setExecutor(Executors.newCachedThreadPool());
		srv.start();
		base = "http://localhost:" + srv.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		// Releases any held /slow request so that stopping the server does not wait on it.
		hold.countDown();
		srv.stop(0);
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Object[] next() throws Exception {
		// Waits up to 10 s for a callback; a null result means none came.
		Object[] a = got.poll(10, SECONDS);
		assertNotNull(a);
		return a;
	}

	@Test
	public void getHandsReplyAsScriptObjectsOrBytes() throws Exception {
		int id = m.add(base + "j", true, func);
		Object[] a = next();
		// Without an extra param, the fourth slot is null.
		assertEquals(Arrays.asList(id, 1, null), Arrays.asList(a[0], a[1], a[3]));
		assertEquals(D, jsonDumps(a[2]));
		id = m.add(base + "j", false, func, 7, "t");
		a = next();
		// With the boolean false, the body comes back as the bytes of J.
		assertEquals(Arrays.asList(id, 1, J), Arrays.asList(a[0], a[1], new String((byte[]) a[2])));
	}

	@Test
	public void postSendsFormBodyAndHandsParamBack() throws Exception {
		Map<Object, Object> p = new LinkedHashMap<>();
		p.put("a", 1);
		p.put("b".getBytes(), "x y&".getBytes());
		int id = m.addPost(base + "p", false, func, p, 0, null);
		Object[] a = next();
		// Keys and values, whether strings or bytes, are joined in map order and percent-encoded,
		// with space as %20 and & as %26.
		assertEquals("a=1&b=x%20y%26", body);
		assertEquals(Arrays.asList(id, 1, "ok", p), Arrays.asList(a[0], a[1], new String((byte[]) a[2]), a[3]));
	}

	@Test
	public void notFoundOrRefusedGivesFailure() throws Exception {
		int id = m.addPost(base + "none", true, func, "q", 0, null);
		assertArrayEquals(new Object[] { id, 0, null, "q" }, next());
		// Binding port 0 and then closing the socket yields a port with no listener, so the
		// connection is refused. That also gives 0 and a null body.
		ServerSocket s = new ServerSocket(0);
		s.close();
		id = m.add("http://localhost:" + s.getLocalPort() + "/", true, func);
		assertArrayEquals(new Object[] { id, 0, null, null }, next());
	}

	@Test
	public void cancelDropsLateReply() throws Exception {
		int id = m.add(base + "slow", true, func);
		assertTrue(held.await(5, SECONDS));
		assertTrue(m.cancel(id));
		// A second cancel returns false because the id is no longer pending.
		assertFalse(m.cancel(id));
		hold.countDown();
		// Joins the UrlConnection threads so that any late callback would already have arrived
		// before the check that none did.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("UrlConnection"))
				t.join(5000);
		assertTrue(got.isEmpty());
	}

	@Test
	public void scriptJson() {
		// Leading whitespace is accepted, truncated JSON gives null, and byte arrays are dumped as
		// strings.
		assertEquals(D, jsonDumps(jsonString2java(" " + J)));
		assertEquals(5, jsonString2java("5"));
		assertEquals("\"x\"", jsonDumps(jsonString2java("\"x\"")));
		assertNull(jsonString2java("[1,"));
		assertEquals("[1,null,\"a\"]", jsonDumps(Arrays.asList(1, null, "a".getBytes())));
	}
}
