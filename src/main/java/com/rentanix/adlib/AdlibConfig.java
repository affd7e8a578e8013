/*
 * Fetches the platform config on a background thread, keyed by the app's key, and splits it. The
 * "ads" array and the optional "pak" go to AdPlatformManager, and "dialogs" stay here for lookup
 * by id. Until a fetch succeeds, every lookup finds nothing.
 */
package com.rentanix.adlib;

import android.net.Uri;

import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

/**
 * Loads the platform config from SdkConstants.CONFIG_URL. Its ad list and pak go to
 * AdPlatformManager; its dialogs, by id, stay here.
 */
public final class AdlibConfig {

	private static final AdlibConfig instance = new AdlibConfig();
	private volatile JSONObject dialogs = new JSONObject();

	public static AdlibConfig getInstance() {
		return instance;
	}

	void load(final String adlibKey) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject config = new JSONObject(AdPlatformManager.httpGet(SdkConstants.CONFIG_URL + "?key=" + Uri.encode(adlibKey)));
					// Assigned before the ad list is read, so a config that has dialogs but no
					// "ads" array still keeps its dialogs, even though getJSONArray then throws
					// and the failure is only logged.
					dialogs = config.has("dialogs") ? config.getJSONObject("dialogs") : new JSONObject();
					AdPlatformManager.getInstance().setConfig(config.getJSONArray("ads"), config.optJSONObject("pak"));
				} catch (Exception e) {
					LogUtil.getInstance().logException(AdlibConfig.class, e);
				}
			}
		}.start();
	}

	public boolean isDialogAvailable(String id) {
		return getDialog(id) != null;
	}

	public JSONObject getDialog(String id) {
		return dialogs.optJSONObject(id);
	}
}
