/*
 * Exposes the app's SharedPreferences for reading through content URIs. query picks one of four
 * lookups by the number of path segments, opens the preferences file named by the first segment,
 * and returns the answer as a MatrixCursor. The UriMatcher and authority are static and built once
 * in onCreate, and query depends on that having run. insert, update, delete and getType change
 * nothing and return null or 0, so the provider is read-only.
 */
package com.fenlerel.provider;

import com.fenlerel.android.BaseApplication;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.debug_logging.DebugLogger;

import app.util2.AppUtils;

import java.util.Map;

public class MSSharedPreferences extends ContentProvider {

    public static UriMatcher uriMatcher;
    public static String authority;

    @Override
    public boolean onCreate() {

        // The null check keeps the static matcher from being rebuilt when another instance is
        // created.
        if (uriMatcher == null) {
            authority = "com.fenlerel.soldatra.sharedpreferences";

            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // UriMatcher compares segment counts exactly, so a URI matches at most one pattern;
            // for example, prefs/theme/string has three segments and yields code 196608 (3 << 16).
            uriMatcher.addURI(authority, "*/*/*/*", 0x4 << 16);       // device id
            uriMatcher.addURI(authority, "*/*/*", 0x3 << 16);        // get typed value
            uriMatcher.addURI(authority, "*/*", 0x2 << 16);         // contains key
            // The matcher's path split drops the trailing slash, so this pattern matches one
            // segment naming the preferences file.
            uriMatcher.addURI(authority, "*/", 0x1 << 16);          // get all

            Uri.parse("content://" + authority);
         }

         return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int match = uriMatcher.match(uri);
        switch (match)
        {
            case 0x1 << 16:
            {
                String prefName = uri.getPathSegments().get(0);

                MatrixCursor c = new MatrixCursor(new String[]{"key", "value", "type"});

                SharedPreferences prefs = BaseApplication.get().getSharedPreferences(prefName, Context.MODE_PRIVATE);

                if (prefs == null) {
                    return c;
                }

                for(Map.Entry e : prefs.getAll().entrySet()) {

                    Object val = e.getValue();
                    // Values go out as stored, with the type column left as an empty string.
                    c.addRow(new Object [] {e.getKey(),  val, ""});
                }

                return c;
            }

            case 0x2 << 16:
            {
                String prefName = uri.getPathSegments().get(0);
                String key = uri.getPathSegments().get(1);

                // The single column is named after the key. It gets one row holding 1 when the key
                // exists, and the cursor stays empty otherwise.
                MatrixCursor c = new MatrixCursor(new String[]{key});

                SharedPreferences prefs = BaseApplication.get().getSharedPreferences(prefName, Context.MODE_PRIVATE);

                if (prefs == null || !prefs.contains(key)) {
                    return c;
                }

                c.newRow().add(1);

                return c;
            }

            case 0x3 << 16:
            {
                String prefName = uri.getPathSegments().get(0);
                String key = uri.getPathSegments().get(1);
                String type = uri.getPathSegments().get(2);

                MatrixCursor c = new MatrixCursor(new String[]{key});

                SharedPreferences prefs = BaseApplication.get().getSharedPreferences(prefName, Context.MODE_PRIVATE);

                if (prefs == null || !prefs.contains(key)) {
                    return c;
                }

                // The row is added before the value is read. So when a getter throws, for instance
                // because the stored value has another type, the returned cursor still holds one
                // row with a null value.
                MatrixCursor.RowBuilder row = c.newRow();

                Object val = null;

                try {

                    if ("string".equals(type)) {
                        val = prefs.getString(key, null);
                    } else if ("boolean".equals(type)) {
                        // Booleans are sent as 1 or 0.
                        val = prefs.getBoolean(key, false) ? 1 : 0;
                    } else if ("long".equals(type)) {
                        val = prefs.getLong(key, 0);
                    } else if ("integer".equals(type)) {
                        val = prefs.getInt(key, 0);
                    } else if ("float".equals(type)) {
                        val = prefs.getFloat(key, 0);
                    } else {
                        // An unknown type segment still yields one row, with a null value.
                        DebugLogger.log("MSSharedPrefs", "Unsupported uri " + uri);
                    }

                } catch (Exception e) {

                    e.toString();
                    return c;
                }

                row.add(val);

                return c;
            }

            case 0x4 << 16:
            {
                String prefName = uri.getPathSegments().get(0);
                String key = uri.getPathSegments().get(1);
                String type = uri.getPathSegments().get(2);
                String deviceId = uri.getPathSegments().get(3);

                // Only the DeviceIdRegistration file with the DeviceId key is answered; any other
                // four-segment URI gets an empty cursor.
                MatrixCursor c = new MatrixCursor(new String[]{key});

                // The device id in the registration's normal form (this installation's id when the
                // caller passes none).
                if (prefName.equals("DeviceIdRegistration") && key.equals("DeviceId")) {
                    String ext = AppUtils.normalizeDeviceId(deviceId);

                    c.newRow().add(ext);

                    return c;
                }

                return c;
            }
        }

        // URIs matching no pattern get a log entry and a null cursor rather than an empty one.
        DebugLogger.log("MSSharedPrefs", "Unsupported uri " + uri);

        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
