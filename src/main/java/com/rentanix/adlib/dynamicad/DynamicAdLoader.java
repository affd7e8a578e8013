/*
 * Requests "dynamic" ads through AdLoader and passes the ad JSON or error code, on the main
 * thread, to listener, which must be set first.
 */
package com.rentanix.adlib.dynamicad;

import android.content.Context;

import com.rentanix.adlib.platform.AdLoader;

import org.json.JSONObject;

public class DynamicAdLoader extends AdLoader {

	public DynamicAdListener listener;

	public DynamicAdLoader(Context context) {
		super(context, "dynamic");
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
