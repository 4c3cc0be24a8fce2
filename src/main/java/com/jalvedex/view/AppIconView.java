package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an app's icon in a list row.
 */
public class AppIconView extends ImageView {
	public AppIconView(Context context) {
		super(context);
	}

	public AppIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
