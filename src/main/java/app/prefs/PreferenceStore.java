package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base interface to store persistent preferences.
 */
public interface PreferenceStore
{
	/**
	 * Obtains a suitable preferences editor to manipulate the preferences store.
	 */
	Editor edit();


	/**
	 * The SharedPreferences variant ignores all three arguments and does nothing.
	 */
	void update(
			boolean showProgress,
			boolean showErrors,
			@Nullable String callback);




	/**
	 * The implementation of a preference store. This variant of implementation is based on
	 * {@link android.content.SharedPreferences}.
	 */
	class SharedPreferencesStore implements PreferenceStore
	{
		/*
	     * The name of the shared preferences file.
	     */
		public String prefsName;


		/**
		 * Constructor.
		 */
		public SharedPreferencesStore(@Nullable String prefsName)
		{
			// A null name falls back to the file "g".
			this.prefsName = prefsName != null ? prefsName : "g";
		}


		@Override
		public void update(boolean showProgress, boolean showErrors, @Nullable String callback)
		{
		}


		@Override
		public Editor edit()
		{
			// Each call starts a separate transaction, and nothing is written until commit.
			return new PreferencesEditor();
		}


		@NonNull
		public final Set<String> getKeys()
		{
			return getPreferences().getAll()
					.keySet();
		}


		/**
		 * Obtains the preferences instance.
		 */
		@NonNull
		public final SharedPreferences getPreferences()
		{
			// The instance is fetched on every call, and Android caches it per file name.
			return BaseApplication.get()
					.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}




		/**
		 * The implementation of a preference editor transaction.
		 * <p>
		 * This implementation is based on {@link android.content.SharedPreferences.Editor}.
		 */
		public class PreferencesEditor implements Editor
		{
			/*
		     * The actual edit transaction is based on shared editor.
		     */
			@NonNull
			public SharedPreferences.Editor editor;


			/**
			 * Constructor.
			 */
			@SuppressLint("CommitPrefEdits")
			public PreferencesEditor()
			{
				// Taken once per editor, so all puts and removes join one pending batch until
				// commit.
				editor = getPreferences().edit();
			}


			/**
			 * Stored as a JSON string holding the value and the revision as "updated". Example:
			 * putValue("k", "v", 1000) stores value "v" with updated 1000.
			 */
			public Editor putValue(final String key, final String value, final long revision)
			{
				Date updated = new Date(revision);

				String serializedValue;
				try
				{
					JSONObject json = new JSONObject();
					json.put("value", value);
					json.put("updated", updated.getTime());
					serializedValue = json.toString();
				}
				catch (JSONException e)
				{
					// The keys are fixed literals, so put does not throw here. The checked
					// exception is rethrown unchecked.
					throw new RuntimeException(e);
				}

				editor.putString(key, serializedValue);

				return this;
			}


			public Editor removeKey(final String key)
			{
				editor.remove(key);

				return this;
			}


			@Override
			public void commit()
			{
				// apply() writes in the background and reports no failure, but the change is
				// visible in memory at once.
				editor.apply();
			}
		}




		/**
		 * Returns null for a missing key, and throws RuntimeException if the stored string is not
		 * JSON. Missing fields give a null value and a Date at epoch 0.
		 */
		public final CachedValue getValue(String key) {

            String serializedValue = getPreferences().getString(key, null);

            CachedValue cachedValue = null;

            if (serializedValue != null) {

                try {
                    JSONObject json = new JSONObject(serializedValue);

                    String value = json.optString("value", null);
                    long updated = json.optLong("updated", 0L);

                    cachedValue = new CachedValue(value, new Date(updated));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            return cachedValue;
        }


		/**
		 * Encapsulates
		 *  - the value of a shared preference
		 *  - the date the preference was last updated
		 */
		public static final class CachedValue
		{
			public String value;

			public Date updated;


			public CachedValue(final String value, final Date updated)
			{
				this.value = value;

				this.updated = updated;
			}
		}
	}




	/**
	 * A basic interface for modifying preferences. This interface is similar
	 * to {@link SharedPreferences.Editor}.
	 */
	interface Editor
	{
		/**
		 * Flushes all changes to the persistent store.
		 */
		void commit();
	}
}
