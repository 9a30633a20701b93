package versions;

import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Version conflicts reported by office tasks that still wait for the user: task id to the uri of
 * the file.
 */
public final class VersionsManager {
    public static final ConcurrentHashMap<Integer, Uri> PENDING_CONFLICTS = new ConcurrentHashMap<>();

    private VersionsManager() {
    }
}
