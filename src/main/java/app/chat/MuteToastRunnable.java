/*
 * Shows a short toast saying whether a chat was muted or unmuted, with the group name formatted
 * into the message. The context, the muted flag and the group are fixed at construction, so the
 * message matches them whenever run is called.
 */
package app.chat;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;

public final class MuteToastRunnable implements Runnable {
    public final Context context;
    public final boolean muted;
    public final GroupProfile groupProfile;

    public MuteToastRunnable(Context context, boolean muted, GroupProfile groupProfile) {
        this.context = context;
        this.muted = muted;
        this.groupProfile = groupProfile;
    }

    @Override
    public void run() {
        Toast.makeText(context, String.format(context.getString(muted ? R.string.message_chat_muted_short : R.string.message_chat_unmuted_short), ChatManager.getGroupName(groupProfile)), Toast.LENGTH_SHORT).show();
    }
}
