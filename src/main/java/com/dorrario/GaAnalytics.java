/*
 * Application subclass that builds an analytics tracker the first time a tracker name is asked for
 * and then hands back that same cached Tracker for every later request with that name.
 */
package com.dorrario;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: keeps one analytics tracker per tracker name.
 */
public class GaAnalytics extends Application {

	// The station's analytics property
	private static final String PROPERTY_ID = "UA-00000000-1";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads can't both miss the cache and create two trackers; every name
	 * gets a tracker for the same PROPERTY_ID.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
