/*
 * Tests DynamicAdRequest, which is expected to deliver an AdlibDynamicView, or a failure code, to
 * a Handler. Each request is built on a core without config, with its handler, key and loader key
 * set by hand. The tests then either call loader.request against the server or feed
 * loader.listener directly, and read the Recorder's messages in arrival order.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.platform.dynamic.DynamicAdRequest;

import org.json.JSONObject;
import org.junit.Test;

public class DynamicAdRequestTest extends AdlibTestBase {

	/**
	 * startWithoutConfig(false) points the config URL at a 404 path, so the config request fails.
	 */
	private DynamicAdRequest request(int runMode, final Recorder recorder) {
		DynamicAdRequest request = new DynamicAdRequest(host, startWithoutConfig(false), SdkConstants.INTERSTITIAL_INVENTORY, runMode);
		request.handler = recorder;
		request.adKey = "dynamic";
		request.loader.adlibKey = "testkey";
		return request;
	}

	@Test
	public void demoRequestDeliversAViewWithTheAdsImageAndBackground() throws Exception {
		final Recorder recorder = new Recorder();
		request(SdkConstants.DEMO_MODE, recorder).loader.request(SdkConstants.INTERSTITIAL_INVENTORY);
		waitFor(() -> !recorder.whats.isEmpty());

		assertEquals(1, (int)recorder.whats.get(0));
		AdlibDynamicView view = (AdlibDynamicView)recorder.objs.get(0);
		assertTrue(view.imageLoaded);
		assertEquals(Color.parseColor("#FFEB3B"), ((ColorDrawable)view.getBackground()).getColor());
		// DEMO_MODE and INTERSTITIAL_INVENTORY are expected to appear in the query as mode=1 and
		// inventory=2.
		assertTrue(server.requests.contains("/ad?kind=dynamic&inventory=2&key=testkey&mode=1"));
	}

	@Test
	public void missingColourStillGivesAViewWhileMissingImageOrFailedRequestFails() throws Exception {
		final Recorder recorder = new Recorder();
		DynamicAdRequest request = request(SdkConstants.LIVE_MODE, recorder);
		// Feeds a hand-built response straight to the listener, skipping the network; an ad with
		// an image but no colour must still yield what 1.
		request.loader.listener.onAdsLoaded(new JSONObject().put("ad", new JSONObject().put("image", server.base + "/ad.png")));
		waitFor(() -> recorder.whats.size() == 1);
		assertEquals(1, (int)recorder.whats.get(0));

		request.loader.listener.onAdsLoaded(new JSONObject().put("ad", new JSONObject().put("image", server.base + "/missing.png")));
		// An image that answers 404 must report IMAGE_LOADING_FAILED; the waits count messages
		// because the Recorder keeps every one.
		waitFor(() -> recorder.whats.size() == 2);
		assertEquals(SdkConstants.IMAGE_LOADING_FAILED, (int)recorder.whats.get(1));

		SdkConstants.AD_REQUEST_URL = server.base + "/missing";
		// loading is set to true first so the test can check that a failed ad request clears it
		// again.
		request.loading = true;
		request.loader.request(SdkConstants.INTERSTITIAL_INVENTORY);
		waitFor(() -> recorder.whats.size() == 3);
		assertEquals(SdkConstants.IMAGE_LOADING_FAILED, (int)recorder.whats.get(2));
		assertFalse(request.loading);
	}
}
