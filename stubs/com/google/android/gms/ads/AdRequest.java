// Stand-in for Google's mobile-ads SDK AdRequest: a request for an ad, here with no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
