package registry;

/**
 * Holds the app's overlay controller (set once by OverlayController.initialize) for the code that
 * reads the overlay's channel as a fallback value.
 */
public final class Serializer {
    public static Object overlayController;
}
