/*
 * Keeps per-key SharedPreferences files in step with server-side copies. Two bookkeeping files are
 * shared with DeviceDataCallback and DirtyCheckTask: one maps each key to an int Status, the other
 * holds the JSON last fetched per key. Storage is the common JSON form, built from a preferences
 * map and written back through an editor. Keys marked TO_BE_SYNCED are gathered by
 * uploadDirtyStorages, which runs as fbModelInstance on the main handler. scheduleSync keeps one
 * debounced runnable and one change listener per key.
 */
package com.fenlerel.content;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;

import app.analytics.AnonDeviceDataSaveTask;
import app.util.FileUtils2;
import app.log.DebugLog;
import runnables.PrefsSyncRunnable;
import app.util2.DialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import prefs.DeviceDataSaveCallback;
import prefs.PrefsChangeListener;
import prefs.PrefsStore;

/**
 * Syncs shared preferences of logged-in users with the server.
 */
public final class MSConnectSharedPreferences {

    /**
     * Maps each synced key to its Status value, plus the FETCHED boolean; uploadDirtyStorages
     * reads it whole.
     */
    public static SharedPreferences dirtyStatusPreferences = PrefsStore.getPreferences("MSConnectDirtyStatus");
    /**
     * Maps each key to the serialized Storage JSON last received from the server.
     */
    public static SharedPreferences storagePreferences = PrefsStore.getPreferences("MSConnectStorage");

    static final String FETCHED = "MSCSharedPreferences.fetched";

    /**
     * Represents the status of storage for shared preferences
     */
    public static final class Status {
        public static final int NONE = 0;
        public static final int TO_BE_FETCHED = 1;
        public static final int SYNCED = 2;
        public static final int TO_BE_SYNCED = 3;
    }

    // Delayed sync runnable and change listener registered for each preferences key
    public static final HashMap<String, Pair<Runnable, SharedPreferences.OnSharedPreferenceChangeListener>> pendingListeners = new HashMap<>();

    static {
        if (!DebugLog.enabled) {
            boolean on = DebugFlags.ANON_DEVICE_DATA_LOGS.on;
        }

        // Bound here so DirtyCheckTask can post and remove this same Runnable instance on the main
        // handler.
        fbModelInstance = MSConnectSharedPreferences::uploadDirtyStorages;
    }

    /**
     * Sends every key whose status is TO_BE_SYNCED to the server in one request, with each key's
     * current preferences serialized through Storage. It changes no status itself; the same map
     * goes to both the save task and DeviceDataSaveCallback.
     */
    public static void uploadDirtyStorages() {
        // The queued entries with TO_BE_SYNCED status
        ArrayList<String> queued = new ArrayList<>();
        Map<String, ?> storageMap = dirtyStatusPreferences.getAll();
        for (Map.Entry<String, ?> entry : storageMap.entrySet()) {
            Object value = entry.getValue();
            // Only Number values are considered, which skips the FETCHED boolean. The equals check
            // then matches only an Integer equal to TO_BE_SYNCED.
            if (value instanceof Number) {
                if (value.equals((Status.TO_BE_SYNCED))) {
                    queued.add(entry.getKey());
                }
            }
        }

        queued.toString();

        // Try to upload to server
        if (!queued.isEmpty()) {

            Map<String, String> map = new HashMap<>(queued.size());
            for (String key : queued) {
                SharedPreferences preferences = PrefsStore.getPreferences(key);
                Storage storage = new Storage(preferences.getAll());
                String storageStr;
                try {
                    storageStr = FileUtils2.getJsonMapper2().writeValueAsString(storage);
                } catch (JsonProcessingException e) {
                    Debug.assertCause(e);
                    // A key whose preferences fail to serialize is still sent, with an empty
                    // string as its value.
                    storageStr = "";
                }

                map.put(key, storageStr);
            }

            DeviceDataSaveCallback cb = new DeviceDataSaveCallback(map);
            new AnonDeviceDataSaveTask(map, cb).execute();// Do request to server
        }
    }

    // Synchronize any new changes with a given delay
    public static void scheduleSync(SharedPreferences preferences, String key) {
        // The first call for a key creates its runnable and change listener and registers the
        // listener. Later calls reuse the stored runnable, which is what lets removeCallbacks
        // cancel the earlier post.
        Runnable r;
        // The map lock covers only lookup and creation, so two threads cannot register two
        // listeners for one key.
        synchronized (pendingListeners) {
            Pair<Runnable, SharedPreferences.OnSharedPreferenceChangeListener> value = pendingListeners.get(key);
            if (value == null) {
                r = new PrefsSyncRunnable(key, preferences, 2);

                SharedPreferences.OnSharedPreferenceChangeListener listener = new PrefsChangeListener(key, preferences);
                preferences.registerOnSharedPreferenceChangeListener(listener);

                Pair<Runnable, SharedPreferences.OnSharedPreferenceChangeListener> p = new Pair<>(r, listener);
                // Keeping the listener in this map holds a strong reference to it, since
                // SharedPreferences keeps registered listeners only weakly.
                pendingListeners.put(key, p);
            } else {
                r = value.first;
            }
        }

        Handler mainHandler = BaseApplication.mainHandler;
        mainHandler.removeCallbacks(r);
        // Each call pushes the run back to 500 ms after the latest call; for example, calls at 0
        // and 200 ms give one run at 700 ms.
        mainHandler.postDelayed(r, 500);
    }

    public static SharedPreferences getEulaPreferences() {
        String eulaKey = "com.fenlerel.office.EULAconfirmed.msc";
        SharedPreferences preferences = PrefsStore.getPreferences(eulaKey);
        // Sync is scheduled only when both conditions hold; otherwise the preferences are returned
        // untouched.
        if (DialogUtils.isDialogAllowed() && BaseApplication.getLoginInstance().isBusy()) {
            // Sync it with a given delay
            scheduleSync(preferences, eulaKey);
        }
        return preferences;
    }

    /**
     * Gives a readable label for a Status value; any other value, such as 7, yields "Unknown:7".
     */
    public static String statusName(int status) {
        switch (status) {
            case Status.NONE:
                return "None";
            case Status.TO_BE_FETCHED:
                return "to be Fetched";
            case Status.SYNCED:
                return "Synced";
            case Status.TO_BE_SYNCED:
                return "to be Synced";
            default:
                return "Unknown:" + status;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="class Storage">
    @VisibleForTesting
    public static class Storage implements Serializable {

        /**
         * Each map holds one value type of a preferences snapshot. Sorted TreeMaps and TreeSets
         * make the JSON of equal contents identical, which the dirty check depends on.
         */
        @JsonProperty("strings") private final Map<String, String> strings = new TreeMap<>();
        @JsonProperty("longs") private final Map<String, Long> longs = new TreeMap<>();
        @JsonProperty("integers") private final Map<String, Integer> integers = new TreeMap<>();
        @JsonProperty("floats") private final Map<String, Float> floats = new TreeMap<>();
        @JsonProperty("booleans") private final Map<String, Boolean> booleans = new TreeMap<>();
        @JsonProperty("stringSets") private final Map<String, TreeSet<String>> stringSets = new TreeMap<>();

        public Storage() {
        }

        /**
         * Sorts each entry by runtime type. A Set is assumed to hold Strings and is copied into a
         * TreeSet; any other type triggers the debug assertion and is left out.
         */
        public Storage(Map<String, ?> map) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    strings.put(entry.getKey(), (String) value);
                } else if (value instanceof Long) {
                    longs.put(entry.getKey(), (Long) value);
                } else if (value instanceof Integer) {
                    integers.put(entry.getKey(), (Integer) value);
                } else if (value instanceof Float) {
                    floats.put(entry.getKey(), (Float) value);
                } else if (value instanceof Boolean) {
                    booleans.put(entry.getKey(), (Boolean) value);
                } else if (value instanceof Set) {
                    stringSets.put(entry.getKey(), new TreeSet<String>((Set<String>) value));
                } else {
                    Debug.assertNowWith("Unsupported type of preferences");
                }
            }
        }

        /**
         * Only puts values: it neither clears nor commits the editor, so callers clear first if
         * stale entries must go, and apply afterwards. A name present in several maps ends with
         * the value of the later loop.
         */
        public final void applyTo(SharedPreferences.Editor editor) {
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Long> entry : longs.entrySet()) {
                editor.putLong(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Integer> entry : integers.entrySet()) {
                editor.putInt(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Float> entry : floats.entrySet()) {
                editor.putFloat(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Boolean> entry : booleans.entrySet()) {
                editor.putBoolean(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, TreeSet<String>> entry : stringSets.entrySet()) {
                editor.putStringSet(entry.getKey(), entry.getValue());
            }
        }
    }
    // </editor-fold>

    /** Posted (500 ms after the last change) to upload the storages marked TO_BE_SYNCED. */
    public static Runnable fbModelInstance;
}
