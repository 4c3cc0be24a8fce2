package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.utils.LangUtils;

/**
 * A small label on a tab, shown only while it has a value.
 */
public class BadgeView extends TextView {
	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(211, 47, 47));
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void setBadgeValue(String value) {
		setText(value);
		setVisibility(LangUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
	}
}
