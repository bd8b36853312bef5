// Stand-in for the Android support library's ActivityCompat permission request (shrunk name "a_2").
package android.support.v4.b;

import android.app.Activity;
import android.os.Build;

public class a_2 {

    /**
     * Asks the user for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult. Before API 23 permissions are granted at install, so there is
     * nothing to ask.
     */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
