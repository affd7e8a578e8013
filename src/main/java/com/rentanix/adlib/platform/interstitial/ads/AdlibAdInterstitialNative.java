/*
 * Shows a native interstitial from its JSON. A video ad plays from its cached file and loads only
 * if that file is already there; an image ad loads its image in the background. Either view opens
 * the ad's link on tap.
 */
package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rentanix.adlib.AdlibInterstitialView;
import com.rentanix.adlib.nativead.NativeAdHelper;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAdItem;
import com.rentanix.adlib.nativead.aditem.NativeVideoAdItem;
import com.rentanix.adlib.platform.AdPlatformManager;

import org.json.JSONObject;

/**
 * A native interstitial: the ad's image, or its video played from the cached file.
 */
public class AdlibAdInterstitialNative extends AdlibInterstitialView {

	public AdlibAdInterstitialNative(Context context, String mediaKey) {
		super(context, mediaKey);
	}

	@Override
	public boolean loadAd(Object data) {
		try {
			final NativeAdItem item = NativeAdHelper.parseAdItem((JSONObject)data);
			if (item instanceof NativeVideoAdItem) {
				String path = NativeAdHelper.getCachedFilePath(((NativeVideoAdItem)item).videoPath);
				// A video that is not yet downloaded makes the load fail rather than stream.
				if (path == null) {
					return false;
				}
				VideoView video = new VideoView(getContext());
				video.setVideoPath(path);
				video.start();
				content = video;
			} else {
				ImageView image = new ImageView(getContext());
				AdPlatformManager.getInstance().loadImage(((NativeImageAdItem)item).imageUrl, image);
				content = image;
			}
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(item.link);
				}
			});
			addView(content);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
