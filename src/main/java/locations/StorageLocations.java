package locations;

import com.fenlerel.libfilemng.MediaMountReceiver;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes of the device as root entries (internal storage, SD cards, USB drives).
 */
public final class StorageLocations {
    private StorageLocations() {
    }

    public static FileEntry[] getStorageEntries() {
        List<FileEntry> entries = new ArrayList<>();
        MediaMountReceiver.getInstance().populateRoots(entries);
        return entries.toArray(new FileEntry[0]);
    }
}
