/* Stand-in for Google Play services ads: the ad network cannot be reached here. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
