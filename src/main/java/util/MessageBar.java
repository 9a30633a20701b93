package util;

import android.view.View;

/**
 * The message bar (snackbar) of an activity.
 */
public final class MessageBar {
    private MessageBar() {
    }

    /**
     * An activity that shows messages with an optional action.
     */
    public interface Host {
        void showMessage(CharSequence title, CharSequence actionText, View.OnClickListener onClickListener);

        void dismissMessage();
    }
}
