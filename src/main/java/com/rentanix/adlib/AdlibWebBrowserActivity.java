package com.rentanix.adlib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "url" in a WebView; finishes without one.
 */
public class AdlibWebBrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			finish();
			return;
		}
		WebView web = new WebView(this);
		// A plain WebViewClient keeps the pages this one links to inside this WebView instead of
		// handing them to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		setContentView(web);
	}
}
