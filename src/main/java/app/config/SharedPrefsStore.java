package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.core2.PerformanceLogger;
import app.platform.AppInstance;

import java.util.concurrent.ExecutorService;

// SharedPreferences are created on the given executor instead of the calling thread
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class SharedPrefsStore {
  public static final PerformanceLogger logger = PerformanceLogger.getInstance();

  public static SharedPrefsStore instance;

  /**
   * Volatile because the executor thread assigns it while other threads read it without a lock.
   */
  public volatile SharedPreferences prefs;
  public final ExecutorService executor;

  @VisibleForTesting
  public SharedPrefsStore(ExecutorService executor) {
    this.executor = executor;
  }

  /**
   * Returns the application context, or null if the app instance is not available.
   */
  @Nullable
  public final Context getContext() {
    // Probe first so that a missing app instance yields null instead of an IllegalStateException.
    try {
      AppInstance.getInstance();
    } catch (IllegalStateException e) {
      return null;
    }
    AppInstance app = AppInstance.getInstance();
    app.checkState();
    return app.context;
  }

  /**
   * Returns before prefs is set, because the load only runs later on the executor. A null context
   * does nothing.
   */
  public final synchronized void initPrefs(Context context) {
    if (prefs == null && context != null) {
      executor.execute(
          () -> prefs = context.getSharedPreferences("FirebasePerformance", Context.MODE_PRIVATE));
    }
  }

  /**
   * Sets the long value for the given key.
   *
   * @return whether the value was set successfully.
   */
  public final boolean putLong(String key, long value) {
    if (prefs == null) {
      // Attempt to initialize prefs and try again.
      initPrefs(getContext());
      // The load is asynchronous, so this passes only if the executor has already finished it.
      // Otherwise the value is not stored and false is returned.
      if (prefs == null) {
        return false;
      }
    }
    // apply() updates memory at once and writes to disk in the background, so true means queued,
    // not persisted.
    prefs.edit().putLong(key, value).apply();
    return true;
  }

  /**
   * Sets the float value for the given key.
   *
   * @return whether the value was set successfully.
   */
  public final boolean putFloat(String key, float value) {
    if (prefs == null) {
      // Attempt to initialize prefs and try again.
      initPrefs(getContext());
      if (prefs == null) {
        return false;
      }
    }
    prefs.edit().putFloat(key, value).apply();
    return true;
  }

  /**
   * Sets the String value for the given key, or removes it when the value is null.
   *
   * @return whether the value was set successfully.
   */
  public final boolean putString(String key, @Nullable String value) {
    if (prefs == null) {
      // Attempt to initialize prefs and try again.
      initPrefs(getContext());
      if (prefs == null) {
        return false;
      }
    }
    if (value == null) {
      prefs.edit().remove(key).apply();
      return true;
    }
    prefs.edit().putString(key, value).apply();
    return true;
  }
}
