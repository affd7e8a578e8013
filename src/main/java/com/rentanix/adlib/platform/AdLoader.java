/*
 * Shared request routine for the ad loaders. request builds a query from kind, inventory, key and
 * mode and fetches it on a new thread, where prepare runs on the ad; then either onLoaded or
 * onFailed is posted to the main thread. adlibKey, sdkMode and demoEnabled must be set before
 * request.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.rentanix.adlib.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request routine the ad loaders share: one GET to SdkConstants.AD_REQUEST_URL off the main
 * thread, whose ad, or error, reaches the loader on the main thread.
 */
public abstract class AdLoader {

	public String adlibKey;
	public int sdkMode;
	public boolean demoEnabled;
	private final String kind;

	protected AdLoader(Context context, String kind) {
		this.kind = kind;
	}

	/**
	 * Runs off the main thread before the ad is handed on.
	 */
	protected void prepare(JSONObject ad) throws Exception {
	}

	protected abstract void onLoaded(JSONObject ad) throws JSONException;

	protected abstract void onFailed(int error);

	public void request(int inventoryType) {
		final String url = SdkConstants.AD_REQUEST_URL + "?kind=" + kind + "&inventory=" + inventoryType + "&key=" + Uri.encode(adlibKey)
				+ "&mode=" + (demoEnabled ? SdkConstants.DEMO_MODE : sdkMode);
		new Thread() {
			@Override
			public void run() {
				JSONObject ad = null;
				int error = 0;
				try {
					ad = new JSONObject(AdPlatformManager.httpGet(url));
					// An empty object {} means the server has no ad; it becomes NO_AD without
					// calling prepare.
					if (ad.length() == 0) {
						error = SdkConstants.NO_AD;
					} else {
						prepare(ad);
					}
				} catch (IOException e) {
					error = SdkConstants.NETWORK_ERROR;
				} catch (Exception e) {
					error = SdkConstants.DATA_ERROR;
				}
				if (error != 0) {
					LogUtil.getInstance().logInfo(AdLoader.this.getClass(), url + " -> " + error);
				}
				final JSONObject result = ad;
				final int failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure != 0) {
							onFailed(failure);
							return;
						}
						try {
							// A JSONException from a subclass reading a missing key becomes
							// DATA_ERROR, so the failure still reaches the listener.
							onLoaded(result);
						} catch (JSONException e) {
							LogUtil.getInstance().logException(AdLoader.this.getClass(), e);
							onFailed(SdkConstants.DATA_ERROR);
						}
					}
				});
			}
		}.start();
	}
}
