/*
 * Holds the timing of one initial page load, split into client, web-load and web-parse phases and
 * kept in a static map by page name. getPageEvent creates at most one event, and only for one of
 * the two initial pages, until clear() resets the flag. Action names are stored as patterns that
 * get "remote" or "local" filled in from the remote flag when they are read. Each duration is
 * turned into a range label by the same bucketing DurationRecord uses. finish() empties the map
 * but keeps the flag set, so no new event is created until clear() runs.
 */
package com.jalvedex.analytics;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LangUtils;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;
import java.util.Vector;

public class LoadPageEvent {
	/**
	 * Millisecond boundaries for the range labels; they match DurationRecord's, so labels from
	 * both classes line up.
	 */
	private static final int[] LEVELS = {0, 500, 1000, 3000, 5000, 10000, 20000, 30000, 60000, 120000};
	private static HashMap<String, LoadPageEvent> event_map = new HashMap<String, LoadPageEvent>();
	/**
	 * Built on the first getPageEvent call from PapayaConfig as it is at that moment; later config
	 * changes are not picked up.
	 */
	private static Vector<String> initialPages;
	/**
	 * Set when the first initial-page event is created; only clear() resets it.
	 */
	private static boolean initPageLoaded = false;
	static final String CATEGORY = "client_loading_time";

	private String pageName = null;
	private long client_duration;
	private long webload_duration;
	private long webparse_duration;
	private boolean remote = false;
	private String client_action = null;
	private String web_action_load = null;
	private String web_action_parse = null;
	private String total_action_load = null;

	private LoadPageEvent(String pagename) {
		this.pageName = pagename;
	}

	public static LoadPageEvent getPageEvent(@NonNull String pagename) {
		if (initialPages == null) {
			initialPages = new Vector<String>();
			initialPages.add("static_newregnavi_tb");
			initialPages.add((PapayaConfig.CLIENTTYPE == 0)?"static_home":PapayaConfig.INIT_GAME_URL);
		}
		LoadPageEvent event = event_map.get(pagename);
		// An existing event is always returned. A new one is created only for an initial page and
		// only if none was created since the last clear. For example, after "static_newregnavi_tb"
		// has been requested, a first request for the home page returns null.
		if (event == null && initialPages.contains(pagename) && !initPageLoaded) {
			initPageLoaded = true;
			event = new LoadPageEvent(pagename);
			event_map.put(pagename, event);
		}
		return event;
	}

	/**
	 * Resets both the map and the flag, unlike finish, which empties the map only.
	 */
	static void clear() {
		initPageLoaded = false;
		event_map.clear();
	}

	static void finish() {
		event_map.clear();
	}

	public static LoadPageEvent removePageEvent(String pagename) {
		return event_map.remove(pagename);
	}

	public String getWebLoadAction() {
		// A null pattern stays null; otherwise LangUtils.format receives the pattern with "remote"
		// or "local" as its argument, chosen by the flag at read time.
		return (web_action_load != null)?LangUtils.format(web_action_load, (remote?"remote":"local")):null;
	}

	public void setClientAction(String action) {
		this.client_action = action;
	}

	public void setWebLoadAction(String action) {
		this.web_action_load = action;
	}

	public String getClientAction() {
		return (client_action != null)?LangUtils.format(client_action, (remote?"remote":"local")):null;
	}

	public long getWebLoadDuration() {
		return webload_duration;
	}

	public String getPageName() {
		return pageName;
	}

	public void setWebLoadDuration(long webload_duration) {
		this.webload_duration = webload_duration;
	}

	public void setClientDuration(long client_duration) {
		this.client_duration = client_duration;
	}

	public String getClientEventLabel() {
		return valueToLevel(client_duration);
	}

	public String getWebLoadEventLabel() {
		return valueToLevel(webload_duration);
	}

	public long getClientDuration() {
		return client_duration;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}

	private String valueToLevel(long duration) {
		int level;
		for (level = 0; level < LEVELS.length - 1; ++level) {
			// Same bucketing as DurationRecord.getLevel, but without clamping: 3200 yields
			// "3000-5000", and a negative duration breaks at level 0 and yields "0-500".
			if (LEVELS[level+1] > duration)
				break;
		}
		if (level == LEVELS.length -1)
			return LangUtils.format("%d-", LEVELS[level]);
		return LangUtils.format("%d-%d", LEVELS[level], LEVELS[level+1]);
	}

	public void setWebParseDuration(long webparse_duration) {
		this.webparse_duration = webparse_duration;
	}

	public long getWebParseDuration() {
		return webparse_duration;
	}
	
	public String getWebParseAction() {
		return (web_action_parse != null)?LangUtils.format(web_action_parse, (remote?"remote":"local")):null;
	}
	
	public void setWebParseAction(String web_action_parse) {
		this.web_action_parse = web_action_parse;
	}
	
	public String getWebParseEventLabel() {
		return valueToLevel(webparse_duration);
	}

	public String getTotalLoadEventLabel() {
		// The total is the sum of the three phases, so its label can land in a higher range than
		// any single phase.
		return valueToLevel(webload_duration + client_duration + webparse_duration);
	}
	
	public long getTotalLoadDuration() {
		return webload_duration + client_duration + webparse_duration;
	}

	public void setTotalLoadAction(String actionName) {
		this.total_action_load = actionName;
	}

	public String getTotalLoadAction() {
		return (total_action_load != null)?LangUtils.format(total_action_load, (remote?"remote":"local")):null;
	}
}
