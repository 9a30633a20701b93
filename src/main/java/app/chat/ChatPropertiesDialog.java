/*
 * Builds the chat's properties screen. The constructor binds the views and starts loadGroup at
 * once, and the chat arrives later through an ApiCallback that hands it to bindGroup, which fills
 * the name, the members list and the leave action. loadGroup, changeBlockState and the separate
 * callback classes all use showProgressText and hideProgress, so each server call covers the
 * screen until it answers, on success or on error.
 */
package app.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompatOS;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

import app.blocking.BlockedUsers;
import app.prefs.ApiCallback;

/**
 * The properties of a chat: its members (tap the first row to add people; a member's menu blocks
 * or unblocks them), the notifications switch, and leaving (group) or deleting (personal) the chat.
 */
public final class ChatPropertiesDialog extends FullscreenDialog {

    public static final int defaultFlags = 0;

    public final AppCompatActivity activity;
    public final long groupId;
    @Nullable
    public GroupProfile group;
    /** True while the chat has no picture of its own. */
    public boolean photoMissing;
    public final TextView nameView;
    public final SwitchCompatOS muteSwitch;
    public final RecyclerView participantsList;
    public final View leaveView;
    public final View progressLayout;
    public final TextView progressText;

    public ChatPropertiesDialog(AppCompatActivity activity, long groupId) {
        super(activity, 0);
        this.activity = activity;
        this.groupId = groupId;
        setContentView(R.layout.chat_properties);
        setTitle(R.string.chat_properties_title);
        nameView = findViewById(R.id.chat_name);
        muteSwitch = findViewById(R.id.mute_switch);
        participantsList = findViewById(R.id.participants_list);
        leaveView = findViewById(R.id.leave_chat);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = findViewById(R.id.progress_text);
        // The layout manager is set here, before any adapter, because the adapter comes only from
        // bindGroup once the load answers.
        participantsList.setLayoutManager(new LinearLayoutManager(activity));
        // The switch starts from the local block list for this chat id, before anything comes back
        // from the server.
        muteSwitch.setChecked(BlockedUsers.getInstance().isBlocked(groupId));
        muteSwitch.setOnAnimationEndListener(new NotificationSwitchListener(this, groupId, activity));
        // This runs last, after every view is found, because both of its callbacks write into
        // those views.
        loadGroup(groupId);
    }

    /** Loads the chat and shows its name and members. */
    public void loadGroup(long groupId) {
        showProgressText(R.string.chat_properties_loading);
        ChatManager.loadGroup(groupId, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                // The callback is typed Object, so the result is cast to GroupProfile here.
                bindGroup((GroupProfile) result);
            }

            @Override
            public void onError(@Nullable ApiException e) {
                hideProgress();
                ChatManager.showApiError(ChatPropertiesDialog.this, e);
            }
        });
    }

    public void bindGroup(GroupProfile group) {
        this.group = group;
        // Only a null photo URL counts as missing.
        photoMissing = group.getPhotoUrl() == null;
        nameView.setText(ChatManager.getGroupName(group));
        boolean isGroupChat = !group.isPersonal();
        // the creator first: the adapter marks the first row as the owner
        List<AccountProfile> members = new ArrayList<>(group.getMembers());
        // The loop works on a copy, so group.getMembers() keeps its order. For example, with [A,
        // B, C] and creator C, at i = 2 C is removed and put at 0, giving [C, A, B], and the break
        // ends the scan. If no id matches, the order is unchanged.
        for (int i = 0; i < members.size(); i++) {
            // Null ids are skipped before equals is called. A null creator matches no member.
            if (members.get(i).getId() != null && members.get(i).getId().equals(group.getCreator())) {
                // remove(i) runs before add(0, …), so the element is taken out before the list
                // shifts.
                members.add(0, members.remove(i));
                break;
            }
        }
        // A new adapter is made on each bind from the reordered copy, with the dialog passed in
        // for member actions.
        participantsList.setAdapter(new ParticipantsAdapter(participantsList, members, this, groupId, isGroupChat));
        leaveView.setOnClickListener(new ConfirmClickListener(this, groupId, isGroupChat));
    }

    /** Blocks or unblocks a member, then shows the members again. */
    public void changeBlockState(String name, String accountId, boolean block) {
        showProgressText(block ? R.string.blocking_user_text : R.string.unblocking_user_text);
        ChatManager.setUserBlocked(name, accountId, block, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                RecyclerView.Adapter adapter = participantsList.getAdapter();
                if (adapter != null) {
                    // Redraws the rows from the same member list and fetches nothing again. The
                    // adapter is null only if bindGroup has not run yet.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(@Nullable ApiException e) {
                hideProgress();
                ChatManager.showApiError(ChatPropertiesDialog.this, e);
            }
        });
    }

    public void showProgressText(int textRes) {
        progressText.setText(textRes);
        ViewUtils.show2(progressLayout);
    }

    public void hideProgress() {
        ViewUtils.hideGone(progressLayout);
    }
}
