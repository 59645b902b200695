// Stand-in for Google Play services analytics: a tracker that logs each hit it is sent instead of sending it.
package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Only logs the hit under GAv4, unlike Play services' Tracker, which sends it to Google
	 * Analytics.
	 */
	public void send(Map<String, String> hit) {
		Log.i("GAv4", trackingId + " screen=" + screenName + " " + hit);
	}
}
