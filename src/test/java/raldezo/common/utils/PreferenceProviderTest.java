/*
 * Tests PreferenceProvider as a content provider. update stores typed values in the "ui"
 * preferences, query returns them as text, and delete removes them, while PreferenceReader reads
 * the same values through the provider. Each URI comes from buildUri with the file, the key and a
 * type name. The query helper turns the three possible cursor outcomes into null, "" or the stored
 * text.
 */
package raldezo.common.utils;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import raldezo.common.LockerServiceTest;

@RunWith(RobolectricTestRunner.class)
public class PreferenceProviderTest {

    private static Uri uri(String key, String type) {
        return PreferenceProvider.buildUri(LockerServiceTest.app, "ui", key, type);
    }

    private static String query(Uri uri, String selection) {
        try (Cursor c = LockerServiceTest.app.getContentResolver().query(uri, null, selection, null, null)) {
            // A null cursor means the key is absent, an empty cursor gives "", and otherwise the
            // first column of the first row is returned. Try-with-resources skips close on a null
            // cursor.
            return c == null ? null : c.moveToFirst() ? c.getString(0) : "";
        }
    }

    @Test
    public void answersUpdateQueryAndDeleteForEachTypeAndReaderReadsThroughIt() {
        // Has to run first, since the uri helper and the resolver both use LockerServiceTest.app.
        LockerServiceTest.setUpApp();
        Context app = LockerServiceTest.app;
        ContentResolver resolver = app.getContentResolver();
        // One ContentValues is reused, and each put replaces the earlier "value".
        ContentValues values = new ContentValues();
        values.put("value", "text");
        assertEquals(1, resolver.update(uri("s", "str"), values, null, null));
        values.put("value", 7);
        assertEquals(1, resolver.update(uri("i", "int"), values, null, null));
        // 1L << 40 is 1,099,511,627,776, which is beyond int range, so the "long" type must keep
        // all its bits.
        values.put("value", 1L << 40);
        assertEquals(1, resolver.update(uri("l", "long"), values, null, null));
        values.put("value", true);
        assertEquals(1, resolver.update(uri("b", "bool"), values, null, null));

        assertEquals("text", query(uri("s", "str"), null));
        // With type "any" and the "contains" selection, a stored key gives an empty but non-null
        // cursor.
        assertEquals("", query(uri("s", "any"), "contains"));
        assertEquals(String.valueOf(1L << 40), query(uri("l", "long"), null));
        assertEquals(7, PreferenceReader.readInt(app, "ui", "i"));
        assertTrue(PreferenceReader.readBoolean(app, "ui", "b"));

        assertEquals(1, resolver.delete(uri("b", "bool"), null, null));
        assertNull(query(uri("b", "bool"), null));
        // A second delete finds nothing and returns 0 rather than failing.
        assertEquals(0, resolver.delete(uri("b", "bool"), null, null));
        // Once the key is gone, readBoolean falls back to false.
        assertFalse(PreferenceReader.readBoolean(app, "ui", "b"));
    }
}
