/*
 * Checks the overlay grant on API 23 and later, and an app-op state for a given manufacturer on
 * API 19 to 22.
 */
package raldezo.common.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public final class PermissionChecker {
    public static boolean lacksOverlayPermission(Context context) {
        // Always false below API 23, because Settings.canDrawOverlays exists only from that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(context);
    }

    public static boolean isManufacturerRestricted(Context context, String brand) {
        // True only on API 19 to 22, when the manufacturer name contains brand ignoring case, and
        // when checkAppOp reports the op as not allowed.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                && Build.MANUFACTURER != null
                && (Build.MANUFACTURER.toLowerCase().contains(brand.toLowerCase()))
                && !checkAppOp(context);
    }

    private static boolean checkAppOp(Context context) {
        try {
            final AppOpsManager mgr = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            // Calls checkOpNoThrow through reflection with op code 24, the calling uid and this
            // package.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow",
                    int.class, int.class, String.class);
            method.setAccessible(true);
            final int op = 24;
            Integer result = (Integer) method.invoke(mgr, op,
                    Binder.getCallingUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignored) {
        }
        return true;
    }
}
