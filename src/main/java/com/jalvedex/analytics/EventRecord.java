package com.jalvedex.analytics;

import com.jalvedex.utils.LogUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event to report: its params, one of which (KEY_POST_URL) is the address it is posted to.
 * Its id is the database row that keeps it until the server confirms it.
 */
public class EventRecord {
	public static final String KEY_POST_URL = "post_url";
	public static final String KEY_APP_ID = "app_id";

	private final String appId;
	protected final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private long id = -1;

	public EventRecord(String appId, Map<String, Object> params) {
		this.appId = appId;
		if (params != null)
			this.params.putAll(params);
	}

	public String getAppId() {
		return appId;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Null when the params name no address.
	 */
	public String getPostUrl() {
		Object url = params.get(KEY_POST_URL);
		return url == null ? null : url.toString();
	}

	/**
	 * The app id and every param but the address, form-encoded.
	 */
	public String toURLPostParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(KEY_APP_ID).append('=').append(URLEncoder.encode(String.valueOf(appId), "UTF-8"));
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (!KEY_POST_URL.equals(e.getKey())) {
					sb.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
		} catch (Exception e) {
			LogUtils.w(e, "Failed to encode event");
		}
		return sb.toString();
	}
}
