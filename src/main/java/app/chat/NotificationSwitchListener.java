/*
 * Acts once the notification switch finishes its toggle animation: it reads the new checked state,
 * shows a matching progress message and sends a mute request for the group, handing that state to
 * the callback so a failure can revert the switch.
 */
package app.chat;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompatOS;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;

public final class NotificationSwitchListener implements SwitchCompatOS.AnimationEndListener
{
    public final ChatPropertiesDialog fragment;
    public final long groupId;
    public final Context context;

    public NotificationSwitchListener(ChatPropertiesDialog fragment, long groupId, Context context) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public void onSwitchCompatAnimationFinished(View view) {
        // Checked means muted: a checked switch sends setGroupMuted with true and shows the
        // turn-off-notifications text.
        boolean isChecked = ((SwitchCompatOS) view).isChecked();
        fragment.showProgressText(
                isChecked ? R.string.turn_off_notifications_text :
                     R.string.turn_on_notifications_text);
        ChatManager.setGroupMuted(groupId, isChecked, context, new NotificationCallback(fragment, isChecked));
    }
}
