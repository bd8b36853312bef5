/*
 * Looks the dimension up by name with getIdentifier, which returns 0 for an unknown name, because
 * the id is not among the public android.R constants.
 */
package raldezo.common;

import android.content.res.Resources;

/**
 * Window measures used around the lock screen.
 */
public final class LockerWindows {

    /**
     * Height of the status bar in pixels, from the framework's status_bar_height dimension; 0 when
     * the framework has none.
     */
    public static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
