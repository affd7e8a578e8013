/*
 * Receives an exchange ad's HTML and type string, or an error code.
 */
package com.rentanix.adlib.exad;

public interface ExchangeAdListener {

	void onAdsLoaded(String res, String type);

	void onError(int error);
}
