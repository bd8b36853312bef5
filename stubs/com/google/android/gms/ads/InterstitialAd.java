// Stand-in for Google's mobile-ads SDK InterstitialAd (no network): a full-screen ad that loads
// by itself shortly after loadAd and is shown by AdActivity.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class InterstitialAd {

    /** The interstitial AdActivity shows; set by show(). */
    static InterstitialAd showing;

    private final Context context;
    private final AdLoader loader;
    private String adUnitId;
    AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
        loader = new AdLoader(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Starts loading an ad; it is loaded shortly after, and the listener hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        // The request and ad unit ID are ignored here, where the SDK throws IllegalStateException
        // when the ad unit ID is unset.
        loader.load();
    }

    public boolean isLoading() {
        return loader.isLoading();
    }

    public boolean isLoaded() {
        return loader.isLoaded();
    }

    /**
     * Shows the loaded ad in AdActivity and tells the listener onAdOpened. The ad is used up: it
     * is no longer loaded. Does nothing when no ad is loaded.
     */
    public void show() {
        if (!loader.isLoaded()) {
            return;
        }
        loader.reset();
        showing = this;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
