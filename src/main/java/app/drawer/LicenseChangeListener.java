package app.drawer;

import com.fenlerel.registration2.LicenseChangeReceiver;

/**
 * Invalidates the cached drive space when the license changes
 */
public final class LicenseChangeListener implements LicenseChangeReceiver.LicenseListener {
    /**
     * Registered from GalreZoCache's static initializer.
     */
    public static final LicenseChangeListener INSTANCE = new LicenseChangeListener();

    @Override
    public final void onLicenseChanged(boolean tierChanged, int proVerIdx) {
        // Only marks the cache stale; the next queryStorageSpace sees the flag and refetches.
        GalreZoCache.invalidate("license-changed");
    }
}
