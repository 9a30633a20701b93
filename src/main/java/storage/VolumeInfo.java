/*
 * Immutable description of one storage volume. It holds an optional platform StorageVolume, its
 * path with one trailing slash removed, a display label, and removable, USB and internal flags.
 * The internal flag is worked out from the path at construction.
 */
package storage;

import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

public final class VolumeInfo {
    /**
     * Null for the USB volumes that VolumeReflection.addUsbVolumes builds from the hidden volume
     * list.
     */
    @Nullable
    public final StorageVolume volume;
    @NonNull
    public final String path;
    @NonNull
    public final String description;
    public final boolean removable;
    public final boolean usb;
    public final boolean internal;

    public VolumeInfo(@Nullable StorageVolume volume, @NonNull String description, @NonNull String path, boolean removable, boolean usb) {
        this.volume = volume;
        this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        this.description = description;
        this.removable = removable;
        this.usb = usb;
        // The flag is computed from the trimmed path, so /storage/emulated/0/ and
        // /storage/emulated/0 give the same result.
        internal = StorageVolumeManager.isInternalStorage(this.path);
    }

    /**
     * Compares the argument, as a UUID string, with this volume's UUID. It returns false when
     * there is no StorageVolume, when the UUID is null, or on any error. A null UUID is reported
     * through Debug only for non-internal volumes.
     */
    public final boolean matchesUuid(@NonNull String directoryUri) {
        if (volume == null) {
            return false;
        }
        try {
            String volumeUuid = StorageVolumeManager.getUuidOf(volume);
            if (volumeUuid == null) {
                if (!internal) {
                    Debug.reportAssertWith(directoryUri + " \u2588 " + this);
                }
                return false;
            }
            return volumeUuid.equals(directoryUri);
        } catch (Throwable assert_) {
            Debug.reportAssertCauseWith(assert_, directoryUri + " \u2588 " + this);
            return false;
        }
    }

    @Override
    public final String toString() {
        // The fields are joined by █ separators. This text also appears in the Debug reports from
        // matchesUuid.
        return "" + this.description + " █ " + this.path + " █ " + this.removable + " █ " + this.usb + " █ " + this.volume;
    }
}
