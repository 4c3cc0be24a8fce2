package com.jalvedex.web;

public class PotpPhotoUploadHelper {
  private PotpPhotoUploadHelper() {
  }

  public static void clear() {
    // No upload is kept between sessions.
  }
}
