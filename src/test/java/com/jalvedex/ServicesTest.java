/*
 * Checks Papaya's outside services under Robolectric, mostly through messages logged under the
 * papaya tag. It covers sharing through a chooser, pay-per-action calls, the offer wall, the
 * Facebook login cycle and the friend message row's view holder. A built WebActivity serves as the
 * screen that starts activities. tearDown restores PapayaConfig.LANG, which offerWall changes,
 * then quits and runs the main looper so each test ends with Papaya stopped.
 */
package com.jalvedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvedex.ads.OfferSDKWrapper;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.PapayaThread;
import com.jalvedex.chat.FriendMessageViewHolder;
import com.jalvedex.facebook.FacebookWrapper;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read when the test object is made, before a test changes LANG, so tearDown can put it back.
	 */
	private final String lang = PapayaConfig.LANG;

	@After
	public void tearDown() {
		PapayaConfig.LANG = lang;
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String log() {
		// Joins all messages into one string, used both as the checked text and as the failure
		// message.
		return ShadowLog.getLogsForTag("papaya").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	private WebActivity screen() {
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	@Test
	public void shareToFriend() {
		WebActivity a = screen();
		Papaya.shareToFriend(a, "Share", "subj", "text");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
		// A null title and an empty title each start nothing, as the null check after both calls
		// shows.
		Papaya.shareToFriend(a, null, "subj", "text");
		Papaya.shareToFriend(a, "", "subj", "text");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void payPerAction() {
		// Restarts with user_id 42 saved first, so the second pay-per-action log line names user
		// 42.
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
		app.getSharedPreferences(PapayaConfig.PPY_PREFERENCE, 0).edit().putInt("user_id", 42).commit();
		Papaya.initialize(app);
		PapayaConfig.PPA_REGISTER = "reg";
		Papaya.ppaRegister();
		// ppaRegister reports the action named in PPA_REGISTER, here reg.
		assertTrue(log(), log().contains("tapjoy action reg complete"));
		Papaya.tapjoyPPA("buy");
		assertTrue(log(), log().contains("tapjoy action buy complete for user 42"));
	}

	@Test
	public void offerWall() {
		PapayaConfig.OFFER_KEY = "ok";
		OfferSDKWrapper.initialize(app);
		// With a null context no offer wall line is logged.
		OfferSDKWrapper.show(null);
		assertFalse(log().contains("offer wall"));
		PapayaConfig.LANG = "zh_CN";
		OfferSDKWrapper.show(app);
		assertTrue(log(), log().contains("offer wall for user 0: key ok, lang zh_CN"));
		PapayaConfig.LANG = "de";
		// With de the wall is asked for en, while zh_CN above is passed on unchanged.
		OfferSDKWrapper.show(app);
		assertTrue(log(), log().contains("key ok, lang en"));
	}

	@Test
	public void facebook() throws Exception {
		List<List> sent = new ArrayList<>();
		// A PapayaThread whose send only records packets lets the test see what Facebook login
		// sends, with no link open.
		Papaya.papaya = new PapayaThread() {
			public void send(List d) {
				sent.add(d);
			}
		};
		assertFalse(FacebookWrapper.isSessionValid());
		WebActivity login = screen();
		FacebookWrapper.login(login);
		String token = FacebookWrapper.getAccessToken();
		assertTrue(FacebookWrapper.isSessionValid());
		// login finishes the screen it was given and sends exactly one [1, token] packet.
		assertTrue(login.isFinishing());
		assertEquals(Arrays.asList(Arrays.asList(1, token)), sent);

		// Calling initialize again keeps the session valid with the same token.
		FacebookWrapper.initialize(app);
		assertTrue(FacebookWrapper.isSessionValid());
		assertEquals(token, FacebookWrapper.getAccessToken());

		FacebookWrapper.logout();
		// Waits up to five seconds, checking every 10 ms, for logout to end the session.
		for (long end = System.currentTimeMillis() + 5000; FacebookWrapper.isSessionValid()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(10);
		assertFalse(FacebookWrapper.isSessionValid());
		FacebookWrapper.initialize(app);
		assertFalse(FacebookWrapper.isSessionValid());
		// Login with a null screen makes no session and sends nothing, so one packet stays the
		// total.
		FacebookWrapper.login(null);
		assertFalse(FacebookWrapper.isSessionValid());
		assertEquals(1, sent.size());
	}

	@Test
	public void friendMessageRow() {
		View row = LayoutInflater.from(app).inflate(R.layout.friend_message_row, null);
		// Made focusable first, so the last assert shows that building the view holder turns
		// focusability off on the icon.
		row.findViewById(R.id.app_icon).setFocusable(true);
		FriendMessageViewHolder h = new FriendMessageViewHolder(row);
		assertSame(row.findViewById(R.id.app_icon), h.appIconView);
		assertSame(row.findViewById(R.id.image), h.imageView);
		assertSame(row.findViewById(R.id.message), h.messageView);
		assertFalse(h.appIconView.isFocusable());
	}
}
