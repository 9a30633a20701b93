/*
 * Implemented by anything that reloads its content on request.
 */
package navigation;

public interface Refreshable {
    void onRefresh();
}
