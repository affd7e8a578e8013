/*
 * Base native ad item, holding the link opened on tap, possibly null.
 */
package com.rentanix.adlib.nativead.aditem;

public class NativeAdItem {

	public String link;
}
