/*
 * Stateless show listener that dismisses whichever dialog was just shown; one shared INSTANCE
 * serves every caller.
 */
package app.files2;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;

public final class NoOpShowListener implements DialogInterface.OnShowListener {

    public static final NoOpShowListener INSTANCE = new NoOpShowListener();

    @Override
    public final void onShow(DialogInterface dialog) {

        dialog.dismiss();
    }
}
