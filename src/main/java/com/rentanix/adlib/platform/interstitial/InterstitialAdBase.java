package com.rentanix.adlib.platform.interstitial;

/**
 * Common supertype for interstitial ad requests.
 */
public abstract class InterstitialAdBase {
}
