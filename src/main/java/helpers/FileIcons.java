package helpers;

import com.fenlerel.soldatra.R;
import com.fenlerel.util.sdenv.StorageType;

import storage.StorageVolumeManager;

/**
 * Icons of storage locations: the phone for internal storage, a USB drive, or an SD card for any
 * other volume.
 */
public final class FileIcons {
    private FileIcons() {
    }

    public static int getIconForStorageType(StorageType type) {
        if (type == StorageType.INTERNAL)
            return R.drawable.ic_device_phone;
        if (type == StorageType.USB)
            return R.drawable.ic_usb_drive;
        return R.drawable.ic_sd_card;
    }

    /**
     * The icon of the volume that holds the path.
     */
    public static int getIconForPath(String path) {
        return getIconForStorageType(StorageVolumeManager.getStorageTypeOfPath(path));
    }
}
