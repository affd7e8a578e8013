/*
 * Shows either a dialog view or a full-screen interstitial ad, chosen by the intent extras read in
 * onCreate. For an interstitial, the ad mode picks one of three view kinds and loads the ad data
 * into it; if loading fails the activity finishes. A message handler looked up from the "amc"
 * extra is told when the ad is shown and when it finishes. A dialog gets a view sized from the
 * screen in dp and a handler that either dismisses it or opens URLs. The back key stays blocked
 * until a delay started in each onResume has passed, dismiss fades the content out before
 * finishing, and lifecycle calls are passed on to the gapping view when that mode is in use.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentanix.adlib.dlg.AdlibDialogView;
import com.rentanix.adlib.gapping.GappingController;
import com.rentanix.adlib.gapping.view.ViewGapping;
import com.rentanix.adlib.platform.AdPlatformManager;
import com.rentanix.adlib.platform.SdkConstants;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialExchange;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialGapping;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialNative;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AdlibDialogActivity extends Activity {

	/**
	 * A value of "interstitial" selects the ad path and any other value selects the dialog path;
	 * when it is null but a dialog id exists, it becomes "dialog".
	 */
	String dialogType;
	private String dialogId;
	private AdlibDialogView alertView;
	private ViewGroup.LayoutParams lp;
	/**
	 * Reset to false on every onResume and set to true once backDelaySec has elapsed; until then
	 * onKeyDown swallows the back key without dismissing.
	 */
	private boolean backEnabled = false;
	/**
	 * Set after an ad click or after a URL activity starts, so the next onResume finishes this
	 * activity when the user comes back from the opened page.
	 */
	boolean adClicked = false;
	
	/**
	 * Read from "backSec" only when an interstitial loads; in every other case it stays 0 and back
	 * is enabled as soon as the posted runnable runs.
	 */
	private int backDelaySec = 0;
	
	private AdlibInterstitialView interstitialView = null;
	private Handler messageHandler = null;
	
	private boolean preload = false;
	private String mediaKey = null;
	private int adMode = 0;
	
	private boolean exitAd = false;
	/**
	 * When positive, the interstitial finishes itself after this many milliseconds unless it is
	 * already finishing, since onPause cancels the task.
	 */
	private long expireTimeMs = 0;
	
	private ImageView closeButton;
	private Handler hideHandler;
	private Runnable hideTask;
	

	/**
	 * Reads the extras, builds the interstitial or dialog view, and sets it as content, or
	 * finishes when nothing can be shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dialogType = this.getIntent().getStringExtra("type");
		this.dialogId = this.getIntent().getStringExtra("did");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// With neither a type nor an id there is nothing to show; an id alone means a dialog.
		if( this.dialogType == null) {
			if (this.dialogId == null) {
				this.finish();
				return;
			}
			else {
				this.dialogType = "dialog";
			}
		}
		
		if( this.dialogType.equals("interstitial") ) {
			
			this.preload = this.getIntent().getBooleanExtra("preload", false);
			this.adMode = this.getIntent().getIntExtra("adMode", 0);
			String data = this.getIntent().getStringExtra("data");
			this.mediaKey = this.getIntent().getStringExtra("mediaKey");
			String amc = this.getIntent().getStringExtra("amc");
			String pos = this.getIntent().getStringExtra("position");
			this.expireTimeMs = this.getIntent().getLongExtra("expTime",0);

			// Start and exit ads record today's date as an eight-digit year-month-day string under
			// mediaKey, and they get no message handler, so no show or close messages are sent for
			// them.
			if( pos != null && (pos.equals("@start") || pos.equals("@exit")) ) {
				
				if( pos.equals("@exit") ) {
					this.exitAd = true;
				}
				
				if( this.mediaKey != null ) {
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
					AdPlatformManager.getInstance().putValue(this, "inters_display_date", mediaKey, df.format(new Date()) );
				}
			}
			else {
				if( amc != null ) {
					// Preloaded ads report to the handler registered under amc with "_preload"
					// appended.
					if( this.preload ) {
						this.messageHandler = AdPlatformManager.getInstance().getMessageHandler(amc+"_preload");
					}
					else {
						this.messageHandler = AdPlatformManager.getInstance().getMessageHandler(amc);
					}
				}
			}

			boolean bSuccess = false;
			if( data != null ) {
				Object adData = null;
				try {
					// ad modes: 11 native, 21 exchange, 31 gapping
					switch(this.adMode) {
					case SdkConstants.REQ_INTERSTITIAL_NATIVE_AD:
						this.interstitialView = new AdlibAdInterstitialNative(this,this.mediaKey);
						adData = new JSONObject(data);
						break;
					case SdkConstants.REQ_INTERSTITIAL_EXCHANGE_AD:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						this.interstitialView = new AdlibAdInterstitialExchange(this,this.mediaKey);
						adData = data;
						break;
					case SdkConstants.REQ_INTERSTITIAL_GAPPING_AD:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						this.interstitialView = new AdlibAdInterstitialGapping(this,this.mediaKey);
						adData = new JSONObject(data);
						break;
					default:
						break;
					}
					bSuccess = this.interstitialView.loadAd(adData);

				} catch (Exception e) {

				}
			}

			// A failed load releases the view and nulls it, which makes the later content step
			// call finish.
			if( !bSuccess ) {
				if( this.interstitialView != null ) {
					this.interstitialView.release();
					this.interstitialView = null;
				}
			}
			else {
				
				// Only the native and exchange views get options, a click listener and an 85% dim;
				// the gapping view runs full screen and its dim is cleared later.
				if( this.adMode == SdkConstants.REQ_INTERSTITIAL_NATIVE_AD || this.adMode == SdkConstants.REQ_INTERSTITIAL_EXCHANGE_AD ) {
					
					if( this.interstitialView != null ) {
						if( this.adMode == SdkConstants.REQ_INTERSTITIAL_NATIVE_AD ) {
							this.interstitialView.setOptions(true, false);
						}
						else if( this.adMode == SdkConstants.REQ_INTERSTITIAL_EXCHANGE_AD ) {
							this.interstitialView.setOptions(true, true);
						}
						
						this.interstitialView.prepareView();
						
						this.interstitialView.setAdClickListener(new OnClickListener() {
							@Override
							public final void onClick(View v) {
								adClicked = true;
							}
						});
					}

					WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
					windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					windowParams.dimAmount = 0.85f;
					getWindow().setAttributes(windowParams);
				}
				this.backDelaySec = this.getIntent().getIntExtra("backSec", 0);
				
			}
		}
		else {
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
			windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			windowParams.dimAmount = 0.7f;
			getWindow().setAttributes(windowParams);
		}

		// Margins are chosen from raw pixel sizes but subtracted from dp sizes. For example,
		// 1080x1920 px at density 3 gives 360x640 dp, margins of 80 and 100, and a dialog of
		// 280x540.
		if( !this.dialogType.equals("interstitial") ) {
			Display display = getWindowManager().getDefaultDisplay();
			int widthPixels = display.getWidth();
			int heightPixels = display.getHeight();

			int marginX = 25;
			int marginY = 40;

			if( widthPixels >= 1000 ) {
				marginX = 80;
			}
			else if( widthPixels >= 700 ) {
				marginX = 50;
			}

			if( heightPixels >= 1000 ) {
				marginY = 100;
			}
			else if( heightPixels >= 700 ) {
				marginY = 70;
			}

			int horizontal = pxToDp(widthPixels)-marginX;
			int vertical = pxToDp(heightPixels)-marginY;


			// If the config does not allow this id, alertView stays null and the activity finishes
			// further down.
			if( AdlibConfig.getInstance().isDialogAvailable(this.dialogId) ) {
				this.alertView = new AdlibDialogView(this, this.dialogType, this.dialogId, horizontal, vertical);
			}
		}
		this.lp = new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// Given only to the dialog view. Code 10 dismisses, 20 opens the URL with ACTION_VIEW, 30
		// opens it in the in-app browser activity with type 1, and 40 resolves a browsable app for
		// it; each successful start marks the ad as clicked.
		Handler viewHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				try {
					switch(msg.what) {
					case 10:
						dismiss();
						break;
					case 20:
						String viewUrl = (String)msg.obj;
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewUrl));
						try{
							startActivity(viewIntent);
							adClicked = true;
						}catch(Exception e) {}
						break;
					case 30:
						String landingUrl = (String)msg.obj;
						Bundle landingIntentBundle = new Bundle();
						landingIntentBundle.putString("url", landingUrl);
						landingIntentBundle.putInt("type", 1);
						Intent browserIntent = new Intent(AdlibDialogActivity.this, AdlibWebBrowserActivity.class);
						browserIntent.putExtras(landingIntentBundle);
						try{
							startActivity(browserIntent);
							adClicked = true;
						}catch(Exception e) {}
						break;
					case 40:
						String url = (String)msg.obj;

						Intent browsableIntent = new Intent();
						browsableIntent.setAction( Intent.ACTION_VIEW );
						browsableIntent.addCategory( Intent.CATEGORY_BROWSABLE );
						browsableIntent.setData(Uri.parse(url));
						List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(browsableIntent, 0);
						Intent customIntent = null;
						try{
							// The first resolving package whose name lacks "miniapp" is launched
							// with the URL. If that package has no launch intent, setAction
							// throws, the catch clears customIntent, and the plain browsable
							// intent below is used instead.
							if( resolveInfos.size() > 0  ) {
								for( ResolveInfo resInfo : resolveInfos ) {
									String pkgName = resInfo.activityInfo.applicationInfo.packageName;
									// Packages containing "miniapp" are skipped. The first other
									// match is used.
									if( pkgName.indexOf("miniapp") >= 0 ) continue;
									customIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
									customIntent.setAction( Intent.ACTION_VIEW );
									customIntent.addCategory( Intent.CATEGORY_BROWSABLE );
									customIntent.setData( Uri.parse(url) );
									break;
								}
							}

						} catch(Exception e) {
							customIntent = null;
						}

						if( customIntent == null ) {
							customIntent = new Intent();
							customIntent.setAction( Intent.ACTION_VIEW );
							customIntent.addCategory( Intent.CATEGORY_BROWSABLE );
							customIntent.setData( Uri.parse(url) );
						}
						try {
							startActivity( customIntent );
							adClicked = true;
						} catch(Exception e) {
						}
						break;
					}

				} catch (Exception e) {}
			}
		};

		
		
		
		if( this.dialogType.equals("interstitial") ) {
			if( this.interstitialView != null ) {
				
				if( this.adMode == SdkConstants.REQ_INTERSTITIAL_GAPPING_AD ) {
					this.setContentView(this.interstitialView, this.lp);
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
				else {
					
					// A 32 dp close button at the top right with 20 dp margins, added inside the
					// ad view.
					closeButton = new ImageView(AdlibDialogActivity.this);
					FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(AdPlatformManager.getInstance().dpToPx(AdlibDialogActivity.this, 32), 
							AdPlatformManager.getInstance().dpToPx(AdlibDialogActivity.this, 32));
					closeButtonParams.gravity = Gravity.RIGHT;
					closeButtonParams.topMargin = AdPlatformManager.getInstance().dpToPx(AdlibDialogActivity.this, 20);
					closeButtonParams.rightMargin = AdPlatformManager.getInstance().dpToPx(AdlibDialogActivity.this, 20);
					closeButton.setLayoutParams(closeButtonParams);
					AdPlatformManager.getInstance().loadImage(SdkConstants.INTERS_BTN_CLOSE_IMG, closeButton);
					closeButton.setOnTouchListener(new OnTouchListener() {

								// Dims the button while it is pressed; returning false lets the
								// click listener still run dismiss.
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN: {
										closeButton.setAlpha(0.6f);
										break;
									}
									case MotionEvent.ACTION_OUTSIDE:
									case MotionEvent.ACTION_UP: {
										closeButton.setAlpha(1.0f);
										break;
									}
									}

									return false;
								}
							});
					closeButton.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public final void onClick(View v) {
							dismiss();
						}
					});
					interstitialView.addView(closeButton);
					
					
					final SurfaceView dummySurface = new SurfaceView(this);
					dummySurface.setLayoutParams(new ViewGroup.LayoutParams(0,0));
					dummySurface.setVisibility(View.GONE);
					setContentView(dummySurface);
					
					setContentView(this.interstitialView, this.lp);
					
					// The ad fades in from half to full opacity over 100 ms.
					Animation anim = new AlphaAnimation(0.5f, 1.0f);
					anim.setDuration(100);
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(anim);
					
					this.interstitialView.setAnimation(set);
				}
			}
			else {
				this.finish();
			}
		}
		else {
			if( this.alertView != null ) {
				this.alertView.setHandler(viewHandler);
				this.setContentView(this.alertView, this.lp);
			}
			else {
				this.finish();
			}
		}
		
		if( this.dialogType.equals("interstitial") ) {
			// Code 8528 signals display and is skipped if onCreate already chose to finish; the
			// matching 8527 is sent from onPause.
			if (messageHandler != null && !this.isFinishing()){
				Message message = Message.obtain(messageHandler, 8528, "ADLIBr");
				messageHandler.sendMessage(message);
			}
			
			if( this.expireTimeMs > 0 ) {
				hideTask = new Runnable() {
		            @Override
		            public void run() {
		            	runOnUiThread(new Runnable() {
		           	         public void run() {
		           	        	 finish();
		           	         }
		           	    });
		            }
		        };
		        // The handler is created on the main thread, and onPause removes hideTask when the
		        // activity finishes.
		        hideHandler = new Handler();
		        hideHandler.postDelayed(hideTask, this.expireTimeMs);
			}
		}
	}

	/**
	 * Each resume starts a fresh back-key delay; backDelaySec of 0 still waits for one pass of the
	 * message loop. An ad click made before leaving the activity finishes it here.
	 */
	@Override
	protected void onResume() {
		try {
			backEnabled = false;
			Handler delayHandler = new Handler();
			delayHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					backEnabled = true;
				}
			}, this.backDelaySec * 1000L);
			
			if( this.adMode == SdkConstants.REQ_INTERSTITIAL_GAPPING_AD && this.interstitialView != null ) {
				ViewGapping gapping = ((AdlibAdInterstitialGapping)this.interstitialView).gappingView;
				if( gapping != null ) {
					gapping.onResume();
				}
			}
		}
		catch(Exception ex) {
			
		}
		super.onResume();

		if( this.adClicked ) {
			this.finish();
		}
	}

	/**
	 * Only when an interstitial is really finishing: it cancels the expiry task and sends the
	 * close message 8527. The gapping view is paused on every pause.
	 */
	@Override
	protected void onPause() {
		try {
			if( this.isFinishing() && this.dialogType.equals("interstitial") ) {
				
				if( this.hideHandler != null ) {
					this.hideHandler.removeCallbacks(this.hideTask);
				}
				
				if (messageHandler != null){
					Message message = Message.obtain(messageHandler, 8527, "ADLIBr");
					messageHandler.sendMessage(message);
				}
			}

			if( this.adMode == SdkConstants.REQ_INTERSTITIAL_GAPPING_AD && this.interstitialView != null ) {
				ViewGapping gapping = ((AdlibAdInterstitialGapping)this.interstitialView).gappingView;
				if( gapping != null ) {
					gapping.onPause();
				}
			}
			
		}
		catch(Exception ex) {
			
		}
		super.onPause();
	}

	/**
	 * The gapping view is paused before it is destroyed. Failures are swallowed so super.onDestroy
	 * always runs.
	 */
	@Override
    protected void onDestroy() {
		try {
			if( this.alertView != null ) {
				this.alertView.onDestroy();
			}
			
			if( this.adMode == SdkConstants.REQ_INTERSTITIAL_GAPPING_AD && this.interstitialView != null ) {
				ViewGapping gapping = ((AdlibAdInterstitialGapping)this.interstitialView).gappingView;
				if( gapping != null ) {
					gapping.onPause();
					gapping.onDestroy();
				}
			}
		}
		catch(Exception ex) {
			
		}

		try {
			if( this.exitAd ) {
				AdPlatformManager.getInstance().releaseAll();
				GappingController.getInstance().release(this);
			}
		}
		catch(Exception ex) {
			
		}
		super.onDestroy();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fades the content out over 200 ms, hides it, and finishes after the same delay. On the
	 * dialog path alertView must be non-null, which holds because the activity finishes in
	 * onCreate when it is null.
	 */
	protected final void dismiss(){
		final int animTime = 200;
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(animTime);


		if( this.dialogType.equals("interstitial") ) {
			if( this.interstitialView != null ) {
				this.interstitialView.setAnimation(anim);	
				this.interstitialView.setVisibility(View.GONE);
			}
		}
		else {
			this.alertView.setAnimation(anim);
			this.alertView.setVisibility(View.GONE);
		}

		new Handler().postDelayed(new Runnable() {
			public final void run() {
				finish();
			}
		}, animTime);
	}

	/**
	 * The result is truncated, for example 1080 px at density 2.75 gives 392.7, which becomes 392
	 * dp.
	 */
	private int pxToDp(int px) {
		return (int)(px / getResources().getDisplayMetrics().density);
	}

	/**
	 * The back key is always consumed; it dismisses only once backEnabled is set, and other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyProcessed = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if (this.backEnabled) {
				this.dismiss();
				bKeyProcessed = true;
			}
			else bKeyProcessed = true;
		} else bKeyProcessed = super.onKeyDown(keyCode, event);
		return ( bKeyProcessed );
	}
}
