package com.rentanix.adlib.gapping.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentanix.adlib.gapping.GappingController;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;

import org.json.JSONObject;

/**
 * Stand-in for the gapping 3D engine, which renders the ad from its pak and is not rebuilt here.
 * It shows the gapping ad's image and a close control that finishes the activity.
 */
public class ViewGapping extends FrameLayout {

	public ViewGapping(Context context, JSONObject ad) {
		super(context);
		AdPlatformManager manager = AdPlatformManager.getInstance();
		ImageView image = new ImageView(context);
		addView(image);
		manager.loadImage(ad.optString("image"), image);

		ImageView close = new ImageView(context);
		int size = manager.dpToPx(context, 32);
		addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		manager.loadImage(SdkConstants.GAPPING_BTN_CLOSE_IMG, close);
		// The close control casts the context to Activity, so this view must be built with an
		// activity.
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)getContext()).finish();
			}
		});
		// Listed from here until onDestroy, so GappingController.release reaches every view not
		// yet destroyed.
		GappingController.getInstance().register(this);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * A second call finds nothing to remove and leaves the view empty.
	 */
	public void onDestroy() {
		GappingController.getInstance().unregister(this);
		removeAllViews();
	}
}
