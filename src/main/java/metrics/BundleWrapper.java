package metrics;

import android.os.Bundle;

import app.core2.PerformanceLogger;

/**
 * A {@link Bundle} wrapper that clones any bundle that is provided for intialization so any
 * changes made to the original bundle will not be visible by the wrapper.
 *
 */
public final class BundleWrapper {

  public static final PerformanceLogger logger = PerformanceLogger.getInstance();

  /**
   * The wrapped bundle.
   */
  public final Bundle bundle;

  /**
   * Wraps a clone of the provided bundle.
   *
   * @param bundle - the bundle whose clone is wrapped
   */
  public BundleWrapper(final Bundle bundle) {
    // Bundle.clone copies the map but not the values it holds. A null bundle throws
    // NullPointerException.
    this.bundle = (Bundle)bundle.clone();
  }

  /**
   * Checks if the provided key is contained in the wrapped bundle.
   *
   * @param key - the key string
   * @return true if the key is contained in the bundle, false otherwise
   */
  public final boolean contains(final String key) {
    // A null key returns false without querying the bundle.
    return key != null && bundle.containsKey(key);
  }
}
