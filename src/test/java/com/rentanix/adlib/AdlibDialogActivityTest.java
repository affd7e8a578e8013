/*
 * Robolectric tests of AdlibDialogActivity, launched with ad results from requestAd. They cover
 * each ad kind, the close and tap paths, back-key and expiry timing, bad input and the exit
 * position. Handlers registered under the intent's "amc" key receive the activity's messages, and
 * the recorded what codes are compared as lists.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rentanix.adlib.gapping.view.ViewGapping;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialExchange;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialGapping;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AdlibDialogActivityTest extends AdlibTestBase {

	private Intent adIntent(JSONObject result) throws Exception {
		// Puts the result's "adMode" and its "adData" as text into the intent, with the fixed
		// media key "media" and the handler key "amc".
		return new Intent(host, AdlibDialogActivity.class).putExtra("type", "interstitial").putExtra("adMode", result.getInt("adMode"))
				.putExtra("data", result.get("adData").toString()).putExtra("mediaKey", "media").putExtra("amc", "amc");
	}

	/**
	 * The first child of the activity's content frame is the ad view.
	 */
	private static View content(AdlibDialogActivity activity) {
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Advances the paused main looper's clock, running posted and delayed tasks that fall due
	 * within ms.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void nativeAdShowsWithItsCloseButtonAndTellsTheHost() throws Exception {
		Recorder recorder = new Recorder();
		AdPlatformManager.getInstance().setMessageHandler("amc", recorder);
		ActivityController<AdlibDialogActivity> controller = startActivity(adIntent(requestAd(startWithoutConfig(true), false)));
		final ViewGroup view = (ViewGroup)content(controller.get());
		// Images load on background threads, so the test waits until both the ad image and the
		// close control have drawables.
		waitFor(() -> ((ImageView)view.getChildAt(0)).getDrawable() != null && ((ImageView)view.getChildAt(1)).getDrawable() != null);

		view.getChildAt(1).performClick();
		idleFor(200);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// After the close and the destroy, the handler under "amc" must have received exactly
		// these two codes, in this order.
		assertEquals("[8528, 8527]", recorder.whats.toString());
	}

	@Test
	public void exchangeAndGappingAdsShow() throws Exception {
		AdlibManagerCore core = startLibrary();
		ActivityController<AdlibDialogActivity> controller = startActivity(adIntent(requestAd(core, true)));
		AdlibAdInterstitialExchange exchange = (AdlibAdInterstitialExchange)content(controller.get());
		WebView web = (WebView)exchange.getChildAt(0);
		// The exchange HTML must mention the landing page, and a link navigation must leave the
		// WebView and start an activity on that URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/landing.html"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base + "/landing.html");
		assertEquals(server.base + "/landing.html", shadowOf(controller.get()).getNextStartedActivity().getDataString());

		Recorder recorder = new Recorder();
		// With the "preload" extra the activity reports to the handler under the key plus
		// "_preload", so only that handler is registered here.
		AdPlatformManager.getInstance().setMessageHandler("amc_preload", recorder);
		controller = startActivity(adIntent(requestAd(core, false)).putExtra("preload", true));
		ViewGapping gapping = ((AdlibAdInterstitialGapping)content(controller.get())).gappingView;
		gapping.getChildAt(1).performClick();
		assertTrue(controller.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[8528]", recorder.whats.toString());
	}

	@Test
	public void badDataOrUnknownModeFinishesAtOnce() throws Exception {
		Recorder recorder = new Recorder();
		AdPlatformManager.getInstance().setMessageHandler("amc", recorder);
		// Each launch must finish at once: unparsable data, mode 41, mode 31 data naming a
		// pak_path, and mode 21 with no data extra; none may send a message.
		assertTrue(startActivity(adIntent(new JSONObject().put("adMode", 11).put("adData", "{not json"))).get().isFinishing());
		assertTrue(startActivity(adIntent(new JSONObject().put("adMode", 41).put("adData", "{}"))).get().isFinishing());
		assertTrue(startActivity(adIntent(new JSONObject().put("adMode", 31).put("adData", "{\"pak_path\":\"a\"}"))).get().isFinishing());
		Intent noData = adIntent(new JSONObject().put("adMode", 21).put("adData", ""));
		noData.removeExtra("data");
		assertTrue(startActivity(noData).get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", recorder.whats.toString());
	}

	@Test
	public void backKeyWaitsForBackSecAndExpTimeClosesTheAd() throws Exception {
		JSONObject result = requestAd(startWithoutConfig(true), false);
		// With backSec 2 and expTime 5000 ms, a back press at 1000 ms must be ignored and one at
		// 2300 ms must finish the activity, well before expiry.
		AdlibDialogActivity activity = startActivity(adIntent(result).putExtra("backSec", 2).putExtra("expTime", 5000L)).get();
		idleFor(1000);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(300);
		assertFalse(activity.isFinishing());
		idleFor(1000);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(200);
		assertTrue(activity.isFinishing());

		// Without backSec, expTime 1000 ms alone closes the ad: still open at 700 ms, finishing by
		// 1100 ms.
		activity = startActivity(adIntent(result).putExtra("expTime", 1000L)).get();
		idleFor(700);
		assertFalse(activity.isFinishing());
		idleFor(400);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapOpensTheLinkAndTheAdClosesOnReturn() throws Exception {
		ActivityController<AdlibDialogActivity> controller = startActivity(adIntent(requestAd(startWithoutConfig(true), false)));
		((ViewGroup)content(controller.get())).getChildAt(0).performClick();
		// The tap on the ad image must start an ACTION_VIEW intent for the landing page while the
		// ad stays open, and returning to the activity must then finish it.
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.base + "/landing.html", opened.getDataString());
		assertFalse(controller.get().isFinishing());
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void exitAdRecordsTheDateAndReleasesEverythingOnClose() throws Exception {
		JSONObject result = requestAd(startLibrary(), false);
		AdPlatformManager.getInstance().setMessageHandler("amc", new Recorder());
		// A gapping view outside the activity, used to check that closing destroys every
		// registered gapping view.
		ViewGapping other = new ViewGapping(host, new JSONObject());
		ActivityController<AdlibDialogActivity> controller = startActivity(adIntent(result).putExtra("position", "@exit"));
		// The exit position stores today's date, as yyyyMMdd, in the "inters_display_date"
		// preferences under the media key.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today, controller.get().getSharedPreferences("inters_display_date", 0).getString("media", null));

		controller.pause().stop().destroy();
		// Destroying the exit ad must clear the handlers, reset the pak and empty every gapping
		// view, the same state that releaseAll and GappingController.release reset.
		assertNull(AdPlatformManager.getInstance().getMessageHandler("amc"));
		assertEquals(0, AdPlatformManager.getInstance().pakInfo.getVersion());
		assertEquals(0, other.getChildCount());
	}
}
