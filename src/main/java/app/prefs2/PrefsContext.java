package app.prefs2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

/**
 * Context wrapper that sends every SharedPreferences lookup to the given store instead of the
 * platform files.
 */
public final class PrefsContext extends ContextWrapper
{
	public interface PrefsStore
    {
        /**
         * Opens a map preferences object for the given name.
         * @param _name The name of the preferences.
         * @return The preferences object. Never null.
         */
        @NonNull
        MapPreferences openPreferences(@Nullable String _name);

        /**
         * Saves the given preferences object data.
         * @param _name The name of the preferences object to save.
         * @param _valuesSnapshot The snapshot of the values to save.
         */
        void save(@Nullable String _name, @Nullable Map<String, Serializable> _valuesSnapshot);
    }

    @NonNull
    public final PrefsStore store;

    public PrefsContext(@NonNull Context base, @NonNull PrefsStore _store)
    {
        super(base);
        store = _store;
    }

    @Override
    public final Context getApplicationContext()
    {
        // Returns itself so code that switches to the application context still gets preferences
        // from the store.
        return this;
    }

    @Override
    public final SharedPreferences getSharedPreferences(final String name, int mode)
    {
        // The mode is ignored; every name, including null, is opened through the store.
        return store.openPreferences(name);
    }
}
