package raldezo.common.free;

import android.app.Activity;
import android.content.Intent;

import com.base.prefs.Prefs;
import com.helpers.data.RawResources;
import com.reporting.errors.ErrorReporter;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the loading, listening, and state of interstitial ads.
 */
public final class InterstitialManager {

    /**
     * Set by show() and cleared only by loadNewAd(). While it is true, a further unlock with the
     * ad still loaded reopens AdActivity instead of calling show() again.
     */
    boolean adShowing;
    InterstitialAd interstitialAd;
    /**
     * The states replace this field themselves. It stays null if the constructor cannot read or
     * parse the raw config.
     */
    AdState state;
    BaseActivity activity;

    /**
     * Base class of the activity that hosts the ads.
     */
    public static abstract class BaseActivity extends Activity {

        /**
         * Move this activity to the back without finishing.
         */
        public abstract void moveToBack();
    }

    /**
     * Listens for interstitial ad state changes.
     */
    private final class InterstitialListener extends AdListener {

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            state.onAdDismissed();
        }

        @Override
        public void onAdFailedToLoad(int code) {
        }

        @Override
        public void onAdLeftApplication() {
            state.onLeftApplication();
        }

        @Override
        public void onAdLoaded() {
        }

    }

    /**
     * Specifies an behaviour of the interstitial ad manager.
     */
    interface AdState {

        void onUnlockAttempt();

        void onReloadRequest();

        void onLeftApplication();

        void onAdDismissed();

    }

    /**
     * Sensible default implementation of an ad state.
     */
    private class CountingAdState implements AdState {

        private final int threshold;

        private int counter;

        /**
         * Constructor.
         *
         * @param counter    Negated start value of the counter.
         * @param threshold  Negated value the counter is reset to after an ad has been dismissed.
         */
        CountingAdState(int counter, int threshold) {
            this.threshold = threshold;
            // Stored negated, so CountingAdState(4, 8) starts at -4 and the fifth counted request
            // is the first that can load or show an ad.
            this.counter = -counter;
        }

        /**
         * Load a new ad.
         */
        private void loadNewAd() {
            try {
                adShowing = false;
                AdRequest request =
                        new AdRequest.Builder()
                                .build();
                interstitialAd.loadAd(request);
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }

        @Override
        public void onUnlockAttempt() {
            counter++;

            // With a positive counter, nothing loaded or loading starts a load, a loaded ad is
            // shown, and a load in progress falls through to moveToBack.
            if (counter > 0) {
                if (canLoadAd()) {
                    loadNewAd();
                } else {
                    if (interstitialAd.isLoaded()) {
                        if (!adShowing) {
                            interstitialAd.show();
                            adShowing = true;
                        } else {
                            // This is the re-show ad case.
                            Intent reopenIntent = new Intent(activity, AdActivity.class);
                            reopenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(reopenIntent);
                        }
                        // Skips moveToBack so the ad stays in front.
                        return;
                    }
                }
            }

            // Counter not yet positive, a new ad was just requested, or no ad has loaded yet.
            activity.moveToBack();
        }

        @Override
        public void onReloadRequest() {
            // Reload requests advance the same counter as unlock attempts but never show an ad.
            counter++;

            if (counter > 0 && canLoadAd()) {
                loadNewAd();
            }

            activity.moveToBack();
        }

        @Override
        public void onLeftApplication() {
            try {
                InputStream stream = activity.getResources().openRawResource(ResIds.RawIds.ac);
                JSONObject config = new JSONObject(RawResources.readAll(stream));

                // This is int arithmetic before widening: the default 24 gives 86,400,000 ms. Hour
                // values above 596 exceed Integer.MAX_VALUE.
                long whenTillFree = System.currentTimeMillis() + 60 * 60 * 1000 * config.optInt("hour", 24);
                // Persisted so that a new InterstitialManager picks TimedAdState until this time
                // has passed.
                Prefs.putLong(activity, "misc", "afe", whenTillFree);

                // If the config can't be read or parsed, no pref is written and the current state
                // is kept.
                state = new TimedAdState(whenTillFree);
            } catch (JSONException | IOException ignored) {
            }
        }

        @Override
        public void onAdDismissed() {
            // The next ad then needs threshold more requests; with threshold 8, the ninth request
            // is the first that can load or show one.
            counter =  -threshold;
            activity.moveToBack();
        }

        /**
         * @return True if another ad can be loaded, false otherwise.
         */
        protected boolean canLoadAd() {
            return !interstitialAd.isLoaded() && !interstitialAd.isLoading();
        }

    }

    /**
     * Same as CountingAdState, but only allows new ads to be loaded as often as some timeout specified
     * in the JSON info file.
     */
    private final class RefreshingAdState extends CountingAdState {

        private long allowedAfter;
        private final int refreshSeconds;

        RefreshingAdState(int initialDelay, int threshold, int refreshSeconds) {
            super(initialDelay, threshold);
            this.allowedAfter = 0L;
            this.refreshSeconds = refreshSeconds;
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            // This is int arithmetic: the default 300 s gives 300,000 ms. allowedAfter starts at
            // 0, so the first load has no time limit.
            allowedAfter = System.currentTimeMillis() + refreshSeconds * 1000;

        }

        @Override
        protected boolean canLoadAd() {
            return super.canLoadAd() && System.currentTimeMillis() >= allowedAfter;
        }
    }

    /**
     * Shows no ads until the given time has passed, then switches to a RefreshingAdState.
     */
    private final class TimedAdState implements AdState {

        private final long expiryTime;

        TimedAdState(long expiryTime) {
            this.expiryTime = expiryTime;
        }

        private void advanceState() {
            if (System.currentTimeMillis() >= expiryTime) {
                // Load config and start ad-showing anew.
                try {
                    InputStream stream = activity.getResources().openRawResource(ResIds.RawIds.ac);
                    JSONObject config = new JSONObject(RawResources.readAll(stream));
                    // A start value of 0 means the next counted request brings the counter to 1.
                    // The request that performs this switch only moves back.
                    state = new RefreshingAdState(0, config.optInt("d", 8), config.optInt("refresh", 300));
                } catch (JSONException | IOException ignored) {
                }
            }
            activity.moveToBack();
        }

        @Override
        public void onUnlockAttempt() {
            advanceState();
        }

        @Override
        public void onReloadRequest() {
            advanceState();
        }

        @Override
        public void onLeftApplication() {
            // Nothing to do here
        }

        @Override
        public void onAdDismissed() {
            // Nothing to do here
        }
    }

    public InterstitialManager(BaseActivity a) {
        // Only JSONException and IOException are caught; any other exception propagates to the
        // activity's onCreate.
        try {
            this.activity = a;

            InputStream stream = activity.getResources().openRawResource(ResIds.RawIds.ac);
            JSONObject config = new JSONObject(RawResources.readAll(stream));

            this.interstitialAd = new InterstitialAd(activity);
            this.interstitialAd.setAdUnitId(AdUtils.getAdUnitId(a, ResIds.StringIds.gada));
            this.interstitialAd.setAdListener(new InterstitialListener());

            if (!AdUtils.shouldShowAds(a)) {
                // An empty gafe string gives Long.MAX_VALUE here, so the timed state never
                // expires.
                this.state = new TimedAdState(AdUtils.getHexLongOrDefault(a, Long.MAX_VALUE));
            } else {
                long af = Prefs.getLong(activity, "misc", "afe");
                // Strictly later than the stored afe time.
                if (System.currentTimeMillis() > af) {
                    // Defaults are d0 = 4, d = 8 and refresh = 300 seconds.
                    this.state = new RefreshingAdState(config.optInt("d0", 4), config.optInt("d", 8), config.optInt("refresh", 300));
                } else {
                    this.state = new TimedAdState(af);
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

}
