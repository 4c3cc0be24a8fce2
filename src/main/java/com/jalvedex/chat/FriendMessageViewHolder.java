/*
 * Looks up the app icon, image and message views of one friend-message layout by name once, and
 * keeps them in public fields for later use.
 */
package com.jalvedex.chat;

import android.view.View;
import android.widget.TextView;

import com.jalvedex.utils.ViewUtils;
import com.jalvedex.view.AppIconView;
import com.jalvedex.view.CardImageView;

public class FriendMessageViewHolder {
	
	public AppIconView appIconView;
	public CardImageView imageView;
	public TextView messageView;
	
	public FriendMessageViewHolder(View layout) {
		appIconView = (AppIconView) ViewUtils.find(layout, "app_icon");
		// The icon view is set unfocusable, so focus does not land on it.
		appIconView.setFocusable(false);
		imageView = (CardImageView) ViewUtils.find(layout, "image");
		messageView = (TextView) ViewUtils.find(layout, "message");
	}

}
