/*
 * Builds the view for one configured dialog: a frame of the requested dp size centred in this
 * view, holding the dialog's image and a 32 dp close control in its top-right corner. Taps become
 * Messages sent to the handler given to setHandler. Until one is set, or after onDestroy clears
 * it, taps do nothing.
 */
package com.rentanix.adlib.dlg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;

import org.json.JSONObject;

/**
 * Shows one dialog of the platform config: its image at the given size, centred, with a close
 * control. The close control sends what 10; a tap on the image sends the dialog's code with its
 * link.
 */
public class AdlibDialogView extends FrameLayout {

	private Handler handler;

	public AdlibDialogView(Context context, String type, String dialogId, int widthDp, int heightDp) {
		super(context);
		// The dialog must exist in the loaded config; its "image", "code" and "link" are read with
		// opt calls, so missing keys give an empty string or 0.
		final JSONObject dialog = AdlibConfig.getInstance().getDialog(dialogId);
		AdPlatformManager manager = AdPlatformManager.getInstance();

		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LayoutParams(manager.dpToPx(context, widthDp), manager.dpToPx(context, heightDp), Gravity.CENTER));

		ImageView image = new ImageView(context);
		frame.addView(image);
		manager.loadImage(dialog.optString("image"), image);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send(dialog.optInt("code"), dialog.optString("link"));
			}
		});

		ImageView close = new ImageView(context);
		int size = manager.dpToPx(context, 32);
		// Added after the image so it draws on top of it.
		frame.addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		manager.loadImage(SdkConstants.INTERS_BTN_CLOSE_IMG, close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send(10, null);
			}
		});
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void send(int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}

	public void onDestroy() {
		handler = null;
	}
}
