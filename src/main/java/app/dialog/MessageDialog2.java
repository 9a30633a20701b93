package app.dialog;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * An alert with a title and a message; the callers add its buttons with setButton.
 */
public class MessageDialog2 extends AlertDialog {

    public MessageDialog2(Context context, @StringRes int titleRes, @StringRes int messageRes) {
        super(context);
        setTitle(titleRes);
        setMessage(context.getString(messageRes));
    }
}
