package activation;

/**
 * Told by ActivationThread when the activation of a code has finished.
 */
public interface LicenseCallback {
    void onActivationFinished();
}
