/*
 * Receives permission outcomes; PermissionRequester implements it and also forwards final results
 * to another instance.
 */
package app.core;

public interface PermissionCallback {
    void onPermissionResult(boolean z);
    void onRequestResult(boolean z, boolean z2);
}
