/*
 * Activity that, each time it is created, drops the title bar, shows the webview layout and loads
 * Info.WebviewURL into its WebView.
 */
package com.dorrario;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrario.info.Info;

/**
 * Shows the page in Info.WebviewURL; links open in this view, not in a browser.
 */
public class PskWebViewActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Info.WebviewURL);
	}
}
