/*
 * Requests "native" ads for the interstitial inventory. Before listener hears of an ad, prepare
 * downloads its video or image into the shared cache on the worker thread, so a failed download
 * reports an error instead of an ad.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;

import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAdItem;
import com.rentanix.adlib.nativead.aditem.NativeVideoAdItem;
import com.rentanix.adlib.platform.AdLoader;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;

import org.json.JSONObject;

/**
 * Loads one native interstitial ad and caches its image or video before reporting it.
 */
public class NativeAdLoader extends AdLoader {

	public NativeAdListener listener;

	public NativeAdLoader(Context context) {
		super(context, "native");
	}

	public void request() {
		request(SdkConstants.INTERSTITIAL_INVENTORY);
	}

	@Override
	protected void prepare(JSONObject ad) throws Exception {
		NativeAdItem item = NativeAdHelper.parseAdItem(ad);
		// A failed download throws IOException, which AdLoader maps to NETWORK_ERROR; a missing
		// "image" or "video" key fails in parseAdItem as DATA_ERROR.
		AdPlatformManager.download(item instanceof NativeVideoAdItem ? ((NativeVideoAdItem)item).videoPath : ((NativeImageAdItem)item).imageUrl);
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
