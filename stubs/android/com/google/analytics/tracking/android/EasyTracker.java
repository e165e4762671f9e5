/*
 * Stand-in for Google Analytics v3's EasyTracker: only the members the app calls. It sends
 * nothing over the network; each hit (the fields set on the tracker merged with the hit's own
 * fields) is written to the log under the tag "EasyTracker", where it can be read back.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {

	public static final String LOG_TAG = "EasyTracker";

	private static EasyTracker instance;

	private final Map<String, String> fields = new TreeMap<String, String>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(fields);
		hit.putAll(params);
		Log.i(LOG_TAG, hit.toString());
	}

	public void activityStart(Activity activity) {
		Log.i(LOG_TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(LOG_TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
