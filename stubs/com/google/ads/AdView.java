/*
 * Stand-in for the ad network's ad view: the ad network can't be reached here. Once loaded, it
 * shows a plain placeholder and tells its listener that an ad was received.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		setBackgroundColor(Color.parseColor("#37474f"));
		setTextColor(Color.WHITE);
		setText("Ad");
		if (adListener != null) {
			adListener.onReceiveAd(this);
		}
	}
}
