/*
 * Loads the page whose URL arrives in the "provider" extra into the layout's WebView, with
 * JavaScript enabled.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose URL comes in the extra "provider".
 */
public class ActivityWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		WebView webview = findViewById(R.id.webView);
		// Without its own WebViewClient, a WebView hands link clicks to another app instead of
		// loading them here.
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getIntent().getExtras().getString("provider"));
	}
}
