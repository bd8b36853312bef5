/*
 * Reads single int and boolean preferences through PreferenceProvider. When the resolver call
 * throws, it reports the error and reads Prefs directly instead.
 */
package raldezo.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.reporting.errors.ErrorReporter;
import com.base.prefs.Prefs;

public final class PreferenceReader {
    /**
     * Returns 0 when the provider gives no row, which is what happens for a missing key. On any
     * exception it reports the error and falls back to Prefs with default 0.
     */
    public static int readInt(Context context, String pref, String key) {
        int value = 0;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final Uri queryUri = PreferenceProvider.buildUri(context, pref, key, "int");
            final Cursor cursor = resolver.query(queryUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getInt(cursor.getColumnIndex("value"));
            }
            closeCursor(cursor);
        } catch (Exception e) {
            ErrorReporter.report(e);
            value = Prefs.getInt(context, pref, key, 0);
        }
        return value;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Follows the same path as readInt with the "bool" type, and false both as the default and as
     * the fallback.
     */
    public static boolean readBoolean(Context context, String pref, String key) {
        boolean value = false;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final Uri queryUri = PreferenceProvider.buildUri(context, pref, key, "bool");
            final Cursor cursor = resolver.query(queryUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The provider sends booleans as 1L or 0L, so any nonzero long means true.
                value = cursor.getLong(cursor.getColumnIndex("value")) != 0;
            }
            closeCursor(cursor);
        } catch (Exception e) {
            ErrorReporter.report(e);
            value = Prefs.getBoolean(context, pref, key, false);
        }
        return value;
    }
}
