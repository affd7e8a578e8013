/*
 * Receives a dynamic ad request's JSON result or its error code.
 */
package com.rentanix.adlib.dynamicad;

import org.json.JSONObject;

public interface DynamicAdListener {

	void onAdsLoaded(JSONObject res);

	void onError(int error);
}
