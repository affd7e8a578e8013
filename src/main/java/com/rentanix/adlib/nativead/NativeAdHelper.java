/*
 * Static helpers turn a native ad's JSON into an image or video item and find its cached file; the
 * singleton keeps a set of MediaPlayers, and releasing one drops it from the set.
 */
package com.rentanix.adlib.nativead;

import android.media.MediaPlayer;

import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAdItem;
import com.rentanix.adlib.nativead.aditem.NativeVideoAdItem;
import com.rentanix.adlib.platform.AdPlatformManager;

import java.io.File;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdHelper {

	private static final NativeAdHelper instance = new NativeAdHelper();
	private final HashSet<MediaPlayer> players = new HashSet<MediaPlayer>();

	public static NativeAdHelper getInstance() {
		return instance;
	}

	/**
	 * A native ad with a "video" URL is a video ad; any other is an image ad read from "image".
	 */
	public static NativeAdItem parseAdItem(JSONObject ad) throws JSONException {
		NativeAdItem item;
		// The presence of "video" decides the type even if "image" is also given; on the other
		// branch a missing "image" throws JSONException.
		if (ad.has("video")) {
			NativeVideoAdItem video = new NativeVideoAdItem();
			video.videoPath = ad.getString("video");
			item = video;
		} else {
			NativeImageAdItem image = new NativeImageAdItem();
			image.imageUrl = ad.getString("image");
			item = image;
		}
		// The null fallback leaves link null when absent, not an empty string.
		item.link = ad.optString("link", null);
		return item;
	}

	public static String getCachedFilePath(String url) {
		File file = AdPlatformManager.cacheFile(url);
		return file.exists() ? file.getPath() : null;
	}

	public synchronized void registerPlayer(MediaPlayer player) {
		players.add(player);
	}

	public synchronized void releasePlayer(MediaPlayer player) {
		players.remove(player);
		player.release();
	}
}
