/*
 * Robolectric tests of AdlibDialogActivity and AdlibWebBrowserActivity, run against AdServerStub.
 * Each dialog test starts the library and launches the activity with a "did" extra that names a
 * dialog. It then finds the frame in the view tree, clicks its children and reads the intents that
 * the shadow activity recorded. The dialog id decides how the link opens. Unknown or absent ids
 * make the activity finish at once.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentanix.adlib.dlg.AdlibDialogView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class AdlibDialogViewTest extends AdlibTestBase {

	/**
	 * startLibrary waits until the pak version is above zero, so the dialog is built only after
	 * the library is ready.
	 */
	private ActivityController<AdlibDialogActivity> showDialog(String id) throws Exception {
		startLibrary();
		return startActivity(new Intent(host, AdlibDialogActivity.class).putExtra("did", id));
	}

	private static ViewGroup frame(ActivityController<AdlibDialogActivity> controller) {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// Assumes the content root's first child is an AdlibDialogView whose own first child is
		// the frame group; any other layout throws ClassCastException here.
		return (ViewGroup)((AdlibDialogView)content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void dialogShowsItsImageAndOpensItsLinkInTheBrowser() throws Exception {
		ActivityController<AdlibDialogActivity> controller = showDialog("notice");
		final ViewGroup frame = frame(controller);
		// Expects a frame of 295 x 430 px, written as 320 - 25 and 470 - 40.
		assertEquals(320 - 25, frame.getLayoutParams().width);
		assertEquals(470 - 40, frame.getLayoutParams().height);
		// Both images load asynchronously, so the clicks wait until each of the two ImageViews has
		// a drawable.
		waitFor(() -> ((ImageView)frame.getChildAt(0)).getDrawable() != null && ((ImageView)frame.getChildAt(1)).getDrawable() != null);

		// The first child carries the link; the looper is idled so the click's posted work runs
		// before the started intent is read.
		frame.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(AdlibWebBrowserActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(server.base + "/landing.html", opened.getStringExtra("url"));

		frame.getChildAt(1).performClick();
		// The second child closes the dialog; the clock moves 200 ms before the check so that a
		// delayed finish has time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void dialogCodesOpenTheLinkTheirWayAndUnknownDialogsFinish() throws Exception {
		ActivityController<AdlibDialogActivity> controller = showDialog("event");
		// Dialog "event" must open the link as a plain ACTION_VIEW intent with the landing URL as
		// its data.
		frame(controller).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.base + "/landing.html", opened.getDataString());

		// Registers an activity that answers both MAIN/LAUNCHER and browsable http VIEW intents;
		// with it present, dialog "app" is expected to send a BROWSABLE intent with no explicit
		// component.
		ShadowPackageManager packages = shadowOf(host.getPackageManager());
		ComponentName miniapp = new ComponentName("miniapp.viewer", "miniapp.viewer.Main");
		packages.addActivityIfNotPresent(miniapp);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(miniapp, launcher);
		IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
		browsable.addCategory(Intent.CATEGORY_BROWSABLE);
		browsable.addDataScheme("http");
		packages.addIntentFilterForActivity(miniapp, browsable);
		controller = showDialog("app");
		frame(controller).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		opened = shadowOf(controller.get()).getNextStartedActivity();
		assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(opened.getComponent());
		assertEquals(server.base + "/landing.html", opened.getDataString());

		assertTrue(showDialog("unknown").get().isFinishing());
		// An intent with no "did" extra at all must also make the activity finish.
		assertTrue(startActivity(new Intent(host, AdlibDialogActivity.class)).get().isFinishing());
	}

	@Test
	public void browserShowsTheUrlAndFinishesWithoutOne() {
		AdlibWebBrowserActivity browser = Robolectric.buildActivity(AdlibWebBrowserActivity.class,
				new Intent(host, AdlibWebBrowserActivity.class).putExtra("url", server.base + "/landing.html")).setup().get();
		ViewGroup content = browser.findViewById(android.R.id.content);
		assertEquals(server.base + "/landing.html", shadowOf((android.webkit.WebView)content.getChildAt(0)).getLastLoadedUrl());
		// Without a "url" extra the browser activity finishes.
		assertTrue(Robolectric.buildActivity(AdlibWebBrowserActivity.class).setup().get().isFinishing());
	}
}
