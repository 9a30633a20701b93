/*
 * Candidate for FeatureFlags.runFirstAvailableTask: refreshStatus runs before both checks.
 */
package app.features;

public interface StartupTask {
    void refreshStatus();

    boolean isInstalledFromSamsungStore();

    boolean isChannelDisabled();
}
