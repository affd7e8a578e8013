/*
 * Finds one interstitial ad by walking an ordered list of source codes and trying each source's
 * loader until one yields a usable ad. query records the caller's Handler, gives all three loaders
 * the manager's key and starts at index 0. Each loader's listener either accepts the result
 * through sendResult or calls tryNextAd, which advances the shared adIndex or reports failure
 * after the last entry. Native ads count only when their media is cached locally, and gapping ads
 * only when an ad pak is installed. While a walk is running, the requesting flag makes query
 * ignore further calls.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.exad.ExchangeAdListener;
import com.rentanix.adlib.exad.ExchangeAdLoader;
import com.rentanix.adlib.gapping.GappingAdListener;
import com.rentanix.adlib.gapping.GappingAdLoader;
import com.rentanix.adlib.nativead.NativeAdHelper;
import com.rentanix.adlib.nativead.NativeAdListener;
import com.rentanix.adlib.nativead.NativeAdLoader;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAdItem;
import com.rentanix.adlib.nativead.aditem.NativeVideoAdItem;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.util.LogUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public final class InterstitialAdRequest extends InterstitialAdBase {

	private String adlibKey;
	private Context context;
	private int adIndex = 0;
	private ArrayList<String> adlibAdList = new ArrayList<String>();
	private AdlibManagerCore manager;
	/**
	 * Set by query and cleared only by sendResult or sendFailure; while it is true, query does
	 * nothing.
	 */
	private boolean requesting = false;
	private Handler handler = null;

	private NativeAdLoader nativeLoader;
	private ExchangeAdLoader exchangeLoader;
	private GappingAdLoader gappingLoader;

	/**
	 * When true, gapping code "31" is left out of the list.
	 */
	private boolean preRequest = false;
	/**
	 * Code of the entry being tried; sendResult reports it, so it names the source that answered.
	 */
	private int adMode = 0;
	
	public InterstitialAdRequest(Context ctx, AdlibManagerCore manager, boolean preRequest) {
		this.context = ctx;
		this.manager = manager;
		this.preRequest = preRequest;
		this.adIndex = 0;

		prepareAdList();

		nativeLoader = new NativeAdLoader(ctx);
		nativeLoader.demoEnabled = false;

		// In demo mode the native loader uses DEMO_MODE (1) instead of SDK_NATIVE_AD_MODE.
		if(manager.demoMode) {
			nativeLoader.sdkMode = SdkConstants.DEMO_MODE;
		} else {
			nativeLoader.sdkMode = SdkConstants.SDK_NATIVE_AD_MODE;
		}

		nativeLoader.listener = new NativeAdListener() {

			@Override
			public void onAdsLoaded(JSONObject res) {
				// Stays false unless the ad's media is verified locally; any exception on the way
				// leaves it false, so the next source is tried instead of failing the whole query.
				boolean mediaCached = false;
				try {
					LogUtil.getInstance().log(getClass(), "NI-onAdsLoaded:" + res.toString());

					NativeAdItem naItem = NativeAdHelper.parseAdItem(res);
					// Any item that is not a video is cast to NativeImageAdItem; a failing cast
					// ends in the catch below and moves on to the next source.
					if(naItem instanceof NativeVideoAdItem) {
						String videoPath = ((NativeVideoAdItem)naItem).videoPath;
						if(videoPath != null) {
							String cachedVideoPath = NativeAdHelper.getCachedFilePath(videoPath);
							if(cachedVideoPath != null) {
								// The cached video counts only if a MediaPlayer can open it
								MediaPlayer player = new MediaPlayer();
								NativeAdHelper.getInstance().registerPlayer(player);
								FileInputStream fis = null;
								try {
									fis = new FileInputStream(cachedVideoPath);
									// Success is recorded only after setDataSource accepts the
									// file; the player is released afterwards either way.
									player.setDataSource(fis.getFD());
									mediaCached = true;
								} catch (Exception e) {
									LogUtil.getInstance().logException(getClass(), e);
								} finally {
									try {
										fis.close();
									} catch (Exception e2) {}
								}	
								try {
									NativeAdHelper.getInstance().releasePlayer(player);
								} catch (Exception e) {
									LogUtil.getInstance().logException(getClass(), e);
								}
							}	
						}
					} else {
						String imageUrl = ((NativeImageAdItem)naItem).imageUrl;
						if(AdPlatformManager.getInstance().isImageCached(imageUrl) == true) {
							mediaCached = true;
						} else {
							LogUtil.getInstance().logInfo(getClass(), "NI : The image file is not saved. -> " + imageUrl);
						}
					}
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
				}

				if(mediaCached) {
					sendResult(res);
				} else {
					tryNextAd();
				}
			}

			@Override
			public void onAdUpdated(JSONObject res) {

			}

			@Override
			public void onError(int error) {
				LogUtil.getInstance().log(getClass(), "NI-onError:" + error);
				tryNextAd();
			}

			@Override
			public void onAdClicked() {
				
			}

			@Override
			public void onPlaybackError(int error) {
				
			}

			@Override
			public void onAdClosed() {

			}

		};

		exchangeLoader = new ExchangeAdLoader(context);
		exchangeLoader.demoEnabled = false;
		exchangeLoader.sdkMode = SdkConstants.SDK_EXCHANGE_AD_MODE;

		exchangeLoader.listener = new ExchangeAdListener() {
			@Override
			public void onAdsLoaded(String res, String type) {
				try {
					LogUtil.getInstance().log(getClass(), "EI-onAdsLoaded:" + res);
					// Exchange results are accepted as they are, with no cache or pak check.
					sendResult(res);
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
					tryNextAd();
				}
			}

			@Override
			public void onError(int error) {
				LogUtil.getInstance().log(getClass(), "EI-onError:" + error);
				tryNextAd();
			}
		};

		gappingLoader = new GappingAdLoader(context);
		gappingLoader.demoEnabled = false;

		if(manager.demoMode) {
			gappingLoader.sdkMode = SdkConstants.DEMO_MODE;
		} else {
			gappingLoader.sdkMode = SdkConstants.SDK_GAPPING_AD_MODE;
		}

		gappingLoader.listener = new GappingAdListener() {

			@Override
			public void onAdsLoaded(JSONObject res) {
				boolean successLoadPak = false;
				try {
					LogUtil.getInstance().log(getClass(), "GI-onAdsLoaded:" + res);
					// Reads the pak state shared through AdPlatformManager. getString throws when
					// pak_path is missing, which also moves on to the next source.
					int adPakVersion = AdPlatformManager.getInstance().pakInfo.getVersion();
					String adPakPath = AdPlatformManager.getInstance().pakInfo.getPath();

					LogUtil.getInstance().logInfo(getClass(), "i ver >>> " + adPakVersion);
					LogUtil.getInstance().logInfo(getClass(), "i path >>> " + adPakPath);
					LogUtil.getInstance().logInfo(getClass(), "i pakpath >>> " + res.getString("pak_path"));

					// Usable only when a pak is installed and the ad refers to one
					if(adPakVersion > 0 && adPakPath != null && res.getString("pak_path") != null) {
						successLoadPak = true;
					}
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
				}

				if(successLoadPak) {
					sendResult(res);
				} else {
					tryNextAd();
				}
			}

			@Override
			public void onError(int error) {
				LogUtil.getInstance().log(getClass(), "GI-onError:" + error);
				tryNextAd();
			}
		};

	}

	/**
	 * In demo mode, a pre-request tries only "11", while a normal request tries "31" and then
	 * "11". Outside demo mode, this field is replaced by the list getAdList returns, with "31"
	 * removed for pre-requests.
	 */
	private void prepareAdList() {
		adlibAdList.clear();

		if(preRequest) {
			if(manager.demoMode) {
				adlibAdList.add("11");
			} else {
				adlibAdList = AdPlatformManager.getInstance().getAdList();
				adlibAdList.remove("31");
			}
		} else {
			if(manager.demoMode) {
				adlibAdList.add("31");
				adlibAdList.add("11");
			} else {
				adlibAdList = AdPlatformManager.getInstance().getAdList();
			}
		}

		// Returning here only skips the logging below.
		if(adlibAdList == null || adlibAdList.size() == 0) return;

		LogUtil.getInstance().logInfo(getClass(), "InterstitialPreRequest adlibAdList:" + adlibAdList.size());
		for (int i = 0; i < adlibAdList.size() ; i++) {
			LogUtil.getInstance().logInfo(getClass(), "InterstitialPreRequest adlibAdList[" + i + "]:" + adlibAdList.get(i));
		}
	}

	public final void query(Handler handler) {
		if(requesting == false) {
			requesting = true;
			this.handler = handler;

			LogUtil.getInstance().logInfo(getClass(), "------------query (Interstitial View) -----------");

			if(manager != null) {
				adlibKey = manager.getAdlibKey();
			}

			// Without a key the request fails at once and no loader is started.
			if(adlibKey == null) {
				sendFailure();
			} else {
				nativeLoader.adlibKey = adlibKey;
				exchangeLoader.adlibKey = adlibKey;
				gappingLoader.adlibKey = adlibKey;

				// A list left empty at construction gets a second chance to be built here.
				if(adlibAdList == null || adlibAdList.size() == 0) {
					prepareAdList();
				}

				if(adlibAdList == null || adlibAdList.size() == 0) {
					sendFailure();
				} else {
					// Resets the index so that each new query starts again from the first entry.
					this.adIndex = 0;
					loadAdAt(adIndex);
				}	
			}
		}
	}

	/**
	 * A non-numeric entry or an out-of-range index ends the whole walk with sendFailure, whereas
	 * an unknown numeric code only skips to the next entry.
	 */
	private void loadAdAt(int index) {
		try {
			adMode = Integer.parseInt(adlibAdList.get(index));
			switch(adMode) {
			case SdkConstants.REQ_INTERSTITIAL_NATIVE_AD:
				nativeLoader.request();
				break;
			case SdkConstants.REQ_INTERSTITIAL_GAPPING_AD:
				gappingLoader.request(SdkConstants.INTERSTITIAL_INVENTORY);
				break;
			case SdkConstants.REQ_INTERSTITIAL_EXCHANGE_AD:
				exchangeLoader.request(SdkConstants.INTERSTITIAL_INVENTORY);
				break;
			// An unknown code moves on to the next entry.
			default:
				tryNextAd();
			}
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			sendFailure();
		}
	}

	public final void tryNextAd() {
		// For example, with the list ["10","21","31"], a failure at index 0 moves to index 1 and
		// tries exchange. A failure at index 2 gives 2 < 2 false, so sendFailure is called.
		if(adIndex < adlibAdList.size() - 1) {
			adIndex++;
			loadAdAt(adIndex);
		} else {
			sendFailure();
		}
	}

	/**
	 * Wraps the loader's result with adMode, adData and adDate (epoch milliseconds) and sends it
	 * as message code 1. If building the JSON throws, nothing is sent, but requesting is already
	 * cleared.
	 */
	public final void sendResult(Object res) {
		requesting = false;

		try {
			if(handler != null) {
				JSONObject result = new JSONObject();
				result.put("adMode", adMode);
				result.put("adData", res);
				result.put("adDate", new Date().getTime());
				Message msg = Message.obtain(handler, 1, result);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {}

	}

	/**
	 * Uses code -1 with the object "ADLIBr", the same values that DynamicAdRequest.notifyError
	 * sends.
	 */
	private void sendFailure() {
		requesting = false;
		if(handler != null) {
			handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
		}	
	}

}
