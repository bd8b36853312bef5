package raldezo.common.utils;

import android.content.Context;

import com.settings.store.PrefStore;

public final class LockerSettings {
    public static void setLockerEnabled(Context context, boolean enabled) {
        PrefStore.putBoolean(context, "ui", "enable_locker", enabled);
    }

    public static boolean isLockerEnabled(Context context) {
        return PrefStore.getBoolean(context, "ui", "enable_locker", false);
    }

    public static int[] getSelectedOptions(Context context) {
        int[] options = null;
        final String saved = PrefStore.getString(context, "ui", "s_o_t", null);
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
        PrefStore.remove(context, "ui", "s_o_t");
    }

    public static boolean isStatusBarShown(Context context) {
        return PrefStore.getBoolean(context, "ui", "show_status_bar", true);
    }

    public static void setAutoFlag(Context context) {
        PrefStore.putInt(context, "misc", "au", 1);
    }

    public static void clearAutoFlag(Context context) {
        PrefStore.remove(context, "misc", "au");
    }
}
