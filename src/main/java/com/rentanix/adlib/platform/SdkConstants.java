/*
 * Collects the shared status codes, timeouts, endpoint URLs and asset paths that the SDK's request
 * classes compare against. Most are compile-time constants. The three mode fields,
 * NETWORK_INTERVAL and the two URLs are mutable statics that any code can reassign at run time.
 */
package com.rentanix.adlib.platform;

import android.os.Environment;

public final class SdkConstants {

	// General constants
	public final static String TAG_NAME = "ADLIB_SDK";

	/**
	 * Timeout values; a resource read is allowed 30000, thirty times each of the other three.
	 */
	public static final int HTTP_CONNECTION_TIMEOUT = 1000; 
	public static final int HTTP_READ_TIMEOUT = 1000; 
	public static final int RESOURCE_CONNECTION_TIMEOUT = 1000; 
	public static final int RESOURCE_READ_TIMEOUT = 30000; 

	/**
	 * These three mode fields are non-final and start at 0, the value of LIVE_MODE. Loaders copy
	 * them when a request object is constructed, so they must be set before then to take effect.
	 */
	public static int SDK_NATIVE_AD_MODE = 0;

	public static int SDK_EXCHANGE_AD_MODE = 0;

	public static int SDK_GAPPING_AD_MODE = 0;

	/**
	 * Load status codes: 0 means still loading, and errors use multiples of a hundred so they
	 * cannot collide with the loading-result codes below.
	 */
	public final static int AD_SDK_ERROR = 100;
	public final static int AD_SDK_LOADING = 0;
	public final static int NO_AD = 200;
	public final static int NETWORK_ERROR = 300;
	public final static int DATA_ERROR = 400;

	public final static int AD_IMAGE_TYPE = 1;
	public final static int AD_VIDEO_TYPE = 2;
	public final static int AD_ALL_TYPE = 3;
	public final static int AD_3D_TYPE = 4;

	/**
	 * Each failure code is the negated success code, e.g. VIDEO_LOADING_SUCCESS 2 pairs with
	 * VIDEO_LOADING_FAILED -2. The request classes report success and failure as handler message
	 * codes 1 and -1.
	 */
	public final static int IMAGE_LOADING_SUCCESS = 1;
	public final static int VIDEO_LOADING_SUCCESS = 2;
	public final static int PAK_LOADING_SUCCESS = 3;
	public final static int DIALOG_LOADING_SUCCESS = 4;
	public final static int IMAGE_LOADING_FAILED = -1;
	public final static int VIDEO_LOADING_FAILED = -2;
	public final static int PAK_LOADING_FAILED = -3;
	public final static int DIALOG_LOADING_FAILED = -4;

	public final static int IMAGE_LOADING_CANCELLED = -11;

	public final static int MAX_VIDEO_PLAY_CNT = 4;

	/**
	 * Non-final array, so both the reference and its four entries can be changed at run time.
	 */
	public static int[] NETWORK_INTERVAL = new int[]{20,40,90,150};

	public static String CONFIG_URL = "http://config.adnetwork.example/ad/config/init";

	public static String AD_REQUEST_URL = "http://ad.adnetwork.example/ad/request";

	/**
	 * Built once when the class loads, so the external storage path stays fixed for the life of
	 * the process.
	 */
	public final static String CACHE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.adlibr" ;

	/**
	 * Ad type codes do not follow the request-code order: exchange is 1, native 2, gapping 3.
	 */
	public final static int NATIVE_AD_TYPE = 2;
	public final static int EXCHANGE_AD_TYPE = 1;
	public final static int GAPPING_AD_TYPE = 3;

	public final static int BANNER_INVENTORY = 1;
	public final static int INTERSTITIAL_INVENTORY = 2;
	public final static int POP_INVENTORY = 3;
	public final static int NATIVE_INVENTORY = 4;

	public final static int LIVE_MODE = 0;
	public final static int DEMO_MODE = 1;
	public final static int TEST_MODE = 2;

	public final static int FULL_MODE = 0;
	public final static int FULL_PADDING_MODE = 1;
	public final static int NORMAL_MODE = 2;
	public final static int NORMAL_DIALOG_MODE = 3;
	public final static int NORMAL_VIEWGROUP_MODE = 4;

	public static final String ADLIB_SDK_VERSION = "4.251";

	public final static String BANNER_BG_IMG = "assets://adlib/adlib_banner_bg.png";

	public static final String INTERS_BTN_CLOSE_IMG = "assets://adlib/adlib_btn_close.png";

	public static final String NATIVE_SOUND_OFF_IMG = "assets://adlib/native_sound_off.png";
	public static final String NATIVE_SOUND_ON_IMG = "assets://adlib/native_sound_on.png";
	public static final String NATIVE_BTN_PLAY_IMG = "assets://adlib/native_btn_play.png";

	public static final String GAPPING_BTN_REPLAY_IMG = "assets://adlib/gapping_btn_replay.png";
	public static final String GAPPING_BTN_CLOSE_IMG = "assets://adlib/gapping_btn_close.png";
	public static final String GAPPING_SOUND_OFF_IMG = "assets://adlib/gapping_sound_off.png";
	public static final String GAPPING_SOUND_ON_IMG = "assets://adlib/gapping_sound_on.png";
	public static final String GAPPING_VIB_MODE_IMG = "assets://adlib/gapping_vib_mode.png";

	public static final int GAPPING_NO_ENGINE = 500;
	public static final int GAPPING_NO_PAK = 501;
	public static final int GAPPING_UNSUPPORTED_3D = 502;

	/**
	 * The tens digit picks the source (1 native, 2 exchange, 3 gapping) and the ones digit picks
	 * banner (0) or interstitial (1). Ad lists hold these as strings such as "11" and parse them
	 * back.
	 */
	public static final int REQ_BANNER_NATIVE_AD = 10;
	public static final int REQ_INTERSTITIAL_NATIVE_AD = 11;
	public static final int REQ_BANNER_EXCHANGE_AD = 20;
	public static final int REQ_INTERSTITIAL_EXCHANGE_AD = 21;
	public static final int REQ_BANNER_GAPPING_AD = 30;
	public static final int REQ_INTERSTITIAL_GAPPING_AD = 31;

}
