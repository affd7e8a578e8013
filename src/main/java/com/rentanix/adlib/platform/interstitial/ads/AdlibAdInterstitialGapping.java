package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;

import com.rentanix.adlib.AdlibInterstitialView;
import com.rentanix.adlib.gapping.view.ViewGapping;
import com.rentanix.adlib.platform.AdPlatformManager;

import org.json.JSONObject;

/**
 * A gapping interstitial, drawn by ViewGapping. It loads only when a pak is installed and the ad
 * names a pak_path.
 */
public class AdlibAdInterstitialGapping extends AdlibInterstitialView {

	public ViewGapping gappingView;

	public AdlibAdInterstitialGapping(Context context, String mediaKey) {
		super(context, mediaKey);
	}

	@Override
	public boolean loadAd(Object data) {
		// data must be a JSONObject; any other type fails the cast.
		JSONObject ad = (JSONObject)data;
		AdPlatformManager.PakInfo pak = AdPlatformManager.getInstance().pakInfo;
		// pakInfo holds version 0 and a null path until setConfig's pak download ends, and again
		// after releaseAll. In that state, or without "pak_path", nothing is added.
		if (pak.getVersion() <= 0 || pak.getPath() == null || !ad.has("pak_path")) {
			return false;
		}
		gappingView = new ViewGapping(getContext(), ad);
		content = gappingView;
		addView(gappingView);
		return true;
	}
}
