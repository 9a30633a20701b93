package testsupport;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A FileObserver that watches nothing, for test classes that show local folders many times
 * (@Config(shadows = QuietFileObserver.class)). The app watches the storage volumes each time a
 * local folder shows (storage.VolumeWatcher); Robolectric's own shadow gives every observer a
 * java.nio WatchService that it never closes, so each one keeps an inotify instance until the JVM
 * ends, and the machine allows a user 128 of them across all its JVMs.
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
