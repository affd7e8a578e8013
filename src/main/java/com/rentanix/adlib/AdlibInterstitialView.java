package com.rentanix.adlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view an interstitial ad draws in. loadAd adds the ad's content; prepareView lays it out
 * centred or not, and filling the screen or at its own size, as setOptions says.
 */
public abstract class AdlibInterstitialView extends FrameLayout {

	/**
	 * Set by a subclass's loadAd. prepareView reads it, so call prepareView only after a loadAd
	 * that returned true.
	 */
	protected View content;
	private OnClickListener adClickListener;
	private boolean centered;
	private boolean filled;

	public AdlibInterstitialView(Context context, String mediaKey) {
		super(context);
	}

	public abstract boolean loadAd(Object data);

	public void setOptions(boolean centered, boolean filled) {
		this.centered = centered;
		this.filled = filled;
	}

	public void prepareView() {
		// One flag sets both width and height; there is no mode that fills only one of them.
		int size = filled ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(new LayoutParams(size, size, centered ? Gravity.CENTER : Gravity.NO_GRAVITY));
	}

	public void setAdClickListener(OnClickListener listener) {
		this.adClickListener = listener;
	}

	/**
	 * Opens the ad's link outside the app, then tells the click listener.
	 */
	protected void openLink(String link) {
		// The listener hears only of links an activity accepted. If startActivity throws, the tap
		// is dropped without a word.
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (Exception e) {
			return;
		}
		if (adClickListener != null) {
			adClickListener.onClick(this);
		}
	}

	public void release() {
		removeAllViews();
	}
}
