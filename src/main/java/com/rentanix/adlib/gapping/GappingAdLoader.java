/*
 * Requests "gapping" ads through AdLoader and passes the ad JSON or error code, on the main
 * thread, to listener, which must be set first.
 */
package com.rentanix.adlib.gapping;

import android.content.Context;

import com.rentanix.adlib.platform.AdLoader;

import org.json.JSONObject;

public class GappingAdLoader extends AdLoader {

	public GappingAdListener listener;

	public GappingAdLoader(Context context) {
		super(context, "gapping");
	}

	@Override
	protected void onLoaded(JSONObject ad) {
		listener.onAdsLoaded(ad);
	}

	@Override
	protected void onFailed(int error) {
		listener.onError(error);
	}
}
