/*
 * Saves the install-referrer broadcast in private preferences: onReceive stores the raw string
 * under "referrer", then parses it as a query string and merges its parameters into a JSON object
 * kept under "params". Storage.readParams and writeParams convert that object to and from a map,
 * so callers can read, drop entries and write back.
 */
package com.fenlerel.office.googleAnaliticsTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the install referrer that the store sends with com.android.vending.INSTALL_REFERRER: the
 * whole referrer string and its parameters (a query string, e.g. "utm_source=x&open_soldatra_bin=1"),
 * which screens read once and remove (Storage.readParams / writeParams).
 */
public final class ReferrerReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.INSTALL_REFERRER";

    public static final class Storage {
        public static final SharedPreferences prefs = BaseApplication.get().getSharedPreferences("com.fenlerel.office.referrer", Context.MODE_PRIVATE);

        @NonNull
        public static Map<String, String> readParams() {
            HashMap<String, String> map = new HashMap<>();
            try {
                // With nothing stored, "{}" gives an empty map; unreadable JSON also ends in the
                // catch below and returns the empty map.
                JSONObject json = new JSONObject(prefs.getString("params", "{}"));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, json.getString(key));
                }
            } catch (Throwable ignored) {
            }
            return map;
        }

        public static void writeParams(@NonNull Map<String, String> params) {
            prefs.edit().putString("params", new JSONObject(params).toString()).apply();
        }
    }

    /**
     * The referrer may arrive while the app runs as well as on install.
     */
    public static void init() {
        BaseApplication.registerReceiverSafely(new ReferrerReceiver(), new IntentFilter(ACTION));
    }

    @Nullable
    public static String getReferrer() {
        return Storage.prefs.getString("referrer", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A missing or empty extra leaves both stored values untouched.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        Storage.prefs.edit().putString("referrer", referrer).apply();
        // Earlier parameters stay; a name sent again takes the new value.
        Map<String, String> params = Storage.readParams();
        // The dummy scheme and "?" turn the referrer into a query, so "utm_source=x&a=1" yields
        // utm_source→x and a→1; for a repeated name getQueryParameter returns its first value.
        Uri uri = Uri.parse("referrer://?" + referrer);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        Storage.writeParams(params);
    }
}
