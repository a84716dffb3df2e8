/* Stand-in for the Millennial Media SDK entry point: hands out the view id the banner takes. */
package com.millennialmedia.android;

public final class MMSDK {

	private static final int DEFAULT_AD_ID = 0x4d4d0001;

	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}
