package com.rentanix.adlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.platform.interstitial.InterstitialAdRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the ad server stand-in and plays the host app's part: starting the library, requesting
 * ads, and receiving what the library sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdlibTestBase {

	/**
	 * One server per test class, shared by all its tests; the URLs and request log are reset
	 * before each test.
	 */
	protected static AdServerStub server;
	protected Activity host;

	/** Messages a handler received, as "what" and "obj". */
	protected static class Recorder extends Handler {
		public final ArrayList<Integer> whats = new ArrayList<Integer>();
		public final ArrayList<Object> objs = new ArrayList<Object>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
			objs.add(msg.obj);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AdServerStub();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The URLs are static and the manager a singleton, so both are reset here; otherwise one
	 * test's state leaks into the next. Clearing the log lets contains() checks see only this
	 * test's requests.
	 */
	@Before
	public void pointAtServer() {
		SdkConstants.CONFIG_URL = server.base + "/config";
		SdkConstants.AD_REQUEST_URL = server.base + "/ad";
		AdPlatformManager.getInstance().releaseAll();
		server.requests.clear();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Idles the main looper, 50 ms of its clock at a time, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue("no answer in time", condition.call());
	}

	/** Starts the library on the stand-in's config and waits until its pak is installed. */
	protected AdlibManagerCore startLibrary() throws Exception {
		AdlibManagerCore core = new AdlibManagerCore(host, "testkey");
		// A pak version above 0 means the pak is installed.
		waitFor(() -> AdPlatformManager.getInstance().pakInfo.getVersion() > 0);
		return core;
	}

	/** Starts the library with no config to load, as when the config server can't be reached. */
	protected AdlibManagerCore startWithoutConfig(boolean demoMode) {
		SdkConstants.CONFIG_URL = server.base + "/missing";
		AdlibManagerCore core = new AdlibManagerCore(host, "testkey");
		core.demoMode = demoMode;
		return core;
	}

	protected Recorder query(AdlibManagerCore core, boolean preRequest) throws Exception {
		final Recorder recorder = new Recorder();
		new InterstitialAdRequest(host, core, preRequest).query(recorder);
		waitFor(() -> !recorder.whats.isEmpty());
		return recorder;
	}

	/** The result of a successful request: adMode and adData. */
	protected JSONObject requestAd(AdlibManagerCore core, boolean preRequest) throws Exception {
		// Assumes success: the first message's obj is the result JSON.
		return (JSONObject)query(core, preRequest).objs.get(0);
	}

	protected ActivityController<AdlibDialogActivity> startActivity(Intent intent) {
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(AdlibDialogActivity.class, intent).setup();
	}
}
