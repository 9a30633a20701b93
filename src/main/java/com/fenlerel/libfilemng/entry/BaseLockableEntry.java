package com.fenlerel.libfilemng.entry;

public abstract class BaseLockableEntry extends BaseEntry {
  /**
   * Directory entries load only when shareable; all other entries always load.
   */
  @Override
  public final boolean isLoadable() {
      return isDirectory() ? isShareable() : true;
  }
}
