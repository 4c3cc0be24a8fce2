/*
 * Robolectric tests of EntryActivity as a tab host. Each tab is a child activity from the
 * LocalActivityManager whose content view holds a WebView, and the helpers child() and page()
 * reach them. The tests cover switching tabs and the GA click event it sends, and badges taken
 * from Papaya's shared values or from activity-local overrides. They also cover the quit dialog on
 * back, opening EXTRA_CHILD_URL in WebActivity only once, and passing menu, configuration and
 * default-key events on to the current tab.
 */
package com.jalvedex.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvedex.Papaya;
import com.jalvedex.analytics.GATrackWrapper;
import com.jalvedex.view.TabBarContentView;
import com.jalvedex.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
	ActivityController<EntryActivity> c;
	EntryActivity a;
	TabBarContentView tabs;

	void start(Intent i) {
		// setup drives the activity to resumed, and the tab bar's tabs view is kept for clicks and
		// selection checks.
		c = Robolectric.buildActivity(EntryActivity.class, i).setup();
		a = c.get();
		tabs = ((com.jalvedex.view.TabBar) a.findViewById(3456)).getTabsView();
	}

	Activity child() {
		return a.getLocalActivityManager().getCurrentActivity();
	}

	String page() {
		// Returns the last URL loaded by the WebView that is the first child of the current tab's
		// content view.
		return shadowOf((WebView) ((ViewGroup) child().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	boolean back() {
		// Sends a back key-down straight to the activity and returns whether it was handled.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@After
	public void tearDown() {
		// Guarded because backOnLastScreenAsksToQuit has already quit Papaya by the time it ends.
		if (Papaya.isInitialized())
			Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapOnTabShowsItsPageOnce() {
		start(new Intent());
		Activity home = child();
		tabs.getTabItem(EntryActivity.IDX_CIRCLE).performClick();
		Activity circle = child();
		assertNotSame(home, circle);
		assertTrue(page().endsWith("static_mycircles"));
		// The tab clicked through IDX_CIRCLE must show as item 1, selected, with item 0 no longer
		// selected.
		assertTrue(tabs.getTabItem(1).isSelected() && !tabs.getTabItem(0).isSelected());
		GATrackWrapper.dispatch();
		assertTrue(ShadowLog.getLogsForTag("papaya").stream().anyMatch(l -> l.msg.contains("category=client_menu_bar action=click_button_circle")));
		// Clicking the selected tab again, or passing the out-of-range indexes IDX_MAX and -1,
		// must leave the same child activity and selection in place.
		tabs.getTabItem(1).performClick();
		a.setCurrentTab(EntryActivity.IDX_MAX);
		a.setCurrentTab(-1);
		assertSame(circle, child());
		assertTrue(tabs.getTabItem(1).isSelected());
	}

	@Test
	public void badgesShowSharedAndLocalValues() {
		start(new Intent());
		Papaya.getTabBadgeValues().setLabel("friends", "3");
		Papaya.getTabBadgeValues().setLabel("more", "1");
		// Setting null clears a label, so the "more" badge (item 4) is hidden while "friends"
		// (item 3) shows 3.
		Papaya.getTabBadgeValues().setLabel("more", null);
		assertEquals("3", tabs.getTabItem(3).getBadgeView().getText().toString());
		assertTrue(tabs.getTabItem(3).getBadgeView().isShown());
		assertFalse(tabs.getTabItem(4).getBadgeView().isShown());
		// A local value overrides the shared one once refreshBadgeValues runs.
		a.setLocalBadgeValue("friends", "7");
		a.refreshBadgeValues();
		assertEquals("7", tabs.getTabItem(3).getBadgeView().getText().toString());
	}

	@Test
	public void backOnLastScreenAsksToQuit() {
		start(new Intent());
		ActivityController<WebActivity> w = Robolectric.buildActivity(WebActivity.class).setup();
		// While a WebActivity is still open, back is handled without any dialog. The quit dialog
		// appears only after that activity finishes and this one resumes.
		assertTrue(back());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		w.get().finish();
		c.pause().resume();
		assertTrue(back());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Papaya.getString("dialog_quit_message"), shadowOf(d).getMessage().toString());
		// Confirming quits Papaya, dismisses the dialog and finishes the activity, but only after
		// the main looper runs.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Papaya.isInitialized());
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void childUrlOpensOnce() {
		start(new Intent().putExtra(EntryActivity.EXTRA_CHILD_URL, "static_friends"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("static_friends", next.getStringExtra("init_url"));
		// No second start after pause and resume, so the child URL is opened only once.
		c.pause().resume();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Records the last menu item or configuration it receives, so the test can see what reaches
	 * the current tab.
	 */
	public static class Spy extends Fragment {
		Object got;
		{ setHasOptionsMenu(true); }
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			got = item;
			return true;
		}
		@Override
		public void onConfigurationChanged(Configuration cfg) {
			got = cfg;
		}
	}

	@Test
	public void menuKeysAndRotationReachTheTab() {
		start(new Intent());
		Activity home = child();
		Spy spy = new Spy();
		home.getFragmentManager().beginTransaction().add(spy, "s").commitNow();
		// Menu item 42, clicked on the host, must arrive at the fragment inside the current tab.
		assertTrue(shadowOf(a).clickMenuItem(42));
		assertEquals(42, ((MenuItem) spy.got).getItemId());
		Configuration cfg = new Configuration(a.getResources().getConfiguration());
		cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
		a.onConfigurationChanged(cfg);
		assertSame(cfg, spy.got);
		SpannableStringBuilder keys = new SpannableStringBuilder();
		Selection.setSelection(keys, 0);
		// Sets the tab's private default-key fields so that a digit is treated as dialer input.
		// The host must forward key 5, and the tab then starts a tel:5 intent.
		ReflectionHelpers.setField(home, "mDefaultKeySsb", keys);
		ReflectionHelpers.setField(home, "mDefaultKeyMode", Activity.DEFAULT_KEYS_DIALER);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)));
		assertEquals("tel:5", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
