package com.rentanix.adlib;

import android.content.Context;

/**
 * The host app's entry point: keeps the app's key and loads the platform config in the background.
 */
public class AdlibManagerCore {

	public boolean demoMode = false;
	private String adlibKey;

	public AdlibManagerCore(Context context, String adlibKey) {
		this.adlibKey = adlibKey;
		// The config load runs on its own thread, so dialogs and the ad list are not set when the
		// constructor returns.
		AdlibConfig.getInstance().load(adlibKey);
	}

	public String getAdlibKey() {
		return adlibKey;
	}
}
