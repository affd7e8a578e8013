/*
 * Walks through the host app's side from start to finish against the test server and prints what
 * happens; apart from waitFor's timeout it asserts nothing. One library core is started and then
 * reused for four steps: an interstitial request, a dialog activity showing that ad, a dynamic ad
 * request and a config dialog. Each step therefore runs on the pak and config loaded at the start.
 */
package com.rentanix.adlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.platform.dynamic.DynamicAdRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The host app's part, against the ad server stand-in: start the library, show an interstitial,
 * get a dynamic ad, open a config dialog, and print what happens. Run: mvn -B test -Dtest=AdlibExample
 */
public class AdlibExample extends AdlibTestBase {

	/**
	 * Renders a view tree as class names, with children in brackets, recursing depth first. A
	 * group with no children gets no brackets, so a FrameLayout holding an ImageView and an empty
	 * LinearLayout prints "FrameLayout [ImageView, LinearLayout]".
	 */
	private static String describe(View view) {
		String text = view.getClass().getSimpleName();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				text += (i == 0 ? " [" : ", ") + describe(((ViewGroup)view).getChildAt(i));
			}
			text += ((ViewGroup)view).getChildCount() > 0 ? "]" : "";
		}
		return text;
	}

	private static View shown(ActivityController<AdlibDialogActivity> controller) {
		return ((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void run() throws Exception {
		AdlibManagerCore core = startLibrary();
		System.out.println("Started: config ad list " + AdPlatformManager.getInstance().getAdList() + ", pak version "
				+ AdPlatformManager.getInstance().pakInfo.getVersion());

		JSONObject result = requestAd(core, false);
		System.out.println("Interstitial request: adMode " + result.getInt("adMode") + ", adData " + result.get("adData"));
		Recorder notices = new Recorder();
		// The "amc" extra below carries the same key "example" as this registration; the printed
		// notices.whats show what arrived under it.
		AdPlatformManager.getInstance().setMessageHandler("example", notices);
		ActivityController<AdlibDialogActivity> ad = startActivity(new Intent(host, AdlibDialogActivity.class).putExtra("type", "interstitial")
				.putExtra("adMode", result.getInt("adMode")).putExtra("data", result.get("adData").toString()).putExtra("amc", "example"));
		System.out.println("Activity shows: " + describe(shown(ad)));
		shadowOf(Looper.getMainLooper()).idle();
		// The back key is followed by 200 ms of clock, then the full pause/stop/destroy lifecycle
		// and another idle, so messages posted while closing reach the Recorder before printing.
		ad.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ad.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Back key closed it: finishing " + ad.get().isFinishing() + "; the host received " + notices.whats);

		final Recorder dynamic = new Recorder();
		// The request's fields are set by hand before loader.request: handler receives the result,
		// and the loader is given the core's key.
		DynamicAdRequest request = new DynamicAdRequest(host, core, SdkConstants.INTERSTITIAL_INVENTORY, SdkConstants.LIVE_MODE);
		request.handler = dynamic;
		request.adKey = "example";
		request.loader.adlibKey = core.getAdlibKey();
		request.loader.request(SdkConstants.INTERSTITIAL_INVENTORY);
		waitFor(() -> !dynamic.whats.isEmpty());
		// Assumes the first message carries an AdlibDynamicView; a reply with any other obj throws
		// here.
		AdlibDynamicView view = (AdlibDynamicView)dynamic.objs.get(0);
		System.out.println("Dynamic ad: what " + dynamic.whats.get(0) + ", " + describe(view) + ", image loaded " + view.imageLoaded);

		// Reuses the library started at the top; the dialog's link code is read from AdlibConfig's
		// "notice" entry.
		ActivityController<AdlibDialogActivity> dialog = startActivity(new Intent(host, AdlibDialogActivity.class).putExtra("did", "notice"));
		View frame = ((ViewGroup)shown(dialog)).getChildAt(0);
		System.out.println("Dialog \"notice\" shows: " + describe(shown(dialog)) + ", image " + frame.getLayoutParams().width + "x"
				+ frame.getLayoutParams().height + " px, opens its link with code " + AdlibConfig.getInstance().getDialog("notice").getInt("code"));
	}
}
