/*
 * A shared, stateless click listener that cancels whichever dialog it is attached to, whatever
 * button was pressed.
 */
package app.convert;

import android.content.DialogInterface;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultIndex = ConverterActivity.DEFAULT_INDEX;
        dialog.cancel();
    }
}
