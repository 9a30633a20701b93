/*
 * Reads this app's shared preferences through the exported provider. Each uri is BASE followed by
 * path segments for file, key, type and, for the device id, a raw value. setUp commits five typed
 * values into "shared_test". The tests then query paths of one to five segments and check row
 * counts, typed values and nulls. Paths whose shape is unknown are expected to give a null cursor.
 */
package com.fenlerel.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.util2.AppUtils;

/**
 * A sibling app reads this app's preferences and device id through the exported provider
 * "com.fenlerel.soldatra.sharedpreferences".
 */
@RunWith(RobolectricTestRunner.class)
public class MSSharedPreferencesTest {
    /**
     * Every query path is appended to this base; its authority is the provider's.
     */
    private static final String BASE = "content://com.fenlerel.soldatra.sharedpreferences/";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared_test", Context.MODE_PRIVATE).edit()
                .putString("name", "value").putBoolean("flag", true).putLong("count", 42L)
                .putInt("level", 7).putFloat("ratio", 0.5f).commit();
        resolver = app.getContentResolver();
    }

    /**
     * Passes the resolver's cursor on unchanged; callers close it with try-with-resources.
     */
    private Cursor query(String path) {
        return resolver.query(Uri.parse(BASE + path), null, null, null, null);
    }

    @Test
    public void siblingAppReadsTypedValues() {
        try (Cursor c = query("shared_test/name/string")) {
            assertTrue(c.moveToFirst());
            assertEquals("value", c.getString(0));
        }
        try (Cursor c = query("shared_test/flag/boolean")) {
            assertTrue(c.moveToFirst());
            // A boolean comes back as an integer column, with true read as 1.
            assertEquals(1, c.getInt(0));
        }
        try (Cursor c = query("shared_test/count/long")) {
            assertTrue(c.moveToFirst());
            assertEquals(42L, c.getLong(0));
        }
        try (Cursor c = query("shared_test/level/integer")) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
        }
        try (Cursor c = query("shared_test/ratio/float")) {
            assertTrue(c.moveToFirst());
            assertEquals(0.5f, c.getFloat(0), 0f);
        }
    }

    @Test
    public void allValuesAndContains() {
        Map<String, String> all = new HashMap<>();
        try (Cursor c = query("shared_test")) {
            // With only the file segment there is one row per stored key, each with "key" and
            // "value" columns; moveToNext from the start position visits every row.
            while (c.moveToNext()) {
                all.put(c.getString(c.getColumnIndex("key")), c.getString(c.getColumnIndex("value")));
            }
        }
        assertEquals(5, all.size());
        assertEquals("value", all.get("name"));
        // The long 42 is read with getString and compares as "42", so this listing is checked as
        // text whatever the stored type.
        assertEquals("42", all.get("count"));

        try (Cursor c = query("shared_test/name")) {
            // With a key but no type, the row count tells whether the key exists: 1 for name, 0
            // for missing.
            assertEquals(1, c.getCount());
        }
        try (Cursor c = query("shared_test/missing")) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void missingKeyAndWrongTypeGiveNoValue() {
        try (Cursor c = query("shared_test/missing/string")) {
            assertEquals(0, c.getCount());
        }
        // a value asked for under another type than it was stored with, or under an unknown
        // type, gives a row without a value
        for (String type : new String[] {"long", "double"}) {
            try (Cursor c = query("shared_test/name/" + type)) {
                assertTrue(c.moveToFirst());
                assertTrue(c.isNull(0));
            }
        }
    }

    @Test
    public void deviceIdIsNormalised() {
        // The fourth segment "ABC-Def " comes back as "abc-def": lower-cased, with the trailing
        // space gone.
        try (Cursor c = query("DeviceIdRegistration/DeviceId/string/ABC-Def ")) {
            assertTrue(c.moveToFirst());
            assertEquals("abc-def", c.getString(0));
        }
        // The same request under another preferences file gives no row, so this id handling
        // belongs to DeviceIdRegistration only.
        try (Cursor c = query("OtherPrefs/DeviceId/string/ABC")) {
            assertEquals(0, c.getCount());
        }
        // normalizeDeviceId gives a non-empty string even for a null id.
        assertFalse(AppUtils.normalizeDeviceId(null).isEmpty());
    }

    @Test
    public void unknownUriGivesNull() {
        // Five segments match none of the shapes above, and the query returns null instead of an
        // empty cursor.
        assertNull(resolver.query(Uri.parse(BASE + "a/b/c/d/e"), null, null, null, null));
    }
}
