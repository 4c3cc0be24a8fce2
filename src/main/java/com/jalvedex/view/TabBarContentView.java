/*
 * Lays out a horizontal row of tabs with equal widths. Each tab is a TabItem whose background
 * changes color while it is selected, with a badge over the top-right corner of its icon. addTab
 * gives each tab its position at the time it is added, so indexes run 0, 1, 2 in adding order and
 * match getTabItem and setFocusedTab. A tap only reports that index to the single listener, and
 * the selected look changes only through setFocusedTab.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The row of tabs. A tap on a tab tells the listener; the caller then focuses the tab it shows.
 */
public class TabBarContentView extends LinearLayout {
	public interface OnTabSelectionListener {
		void onTabSelected(TabBarContentView group, int idx);
	}

	/**
	 * One tab: its icon with the badge in a corner, and its text below.
	 */
	public static class TabItem extends LinearLayout {
		private final TextView textView;
		private final BadgeView badgeView;

		public TabItem(Context context, Drawable icon, String text) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			// The selected entry goes first because a StateListDrawable uses the first entry that
			// matches. The empty state set matches every state, so placed first it would hide the
			// selected color.
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.rgb(84, 110, 122)));
			background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			setBackground(background);

			FrameLayout iconFrame = new FrameLayout(context);
			ImageView iconView = new ImageView(context);
			iconView.setImageDrawable(icon);
			iconFrame.addView(iconView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// BadgeView starts hidden and shows only once setBadgeValue gets a non-empty value
			// through getBadgeView.
			badgeView = new BadgeView(context);
			iconFrame.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			addView(iconFrame);

			textView = new TextView(context);
			textView.setText(text);
			textView.setTextColor(Color.WHITE);
			addView(textView);
		}

		public TextView getTextView() {
			return textView;
		}

		public BadgeView getBadgeView() {
			return badgeView;
		}
	}

	private final ArrayList<TabItem> items = new ArrayList<TabItem>();
	private OnTabSelectionListener listener;

	public TabBarContentView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void addTab(Drawable icon, String text) {
		// The index is taken before the add, so the first tab gets 0. No method here removes a
		// tab, so these indexes stay valid.
		final int idx = items.size();
		TabItem item = new TabItem(getContext(), icon, text);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so a listener set after the tabs were added
				// still hears them. A tap with no listener set is dropped.
				if (listener != null)
					listener.onTabSelected(TabBarContentView.this, idx);
			}
		});
		items.add(item);
		// A width of 0 with weight 1 splits the row evenly among the tabs, so five tabs each get a
		// fifth of the width.
		addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TabItem getTabItem(int idx) {
		// Throws IndexOutOfBoundsException for an index below 0 or at or above the tab count.
		return items.get(idx);
	}

	public void setFocusedTab(int idx) {
		// An idx that matches no tab, such as -1, clears the selection on every tab.
		for (int i = 0; i < items.size(); i++)
			items.get(i).setSelected(i == idx);
	}

	public void setOnTabSelectionListener(OnTabSelectionListener listener) {
		this.listener = listener;
	}
}
