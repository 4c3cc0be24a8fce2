/*
 * Robolectric tests of game notifications made by GameHttpRequestManager.addNotification, observed
 * through the shadow NotificationManager. A tap is simulated by starting ResumeGameService with
 * the notification id. The tests check which activity a tap opens, and that it cancels the
 * notification and runs its callback only once. They also check that a delayed notification is
 * posted by GameNotificationService after the game is left, and is cancelled when that service is
 * destroyed.
 */
package com.jalvedex.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvedex.Papaya;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	List<Object[]> got = new ArrayList<>();

	@After
	public void tearDown() {
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent tap(int id) {
		// Clears earlier starts so the returned intent is the one this tap caused.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildService(ResumeGameService.class, new Intent().putExtra("notification_id", id)).create()
				.startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void tapCancelsBringsAppForwardAndRunsCallbackOnce() {
		CanvasActivity c = Robolectric.buildActivity(CanvasActivity.class).setup().get();
		// The callback is expected to receive the id and "p".
		int id = c.engine.getHttpRequestManager().addNotification("t", "c", 0, 1, a -> got.add(a), "p");
		assertNotNull(nm.getNotification(id));
		assertEquals(EntryActivity.class.getName(), tap(id).getComponent().getClassName());
		// The tap cancels the notification, and a second tap must not run the callback again.
		assertNull(nm.getNotification(id));
		tap(id);
		assertEquals(1, got.size());
		assertArrayEquals(new Object[] { id, "p" }, got.get(0));
	}

	@Test
	public void tapWithoutGameOpensHomeOrApp() {
		// With neither a game nor an entry screen open, a tap launches EntryActivity with
		// ACTION_MAIN. Once an EntryActivity has been set up, a tap opens WebActivity at
		// static_home instead.
		Intent i = tap(1);
		assertEquals(EntryActivity.class.getName() + Intent.ACTION_MAIN, i.getComponent().getClassName() + i.getAction());
		Robolectric.buildActivity(EntryActivity.class).setup();
		i = tap(1);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("static_home", i.getStringExtra("init_url"));
	}

	@Test
	public void delayedNotificationPostedAfterLeavingAndCancelledOnDestroy() throws Exception {
		ActivityController<CanvasActivity> cc = Robolectric.buildActivity(CanvasActivity.class).setup();
		// This overload does not post at once: the notification is absent until the service shows
		// it.
		int id = cc.get().engine.getHttpRequestManager().addNotification("t", "c", 0, 0, 1);
		cc.pause();
		Robolectric.buildActivity(EntryActivity.class).setup().get().finish();
		Intent s;
		// After the game pauses and an EntryActivity finishes, this loop skips other started
		// services until it reaches GameNotificationService.
		while (!(s = shadowOf(app).getNextStartedService()).getComponent().getClassName()
				.equals(GameNotificationService.class.getName()));
		ServiceController<GameNotificationService> sc = Robolectric.buildService(GameNotificationService.class, s)
				.create().startCommand(0, 1);
		// Nothing is posted right after the start command, so the loop polls up to 5 s for the
		// notification to appear.
		assertNull(nm.getNotification(id));
		for (long end = System.currentTimeMillis() + 5000; nm.getNotification(id) == null
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertNotNull(nm.getNotification(id));
		// Destroying the service cancels the notification it posted.
		sc.destroy();
		assertNull(nm.getNotification(id));
	}
}
