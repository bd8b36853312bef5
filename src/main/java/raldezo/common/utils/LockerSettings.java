/*
 * Reads and writes locker settings through Prefs, mostly in the "ui" file, with one flag in
 * "misc".
 */
package raldezo.common.utils;

import android.content.Context;

import com.base.prefs.Prefs;

public final class LockerSettings {
    public static void setLockerEnabled(Context context, boolean enabled) {
        Prefs.putBoolean(context, "ui", "enable_locker", enabled);
    }

    public static boolean isLockerEnabled(Context context) {
        return Prefs.getBoolean(context, "ui", "enable_locker", false);
    }

    /**
     * Options are stored as semicolon-separated integers, so "2;0;5" yields {2, 0, 5}. Returns
     * null when nothing is saved.
     */
    public static int[] getSelectedOptions(Context context) {
        int[] options = null;
        final String saved = Prefs.getString(context, "ui", "s_o_t", null);
        if (saved != null) {
            final String[] items = saved.split(";");
            options = new int[items.length];
            for (int i = 0; i < options.length; ++i) {
                options[i] = Integer.parseInt(items[i]);
            }
        }
        return options;
    }

    public static void clearSelectedOptions(Context context) {
        Prefs.remove(context, "ui", "s_o_t");
    }

    /**
     * Defaults to shown when the key is absent.
     */
    public static boolean isStatusBarShown(Context context) {
        return Prefs.getBoolean(context, "ui", "show_status_bar", true);
    }

    /**
     * Stored as the int 1; clearAutoFlag removes the key rather than writing 0.
     */
    public static void setAutoFlag(Context context) {
        Prefs.putInt(context, "misc", "au", 1);
    }

    public static void clearAutoFlag(Context context) {
        Prefs.remove(context, "misc", "au");
    }
}
