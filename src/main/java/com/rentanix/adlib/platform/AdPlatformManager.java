/*
 * Process-wide state the ads share: the config's ad list and installed gapping pak, message
 * handlers by key, and a file cache of downloads. setConfig swaps in the ad list and downloads the
 * pak. loadImage and download read through the cache and fetch over HTTP only on a miss, and
 * releaseAll resets the shared state but leaves cached files.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rentanix.adlib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds what the ads share: the config's ad list and gapping pak, the hosts' message handlers, and
 * the file cache under SdkConstants.CACHE_ROOT_DIR that images, videos and the pak download into.
 */
public final class AdPlatformManager {

	private static final AdPlatformManager instance = new AdPlatformManager();

	/**
	 * Version 0 with a null path means no pak; the object is replaced whole, so readers see a
	 * version and path from one config.
	 */
	public volatile PakInfo pakInfo = new PakInfo(0, null);
	private ArrayList<String> adList = new ArrayList<String>();
	private final HashMap<String, Handler> messageHandlers = new HashMap<String, Handler>();

	public static final class PakInfo {
		private final int version;
		private final String path;

		PakInfo(int version, String path) {
			this.version = version;
			this.path = path;
		}

		public int getVersion() {
			return version;
		}

		public String getPath() {
			return path;
		}
	}

	public static AdPlatformManager getInstance() {
		return instance;
	}

	public void putValue(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public synchronized void setMessageHandler(String key, Handler handler) {
		messageHandlers.put(key, handler);
	}

	public synchronized Handler getMessageHandler(String key) {
		return messageHandlers.get(key);
	}

	public int dpToPx(Context context, int dp) {
		// Adds 0.5 so truncation rounds: 10 dp at density 1.75 is 17.5, plus 0.5 gives 18; at 1.33
		// it is 13.3, plus 0.5, truncated to 13.
		return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public synchronized ArrayList<String> getAdList() {
		return new ArrayList<String>(adList);
	}

	/**
	 * Takes the config's ad list at once; the pak counts as installed only once it is in the cache.
	 */
	public void setConfig(JSONArray ads, JSONObject pak) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < ads.length(); i++) {
			list.add(ads.getString(i));
		}
		// Built first and swapped in under the lock, so getAdList never copies a half-filled list.
		synchronized (this) {
			adList = list;
		}
		// The pak download runs on the caller's thread. pakInfo changes only after the file is
		// cached, so a failed download keeps the previous pak while the new ad list already
		// stands.
		if (pak != null) {
			String path = download(pak.getString("url")).getPath();
			pakInfo = new PakInfo(pak.getInt("version"), path);
		}
	}

	/**
	 * Cached files stay on disk, so a later download of the same URL returns them without
	 * fetching.
	 */
	public synchronized void releaseAll() {
		messageHandlers.clear();
		adList = new ArrayList<String>();
		pakInfo = new PakInfo(0, null);
	}

	public boolean isImageCached(String url) {
		return cacheFile(url).exists();
	}

	/**
	 * "assets://path" reads the app's assets; any other URL is read from the cache, downloaded
	 * into it first when missing. The bitmap is set on the main thread.
	 */
	public void loadImage(final String url, final ImageView view) {
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap;
					if (url.startsWith("assets://")) {
						InputStream in = view.getContext().getAssets().open(url.substring("assets://".length()));
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						// decodeFile gives null for a file that is not a decodable image, and that
						// null is still posted to the view.
						bitmap = BitmapFactory.decodeFile(download(url).getPath());
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure, a failed download included, is only logged, and the view keeps
					// its image.
					LogUtil.getInstance().logException(AdPlatformManager.class, e);
				}
			}
		}.start();
	}

	public static File cacheFile(String url) {
		// Uri.encode escapes slashes and colons, so a URL becomes one flat file name and the same
		// URL always maps to the same file.
		return new File(SdkConstants.CACHE_ROOT_DIR, Uri.encode(url));
	}

	public static File download(String url) throws IOException {
		File file = cacheFile(url);
		// An existing file is returned without a network check, so cached entries are never
		// refreshed here.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			// The body goes to a ".part" file that is renamed only after it has fully arrived, so
			// an interrupted fetch never leaves a truncated file under the cache name.
			File part = new File(file.getPath() + ".part");
			OutputStream out = new FileOutputStream(part);
			try {
				fetch(url, SdkConstants.RESOURCE_CONNECTION_TIMEOUT, SdkConstants.RESOURCE_READ_TIMEOUT, out);
			} finally {
				out.close();
			}
			if (!part.renameTo(file)) {
				throw new IOException("Cannot cache " + url);
			}
		}
		return file;
	}

	public static String httpGet(String url) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fetch(url, SdkConstants.HTTP_CONNECTION_TIMEOUT, SdkConstants.HTTP_READ_TIMEOUT, out);
		return out.toString("UTF-8");
	}

	private static void fetch(String url, int connectTimeout, int readTimeout, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// Only status 200 counts as success; anything else, such as 204 or 404, becomes an
			// IOException naming the URL and status.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
