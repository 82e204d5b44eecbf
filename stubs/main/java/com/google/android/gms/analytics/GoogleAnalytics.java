package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' {@code GoogleAnalytics} (play-services-analytics; its implementation,
 * analytics-impl, is not served): the per-app analytics instance that makes trackers and follows the activities
 * the app reports as started and stopped.
 */
public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Activity> startedActivities = new ArrayList<>();

	private GoogleAnalytics() {}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		synchronized (startedActivities) {
			startedActivities.add(activity);
		}
	}

	public void reportActivityStop(Activity activity) {
		synchronized (startedActivities) {
			startedActivities.remove(activity);
		}
	}
}
