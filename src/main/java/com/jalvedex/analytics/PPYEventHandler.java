/*
 * Records login outcomes and other app events. Each record is first saved to PPYEventDataBase and
 * then POSTed in the background to the record's URL. A record is deleted from the database only
 * when the server answers HTTP 200 with JSON status 1; otherwise it stays stored and initialize
 * posts it again on the next start. Login state is held in statics: loginStart stores the user and
 * time, and loginSuccess or loginFail builds a LoginEventRecord. A "sessionquit" event while a
 * login is pending counts as failure code "99".
 */
package com.jalvedex.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvedex.base.PotpConnectionDelegate;
import com.jalvedex.db.PPYEventDataBase;
import com.jalvedex.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPYEventHandler implements PotpConnectionDelegate {
	
	private static String userId;
	private static long loginTime;
	/**
	 * Set only by initialize; records built before that receive a null appId.
	 */
	private static String appId;
	private static boolean loggingIn = false;
		
	public static void loginStart(String user_id) {
		loginTime = System.currentTimeMillis();
		userId = user_id;
		loggingIn = true;
	}
	
	public static void loginSuccess(long time) {
		loggingIn = false;
		// Only records if loginStart supplied a user; userId is never cleared, so later calls
		// reuse the last user.
		if (userId != null) {
			// The elapsed time is computed against loginStart's currentTimeMillis, so the caller
			// must pass a timestamp on the same clock. Example: start at 10000 and success at
			// 12500 records 2500.
			LoginEventRecord record = new LoginEventRecord(time - loginTime, appId, userId, null);
			saveReport(record);
			reportToServer(record);
		}
	}
	
	public static void loginFail(String errorCode) {
		loggingIn = false;
		if (userId != null) {			
			LoginEventRecord record = new LoginEventRecord(errorCode, appId, userId, null);
			saveReport(record);
			reportToServer(record);
		}
	}
	
	public static void onEvent(String eventId, Map<String, Object> params) {
		if (eventId != null) {
			if ("sessionquit".equals(eventId)) {
				if (loggingIn) {
					loginFail("99");
					loggingIn = false;
				}
			}
			else {
				EventRecord record = new EventRecord(appId, params);
				// Events without a post URL are neither saved nor sent, which keeps them away from
				// the URL check in respFromServer.
				if (record.getPostUrl() != null) {
					saveReport(record);
					reportToServer(record);
				}
			}
		}
	}

	@Override
	public void onConnectionEstablished() {
		
	}

	@Override
	public void onConnectionLost() {
		
	}



	public void uncaughtException(Thread thread, Throwable ex) {
		
		
	}
	
	public static void initialize(Context context) {
		appId = context.getPackageName();
		PPYEventDataBase.initialize(context);
		// These records are already stored, so they are only posted, not saved again.
		List<EventRecord> list = PPYEventDataBase.getInstance().getUnSentEvents();
		LogUtils.i("event number: %d", list.size());
		for (EventRecord record:list) {
			reportToServer(record);
		}
	}
		
	private static String respFromServer(EventRecord record) {
		String result = null;
		if (record.getPostUrl() == null)
			throw new IllegalAccessError("you need to set the url of server address in the record");
		
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection)new URL(record.getPostUrl()).openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			OutputStream os = urlConn.getOutputStream();
			// getBytes uses the platform default charset for the request body.
			os.write(record.toURLPostParamString().getBytes());
			os.flush();
			// Only a 200 response is read; any other status leaves result null, and the caller
			// treats that as a connection problem.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
				char buffer[] = new char[1024];
				int readcnt = 0;
				// Reads the body in 1024-char chunks until the end of the stream.
				while((readcnt = reader.read(buffer)) != -1) {
					builder.append(buffer, 0, readcnt);
				}
				result = builder.toString();
			}
			else
			{
				LogUtils.i("failed to report, response status:%d", urlConn.getResponseCode());
			}
		} catch (MalformedURLException e) {
			throw new IllegalAccessError("you need to set a right url of server address in the record");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the rethrown malformed-URL case.
			if (urlConn != null) urlConn.disconnect();
		}
		return result;
	}
	
	private static void reportToServer(final EventRecord record) {
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Runs off the main thread via AsyncTask, so the network call does not block the
				// caller.
				String result = PPYEventHandler.respFromServer(record);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// A missing or different status leaves the record stored for the next
						// retry in initialize.
						if (json.optInt("status") == 1) {
							LogUtils.w("upload successful");
							PPYEventDataBase.getInstance().delEvent(record);
						}
						else {
							LogUtils.w("failed to upload event");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					LogUtils.i("failed to upload event:connection problem");
				}
				return null;
			}
		}.execute();
	}
	
	private static void saveReport(EventRecord record) {
		// Saving before the post keeps the record if the upload fails or the process ends
		// mid-request.
		PPYEventDataBase.getInstance().saveEvent(record);
	}
	
	
}
