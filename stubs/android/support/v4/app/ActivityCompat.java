// Stand-in for the Android support library's ActivityCompat, reduced to its permission request.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    /**
     * Asks the user for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult. Before API 23 permissions are granted at install, so there is
     * nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 this stub does nothing, whereas the support library still calls
        // onRequestPermissionsResult with each permission's current grant state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
