/*
 * Receives a gapping ad's JSON result or its error code.
 */
package com.rentanix.adlib.gapping;

import org.json.JSONObject;

public interface GappingAdListener {

	void onAdsLoaded(JSONObject res);

	void onError(int error);
}
