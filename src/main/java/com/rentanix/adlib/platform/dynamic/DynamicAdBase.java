/*
 * Common base type for dynamic ad requests; it declares no members.
 */
package com.rentanix.adlib.platform.dynamic;

public abstract class DynamicAdBase {
}
