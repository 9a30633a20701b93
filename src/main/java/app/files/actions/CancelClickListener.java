package app.files.actions;

import android.content.DialogInterface;

import ze.g_2;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        g_2.f(dialog, "dialog");
        dialog.cancel();
    }
}
