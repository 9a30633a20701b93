/*
 * Stores namespaced values in one shared preferences file, global_prefs, by prefixing each key
 * with the namespace and a three-underscore separator. Every getter and push maps the key through
 * toNamespacedKey first, so two namespaces can use the same short key without colliding. GLOBAL
 * has no namespace and uses keys as given. Clearing works by the shape of the key: a namespace
 * clear removes keys that start with its prefix, while the global clear removes keys that contain
 * no separator at all.
 */
package com.fenlerel.content;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug_logging.DebugLogger;

import java.util.Map;
import java.util.Set;

public class PrefsNamespace {

    /**
     * Shared instance with a null namespace, so its keys are stored without a prefix.
     */
    public static final PrefsNamespace GLOBAL = new PrefsNamespace();

    private static final String PREFS_GLOBAL = "global_prefs";
    private static final String KEY_SEPARATOR = "___";

    public final String namespace;

    public boolean contains(@NonNull String key) {
        key = toNamespacedKey(key);
        SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        return prefs.contains(key);
    }

    public boolean getBool(@NonNull String key) {
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        // An absent key reads as false. Like the other getters, this throws ClassCastException if
        // the stored value has a different type.
        return preferences.getBoolean(key, false);
    }


    public int getInt(@NonNull String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(@NonNull String key, int defaultVal) {
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        return preferences.getInt(key, defaultVal);
    }

    public long getLong(@NonNull String key) {
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        return preferences.getLong(key, 0L);
    }

    @Nullable
    public String getStr(@NonNull String key) {
        String keyAfterMapp = toNamespacedKey(key);
        // With logging on, every entry of the shared file is logged, including the values of other
        // namespaces.
        if (DebugLogger.enabled) {
            DebugLogger.d("Fc10453 getStr() key " + key + "  after map() " + keyAfterMapp + " namespace " + namespace);

            SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                DebugLogger.d("Fc10453 print all share dprefs values " + entry.getKey() + " : " + entry.getValue());
            }
        }
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        // Returns null when the key is absent, unlike the numeric getters, which fall back to
        // zero.
        return preferences.getString(keyAfterMapp, null);
    }


    public void push(@NonNull String key, int value) {
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPrefsUtils.putInt(preferences, key, value);
    }

    public void push(@NonNull String key, @Nullable String value) {
        DebugLogger.d("Fc10453 dprefs  push() key " + key + " s: " + value);
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPrefsUtils.putString(preferences, key, value);
    }

    public void push(@NonNull String key, long value) {
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPrefsUtils.putLong(preferences, key, value, false);
    }

    public void push(@NonNull String key, boolean value) {
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPrefsUtils.putBoolean2(preferences, key, value);
    }

    public void remove(@NonNull String key) {
        DebugLogger.i("Fc10453 dprefs  remove() key: " + key);
        key = toNamespacedKey(key);
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPrefsUtils.removeKey(preferences, key);
    }

    /**
     * Clears the whole shared file, removing the keys of every namespace as well as the global
     * ones.
     */
    public static void destroyForTesting() {
        DebugLogger.i("Fc10453 dprefs  destroyForTesting()");
        SharedPreferences pref = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    public void clear() {
        DebugLogger.i("Fc10453 dprefs  clear()");
        if (this.namespace == null) {
            clearGlobalImpl();
        } else {
            // The prefix includes the separator, so clearing "ads" removes "ads___count" but not
            // "adsx___count". It also removes the keys of a namespace named "ads___x", because
            // those keys start with "ads___" too.
            String startsWith = namespace + KEY_SEPARATOR;
            SharedPreferences pref = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
            SharedPreferences.Editor editor = pref.edit();
            Set<String> keys = pref.getAll().keySet();
            // All removals go into one editor and take effect together on apply.
            for (String key : keys) {
                if (key.startsWith(startsWith)) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
    }

    private void clearGlobalImpl() {
        DebugLogger.i("Fc10453 dprefs  clearGlobalImpl()");
        SharedPreferences pref = SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
        SharedPreferences.Editor editor = pref.edit();
        Set<String> keys = pref.getAll().keySet();
        for (String key : keys) {
            // Global keys are recognised only by lacking the separator, so a global key that
            // contains three underscores survives this clear.
            if (!key.contains(PrefsNamespace.KEY_SEPARATOR)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }


    public PrefsNamespace() {
        this.namespace = null;
    }

    public PrefsNamespace(@NonNull String namespace) {
        // The namespace must be non-empty; an empty one would produce keys such as "___count".
        Debug.assrt(!TextUtils.isEmpty(namespace));
        this.namespace = namespace;
    }

    /**
     * The single file that holds the keys of every namespace.
     */
    public static SharedPreferences getSharedPreferences() {
        return SharedPrefsUtils.getSharedPreferences(PREFS_GLOBAL);
    }

    /**
     * Example: namespace "ads" and key "count" give "ads___count". With a null namespace the key
     * is returned unchanged.
     */
    public final String toNamespacedKey(@NonNull String key) {
        if (this.namespace == null) {
            return key;
        }
        return namespace + KEY_SEPARATOR + key;
    }
}
