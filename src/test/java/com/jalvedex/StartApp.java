/*
 * Launches EntryActivity with a launcher intent and prints, rather than asserts, what the app
 * shows. It prints whether Papaya started, each tab's name with the selected one marked, and the
 * last page loaded in the first WebView found. It then lays the window out at 480 by 800, draws it
 * with native graphics into a bitmap and saves it as a PNG under target. Finally it quits and runs
 * the main looper so the quit work is done.
 */
package com.jalvedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.view.TabBarContentView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, on Robolectric as the host, and prints what the screen
 * holds. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
		// Runs the work posted to the main looper during setup, so the tabs and the page are in
		// place before they are printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Papaya initialized: " + Papaya.isInitialized());
		TabBarContentView tabs = ((com.jalvedex.view.TabBar) entry.findViewById(3456)).getTabsView();
		for (int i = 0; i < EntryActivity.IDX_MAX; i++) {
			System.out.println("tab " + i + " " + EntryActivity.TAB_IDX_NAME.get(i)
					+ (tabs.getTabItem(i).isSelected() ? "  <- shown" : ""));
		}
		// findWebView searches depth first and takes the first WebView it meets.
		System.out.println("page: " + shadowOf(findWebView(entry.getWindow().getDecorView())).getLastLoadedUrl());

		View screen = entry.getWindow().getDecorView();
		// Measuring with EXACTLY to the bitmap's size, then laying out at the same bounds, makes
		// the drawn window fill the 480 by 800 bitmap.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + png.getAbsolutePath());
		// Gives the POTP link a moment to reach the stand-in server before quitting.
		Thread.sleep(1000);
		Papaya.quit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when no WebView is found in v or under it.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null)
					return w;
			}
		}
		return null;
	}
}
