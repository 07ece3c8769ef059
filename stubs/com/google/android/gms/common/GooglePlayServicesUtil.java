/* Stand-in for Google Play services ads: the ad network cannot be reached here. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** The stand-in device has the services. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
