/* Stand-in for Google Play services ads: the ad network cannot be reached here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fills the banner with a plain placeholder colour. */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.rgb(0xcf, 0xd8, 0xdc));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
