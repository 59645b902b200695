/*
 * Sends every backend request through one shared asynchronous HTTP client, with the params sent as
 * the query string and the response delivered to the caller's handler.
 */
package com.icanappz.gcmimplementation;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Calls the station's push backend; names such as "registerGCM.php" are relative to BASE_URL.
 */
public class Api_web {

	// The backend's base address (with the trailing slash)
	public static String BASE_URL = "http://radio-station.example/gcm/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// url is appended with no separator, and BASE_URL is read on every call, so reassigning it
		// sends all later requests to the new server.
		client.get(BASE_URL + url, params, responseHandler);
	}
}
