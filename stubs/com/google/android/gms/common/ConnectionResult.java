/* Stand-in for Google Play services ads: the ad network cannot be reached here. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
