package com.jalvedex.analytics;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Track the duration between two events, analyze or report them to Google Analytics services
 * eg.
 * Track the time duration between click on login button and get the successful response.
 * Track the time duration between click on any button and get the successful response.
 * Track the time duration between ajax request and get the successful response.
 *
 */
public class DurationTracker {
	
	public static final String TRACK_LOGIN = "client_login";
	public static final String TRACK_INITIAL = "client_initial";
	public static final String TRACK_LOCAL_PAGELOAD_PREFIX = "local_pageload_";
	public static final String TRACK_REMOTE_PAGELOAD_PREFIX = "remote_pageload_";
	public static final String TRACK_PARSE_PAGE_PREFIX = "parse_page_";
	public static final String TRACK_DATACHANGE = "client_firedatachange";
	public static final String GA_CATEGORY = "client_loading_time";
	
	/**
	 * Hold the start time of the application being launched.
	 */
	private static long startTime = -1;
	/**
	 * Hold the map of the duration names and their related duration track records.
	 */
	private static Map<String, DurationRecord> recordMap = null;
	/**
	 * The singleton instance.
	 */
	private static DurationTracker instance = null;
	
	/**
	 * @return The singleton instance.
	 */
	public static DurationTracker getInstance() {
		// The constructor fills the static recordMap. After clear(), instance methods work only
		// once getInstance() has built a new tracker.
		if (instance == null)
			instance = new DurationTracker();
		return instance;
	}

	/**
	 * Release the singleton instance and clear all the related resources.
	 */
	public static void clear() {
		if (recordMap != null) {
			recordMap.clear();
			recordMap = null;
		}
		instance = null;
	}
	
	private DurationTracker() {
		recordMap = new HashMap<String, DurationRecord>();
	}
	
	/**
	 * Start a track task.
	 * @param name The name of the start event.
	 */
	public void startTrack(String name) {
		// Records are never removed except by clear(). A name can therefore be started only once
		// per tracker, and later starts only log.
		if (recordMap.get(name) != null) {
			LogUtils.e("Error start tack, already exist duration: %s", name);
		}
		else {
			DurationRecord record = new DurationRecord(name);
			record.start();
			recordMap.put(name, record);
		}
		
	}
	
	/**
	 * Start to track the time consuming of downloading data from the Internet to client.
	 * @param pageName
	 */
	public void startRemotePageLoadTrack(String pageName) {
		String name = TRACK_REMOTE_PAGELOAD_PREFIX + pageName;
		startTrack(name);
	}
	
	/**
	 * Start to track the time consuming of load page from the local client.
	 * @param pageName
	 */
	public void startLocalPageLoadTrack(String pageName) {
		String name = TRACK_LOCAL_PAGELOAD_PREFIX + pageName;
		startTrack(name);
	}
	
	/**
	 * Call back when load page end, needn't about the page being load either remotely or locally.
	 * @param pageName
	 */
	public void endPageLoadTrack(String pageName) {
		// The remote record is looked up first. If a page has both a remote and a local record,
		// only the remote one is ended.
		String name = TRACK_REMOTE_PAGELOAD_PREFIX + pageName;
		DurationRecord record = recordMap.get(name);
		if (record == null) {
			name = TRACK_LOCAL_PAGELOAD_PREFIX + pageName;
			record = recordMap.get(name);
		}
		if (record == null) {
			LogUtils.e("Can not find the page load duration to end: %s", pageName);
		}
		else {
			record.end();
		}
	}
	
	/**
	 * Call before parse an page.
	 * @param pageName
	 */
	public void startPageParseTrack(String pageName) {
		String name = TRACK_PARSE_PAGE_PREFIX + pageName;
		startTrack(name);
	}
	
	/**
	 * Call back after parse an page.
	 * @param pageName
	 */
	public void endPageParseTrack(String pageName) {
		String name = TRACK_PARSE_PAGE_PREFIX + pageName;
		endTrack(name);
	}
	
	/**
	 * Call before performing an ajax request.
	 * @param pageName
	 */
	public void startAjaxTrack(String pageName) {
		String name = "ajax_" + pageName;
		startTrack(name);
	}
	
	/**
	 * Call back after getting the ajax callback.
	 * @param pageName
	 */
	public void endAjaxTrack(String pageName) {
		String name = "ajax_" + pageName;
		endTrack(name);
	}
	
	/**
	 * Call back when a track task is ended ,record the time duration. 
	 * @param name
	 */
	public void endTrack(String name) {
		DurationRecord record = recordMap.get(name);
		
		if (record != null) {
			record.end();
		}
		else {
			LogUtils.e("Can not find the duration to end: %s", name);
		}
		
	}
	
	/**
	 * Send report of a DurationRecord to Google Analytics services.
	 * @param record
	 */
	public void sendDurationGAReport(DurationRecord record) {
		if (record == null) {
			LogUtils.e("Try to send null record to GA");
			return;
		}
		
		// The label is the duration bucket from getLevel() and the value is the raw duration in
		// milliseconds.
		GATrackWrapper.trackEvent(GA_CATEGORY, record.getName(), record.getLevel(), record.getDuration());
		LogUtils.i("Send duration record to GA: %s", record.toString());
	}
	
	/**
	 * Log all the saved DurationRecords.
	 */
	public void dumpAllRecord() {
		LogUtils.i("Begin dump all duration record...");
		for (DurationRecord record:recordMap.values()) {
			LogUtils.i(record.toString());
		}
		LogUtils.i("All duration record dumped.");
	}

	public static void sendLoadPageGAReport(LoadPageEvent pageEvent) {
		GATrackWrapper.trackEvent(GA_CATEGORY, pageEvent.getClientAction(), pageEvent.getClientEventLabel(),
				(int)pageEvent.getClientDuration());
		GATrackWrapper.trackEvent(GA_CATEGORY, pageEvent.getWebLoadAction(), pageEvent.getWebLoadEventLabel(),
				(int)pageEvent.getWebLoadDuration());
		GATrackWrapper.trackEvent(GA_CATEGORY, pageEvent.getWebParseAction(), pageEvent.getWebParseEventLabel(),
				(int)pageEvent.getWebParseDuration());
		GATrackWrapper.trackEvent(GA_CATEGORY, pageEvent.getTotalLoadAction(), pageEvent.getTotalLoadEventLabel(),
				(int)pageEvent.getTotalLoadDuration());
		LogUtils.i("LoadPageEvent: %s : %s : %s : %d", GA_CATEGORY, pageEvent.getClientAction(),
				pageEvent.getClientEventLabel(), pageEvent.getClientDuration());
		LogUtils.i("LoadPageEvent: %s : %s : %s : %d", GA_CATEGORY, pageEvent.getWebLoadAction(),
				pageEvent.getWebLoadEventLabel(), pageEvent.getWebLoadDuration());
		LogUtils.i("LoadPageEvent: %s : %s : %s : %d", GA_CATEGORY, pageEvent.getWebParseAction(),
				pageEvent.getWebParseEventLabel(), pageEvent.getWebParseDuration());
		LogUtils.i("LoadPageEvent: %s : %s : %s : %d", GA_CATEGORY, pageEvent.getTotalLoadAction(),
				pageEvent.getTotalLoadEventLabel(), pageEvent.getTotalLoadDuration());
		
		// This empties the event map but leaves the initial-page flag set. No new page event is
		// created until trackAppStart() or trackAppEnd() resets it.
		LoadPageEvent.finish();
	}

	public static void trackAppStart() {
		// This is the baseline for every LoadPageEvent duration. It stays -1 until this runs.
		startTime = System.currentTimeMillis();
		LoadPageEvent.clear();
	}
	
	public static void trackAppEnd() {
		startTime = -1;
		LoadPageEvent.clear();
	}


	/**
	 * Client duration runs from app start to this call, for example 800 ms. Pages other than the
	 * two initial pages are ignored.
	 */
	public static void startLoadEvent(String pagename) {
		LoadPageEvent pageEvent = LoadPageEvent.getPageEvent(pagename);
		
		if (pageEvent != null) {
			if (pagename.equals("static_newregnavi_tb")) {
				pageEvent.setClientAction("page_new_reg_cover_client");
				pageEvent.setClientDuration(System.currentTimeMillis() - startTime);
			}
			else if (pagename.equals((PapayaConfig.CLIENTTYPE == 0)?"static_home":PapayaConfig.INIT_GAME_URL)) {
				// The "%s" is filled with "remote" or "local" when the action is read back from
				// LoadPageEvent.
				pageEvent.setClientAction("page_static_game_%s_client");
				pageEvent.setClientDuration(System.currentTimeMillis() - startTime);
			}
		}
	}
	
	public static void trackWebParseEvent(String pagename) {
		LoadPageEvent pageEvent = LoadPageEvent.getPageEvent(pagename);
		if (pageEvent != null) {
			if (pagename.equals("static_newregnavi_tb")) {
				pageEvent.setWebLoadAction("page_new_reg_cover_webload");
				// Web load time is the elapsed time minus the client part. For example, start at
				// 0, client 800, this call at 2000 gives 1200.
				pageEvent.setWebLoadDuration(System.currentTimeMillis() - startTime - pageEvent.getClientDuration());
			}
			else if (pagename.equals((PapayaConfig.CLIENTTYPE == 0)?"static_home":PapayaConfig.INIT_GAME_URL)) {
				pageEvent.setWebLoadAction("page_static_game_%s_webload");
				pageEvent.setWebLoadDuration(System.currentTimeMillis() - startTime - pageEvent.getClientDuration());
			}
		}
	}
	
	public static void setPageLoadMode(String pagename, boolean remote) {
		LoadPageEvent pageEvent = LoadPageEvent.getPageEvent(pagename);
		if (pageEvent != null) {
			pageEvent.setRemote(remote);
		}
	}

	public static void trackLoadCompleteEvent(String pagename) {
		LoadPageEvent pageEvent = LoadPageEvent.getPageEvent(pagename);
		if (pageEvent != null) {
			if (pagename.equals("static_newregnavi_tb")){
				pageEvent.setWebParseAction("page_new_reg_cover_webparse");
				pageEvent.setTotalLoadAction("page_new_reg_cover_total");
				// Parse time is the remainder, so the three parts add up to the time since app
				// start. Continuing the example, completion at 3500 gives 1500 and a total of
				// 3500.
				pageEvent.setWebParseDuration(System.currentTimeMillis() - startTime - pageEvent.getWebLoadDuration() - 
						pageEvent.getClientDuration());
			}
			else if (pagename.equals((PapayaConfig.CLIENTTYPE == 0)?"static_home":PapayaConfig.INIT_GAME_URL)) {
				pageEvent.setWebParseAction("page_static_game_%s_webparse");
				pageEvent.setTotalLoadAction("page_static_game_%s_total");
				pageEvent.setWebParseDuration(System.currentTimeMillis() - startTime - pageEvent.getWebLoadDuration() - 
						pageEvent.getClientDuration());
			}
			
			// Sending the report also clears the event map, so each initial page is reported at
			// most once per app session.
			sendLoadPageGAReport(pageEvent);
		}
	}
}
