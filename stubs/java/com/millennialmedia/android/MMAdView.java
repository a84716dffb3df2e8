/*
 * Stand-in for the Millennial Media banner ad view: a plain view standing where the banner goes.
 * No ad network is reached; getAd only counts the requests so a refresh can be seen.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {

	private String apid;
	private MMRequest request;
	private int requests;

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	public void getAd() {
		requests++;
	}

	public int getAdRequestCount() {
		return requests;
	}
}
