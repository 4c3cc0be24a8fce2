/*
 * Tests the POTP link that Papaya.initialize opens. A local ServerSocket listens, and each packet
 * is read as one line of UTF-8 text. start quits any running instance and waits for its thread,
 * then writes the port into the package metadata and initializes again. It then accepts the new
 * connection. tearDown quits and closes the listener, so no test leaves a link or port open for
 * the next one.
 */
package com.jalvedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalvedex.analytics.GATrackWrapper;
import com.jalvedex.analytics.PPYReferralReceiver;
import com.jalvedex.base.PapayaThread;
import com.jalvedex.base.Session;
import com.jalvedex.service.NotifyingService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PotpLinkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServerSocket server;

	@After
	public void tearDown() throws Exception {
		if (Papaya.isInitialized()) quit();
		if (server != null) server.close();
	}

	private void quit() {
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int listen() throws Exception {
		// Port 0 lets the system pick a free port. The 10-second timeout makes accept fail rather
		// than hang when no link arrives.
		server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
		server.setSoTimeout(10000);
		return server.getLocalPort();
	}

	private BufferedReader start(int port) throws Exception {
		PapayaThread t = Papaya.papaya;
		if (Papaya.isInitialized()) quit();
		// Waits up to five seconds for the previous instance's thread to end before a new start.
		if (t != null) t.join(5000);
		// Dispatches pending tracking and clears the log, so a later log check sees only events
		// from this start.
		GATrackWrapper.dispatch();
		ShadowLog.clear();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("potp_port", port);
		Papaya.initialize(app);
		// Returns null without accepting when the port is not the listener's, as in
		// noServerTracksConnectFail where nothing listens.
		if (server == null || port != server.getLocalPort()) return null;
		Socket s = server.accept();
		s.setSoTimeout(10000);
		return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	}

	private static void lines(BufferedReader in, String... expected) throws Exception {
		for (String l : expected) assertEquals(l, in.readLine());
	}

	@Test
	public void packetsReachServerInOrder() throws Exception {
		BufferedReader in = start(listen());
		Papaya.send(7, "a", 1);
		Papaya.send(Arrays.asList(8, "b"));
		Papaya.getSession().login();
		// Packets arrive in call order after the opening [2,144]. Its 144 is the VERSION that
		// StartTest expects from the metadata.
		lines(in, "[2,144]", "[7,\"a\",1]", "[8,\"b\"]", "[1,null]");
	}

	@Test
	public void noServerTracksConnectFail() throws Exception {
		// Binding a socket and closing it at once gives a port that nothing listens on.
		ServerSocket dead = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
		dead.close();
		start(dead.getLocalPort());
		long end = System.currentTimeMillis() + 10000;
		String hit = "event category=client_loading_time action=potp_connect_fail label=null value=-1";
		// Polls every 20 ms for up to 10 seconds, dispatching on each round so the tracked event
		// reaches the log.
		while (!logged(hit)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
			GATrackWrapper.dispatch();
		}
	}

	private static boolean logged(String s) {
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("papaya")) if (i.msg.contains(s)) return true;
		return false;
	}

	@Test
	public void quitThenStartAgain() throws Exception {
		quit();
		SharedPreferences prefs = app.getSharedPreferences("ppy_preferences", 0);
		prefs.edit().putInt("user_id", 42).commit();
		int port = listen();
		BufferedReader in = start(port);
		Session old = Papaya.getSession();
		lines(in, "[2,144]");
		prefs.edit().clear().commit();
		shadowOf(app).clearStartedServices();
		Papaya.quit();
		// Right after quit the old session is still current. Only once the main looper has run are
		// the thread and session replaced.
		assertSame(old, Papaya.getSession());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(in.readLine());
		assertNull(Papaya.papaya);
		assertNotSame(old, Papaya.getSession());
		// The preferences were cleared before quitting, yet after the quit they hold user_id 42
		// again.
		assertEquals(42, prefs.getInt("user_id", 0));
		assertEquals(NotifyingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Sent while no link is up. The next start's lines show only [2,144] and [10], so this
		// packet is not delivered.
		Papaya.send(9);
		in = start(port);
		assertTrue(Papaya.isInitialized());
		assertEquals(42, Papaya.getSession().getUserID());
		Papaya.send(10);
		lines(in, "[2,144]", "[10]");
	}

	@Test
	public void referrerSentOnceAtNextStart() throws Exception {
		new PPYReferralReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=t"));
		int port = listen();
		// On the first start the referrer packet comes before [2,144]. On the second start it is
		// gone.
		lines(start(port), "[3,\"utm_source=t\"]", "[2,144]");
		lines(start(port), "[2,144]");
	}
}
