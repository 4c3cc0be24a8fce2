/*
 * Declares no fields or methods, so it carries no data or behavior.
 */
package com.jalvedex.utils;

public class AppUrlInfo {
}
