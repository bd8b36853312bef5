// Stand-in for Google's mobile-ads SDK AdSize: the size of a banner ad (only the smart banner).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    /** Full width; 32, 50 or 90 dp high depending on the screen height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /** Height in pixels: 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, else 90 dp. */
    int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenDp = dm.heightPixels / dm.density;
        int heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(heightDp * dm.density);
    }
}
