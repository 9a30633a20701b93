package com.fenlerel.util.sdenv;

/**
 * SD card state change listener.
 */
public interface SdChangeListener
{
    /** Called when a storage volume state changes. */
    void onStorageChanged();
}
