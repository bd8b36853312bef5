/*
 * Exposes the app's SharedPreferences files through a ContentProvider, so callers read and write
 * single keys with a ContentResolver. Every URI carries three path segments: the preference file,
 * the key and the type. query, update and delete read segment 0 as the file and segment 1 as the
 * key. Values travel in a one-column cursor named "value", with booleans sent as 1L or 0L. Writes
 * use commit, so they are stored before the call returns.
 */
package raldezo.common.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import raldezo.common.R;

/**
 * 通过 ContentProvider 读写 SharedPreferences 数据.
 * URI 路径: /偏好文件名/键/类型
 */
public class PreferenceProvider extends ContentProvider {

    private SharedPreferences getPrefs(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static MatrixCursor newValueCursor() {
        return new MatrixCursor(new String[]{
                "value"
        }, 1);
    }

    /**
     * Builds a single-row cursor; for example, valueCursor(5) holds one row with 5 in "value".
     */
    private static <T> MatrixCursor valueCursor(T value) {
        MatrixCursor cursor = newValueCursor();
        cursor.newRow().add(value);
        return cursor;
    }

    /**
     * 建立URI
     */
    static Uri buildUri(Context context, String pref, String key, String type) {
        return Uri.parse(String.format(Locale.US, "content://%s/%s/%s/%s",
                context.getString(R.string.mpref_auth), pref, key, type));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 if the key existed and was removed, else 0.
        final List<String> segments = uri.getPathSegments();
        final SharedPreferences prefs = getPrefs(segments.get(0));

        int changed = 0;

        final String key = segments.get(1);
        if (prefs.contains(key)) {
            prefs.edit().remove(key).commit();
            ++changed;
        }

        return changed;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final List<String> segments = uri.getPathSegments();
        final SharedPreferences prefs = getPrefs(segments.get(0));

        final String key = segments.get(1);
        // A "contains" selection answers presence only, without reading the value: an empty cursor
        // when the key exists, null otherwise.
        if ("contains".equals(selection)) {
            return prefs.contains(key) ? newValueCursor() : null;
        }

        // A missing key yields null rather than a default, so readers can tell absence from a
        // stored zero or false.
        if (!prefs.contains(key)) {
            return null;
        }

        final String type = segments.get(2);
        if ("str".equals(type)) {
            return valueCursor(prefs.getString(key, null));
        }
        if ("int".equals(type)) {
            return valueCursor(prefs.getInt(key, 0));
        }
        if ("long".equals(type)) {
            return valueCursor(prefs.getLong(key, 0));
        }
        if ("bool".equals(type)) {
            // Booleans are sent as 1L or 0L; PreferenceReader turns them back with getLong.
            return valueCursor(prefs.getBoolean(key, false) ?1L :0L);
        }
        // An unrecognised type segment also yields null.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final List<String> segments = uri.getPathSegments();
        final SharedPreferences prefs = getPrefs(segments.get(0));

        final String key = segments.get(1);
        final String type = segments.get(2);
        // Each known type writes with commit and returns 1; an unknown type writes nothing and
        // returns 0.
        if ("str".equals(type)) {
            prefs.edit().putString(key, values.getAsString("value")).commit();
            return 1;
        }
        if ("int".equals(type)) {
            prefs.edit().putInt(key, values.getAsInteger("value")).commit();
            return 1;
        }
        if ("long".equals(type)) {
            prefs.edit().putLong(key, values.getAsLong("value")).commit();
            return 1;
        }
        if ("bool".equals(type)) {
            prefs.edit().putBoolean(key, values.getAsBoolean("value")).commit();
            return 1;
        }
        return 0;
    }
}
