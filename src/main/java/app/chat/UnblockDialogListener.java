/*
 * Handles the buttons of an unblock prompt for one profile in the message list. Positive shows
 * progress and sends an unblock request for that user, with the result going to a member-removal
 * callback built for the fragment and profile; negative finishes the hosting activity, and any
 * other button is ignored.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessagesListFragment;

public final class UnblockDialogListener
        implements DialogInterface.OnClickListener
{
    public final MessagesListFragment fragment;
    public final AccountProfile profile;

    public UnblockDialogListener(MessagesListFragment fragment, AccountProfile profile)
    {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            fragment.showProgress(Boolean.TRUE, R.string.unblocking_user_text);
            MemberRemoveCallback callback = new MemberRemoveCallback(fragment, profile);
            // false is the blocked flag, so this request clears the block on the user.
            ChatManager.setUserBlocked(profile.getName(), profile.getId(),
                                 false,
                                 callback);
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
            fragment.getParentActivity().finish();
    }
}
