/*
 * Orders volume paths by looking each one up in a path-to-VolumeInfo map given at construction.
 * scanVolumes uses it to sort its results.
 */
package storage;

import java.util.Comparator;
import java.util.Map;

public final class VolumeComparator implements Comparator {
    /**
     * The map is read on every comparison rather than copied, so it must already contain every
     * path being sorted.
     */
    public final Map volumes;

    public VolumeComparator(Map volumes) {
        this.volumes = volumes;
    }

    // Known volumes first, then internal before non-internal, then non-USB before USB.
    @Override
    public final int compare(Object object1, Object object2) {
        VolumeInfo volume1 = (VolumeInfo)volumes.get((String) object1);
        VolumeInfo volume2 = (VolumeInfo)volumes.get((String) object2);
        if (volume1 == null && volume2 == null) {
            return 0;
        }
        // This branch runs when both paths are known or only the first is unknown. When only the
        // second is unknown, control skips to the final return -1.
        if (volume1 == null || volume2 != null) {
            if (volume1 == null && volume2 != null) return 1;
            if (volume1.internal && !volume2.internal) return -1;
            if (!volume1.internal && volume2.internal) return 1;
            // The USB flag only breaks ties between volumes with the same internal flag. For
            // example, of two non-internal volumes, the one that is not USB comes first.
            if (!volume1.usb && volume2.usb) return -1;
            if (volume1.usb && !volume2.usb) return 1;
            return 0;
        }
        return -1;
    }
}
