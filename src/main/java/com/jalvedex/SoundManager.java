package com.jalvedex;

import android.content.Context;

public class SoundManager {
	private SoundManager() {
	}

	public static void initialize(Context context) {
		// No sound is played by this client, so nothing is loaded.
	}
}
