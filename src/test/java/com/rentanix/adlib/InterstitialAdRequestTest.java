/*
 * Tests how InterstitialAdRequest chooses an ad and replies through a Recorder, in four cases: pak
 * installed, demo mode without config, pre-request, and failure. In each case the first message's
 * obj is read as a JSONObject of adMode and adData, or its what code is expected to be -1 on
 * failure. Each case also checks which /ad kinds the server was asked for.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.platform.interstitial.InterstitialAdRequest;

import org.json.JSONObject;
import org.junit.Test;

public class InterstitialAdRequestTest extends AdlibTestBase {

	@Test
	public void liveRequestReturnsGappingAdOnceThePakIsInstalled() throws Exception {
		// Runs after startLibrary has installed the pak; expects adMode 31, with adData as an
		// object holding pak_path.
		JSONObject result = requestAd(startLibrary(), false);

		assertEquals(31, result.getInt("adMode"));
		assertEquals("scene/ad.bin", result.getJSONObject("adData").getString("pak_path"));
		assertTrue(result.getLong("adDate") > 0);
		assertTrue(server.requests.contains("/ad?kind=gapping&inventory=2&key=testkey&mode=0"));
	}

	@Test
	public void demoModeFallsThroughToTheCachedNativeAdWithoutAPak() throws Exception {
		// Without config but in demo mode, both a gapping and a native request are expected; here
		// adData is a JSON string whose image must already be cached.
		JSONObject result = requestAd(startWithoutConfig(true), false);

		assertEquals(11, result.getInt("adMode"));
		assertTrue(AdPlatformManager.getInstance().isImageCached(new JSONObject(result.getString("adData")).getString("image")));
		assertTrue(server.requests.contains("/ad?kind=gapping&inventory=2&key=testkey&mode=1"));
		assertTrue(server.requests.contains("/ad?kind=native&inventory=2&key=testkey&mode=1"));
	}

	@Test
	public void preRequestLeavesGappingOutAndPassesOverUnknownCodes() throws Exception {
		JSONObject result = requestAd(startLibrary(), true);

		assertEquals(21, result.getInt("adMode"));
		assertTrue(result.getString("adData").startsWith("<html>"));
		// A pre-request must never ask the server for kind=gapping.
		assertFalse(server.requests.toString().contains("kind=gapping"));
	}

	@Test
	public void failuresReportMinusOne() throws Exception {
		assertEquals(-1, (int)query(startWithoutConfig(false), false).whats.get(0));
		// No config without demo mode, and a null key, must each give what -1.
		assertEquals(-1, (int)query(new AdlibManagerCore(host, null), false).whats.get(0));

		SdkConstants.AD_REQUEST_URL = server.base + "/missing";
		AdlibManagerCore core = startWithoutConfig(true);
		Recorder recorder = new Recorder();
		InterstitialAdRequest request = new InterstitialAdRequest(host, core, false);
		request.query(recorder);
		// Two queries on one request, with a failing ad URL, must produce a single -1 message, and
		// two kind= requests in total by the time that first message arrives.
		request.query(recorder);
		waitFor(() -> !recorder.whats.isEmpty());
		assertEquals("[-1]", recorder.whats.toString());
		assertEquals(2, server.requests.stream().filter(r -> r.contains("kind=")).count());
	}
}
