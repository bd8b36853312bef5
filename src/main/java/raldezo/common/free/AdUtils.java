package raldezo.common.free;

import android.content.Context;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.base.prefs.Prefs;
import com.reporting.errors.ErrorReporter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import raldezo.common.utils.AppVerifier;

/**
 * Utility methods for dealing with admobs.
 */
public final class AdUtils {

    /**
     * Parses the gafe string resource as base 16, so "ff" gives 255. An empty string returns
     * defaultValue. Non-hex text, or a value above 7fffffffffffffff, throws NumberFormatException,
     * which is not caught here.
     */
    public static long getHexLongOrDefault(Context context, long defaultValue) {
        String val = context.getString(ResIds.StringIds.gafe);

        if (!TextUtils.isEmpty(val)) {
            return Long.parseLong(val, 16);
        } else {
            return defaultValue;
        }
    }

    /**
     * AdListener which sets adView to <code>GONE</code> on construction, and <code>VISIBLE</code> when ad is loaded.
     */
    private final static class AdViewListener extends AdListener {

        private AdView adView;

        /**
         * Hidden at construction, so the layout keeps no empty slot. If the ad never loads, the
         * view stays GONE.
         */
        public AdViewListener(final AdView adView) {
            this.adView = adView;

            this.adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Constructs an {@code AdView}, starts loading an ad into it and returns it.
     *
     * @param context     Context passed to the AdView.
     * @param adId        Resource ID of the string completing the ad unit ID.
     * @param adSize      How big the ad should be.
     * @return An {@code AdView} instance, to be added to the View tree, or {@code null} on failure.
     */
    static AdView createAdView(Context context, int adId, AdSize adSize) {
        // Catches Throwable so that any failure while building or loading the ad view is reported
        // and turned into a null return.
        try {
            AdView adView = new AdView(context);
            adView.setAdUnitId(getAdUnitId(context, adId));
            adView.setAdSize(adSize);
            adView.setAdListener(new AdViewListener(adView));
            adView.loadAd(new AdRequest.Builder().build());
            return adView;
        } catch (Throwable t) {
            ErrorReporter.report(t);
            return null;
        }
    }

    /**
     * The unit ID is the gid string followed by the string for adId, and the joined text goes
     * through AppVerifier.decode. The order of the two parts matters.
     */
    public static String getAdUnitId(Context context, int adId) {
        String prefix = context.getString(ResIds.StringIds.gid);
        String redacted = context.getString(adId);
        String full = prefix + redacted;
        return AppVerifier.decode(full);
    }

    /**
     * Abstract class to simplify creating ad-loading preference fragments.
     * Manages the ad view.
     */
    public static abstract class AdPreferenceFragment extends PreferenceFragment {
        protected AdView adView;

        protected final void loadAdInto(LinearLayout adLayout, int adResId, AdSize adSize) {
            if (shouldShowAds(adLayout.getContext())) {

                AdView adView = createAdView(adLayout.getContext(), adResId, adSize);
                if (adView != null) {
                    adLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                // Assigned even when null, so the lifecycle overrides below skip an ad view that
                // failed to build.
                this.adView = adView;
            }
        }

        @Override
        public void onDestroy() {
            if (adView != null) {
                adView.destroy();
            }

            super.onDestroy();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (adView != null) {
                adView.pause();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (adView != null) {
                adView.resume();
            }

        }
    }

    /**
     * @return <code>true</code> if ads should be shown for this app in this session; otherwise, <code>false</code>.
     */
    public static boolean shouldShowAds(Context context) {

        boolean result = true;

        // When orp is false, ads are always shown. When it is true, ads need a positive "prt" pref
        // and a current time at or past the gafe time; an empty gafe gives 0, so that check passes
        // at once.
        if (context.getResources().getBoolean(ResIds.BoolIds.orp)) {
            if (Prefs.getLong(context, "misc", "prt") > 0) {
                result = System.currentTimeMillis() >= getHexLongOrDefault(context, 0);
            } else {
                result = false;
            }
        }

        return result;
    }

}
