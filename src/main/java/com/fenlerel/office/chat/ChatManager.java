package com.fenlerel.office.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.soldatra.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.blocking.BlockedUsers;
import app.chat.ChatPropertiesDialog;
import app.chat.ChatStateListener;
import app.chat.pending.PendingEventCache;
import app.cloud.api.CloudCallTask;
import app.cloud.api.GroupsApi;
import app.prefs.ApiCallback;
import app.prefs.ResultToken;
import app.versions.SendMessageTask;
import crashreport.ErrorDialogs;

/**
 * The chats of the signed-in user: the calls on the groups (chats) service, the uploads of files
 * sent to a chat or shared as a link, and the local broadcasts that tell the chat screens about
 * changes.
 */
public final class ChatManager {

    public static final ChatManager instance = new ChatManager();

    /** A chat's name, members or mute state changed (extra EXTRA_GROUP_ID). */
    public static final String ACTION_GROUP_CHANGED = "com.fenlerel.office.chat.GROUP_CHANGED";
    /** The user left or deleted a chat (extra EXTRA_GROUP_ID). */
    public static final String ACTION_GROUP_REMOVED = "com.fenlerel.office.chat.GROUP_REMOVED";
    /** Members of a chat were added or removed, or a member was blocked (extra EXTRA_GROUP_ID). */
    public static final String ACTION_MEMBER_CHANGED = "com.fenlerel.office.chat.MEMBER_CHANGED";
    public static final String EXTRA_GROUP_ID = "com.fenlerel.office.chat.GROUP_ID";

    /**
     * A collaboration invite (email, account id) that arrived before chats could be opened; the
     * file browser opens it once they can.
     */
    @Nullable
    public static volatile Pair<String, String> pendingInvite;

    /** The task of each upload started here, by the bundle's request id. */
    private static final Map<String, Integer> taskIds = new ConcurrentHashMap<>();
    private static final AtomicInteger nextTaskId = new AtomicInteger(1000);

    private ChatManager() {
    }

    @Nullable
    public static String getAccountId() {
        return BaseApplication.getLoginInstance().getAccountId();
    }

    // region calls on the groups service

    /**
     * The call that the groups service invocation just made stands for, sent now; the callback
     * hears its result on the main thread. Without a signed-in user the callback gets
     * tokenNotFound.
     */
    private static void enqueue(@Nullable GroupsApi api, @Nullable ResultToken<?> token, @Nullable ApiCallback callback) {
        if (api == null) {
            if (callback != null) {
                BaseApplication.mainHandler.post(() -> callback.onError(new ApiException(ApiErrorCode.tokenNotFound)));
            }
            return;
        }
        ((CloudCallTask) (Object) token).enqueue(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    BaseApplication.mainHandler.post(() -> callback.onSuccess(result));
                }
            }

            @Override
            public void onError(@Nullable ApiException e) {
                if (callback != null) {
                    BaseApplication.mainHandler.post(() -> callback.onError(e));
                }
            }
        });
    }

    @Nullable
    private static GroupsApi api() {
        return BaseApplication.getLoginInstance().getServiceProvider();
    }

    /** Leaves a group chat; the others stay in it. */
    public static void leaveGroup(long groupId, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().leaveGroup(groupId)) : null, callback);
    }

    /** Deletes a personal chat for this user: it is hidden and its content cleared. */
    public static void deleteGroup(long groupId, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        if (api == null) {
            enqueue(null, null, callback);
            return;
        }
        enqueue(api, api.toTask(api.groupsService().clearGroupContent(groupId, true)), new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                enqueue(api, api.toTask(api.groupsService().hideGroup(groupId, true)), callback);
            }

            @Override
            public void onError(@Nullable ApiException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Mutes or unmutes the notifications of a chat; on success the new state is kept in
     * BlockedUsers and shown in a toast.
     */
    public static void setGroupMuted(long groupId, boolean mute, Context context, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().muteGroup(groupId, mute)) : null, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                BlockedUsers.getInstance().setBlocked(groupId, mute);
                if (result instanceof GroupProfile && context != null) {
                    new app.chat.MuteToastRunnable(context, mute, (GroupProfile) result).run();
                }
                sendGroupBroadcast(ACTION_GROUP_CHANGED, groupId);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(@Nullable ApiException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /** Blocks or unblocks a person; on success BlockedUsers knows it. */
    public static void setUserBlocked(String name, String accountId, boolean block, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().block(accountId, block)) : null, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                BlockedUsers.getInstance().setBlocked(accountId, block);
                BlockedUsers.getInstance().notifyChanged();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(@Nullable ApiException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /** Loads a chat (name, members, last event). */
    public static void loadGroup(long groupId, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().getGroup(groupId)) : null, callback);
    }

    /** Loads the latest events (messages, files, member changes) of a chat: a GroupEventsList. */
    public static void loadEvents(long groupId, int count, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().listEvents(groupId, null,
                new com.fenlerel.connect.common.files.ListOptions(null, count))) : null, callback);
    }

    /** Posts a text message to a chat. */
    public static void postMessage(long groupId, String message, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().groupMessage(groupId, message, true)) : null,
                new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        sendGroupBroadcast(ACTION_GROUP_CHANGED, groupId);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(@Nullable ApiException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /** Adds people (account ids, emails or phone numbers) to a group chat. */
    public static void addMembers(long groupId, Set<String> accounts, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().groupAddAccounts(groupId, accounts, true)) : null,
                new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        sendGroupBroadcast(ACTION_MEMBER_CHANGED, groupId);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(@Nullable ApiException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /** Starts a new group chat with these people (the files set may be empty). */
    public static void createGroup(Set<String> accounts, @Nullable ApiCallback callback) {
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().createGroup(accounts, Collections.<FileId>emptySet())) : null,
                callback);
    }

    // endregion

    // region files sent to a chat or shared as a link

    /**
     * Uploads the bundle's file in the background (SendMessageTask): into its chat when it has
     * one, else to its destination only. The listener hears about the upload, profileCallback
     * about the chat message that announces the file.
     */
    public static int startUpload(ChatBundle bundle, @Nullable ChatStateListener listener, @Nullable ApiCallback<GroupProfile> profileCallback) {
        int taskId = nextTaskId.getAndIncrement();
        taskIds.put(bundle.getRequestId(), taskId);
        SendMessageTask task = new SendMessageTask(taskId, bundle, listener, profileCallback, bundle.getChatId() >= 0);
        task.showPending = bundle.isPendingUpload();
        // Run by the task service, which hands the task its runner (setCallback) and starts it.
        PrivoViaManager manager = new PrivoViaManager();
        manager.pendingTask = task;
        manager.setShowProgress(false);
        return taskId;
    }

    public static int startUpload(ChatBundle bundle, @Nullable ChatStateListener listener) {
        return startUpload(bundle, listener, null);
    }

    /** Uploads a file that is shared as a link (or sent to a chat) and tells the listener. */
    public static void sendBundle(ChatBundle bundle, @Nullable ChatStateListener listener) {
        startUpload(bundle, listener, null);
    }

    /** Uploads the files that the chat picker chose for a chat. */
    public static void sendPendingFiles(ChatBundle bundle, @Nullable ApiCallback<GroupProfile> callback) {
        startUpload(bundle, null, callback);
    }

    /**
     * Gives the bundle a task id for work that runs elsewhere (a pending download): getTaskId
     * answers it from then on.
     */
    public static int assignTaskId(ChatBundle bundle) {
        int taskId = nextTaskId.getAndIncrement();
        taskIds.put(bundle.getRequestId(), taskId);
        return taskId;
    }

    /** The task id of the upload started for the bundle, or -1. */
    public static int getTaskId(ChatBundle bundle) {
        Integer id = taskIds.get(bundle.getRequestId());
        return id != null ? id : -1;
    }

    /**
     * Announces the uploaded files of the bundle in its chat; the callback hears the chat's new
     * state.
     */
    public static void sendMessage(ChatBundle bundle, @Nullable ApiCallback<GroupProfile> callback) {
        long groupId = bundle.getChatId();
        Set<FileId> files = bundle.getFileIds();
        if (groupId < 0 || files == null || files.isEmpty()) {
            return;
        }
        GroupsApi api = api();
        enqueue(api, api != null ? api.toTask(api.groupsService().groupAddFiles(groupId, new HashSet<>(files), true)) : null,
                new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        bundle.markCompleted();
                        sendGroupBroadcast(ACTION_GROUP_CHANGED, groupId);
                        if (callback != null) {
                            callback.onSuccess((GroupProfile) result);
                        }
                    }

                    @Override
                    public void onError(@Nullable ApiException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * The state of a file upload that a chat shows (uploading, failed, canceled; null when done):
     * kept on the pending message and told to the chat screens.
     */
    public static void updateStreamStatus(@Nullable FileId parentId, @Nullable StreamStatus status, long groupId, int taskId, long lastEventId) {
        if (groupId < 0) {
            return;
        }
        PendingEventCache.getInstance().setMessageStatus(groupId, taskId, status);
        sendGroupBroadcast(ACTION_GROUP_CHANGED, groupId);
    }

    /** The message id of a pending message, made from its uuid. */
    public static int toMessageId(String uuid) {
        return uuid != null ? uuid.hashCode() & 0x7fffffff : 0;
    }

    // endregion

    // region broadcasts

    public static void sendGroupBroadcast(String action, long groupId) {
        BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent(action).putExtra(EXTRA_GROUP_ID, groupId));
    }

    /** The chat is gone for this user (left or deleted). */
    public static void onGroupRemoved(long groupId) {
        sendGroupBroadcast(ACTION_GROUP_REMOVED, groupId);
    }

    public static boolean isGroupChanged(Intent intent) {
        return intent != null && ACTION_GROUP_CHANGED.equals(intent.getAction());
    }

    public static boolean isGroupRemoved(Intent intent) {
        return intent != null && ACTION_GROUP_REMOVED.equals(intent.getAction());
    }

    public static boolean isMemberChanged(Intent intent) {
        return intent != null && ACTION_MEMBER_CHANGED.equals(intent.getAction());
    }

    // endregion

    // region messages and dialogs

    public static String getErrorMessage(@Nullable ApiException e) {
        return ErrorDialogs.getErrorMessage(e, null, null);
    }

    /** Shows the error of a chat call over the screen the fragment is on. */
    public static void showError(@Nullable Fragment fragment, @Nullable ApiException e) {
        if (fragment != null) {
            ErrorDialogs.showError(fragment.getActivity(), e, null);
        }
    }

    public static void showApiError(ChatPropertiesDialog dialog, @Nullable ApiException e) {
        ErrorDialogs.showError(dialog.activity, e, null);
    }

    /** The name a chat is shown under: its own name, else its members' names. */
    public static String getGroupName(@Nullable GroupProfile group) {
        if (group == null) {
            return "";
        }
        if (!TextUtils.isEmpty(group.getName())) {
            return group.getName();
        }
        StringBuilder sb = new StringBuilder();
        String me = getAccountId();
        List<AccountProfile> members = group.getMembers();
        if (members != null) {
            for (AccountProfile member : members) {
                if (member.getId() != null && member.getId().equals(me)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(member.getName());
            }
        }
        return sb.toString();
    }

    /**
     * "Files sent to ..." with the names of the chats (GroupProfile) or people (AccountProfile)
     * that the files went to.
     */
    public static String getFilesSentMessage(int messageRes, @Nullable List<?> groupInfo) {
        StringBuilder names = new StringBuilder();
        if (groupInfo != null) {
            for (Object o : groupInfo) {
                String name = o instanceof GroupProfile ? getGroupName((GroupProfile) o)
                        : o instanceof AccountProfile ? ((AccountProfile) o).getName() : String.valueOf(o);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(name);
            }
        }
        return BaseApplication.get().getString(messageRes, names.toString());
    }

    /**
     * Asks before a chat is deleted (personal) or left (group): delete or leave with onDelete,
     * or only mute it with onMute.
     */
    public static void showDeleteGroupDialog(long groupId, @Nullable Activity activity, DialogInterface.OnClickListener onDelete,
                                             DialogInterface.OnClickListener onMute, boolean isGroup) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(isGroup ? R.string.leave_chat_dialog_title : R.string.delete_chat_dialog_title)
                .setMessage(isGroup ? R.string.leave_chat_dialog_message : R.string.delete_chat_dialog_message)
                .setPositiveButton(isGroup ? R.string.menu_leave_chat : R.string.delete, onDelete)
                .setNeutralButton(R.string.menu_mute_chat, onMute)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Adds people to a chat: the user enters an email address or phone number. A group chat gets
     * the person as a new member; a personal chat becomes a new group with both people in it,
     * which opens. requestCode and the current members are those of the chat screen.
     */
    public static void pickContacts(Activity activity, int requestCode, Long groupId, Set<AccountProfile> members, boolean isGroup) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(R.string.enter_email_prompt);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.chat_add_people_title)
                .setView(input)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    String who = input.getText().toString().trim();
                    if (TextUtils.isEmpty(who)) {
                        return;
                    }
                    ApiCallback<Object> done = new ApiCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            if (!isGroup && result instanceof GroupProfile) {
                                ChatsFragment.openChat(activity, ((GroupProfile) result).getId(), false);
                            }
                        }

                        @Override
                        public void onError(@Nullable ApiException e) {
                            ErrorDialogs.showError(activity, e, null);
                        }
                    };
                    if (isGroup && groupId != null) {
                        addMembers(groupId, Collections.singleton(who), done);
                    } else {
                        HashSet<String> accounts = new HashSet<>();
                        for (AccountProfile member : members) {
                            accounts.add(member.getId());
                        }
                        accounts.add(who);
                        createGroup(accounts, done);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // endregion
}
