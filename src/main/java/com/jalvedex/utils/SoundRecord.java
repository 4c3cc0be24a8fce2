package com.jalvedex.utils;

public class SoundRecord {
	private SoundRecord() {
	}

	public static void releaseSound() {
		// Nothing is recorded in this client, so there is nothing to release.
	}
}
