package com.rentanix.adlib.gapping;

import android.content.Context;

import com.rentanix.adlib.platform.AdLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GappingAdLoader extends AdLoader {

	public GappingAdListener listener;

	public GappingAdLoader(Context context) {
		super(context);
	}

	public void request(int inventoryType) {
		request("gapping", inventoryType);
	}

	@Override
	protected void onLoaded(JSONObject ad) throws JSONException {
		listener.onAdsLoaded(ad);
	}

	@Override
	protected void onFailed(int error) {
		listener.onError(error);
	}
}
