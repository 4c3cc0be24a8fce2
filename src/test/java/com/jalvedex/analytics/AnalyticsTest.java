/*
 * Robolectric tests of the analytics layer that check its effects through the lines written to the
 * log tag PapayaConfig.TAG rather than through return values. DurationTracker timings are matched
 * against their GA event lines and bucket labels. GATrackWrapper is checked for sending hits to
 * the right account and for dropping them after destroy. ExceptionWrapper is checked for logging a
 * crash once and passing it on. Each test reads the captured log through log(), which also clears
 * it, so an assertion sees only lines written since the previous read.
 */
package com.jalvedex.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;

import java.time.Duration;
import java.util.*;
import java.util.regex.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@After
	public void tearDown() {
		Papaya.quit();
		// Idles the main looper after quit so any work queued there runs before the next test
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins every captured message for the tag, one per line, then clears the capture so the next
	 * call returns only newer lines.
	 */
	static String log() {
		String s = ShadowLog.getLogsForTag(PapayaConfig.TAG).stream().map(i -> i.msg + "\n").reduce("", String::concat);
		ShadowLog.clear();
		return s;
	}

	/**
	 * Labels ms the way reports do: it sets ms as the end time of an unnamed record and reads
	 * getLevel. The test expects 150000 to give "120000-".
	 */
	static String bucket(long ms) {
		DurationRecord r = new DurationRecord("");
		r.setEndTime(ms);
		return r.getLevel();
	}

	@Test
	public void durationReportedWithBucket() {
		DurationTracker t = DurationTracker.getInstance();
		// The second start and end on "t_d" is expected to log "exist duration: t_d" and "Duration
		// t_d already ended". Ending "t_none", which was never started, logs "end: t_none".
		for (int i = 0; i < 2; i++) {
			t.startTrack("t_d");
			t.endTrack("t_d");
		}
		t.endTrack("t_none");
		t.dumpAllRecord();
		DurationRecord r = new DurationRecord("t_r");
		r.start();
		// Moving the start 2500 ms back makes the elapsed time about 2500 ms. The regex expects
		// that in bucket 1000-3000, with a four-digit value starting with 2. Starting the ended
		// record again only logs "Duration t_r already started".
		r.setStartTime(r.getStartTime() - 2500);
		r.end();
		r.start();
		t.sendDurationGAReport(r);
		GATrackWrapper.dispatch();
		String log = log();
		assertTrue(log, log.matches("(?s).*category=client_loading_time action=t_r label=1000-3000 value=2\\d{3}\n.*"));
		for (String s : new String[] {"exist duration: t_d", "Duration t_d already ended", "end: t_none", "Duration t_r already started", "Duration t_d ["})
			assertTrue(s, log.contains(s));
		// Durations tracked by name show up only in the dump, never as a GA event.
		assertFalse(log.contains("action=t_d"));
		assertEquals("120000-", bucket(150000));
	}

	@Test
	public void firstPageLoadOncePerSession() throws Exception {
		for (String mode : new String[] {"remote", "local"}) {
			DurationTracker.trackAppStart();
			// The 510 ms sleep after trackAppStart is why the client phase must report at least
			// 510.
			Thread.sleep(510);
			// The page loads twice per mode, and assertNull on each map put proves that every one
			// of the four phases is reported only once.
			for (String h : new String[] {"static_home", "static_home"}) {
				DurationTracker.startLoadEvent(h);
				DurationTracker.trackWebParseEvent(h);
				DurationTracker.setPageLoadMode(h, mode.equals("remote"));
				DurationTracker.trackLoadCompleteEvent(h);
			}
			GATrackWrapper.dispatch();
			Matcher m = Pattern.compile("action=page_static_game_(\\w+)_(\\w+) label=(\\S+) value=(-?\\d+)").matcher(log());
			var v = new HashMap<String, Long>();
			while (m.find()) {
				assertEquals(mode, m.group(1));
				long d = Long.parseLong(m.group(4));
				assertEquals(bucket(d), m.group(3));
				assertNull(v.put(m.group(2), d));
			}
			assertEquals(4, v.size());
			assertTrue(v.get("client") >= 510);
			// Besides each label matching bucket(value), total must equal the sum of client,
			// webload and webparse.
			assertEquals(v.get("total").longValue(), v.get("client") + v.get("webload") + v.get("webparse"));
		}
	}

	@Test
	public void socialOrGameAccount() {
		var app = RuntimeEnvironment.getApplication();
		PapayaConfig.GA_KEY = "S";
		// With GA_GAME_KEY empty, game hits go to the social account S. Once the key is "G" and
		// the wrapper is initialized again, game events go to G while page views stay on S.
		PapayaConfig.GA_GAME_KEY = "";
		GATrackWrapper.initialize(app);
		GATrackWrapper.gameTrackPageView("t_g");
		PapayaConfig.GA_GAME_KEY = "G";
		GATrackWrapper.initialize(app);
		GATrackWrapper.trackPageView("t_p");
		GATrackWrapper.gameTrackEvent("c", "a", "l", 3);
		// Idling 30 s of main-looper time lets the queued hits dispatch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		String log = log();
		for (String s : new String[] {"account=S pageview page=t_g\n", "account=S pageview page=t_p\n", "account=G event category=c action=a label=l value=3\n"})
			assertTrue(log, log.contains(s));
		// After destroy, hits are dropped rather than kept: initializing again and dispatching
		// writes no t_x line.
		GATrackWrapper.destroy();
		GATrackWrapper.trackEvent("c", "t_x", null, 0);
		GATrackWrapper.gameTrackPageView("t_x");
		GATrackWrapper.initialize(app);
		GATrackWrapper.dispatch();
		assertFalse(log().contains("t_x"));
	}

	@Test
	public void crashLoggedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] got = {null};
		try {
			// This handler stands in for the previous default and records what ExceptionWrapper
			// hands on.
			Thread.setDefaultUncaughtExceptionHandler((th, e) -> got[0] = e);
			ExceptionWrapper.register();
			// Registering twice must still log the crash only once, which the lastIndexOf check
			// confirms.
			ExceptionWrapper.register();
			RuntimeException boom = new RuntimeException("boom");
			Thread th = new Thread(() -> { throw boom; }, "t_c");
			th.start();
			th.join();
			assertSame(boom, got[0]);
			String log = log();
			int i = log.indexOf("exception in thread t_c\njava.lang.RuntimeException: boom");
			assertTrue(log, i >= 0 && i == log.lastIndexOf("exception in thread"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
