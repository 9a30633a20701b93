/*
 * Callback that RescanTask calls after a rescan finds a changed volume count.
 */
package storage;

public interface VolumeListener {
    void onVolumesChanged();
}
