package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentanix.adlib.AdlibInterstitialView;

/**
 * An exchange interstitial: the ad's HTML in a WebView. A tapped link opens outside the app.
 */
public class AdlibAdInterstitialExchange extends AdlibInterstitialView {

	public AdlibAdInterstitialExchange(Context context, String mediaKey) {
		super(context, mediaKey);
	}

	@Override
	public boolean loadAd(Object data) {
		WebView web = new WebView(getContext());
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(url);
				return true;
			}
		});
		// data must be a String of HTML; any other type fails the cast.
		web.loadDataWithBaseURL(null, (String)data, "text/html", "UTF-8", null);
		content = web;
		addView(web);
		return true;
	}
}
