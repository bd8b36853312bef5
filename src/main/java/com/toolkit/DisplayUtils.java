/*
 * Static helpers that work through the Context passed in and keep no state. They convert dp to
 * pixels with the display metrics, show a short toast, read the app's version name, give a brief
 * vibration and unregister a receiver without failing.
 */
package com.toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.TypedValue;
import android.widget.Toast;

public final class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        // Scales by the display density: for example, 10 dp on a density of 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Gives a 50 ms pulse, and is skipped when getSystemService returns no vibrator.
            vibrator.vibrate(50);
        }
    }

    /**
     * A null or already unregistered receiver is ignored.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
