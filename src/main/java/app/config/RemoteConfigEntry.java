package app.config;

import androidx.annotation.Nullable;

/**
 * T is the value type of the setting. Each getter returns null unless a subclass overrides it, so
 * callers must handle any key being absent.
 */
public abstract class RemoteConfigEntry<T> {
  /**
   * @return The qualified name of this setting, formatted as a package name + resource name, or
   *     null if the subclass does not define one.
   */
  @Nullable
  public String getQualifiedName() {
    return null;
  }

  /**
   * @return The remote key of this setting, or null if the subclass does not define one.
   */
  @Nullable
  public String getRemoteKey() {
    return null;
  }

  /**
   * @return The session key of this setting, or null if the subclass does not define one.
   */
  @Nullable
  public String getSessionKey() {
    return null;
  }
}
