// Stand-in for Google Cloud Messaging, a push service: register hands out a new registration id without a server.
package com.google.android.gms.gcm;

import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {
	private final String packageName;

	private GoogleCloudMessaging(String packageName) {
		this.packageName = packageName;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getPackageName());
	}

	public String register(String... senderIds) {
		return packageName + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
