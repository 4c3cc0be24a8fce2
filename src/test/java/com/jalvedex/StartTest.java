/*
 * Tests how the app starts: EntryActivity's tab bar and first page, and a warning when the data
 * folder is nearly full. Further tests cover initialize right after quit, a launch intent that
 * picks tab and page, settings from metadata with their fallbacks, the language taken from the
 * locale, and resources looked up by name. After each test Papaya quits and the main looper runs,
 * so posted quit work ends before the next test. shownPage reads the last URL loaded into the
 * WebView that the current tab's child activity shows.
 */
package com.jalvedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.view.TabBar;

import java.io.InputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void quit() {
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EntryActivity launch(Intent intent) {
		return Robolectric.buildActivity(EntryActivity.class, intent.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	static String shownPage(EntryActivity entry) {
		ViewGroup content = entry.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.content);
		// The WebView is the content's first child because WebActivity sets it as its whole
		// content view.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void startShowsFiveTabsAndTheHomePage() {
		// Papaya is already initialized before any activity is built here.
		assertTrue(Papaya.isInitialized());
		EntryActivity entry = launch(new Intent(Intent.ACTION_MAIN));
		TabBar bar = entry.findViewById(3456);
		assertEquals(EntryActivity.IDX_MAX, bar.getTabsView().getChildCount());
		assertTrue(bar.getTabsView().getTabItem(EntryActivity.IDX_HOME).isSelected());
		assertFalse(bar.getTabsView().getTabItem(EntryActivity.IDX_GAME).isSelected());
		// The home page name static_home comes out resolved against the web base URL.
		assertEquals("http://sdk-host.example/a/static_home", shownPage(entry));
	}

	@Test
	public void nearlyFullDataFolderIsWarnedOf() {
		quit();
		ShadowToast.reset();
		// The stats are counted in blocks, so only two starts are made. With 100000 available
		// blocks the space stays above LOW_FREE_SPACE, and with 10 it falls below. Only the second
		// start warns, giving one toast.
		for (int free : new int[] { 100000, 10 }) {
			ShadowStatFs.registerStats(Papaya.getApplicationContext().getFilesDir(), 100000, free, free);
			Papaya.initialize(Papaya.getApplicationContext());
			quit();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Storage is nearly full", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initializeRightAfterQuitKeepsTheNewLink() {
		// No looper run between quit and initialize. The test checks that quit work still queued
		// does not undo the new instance once it runs.
		Papaya.quit();
		Papaya.initialize(Papaya.getApplicationContext());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Papaya.isInitialized());
		assertNotNull(Papaya.papaya);
	}

	@Test
	public void launchIntentChoosesTabAndPage() {
		EntryActivity entry = launch(new Intent(Intent.ACTION_MAIN).putExtra("active_tab", "friends")
				.putExtra("active_tab_url", "http://localhost/friends.html"));
		assertTrue(((TabBar) entry.findViewById(3456)).getTabsView().getTabItem(EntryActivity.IDX_FRIENDS).isSelected());
		assertEquals("http://localhost/friends.html", shownPage(entry));
	}

	@Test
	public void settingsComeFromMetaDataAndMissingKeysKeepTheirRules() {
		assertEquals(0, PapayaConfig.CLIENTTYPE);
		assertEquals("static_game", PapayaConfig.INIT_GAME_URL);
		assertEquals("Jalvedex", PapayaConfig.TAB_GAME_LABEL);
		assertTrue(PapayaConfig.ENABLE_NOTIFICATION);
		assertEquals(144, PapayaConfig.VERSION);
		assertEquals("localhost", PapayaConfig.POTP_HOST);
		assertEquals("content://com.jalvedex.webcache/cache/", com.jalvedex.web.WebConstants.CONTENT_WEB_CACHE_PREFIX);
		assertNull(PapayaConfig.GA_KEY);
		android.os.Bundle meta = shadowOf(Papaya.getApplicationContext().getPackageManager())
				.getInternalMutablePackageInfo("com.jalvedex").applicationInfo.metaData;
		// Removing these keys and running setup again shows each key's own fallback. SOURCE
		// becomes null, VERSION becomes DEFAULT_VERSION, notifications go off and the client type
		// is 0.
		for (String key : new String[] { "source", "version", "enable_notification", "clientType" })
			meta.remove(key);
		PapayaConfig.setup(Papaya.getApplicationContext());
		assertNull(PapayaConfig.SOURCE);
		assertEquals(PapayaConfig.DEFAULT_VERSION, PapayaConfig.VERSION);
		assertFalse(PapayaConfig.ENABLE_NOTIFICATION);
		assertEquals(0, PapayaConfig.CLIENTTYPE);
	}

	@Test
	public void languageFollowsTheLocale() throws Exception {
		Locale saved = Locale.getDefault();
		// Each pair gives a locale language and the expected LANG. zh and cn both give zh_CN, and
		// fr gives en.
		String[][] cases = { { "de", "de" }, { "ru", "ru" }, { "zh", "zh_CN" }, { "cn", "zh_CN" }, { "fr", "en" } };
		try {
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0]));
				// c[0] is the assert message, naming the locale that failed.
				assertEquals(c[0], c[1], freshConfigClass().getField("LANG").get(null));
			}
		} finally {
			// The default locale is restored even when an assert fails, so later tests keep the
			// original one.
			Locale.setDefault(saved);
		}
	}

	/** PapayaConfig picks LANG once at class load, so each locale needs the class loaded anew. */
	private static Class<?> freshConfigClass() throws Exception {
		final String name = PapayaConfig.class.getName();
		final byte[] bytes;
		// Reads PapayaConfig's class bytes so a child loader can define a copy of its own.
		try (InputStream in = PapayaConfig.class.getResourceAsStream("PapayaConfig.class")) {
			bytes = in.readAllBytes();
		}
		return Class.forName(name, true, new ClassLoader(StartTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				// Only PapayaConfig is defined anew, and every other class comes from the parent.
				// Class.forName with true then runs the copy's static setup under the new default
				// locale.
				return n.equals(name) ? defineClass(n, bytes, 0, bytes.length) : super.loadClass(n, resolve);
			}
		});
	}

	@Test
	public void resourcesByName() {
		assertEquals("Home", Papaya.getString("tab_home"));
		// A missing string name gives an empty string rather than an error.
		assertEquals("", Papaya.getString("no_such_string"));
		assertTrue(Papaya.getDrawable("icons_home") instanceof BitmapDrawable);
		// A missing drawable comes back as a red ColorDrawable, and the same object is returned
		// each time.
		ColorDrawable missing = (ColorDrawable) Papaya.getDrawable("no_such_drawable");
		assertEquals(Color.RED, missing.getColor());
		assertSame(missing, Papaya.getDrawable("no_such_drawable"));
		assertEquals(24, Papaya.getBitmapDrawable("icons_home").getBitmap().getWidth());
		Bitmap missingBitmap = Papaya.getBitmapDrawable("no_such_bitmap").getBitmap();
		// A missing bitmap comes back 1 pixel wide, is shared between calls, and its failure is
		// logged under PapayaConfig.TAG.
		assertEquals(1, missingBitmap.getWidth());
		assertSame(missingBitmap, Papaya.getBitmapDrawable("no_such_bitmap").getBitmap());
		assertTrue(ShadowLog.getLogsForTag(PapayaConfig.TAG).stream().anyMatch(l -> l.msg.equals("Can't decode bitmap from resource: no_such_bitmap")));
	}
}
