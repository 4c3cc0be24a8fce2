package com.jalvedex.view;

public class TakePhotoBridge {
	private TakePhotoBridge() {
	}

	public static void clear() {
		// No photo request is kept between screens.
	}
}
