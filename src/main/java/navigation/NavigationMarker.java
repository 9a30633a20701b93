package navigation;

/**
 * The entry list's listener (BrivaRia): the view-mode icon of the view options row toggles the
 * list/grid mode through it.
 */
public interface NavigationMarker {
    void toggleViewMode();
}
