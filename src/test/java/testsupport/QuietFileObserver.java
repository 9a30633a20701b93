package testsupport;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A FileObserver that watches nothing, named for every test in robolectric.properties (shadows=).
 * The app watches the storage volumes each time a local folder shows (storage.VolumeWatcher);
 * Robolectric's own shadow gives every observer a java.nio WatchService that it never closes, so
 * each one keeps an inotify instance until the JVM ends, and a machine may allow a user only 128
 * of them across all its JVMs.
 */
@Implements(FileObserver.class)
public class QuietFileObserver {
    @Implementation
    protected void startWatching() {
    }

    @Implementation
    protected void stopWatching() {
    }
}
