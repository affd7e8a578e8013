/*
 * Native ad item played as video from the URL in videoPath.
 */
package com.rentanix.adlib.nativead.aditem;

public class NativeVideoAdItem extends NativeAdItem {

	public String videoPath;
}
