// Stand-in for Google's mobile-ads SDK AdListener: hears an ad's life; each method does nothing
// until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad could not load; code says why. */
    public void onAdFailedToLoad(int code) {
    }

    /** The ad has opened over the app. */
    public void onAdOpened() {
    }

    /** The ad has closed and the user is back in the app. */
    public void onAdClosed() {
    }

    /** A tap on the ad has taken the user out of the app. */
    public void onAdLeftApplication() {
    }
}
