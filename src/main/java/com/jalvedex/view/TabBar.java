package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * The bar at the bottom of the tab screen, holding the row of tabs.
 */
public class TabBar extends FrameLayout {
	private final TabBarContentView tabsView;

	public TabBar(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(38, 50, 56));
		tabsView = new TabBarContentView(context);
		addView(tabsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public TabBarContentView getTabsView() {
		return tabsView;
	}
}
