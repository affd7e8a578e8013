/*
 * Process-wide registry of live ViewGapping instances, which register on construction and
 * unregister in onDestroy.
 */
package com.rentanix.adlib.gapping;

import android.content.Context;

import com.rentanix.adlib.gapping.view.ViewGapping;

import java.util.ArrayList;

/**
 * Keeps the gapping views that are alive, so that release can destroy them all.
 */
public final class GappingController {

	private static final GappingController instance = new GappingController();
	private final ArrayList<ViewGapping> views = new ArrayList<ViewGapping>();

	public static GappingController getInstance() {
		return instance;
	}

	public synchronized void register(ViewGapping view) {
		views.add(view);
	}

	public synchronized void unregister(ViewGapping view) {
		views.remove(view);
	}

	public void release(Context context) {
		ArrayList<ViewGapping> alive;
		synchronized (this) {
			// Copied under the lock because each onDestroy calls unregister, which would otherwise
			// change the list during the loop.
			alive = new ArrayList<ViewGapping>(views);
		}
		for (ViewGapping view : alive) {
			view.onDestroy();
		}
	}
}
