/*
 * Keeps one named preference set in an in-memory map behind the Android SharedPreferences
 * interface, with reads and listener registration guarded by the object's lock. Edits go through
 * MapEditor, which buffers puts, removals and a clear flag under its own lock. Commit or apply
 * then takes the preferences lock and the editor lock in that order, merges the buffer into the
 * map and passes the name and the live map to the PrefsStore to save. It then reports each changed
 * key to listeners on the main thread. deepCopy is a separate helper for copying a snapshot of
 * several named maps.
 */
package app.prefs2;

import android.content.SharedPreferences;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import com.fenlerel.threads.ThreadUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implements a shared preferences object that stores data in an hash map or storage.
 */
public final class MapPreferences implements SharedPreferences
{
    /**
     * Guards values and listeners. commitChanges holds it while also taking the editor's own lock,
     * so new code that needs both should take them in that same order.
     */
    @NonNull
    public final Object lock = new Object();

    @GuardedBy("_lock")
    @NonNull
    public final PrefsContext.PrefsStore store;

    @GuardedBy("_lock")
    @Nullable
    public final String name;

    /**
     * Stays null until the first value is stored when the object is built without initial values.
     * Readers treat null the same as an empty map.
     */
    @GuardedBy("_lock")
    @Nullable
    public Map<String, Serializable> values;

    /**
     * Listeners are held as weak keys, so a listener no longer referenced elsewhere drops out
     * without being unregistered. The Boolean value is only a marker, and the map is created on
     * first registration.
     */
    @GuardedBy("_lock")
    @Nullable
    public WeakHashMap<OnSharedPreferenceChangeListener, Boolean> listeners = null;

    /**
     * Creates a new map preferences object.
     * @param _store This value is not null.
     * @param _name The name of the preferences. Could be null.
     * @param _values The initial values, copied into a new map. Could be null.
     */
    public MapPreferences(@NonNull final PrefsContext.PrefsStore _store, @Nullable final String _name, @Nullable final Map<String, Serializable> _values)
    {
        store = _store;
        name = _name;
        // A new map, so entries later added or removed in either the caller's map or this one do
        // not show up in the other.
        values = _values != null ? new HashMap<>(_values) : null;
    }

    /**
     * Copies the given snapshot, skipping empty maps and null values and copying set values.
     */
    @Nullable
    public static Map<String, Map<String, Serializable>> deepCopy(@Nullable final Map<String, Map<String, Serializable>> _snapshot)
    {
        final Map<String, Map<String, Serializable>> deepCopy;
        // A null or empty snapshot yields null rather than an empty map. For example, {p={x=null,
        // s=set}, q={}} becomes {p={s=copy of set}}: q is dropped because it is empty, and x
        // because its value is null.
        if(_snapshot != null && !_snapshot.isEmpty())
        {
            final Set<Map.Entry<String, Map<String, Serializable>>> levelEntries = _snapshot.entrySet();
            deepCopy = new HashMap<>();
            for (final Map.Entry<String, Map<String, Serializable>> levelEntry : levelEntries)
            {
                final String levelKey = levelEntry.getKey();
                final Map<String, Serializable> levelValue = levelEntry.getValue();
                // Only empty or null inner maps are dropped. An inner map whose values are all
                // null is still kept, as an empty map.
                if(levelValue != null && !levelValue.isEmpty())
                {
                    final Set<Map.Entry<String, Serializable>> entries = levelValue.entrySet();
                    Map<String, Serializable> entriesCopy = new HashMap<>();
                    for (final Map.Entry<String, Serializable> entry : entries)
                    {
                        final String key = entry.getKey();
                        Serializable value = entry.getValue();
                        if(value == null)
                        {
                            continue;
                        }
                        else if(value instanceof  Set)
                        {
                            // Sets get a fresh HashSet so that changing a set in the copy leaves
                            // the source's set unchanged. Other values are shared with the source.
                            value = new HashSet<>((Set) value);
                        }
                        entriesCopy.put(key, value);
                    }
                    deepCopy.put(levelKey, entriesCopy);
                }
            }
        }
        else
        {
            deepCopy = null;
        }

        return deepCopy;
    }

    @Override
    public final boolean contains(final String _key)
    {
        synchronized (lock)
        {
            final boolean result;
            if (values != null)
            {
                result = values.containsKey(_key);
            }
            else
            {
                result = false;
            }

            return result;
        }
    }

    @Override
    public final Map<String, ?> getAll()
    {
        synchronized (lock)
        {
            // Returns a new map on each call, so callers can change it without touching the stored
            // values.
            return values != null ? new HashMap<>(values) : new HashMap<String, Serializable>();
        }
    }

    @Override
    public final boolean getBoolean(final String _key, final boolean defValue)
    {
        synchronized (lock)
        {
            final Boolean result;
            final Serializable obj = values != null ? values.get(_key) : null;
            if (obj != null)
            {
                // A stored value of another type makes this cast throw ClassCastException instead
                // of returning the default. Only a missing key or an absent map gives defValue,
                // and the getters below behave the same way.
                result = (Boolean) obj;
            }
            else
            {
                result = defValue;
            }
            return result;
        }
    }

    @Override
    public final float getFloat(final String _key, final float defValue)
    {
        synchronized (lock)
        {
            final Float result;
            final Serializable obj = values != null ? values.get(_key) : null;
            if (obj != null)
            {
                result = (Float) obj;
            }
            else
            {
                result = defValue;
            }
            return result;
        }
    }

    @Override
    public final int getInt(final String _key, final int defValue)
    {
        synchronized (lock)
        {
            final Integer result;
            final Serializable obj = values != null ? values.get(_key) : null;
            if (obj != null)
            {
                result = (Integer) obj;
            }
            else
            {
                result = defValue;
            }
            return result;
        }
    }

    @Override
    public final long getLong(final String _key, final long defValue)
    {
        synchronized (lock)
        {
            final Long result;
            final Serializable obj = values != null ? values.get(_key) : null;
            if (obj != null)
            {
                result = (Long) obj;
            }
            else
            {
                result = defValue;
            }
            return result;
        }
    }

    @Nullable
    @Override
    public final String getString(final String _key, @Nullable final String defValue)
    {
        synchronized (lock)
        {
            final String result;
            final Serializable obj = values != null ? values.get(_key) : null;
            if (obj != null)
            {
                result = (String) obj;
            }
            else
            {
                result = defValue;
            }
            return result;
        }
    }

    @Nullable
    @Override
    public final Set<String> getStringSet(final String _key, @Nullable final Set<String> defValues)
    {
        synchronized (lock)
        {
            final Set<String> result;
            final Serializable obj = values != null ? values.get(_key) : null;
            if (obj != null)
            {
                result = (Set<String>) obj;
            }
            else
            {
                result = defValues;
            }
            return result;
        }
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
    {
        synchronized (lock)
        {
            if (listeners == null)
            {
                listeners = new WeakHashMap<>();
            }
            // Registering the same listener again only replaces its entry, so it is still notified
            // once per changed key.
            listeners.put(listener, Boolean.TRUE);
        }
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
    {
        synchronized (lock)
        {
            if (listeners == null)
            {
                // Nothing has been registered yet, so there is nothing to remove.
                return;
            }
            listeners.remove(listener);
        }
    }

    @Override
    public final Editor edit()
    {
        // Each call returns a fresh editor with its own pending buffer. Nothing reaches the map
        // until commit or apply.
        return new MapEditor();
    }

    /**
     * Implements the shared preferences editor used to edit this map preferences.
     */
    public final class MapEditor implements Editor
    {
        /**
         * Guards only this editor's pending buffer and clear flag. It is separate from the
         * preferences lock, so put calls do not block readers.
         */
        @NonNull
        public final Object lock = new Object();

        @GuardedBy("_lock")
        public boolean clearRequested = false;

        /**
         * Raw map from key to new value. A null value marks the key for removal, which is also
         * what putString or putStringSet with null produce.
         */
        @GuardedBy("_lock")
        @Nullable
        public HashMap pending = null;

        @Override
        public final Editor clear()
        {
            synchronized (lock)
            {
                // Only sets the flag. commitChanges performs the clear before applying pending
                // entries, so clear().putInt("a", 1) leaves just a.
                clearRequested = true;
                return this;
            }
        }

        @Override
        public final Editor putBoolean(final String _key, final boolean _value)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                pending.put(_key, _value);
                return this;
            }
        }

        @Override
        public final Editor putFloat(final String _key, final float _value)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                pending.put(_key, _value);
                return this;
            }
        }

        @Override
        public final Editor putInt(final String _key, final int _value)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                pending.put(_key, _value);
                return this;
            }
        }

        @Override
        public final Editor putLong(final String _key, final long _value)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                pending.put(_key, _value);
                return this;
            }
        }

        @Override
        public final Editor putString(final String _key, @Nullable final String _value)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                pending.put(_key, _value);
                return this;
            }
        }

        @Override
        public final Editor putStringSet(final String _key, @Nullable final Set<String> _values)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                // Copied now so that later changes to the caller's set do not alter what gets
                // committed.
                final HashSet<String> valueCopied = _values != null ? new HashSet<>(_values) : null;
                pending.put(_key, valueCopied);
                return this;
            }
        }

        @Override
        public final Editor remove(final String _key)
        {
            synchronized (lock)
            {
                if (pending == null)
                {
                    pending = new HashMap<>();
                }
                pending.put(_key, null);
                return this;
            }
        }

        @Override
        public final void apply()
        {
            // Runs the same synchronous merge as commit; nothing is deferred to a background
            // thread.
            commitChanges();
        }

        @Override
        public final boolean commit()
        {
            commitChanges();
            // Always reports success, because the merge itself has no failure result here.
            return true;
        }

        /**
         * Commits the editor changes to the map preferences object.
         */
        public final void commitChanges()
        {
            // Takes the preferences lock first and the editor lock inside it. Any other code that
            // holds both locks must use this order to avoid deadlock.
            synchronized (MapPreferences.this.lock)
            {
                // Check if there are any listeners.
                final boolean hasListeners = listeners != null && listeners.size() > 0;

                // Check if there were changes.
                boolean applied = false;

                // Filled only when listeners existed at the start of the commit; otherwise changed
                // keys are not tracked.
                Set<String> keysChanged = null;

                synchronized (lock)
                {
                    // Apply the clear if requested.
                    if (clearRequested)
                    {
                        // Clearing an already empty or absent map does not count as a change, so a
                        // clear alone on such a map triggers no save or notification.
                        if (values != null && values.size() > 0)
                        {
                            values.clear();
                            applied = true;
                        }
                        // Resetting this flag, together with pending.clear() below, lets the same
                        // editor be reused for another batch.
                        clearRequested = false;
                    }

                    // If there are pending entries.
                    if (pending != null && pending.size() > 0)
                    {
                        // For each pending entry
                        for (Object o : pending.entrySet())
                        {
                            final Map.Entry entry = (Map.Entry) o;
                            final String key = (String)entry.getKey();
                            final Serializable pendingValue = (Serializable) entry.getValue();

                            // Example: with values {a=1} and pending {a=null, b=null, c=2}, a is
                            // removed and reported, b is absent and skipped, and c is added and
                            // reported, so keysChanged becomes {a, c}.
                            if (pendingValue == null)
                            {
                                // If the value was scheduled to be removed.
                                if (values != null && values.containsKey(key))
                                {
                                    // Remove it.
                                    values.remove(key);
                                }
                                else
                                {
                                    // Removing a key that is not stored is not a change, so it is
                                    // neither saved nor reported.
                                    continue;
                                }
                            }
                            else
                            {
                                // If the value was set.
                                if (values == null)
                                {
                                    // Created lazily for a preferences object that was built
                                    // without initial values.
                                    values = new HashMap<>();
                                }

                                // Check if the value was changed.
                                if (values.containsKey(key))
                                {
                                    final Serializable oldValue = values.get(key);
                                    // An equal value is skipped, so putInt("a", 1) over an
                                    // existing 1 causes no save and no notification.
                                    if (oldValue != null && oldValue.equals(pendingValue))
                                    {
                                        continue;
                                    }
                                }

                                values.put(key, pendingValue);
                            }


                            // Keys erased by a clear are never added to keysChanged; only pending
                            // entries that changed are reported.
                            applied = true;

                            if (hasListeners)
                            {
                                if (keysChanged == null)
                                {
                                    keysChanged = new HashSet<>();
                                }
                                keysChanged.add(key);
                            }
                        }
                        // Emptied so that a second commit on this editor does not reapply the same
                        // entries.
                        pending.clear();
                    }
                }

                // The save happens once per commit and only if something changed. It runs while
                // the preferences lock is still held, so readers wait until the store returns.
                if (applied)
                {
                    // Save the changes done to the preferences map.
                    store.save(name, values);

                    if (hasListeners && keysChanged != null)
                    {
                        final Set<OnSharedPreferenceChangeListener> listenersToNotify = listeners.keySet();
                        // The weak-keyed set is copied into a HashSet of strong references.
                        // Listeners therefore cannot disappear, and later registrations cannot
                        // change the set, while callbacks run, which may happen later on the main
                        // thread.
                        final Set<OnSharedPreferenceChangeListener> listenersToNotifyCopy = new HashSet<>(listenersToNotify);
                        notifyListeners(keysChanged, listenersToNotifyCopy);
                    }
                }
            }
        }

        /**
         * Performs the notification of changed keys to the listeners.
         * @param keysChanged The set of keys changed.
         * @param listeners The listeners to notify.
         */
        public final void notifyListeners(@NonNull final Set<String> keysChanged,
                                     @NonNull final Set<OnSharedPreferenceChangeListener> listeners)
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Every listener is called for one key before the next key is reported, so two
                    // keys and two listeners give four callbacks.
                    for (final String key : keysChanged)
                    {
                        for (final OnSharedPreferenceChangeListener listener : listeners)
                        {
                            if (listener != null)
                            {
                                listener.onSharedPreferenceChanged(MapPreferences.this, key);
                            }
                        }
                    }
                }
            };

            // Notify directly on the main thread, otherwise post to the application handler.
            if (ThreadUtils.isMainThread())
            {
                // On the main thread the callbacks run synchronously, still inside the preferences
                // lock held by commitChanges.
                runnable.run();
            }
            else
            {
                // From other threads the callbacks are posted and run later, after commitChanges
                // has returned and released its locks.
                BaseApplication.mainHandler.post(runnable);
            }
        }
    }
}
