/*
 * Callbacks for native ads: load results, updates, clicks, playback errors and closing.
 */
package com.rentanix.adlib.nativead;

import org.json.JSONObject;

public interface NativeAdListener {

	void onAdsLoaded(JSONObject res);

	void onAdUpdated(JSONObject res);

	void onError(int error);

	void onAdClicked();

	void onPlaybackError(int error);

	void onAdClosed();
}
