/*
 * Shows a Google interstitial ad and a banner ad, but only when ads are enabled and Play services
 * report success. The interstitial is reloaded each time it closes, so one can be ready for the
 * next show. It can also be shown automatically once it has loaded. loadAd returns this so calls
 * can be chained. The lifecycle methods pass pause, resume and destroy on to the banner, and
 * onDestroy also drops any pending show checks.
 */
package com.jallevan.grandtheftenergy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader {
	public boolean isAdEnabled = true;
	private InterstitialAd mInterstitial;
	private AdView mAdView;
	private Handler adShow;
	
	public AdmobLoader(boolean enable) {
		isAdEnabled = enable;
	}
	/**
	 * When ads are enabled and Play services are available, ctx must be an Activity, because the
	 * banner is found by id through a cast. Otherwise nothing is loaded and the method only
	 * returns this.
	 */
	public AdmobLoader loadAd(final Context ctx,int ad_view_id,boolean showAtStart) {
		if (isAdEnabled) {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS) {
				mInterstitial = new InterstitialAd(ctx);
				mInterstitial.setAdUnitId(ctx.getString(R.string.banner_id_interstitial));
				final AdRequest adRequest = new AdRequest.Builder().build();
				// Reloading on close means a later showInterstitial call can find a fresh ad
				// ready.
				mInterstitial.setAdListener(new AdListener() {
					public void onAdClosed() {
						mInterstitial.loadAd(adRequest);
					}
				});
				mInterstitial.loadAd(adRequest);
				if (showAtStart) {
					adShow = new Handler();
					Runnable runAd = new Runnable() {
						public void run() {
							if (mInterstitial.isLoaded()) {
							    mInterstitial.show();
					        } else {
					        	// Not loaded yet: check again in 2 seconds, and keep checking
					        	// until the ad loads or onDestroy removes the check.
					        	adShow.postDelayed(this, 2000);
					        }
						}
					};
					// The first check runs 5 seconds after loading starts, and retries follow
					// every 2 seconds.
					adShow.postDelayed(runAd, 5000);
				}
				mAdView = (AdView) ((Activity) ctx).findViewById(ad_view_id);
				mAdView.loadAd(new AdRequest.Builder().build());
			}
		}
		return this;
	}
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		if (adShow != null) {
			// Passing null removes every pending runnable on adShow, including the scheduled
			// retries.
			adShow.removeCallbacksAndMessages(null);
		}
	}
	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}
	/**
	 * The delay is in milliseconds. Whether the ad has loaded is checked only when the runnable
	 * runs, and there is no retry if it is not ready.
	 */
	public void showInterstitialDelayed(int delay) {
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	showInterstitial();
		    }
		  }, delay);
	}
	public void showInterstitial() {
		// Does nothing if loadAd never built an interstitial, for example when ads are disabled or
		// Play services are unavailable.
		if (mInterstitial != null) {
            if (mInterstitial.isLoaded()) {
            	mInterstitial.show();
            }
        }
	}
}
