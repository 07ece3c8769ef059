/* Stand-in for Google Play services ads: the ad network cannot be reached here. */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
