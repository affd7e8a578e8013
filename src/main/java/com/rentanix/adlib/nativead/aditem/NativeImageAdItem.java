/*
 * Native ad item shown as an image from imageUrl.
 */
package com.rentanix.adlib.nativead.aditem;

public class NativeImageAdItem extends NativeAdItem {

	public String imageUrl;
}
