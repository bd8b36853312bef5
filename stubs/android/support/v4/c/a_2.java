// Stand-in for the Android support library's ContextCompat permission check (shrunk name "a_2").
package android.support.v4.c;

import android.content.Context;
import android.os.Process;

public class a_2 {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
