/*
 * Callbacks a dialog uses to report acceptance or rejection.
 */
package app.dialog;

public interface DialogActionListener {
    void onAccept();

    void onReject();
}
