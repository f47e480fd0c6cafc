/*
 * Holds one mutable static version number, set to 1.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format.impl;

public class PatchConfig {
	public static int version = 1;
}
