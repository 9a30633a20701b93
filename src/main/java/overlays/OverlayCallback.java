package overlays;

/**
 * The object that registry.Serializer holds as the app's overlay controller.
 */
public interface OverlayCallback {
}
