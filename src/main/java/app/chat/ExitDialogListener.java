/*
 * Routes the buttons of an exit dialog raised by the message list: positive confirms the exit
 * through the fragment, negative finishes the hosting activity, and any other button, such as
 * neutral, does nothing.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.office.chat.MessagesListFragment;

public final class ExitDialogListener
        implements DialogInterface.OnClickListener
{
    public final MessagesListFragment fragment;

    public ExitDialogListener(MessagesListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
            fragment.confirmExit();
        else if (which == DialogInterface.BUTTON_NEGATIVE)
            fragment.getParentActivity().finish();
    }
}
