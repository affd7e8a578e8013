/*
 * Shows a dynamic ad. loadAdData makes a tap open the ad's "link" in a new task and loads its
 * "image" in the background; imageLoaded turns true only once a non-null bitmap arrives.
 */
package com.rentanix.adlib.dynamicad.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.rentanix.adlib.platform.AdPlatformManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a dynamic ad's image on its background colour. A tap opens the ad's link.
 */
public class AdlibDynamicView extends ImageView {

	public boolean imageLoaded = false;

	public AdlibDynamicView(Context context, String adKey) {
		super(context);
	}

	public void setBgColor(String color) {
		if (color != null) {
			// Color.parseColor takes forms such as "#RRGGBB"; a malformed string throws
			// IllegalArgumentException to the caller.
			setBackgroundColor(Color.parseColor(color));
		}
	}

	public void loadAdData(JSONObject res) throws JSONException {
		final JSONObject ad = res.getJSONObject("ad");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context; a
					// missing link or no matching app throws, and the tap is then ignored.
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("link"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
				}
			}
		});
		AdPlatformManager.getInstance().loadImage(ad.getString("image"), this);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		imageLoaded = bitmap != null;
	}
}
