/*
 * Requests an exchange ad for a dynamic view and hands either the built view or a failure to a
 * caller-set Handler. The constructor fixes the ad list to the single interstitial exchange code
 * and wires a DynamicAdLoader. That loader's listener builds an AdlibDynamicView from the returned
 * JSON. Every outcome is reported only through handler: code 1 with the view on success,
 * IMAGE_LOADING_FAILED otherwise. The caller must therefore assign handler before results arrive.
 */
package com.rentanix.adlib.platform.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.dynamicad.DynamicAdListener;
import com.rentanix.adlib.dynamicad.DynamicAdLoader;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DynamicAdRequest extends DynamicAdBase {
	
	public int adState = 0;
	public String adKey;
	public boolean loading = false;
	public ArrayList<String> adlibAdList = new ArrayList<String>();

	/**
	 * Receives every result; while it is null, successes and failures are dropped without notice.
	 */
	public Handler handler = null;
	public AdlibManagerCore manager = null;
	
	public int inventoryType = 0;
	public int runMode = 0;
	
	public DynamicAdLoader loader = null;

	/**
	 * Rebuilt for each loaded ad and sent as the message object on success.
	 */
	AdlibDynamicView dynamicView = null;
	private boolean demoEnabled;

	Context context;
	
	public DynamicAdRequest(Context ctx, AdlibManagerCore manager, int inventoryType, int runMode) {
		this.context = ctx;
		this.manager = manager;
		this.inventoryType = inventoryType;
		this.runMode = runMode;
		// Only DEMO_MODE (1) enables demo; TEST_MODE (2) and LIVE_MODE (0) do not.
		this.demoEnabled = runMode == SdkConstants.DEMO_MODE;

		adState = 0;

		buildAdList();
		
		loader = new DynamicAdLoader(context);
		
		// Copied once here, so later changes to SDK_EXCHANGE_AD_MODE do not reach this loader.
		loader.sdkMode = SdkConstants.SDK_EXCHANGE_AD_MODE;
		loader.demoEnabled = demoEnabled;
		
		loader.listener = new DynamicAdListener() {
			
			@Override
			public void onAdsLoaded(final JSONObject res) {
				try {
					LogUtil.getInstance().log(getClass(), "DI-onAdsLoaded:" + res.toString());
					
					loading = false;
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
					notifyError();
					return;
				}
					
				String bgcolor = null;
					
				// bgcolor stays null when the response lacks ad.bgcolor, and that null is what the
				// view receives.
				try {
					bgcolor = res.getJSONObject("ad").getString("bgcolor");
				} catch(Exception e) {
						
				}
					
				try {
					dynamicView = new AdlibDynamicView(context, adKey);
					
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dynamicView.setLayoutParams(params);
					
					dynamicView.setBackgroundColor(Color.TRANSPARENT);
					dynamicView.setBgColor(bgcolor);
					
					dynamicView.loadAdData(res);
					
					// If the image finished loading during loadAdData, success is sent at once.
					// Otherwise the image is checked exactly once more after 2000 ms, and an image
					// still not loaded is reported with no message object.
					if(dynamicView.imageLoaded) {
						if(handler != null) {
							handler.sendMessage(Message.obtain(handler, 1, dynamicView));
						}
					} else {
						// Give the image two more seconds to finish loading
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (dynamicView.imageLoaded) {
									if(handler != null) {
										handler.sendMessage(Message.obtain(handler, 1, dynamicView));
									}
								} else {
									LogUtil.getInstance().logInfo(getClass(), "Imageview loading time is delayed.");
									if(handler != null) {
										handler.sendMessage(Message.obtain(handler, SdkConstants.IMAGE_LOADING_FAILED));
									}
								}
							}
						}, 2000);
					}
				} catch (Exception e) {
					// If reporting the failure itself throws, notifyError is the last fallback.
					try {
						LogUtil.getInstance().logException(DynamicAdRequest.this.getClass(), e);
						if(handler != null) {
							handler.sendMessage(Message.obtain(handler, SdkConstants.IMAGE_LOADING_FAILED));
						}
					} catch (Exception e2) {
						LogUtil.getInstance().logException(getClass(), e2);
						notifyError();
					}
				}
			}
			
			@Override
			public void onError(int error) {
				LogUtil.getInstance().log(getClass(), "DI-onError:" + error);
				notifyError();
			}
		};

	}
	
	/**
	 * Always leaves exactly one entry, "21" (REQ_INTERSTITIAL_EXCHANGE_AD).
	 */
	public final void buildAdList() {
		adlibAdList.clear();

		adlibAdList.add(String.valueOf(SdkConstants.REQ_INTERSTITIAL_EXCHANGE_AD));

		LogUtil.getInstance().logInfo(getClass(), "InterstitialRequest adlibAdList:" + adlibAdList.size());
		for (int i = 0; i < adlibAdList.size() ; i++) {
			LogUtil.getInstance().logInfo(getClass(), "InterstitialRequest adlibAdList[" + i +"]:" + adlibAdList.get(i));
		}
	}
	
	/**
	 * Tags its failure with the object "ADLIBr", unlike the delayed-image failure, which carries
	 * no object.
	 */
	public final void notifyError() {
		loading = false;
		if(handler != null) {
			handler.sendMessage(Message.obtain(handler, SdkConstants.IMAGE_LOADING_FAILED, "ADLIBr"));
		}	
	}

}
