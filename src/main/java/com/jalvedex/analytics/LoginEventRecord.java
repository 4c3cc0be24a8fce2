/*
 * Builds a login report in two forms, success with a duration or failure with an error code. Both
 * run the private constructor first, and it layers the event name, user id and post address over
 * the extra params.
 */
package com.jalvedex.analytics;

import com.jalvedex.base.PapayaConfig;

import java.util.Map;

/**
 * A login's result, posted to the login report address on PapayaConfig.DEFAULT_WEB_URL.
 */
public class LoginEventRecord extends EventRecord {
	public static final String LOGIN_REPORT_PATH = "loginreport";

	public LoginEventRecord(long duration, String appId, String userId, Map<String, Object> extra) {
		this(appId, userId, extra);
		params.put("result", "success");
		params.put("duration", duration);
	}

	public LoginEventRecord(String errorCode, String appId, String userId, Map<String, Object> extra) {
		this(appId, userId, extra);
		params.put("result", "fail");
		params.put("error_code", errorCode);
	}

	private LoginEventRecord(String appId, String userId, Map<String, Object> extra) {
		super(appId, extra);
		params.put("event", "login");
		params.put("user_id", userId);
		// These puts come after super copies extra, so any same-named key in extra is overwritten.
		params.put(KEY_POST_URL, PapayaConfig.DEFAULT_WEB_URL + LOGIN_REPORT_PATH);
	}
}
