// Part of the stand-in for Google's mobile-ads SDK (no network): an ad load that finishes by
// itself shortly after it starts, on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {

    /** How long after loadAd an ad is loaded. */
    static final long LOAD_DELAY_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;
    private boolean loading;
    private boolean loaded;

    /** onLoaded runs on the main looper once a load finishes. */
    AdLoader(final Runnable onLoaded) {
        finish = new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                onLoaded.run();
            }
        };
    }

    /** Starts a load, dropping any load in progress or ad loaded. */
    void load() {
        handler.removeCallbacks(finish);
        loaded = false;
        loading = true;
        // A fixed delay with no network request is used here, and the load never fails, so
        // onAdFailedToLoad is never heard.
        handler.postDelayed(finish, LOAD_DELAY_MS);
    }

    /** Holds a load in progress until resume(). */
    void pause() {
        handler.removeCallbacks(finish);
    }

    /** Goes on with a load held by pause(). */
    void resume() {
        if (loading) {
            handler.removeCallbacks(finish);
            handler.postDelayed(finish, LOAD_DELAY_MS);
        }
    }

    /** Drops the load in progress and the loaded ad. */
    void reset() {
        handler.removeCallbacks(finish);
        loading = false;
        loaded = false;
    }

    boolean isLoading() {
        return loading;
    }

    boolean isLoaded() {
        return loaded;
    }
}
