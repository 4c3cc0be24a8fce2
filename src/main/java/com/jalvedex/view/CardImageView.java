package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a card's picture in a list row.
 */
public class CardImageView extends ImageView {
	public CardImageView(Context context) {
		super(context);
	}

	public CardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
