/*
 * Keeps pending EventRecords in one SQLite table. saveEvent writes the app id and the params as
 * JSON and gives the record its row id, getUnSentEvents rebuilds the records oldest first, and
 * delEvent removes a row by that id. getInstance gives null until initialize runs, and a repeat
 * initialize closes the old helper first.
 */
package com.jalvedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvedex.analytics.EventRecord;
import com.jalvedex.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The events not yet confirmed by the server, each kept as its app id and its params in JSON.
 */
public class PPYEventDataBase extends SQLiteOpenHelper {
	private static final String DB_NAME = "ppy_events.db";
	private static final String TABLE = "events";

	private static PPYEventDataBase instance;

	private PPYEventDataBase(Context context) {
		// Schema version 1. Because onUpgrade is empty, raising this number would leave the
		// existing table as it is.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized void initialize(Context context) {
		if (instance != null)
			instance.close();
		instance = new PPYEventDataBase(context);
	}

	public static synchronized PPYEventDataBase getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the event and sets its id to the new row.
	 */
	public synchronized void saveEvent(EventRecord record) {
		ContentValues values = new ContentValues();
		values.put("app_id", record.getAppId());
		values.put("params", new JSONObject(record.getParams()).toString());
		// insert gives -1 when it fails, so a record that was not stored keeps an id of -1.
		record.setId(getWritableDatabase().insert(TABLE, null, values));
	}

	public synchronized void delEvent(EventRecord record) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(record.getId()) });
	}

	public synchronized List<EventRecord> getUnSentEvents() {
		List<EventRecord> list = new ArrayList<EventRecord>();
		// Sorted by _id, so events come back in the order they were saved.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "_id", "app_id", "params" }, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				try {
					JSONObject json = new JSONObject(c.getString(2));
					// Rebuilt into a HashMap, so the params lose their saved order, and
					// toURLPostParamString lists them in this new order.
					Map<String, Object> params = new HashMap<String, Object>();
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						params.put(key, json.get(key));
					}
					EventRecord record = new EventRecord(c.getString(1), params);
					record.setId(c.getLong(0));
					list.add(record);
				} catch (Exception e) {
					LogUtils.w(e, "Skipped an unreadable event");
				}
			}
		} finally {
			c.close();
		}
		return list;
	}
}
