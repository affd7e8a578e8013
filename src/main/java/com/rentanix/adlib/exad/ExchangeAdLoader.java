/*
 * Requests "exchange" ads through AdLoader and passes the ad's "html" and optional "type" to
 * listener. A missing "html" makes AdLoader call onFailed with DATA_ERROR instead.
 */
package com.rentanix.adlib.exad;

import android.content.Context;

import com.rentanix.adlib.platform.AdLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAdLoader extends AdLoader {

	public ExchangeAdListener listener;

	public ExchangeAdLoader(Context context) {
		super(context, "exchange");
	}

	@Override
	protected void onLoaded(JSONObject ad) throws JSONException {
		listener.onAdsLoaded(ad.getString("html"), ad.optString("type"));
	}

	@Override
	protected void onFailed(int error) {
		listener.onError(error);
	}
}
