/*
 * Defines a dismiss listener that also accepts further listeners and an attached dialog, plus a
 * resolver that gets such a handler from any object, either directly or through a provider.
 */
package com.fenlerel.libfilemng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A dialog dismiss listener with which dialogs and further listeners can be registered.
 */
public interface DialogDismissHandler extends ShowableDialog.DialogDismissListener {

    boolean registerListener(@NonNull ShowableDialog.DialogDismissListener listener);

    void attachDialog(ShowableDialog dialog);

    void onHidden();

    boolean isShowing();

    final class DialogHandlerResolver {
        /**
         * Returns the object itself when it is a handler, otherwise asks a provider for one; any
         * other object, including null, yields null.
         */
        @Nullable
        public static DialogDismissHandler resolve(Object thiz) {
            if (thiz instanceof DialogDismissHandler) {
                return (DialogDismissHandler) thiz;
            } else if (thiz instanceof HandlerProvider) {
                return ((HandlerProvider) thiz).getDismissHandler();
            } else {
                return null;
            }
        }
    }

    interface HandlerProvider {
        @NonNull
        DialogDismissHandler getDismissHandler();
    }
}
