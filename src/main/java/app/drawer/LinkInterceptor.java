/*
 * Contract for drawer link handlers; returning true stops further handlers.
 */
package app.drawer;

import filesource.FileEntry;

public interface LinkInterceptor {
    /**
     * @return true if handled
     */
    boolean intercept(final DrawerController controller, boolean longClick, FileEntry fe);
}
