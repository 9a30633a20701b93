/*
 * Shows one chat's latest events as a list and sends new text messages. onCreate reads the chat id
 * and registers chatReceiver; each reload asks ChatManager for the chat's profile and for up to
 * PAGE_SIZE events, which become MessageItems sorted by time for the adapter. onResume records
 * this fragment in currentInstance and reloads, and onDestroy clears that slot and unregisters the
 * receiver. A new message is posted right away when the network is online and is otherwise queued
 * as a pending event.
 */
package com.fenlerel.office.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.TaskRunnable;
import com.fenlerel.android.ui.SpinnerListener;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingEventsFilter;
import com.fenlerel.office.chat.pending.PendingEventsManager;
import com.fenlerel.soldatra.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.blocking.BlockedUsers;
import app.concurrent.VoidTask;
import app.chat.UnblockDialogListener;
import app.network.NetworkUtils;
import app.prefs.ApiCallback;

/**
 * The messages of one chat (the "chat_id" argument), oldest at the top, with a field to write a
 * new message. The list loads again whenever the chat changes (ChatManager broadcasts).
 */
public final class MessagesListFragment extends Fragment {

    public static final int REQUEST_CODE = 211;
    public static final int DEFAULT_FLAGS = 0;
    /** How many of the latest events are shown. */
    public static final int PAGE_SIZE = 100;

    /**
     * The chat screen in front (the chats list or a conversation), so that a change of the chat
     * list that arrives in the background refreshes it.
     */
    public static WeakReference<Object> currentInstance = new WeakReference<>(null);

    /**
     * -1 until onCreate reads the argument; reload and sendMessage do nothing while it is
     * negative.
     */
    public long chatId = -1;
    /**
     * Replaced by each successful load of the chat; askUnblockIfNeeded reads it.
     */
    @Nullable
    public GroupProfile group;
    public MessagesAdapter adapter;
    public RecyclerView recyclerView;
    public EditText messageInput;
    public View progressLayout;
    public TextView progressText;
    public TextView statusText;
    /**
     * Set once the unblock question has been shown, so later reloads of this fragment do not ask
     * again.
     */
    public boolean unblockAsked;

    /** Listens on the rows for the progress of file uploads (a tap there cancels it). */
    public final class ProgressListener implements SpinnerListener {
        /**
         * The enclosing fragment, so a row's listener can reach it.
         */
        public final MessagesListFragment fragment = MessagesListFragment.this;
    }

    public final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the broadcast names no chat; such broadcasts apply to any open conversation.
            // Example: with chatId 42, a broadcast for group 17 is ignored, while one for group
            // 42, or for no group, goes on to the check below.
            long groupId = intent.getLongExtra(ChatManager.EXTRA_GROUP_ID, -1);
            if (groupId != -1 && groupId != chatId) {
                return;
            }
            // A removed chat closes the hosting activity instead of reloading a chat that is gone.
            if (ChatManager.isGroupRemoved(intent)) {
                Activity a = getActivity();
                if (a != null) {
                    a.finish();
                }
            } else {
                reload();
            }
        }
    };

    /**
     * The chat id travels in the arguments, so it is still there when the fragment is re-created.
     */
    public static MessagesListFragment newInstance(long chatId) {
        MessagesListFragment f = new MessagesListFragment();
        Bundle args = new Bundle();
        args.putLong("chat_id", chatId);
        f.setArguments(args);
        return f;
    }

    /** Refreshes the chats list when it is the chat screen in front. */
    public static void refreshChatList() {
        // Posted to the main handler so it can be called from any thread; when the screen in front
        // has been collected, get returns null and nothing happens.
        BaseApplication.mainHandler.post(() -> {
            Object current = currentInstance.get();
            if (current instanceof ChatsFragment) {
                ((ChatsFragment) current).scheduleRefresh();
            } else if (current instanceof MessagesListFragment) {
                ((MessagesListFragment) current).reload();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // -1 when the fragment was created without arguments.
        chatId = args != null ? args.getLong("chat_id", -1) : -1;
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // fragment's whole life, not only while it is resumed.
        BroadcastHelper.localBroadcastManager.registerReceiver(chatReceiver, PendingEventsFilter.createFilter());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chat_messages_list, container, false);
        recyclerView = root.findViewById(R.id.messages_recycler);
        messageInput = root.findViewById(R.id.message_input);
        progressLayout = root.findViewById(R.id.progress_layout);
        progressText = root.findViewById(R.id.progress_text);
        statusText = root.findViewById(R.id.status_text);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short list at the bottom, next to the input, matching the
        // oldest-first order.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessagesAdapter(this);
        recyclerView.setAdapter(adapter);
        ImageButton send = root.findViewById(R.id.send_button);
        send.setImageResource(R.drawable.ic_send);
        send.setOnClickListener(v -> sendMessage());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the front slot so that refreshChatList reloads this conversation.
        currentInstance = new WeakReference<>(this);
        // Reloads on every resume, so events that came while another screen was in front show up.
        reload();
        // the chat is seen: its unseen count in the cached chats list goes
        new VoidTask(new TaskRunnable(this, 9)).start();
    }

    @Override
    public void onDestroy() {
        // Clears the slot only if it still points here; a screen that resumed since then keeps it.
        if (currentInstance.get() == this) {
            currentInstance = new WeakReference<>(null);
        }
        BroadcastHelper.localBroadcastManager.unregisterReceiver(chatReceiver);
        super.onDestroy();
    }

    @Nullable
    public Activity getParentActivity() {
        return getActivity();
    }

    @Nullable
    public MessagesActivity getChatActivity() {
        Activity a = getActivity();
        return a instanceof MessagesActivity ? (MessagesActivity) a : null;
    }

    /** Shows (or hides) the progress over the list, with its text when shown. */
    public void showProgress(Boolean show, int textRes) {
        if (progressLayout == null) {
            return;
        }
        // Boolean.TRUE.equals treats a null argument as hide.
        if (Boolean.TRUE.equals(show)) {
            // A textRes of 0 keeps the text that is already shown.
            if (textRes != 0) {
                progressText.setText(textRes);
            }
            ViewUtils.show2(progressLayout);
        } else {
            ViewUtils.hideGone(progressLayout);
        }
    }

    /** Leaves the chat screen, dropping what was typed. */
    public void confirmExit() {
        if (messageInput != null) {
            messageInput.setText(null);
        }
        Activity a = getActivity();
        if (a != null) {
            a.finish();
        }
    }

    /** Loads the chat and its latest events. */
    public void reload() {
        // Nothing is requested without a valid chat id.
        if (chatId < 0) {
            return;
        }
        // The chat profile and the events are two separate requests, and their results may arrive
        // in either order.
        ChatManager.loadGroup(chatId, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                group = (GroupProfile) result;
                Activity a = getActivity();
                // Only a MessagesActivity host is told about the group, to set its title.
                if (a instanceof MessagesActivity) {
                    ((MessagesActivity) a).onGroupLoaded(group);
                }
                askUnblockIfNeeded();
            }

            @Override
            public void onError(@Nullable ApiException e) {
                showError(e);
            }
        });
        ChatManager.loadEvents(chatId, PAGE_SIZE, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Results for a fragment that is no longer attached are dropped, so views of a
                // closed screen are not filled.
                if (!isAdded()) {
                    return;
                }
                List<GroupEventInfo> events = ((PaginatedResults<GroupEventInfo>) result).getItems();
                List<MessageItem> items = new ArrayList<>();
                // A null item list gives an empty list, which shows the no-messages text.
                if (events != null) {
                    for (GroupEventInfo event : events) {
                        items.add(toMessageItem(event));
                    }
                }
                // Sorted oldest first, whatever order the server used; toMessageItem gives time 0
                // to an event without a date, so such events come first, and equal times keep the
                // server's order because the sort is stable.
                Collections.sort(items, (a, b) -> Long.compare(a.time, b.time));
                adapter.setItems(items);
                // The status text is visible only when the list is empty.
                statusText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                statusText.setText(R.string.chat_no_messages);
                if (!items.isEmpty()) {
                    // Scrolls to the last row, which after the sort is the newest event.
                    recyclerView.scrollToPosition(items.size() - 1);
                }
            }

            @Override
            public void onError(@Nullable ApiException e) {
                showError(e);
            }
        });
    }

    /**
     * In a personal chat with a person the user blocked, the user is asked once to unblock them,
     * or to leave.
     */
    public void askUnblockIfNeeded() {
        // Does nothing after the question was asked once, for a chat that is not personal, before
        // the group has loaded, or without an activity.
        if (unblockAsked || group == null || !group.isPersonal() || getActivity() == null) {
            return;
        }
        String me = ChatManager.getAccountId();
        for (AccountProfile member : group.getMembers()) {
            // Only the first blocked member other than this user is asked about; members with a
            // null id are skipped.
            if (member.getId() != null && !member.getId().equals(me) && BlockedUsers.getInstance().isBlocked(member.getId())) {
                unblockAsked = true;
                UnblockDialogListener listener = new UnblockDialogListener(this, member);
                // Not cancelable, so the user must pick unblock or cancel; the same listener
                // handles both buttons.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.chat_unblock_user_question, member.getName()))
                        .setPositiveButton(R.string.menu_unblock, listener)
                        .setNegativeButton(R.string.cancel, listener)
                        .setCancelable(false)
                        .show();
                return;
            }
        }
    }

    public void sendMessage() {
        // Trimmed, so input made only of whitespace sends nothing and stays in the field.
        String text = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) || chatId < 0) {
            return;
        }
        // Cleared before sending so the same text cannot be sent twice from the field; a failed
        // post puts it back.
        messageInput.setText(null);
        // Offline, the text is stored as a send_message pending event for this chat, and the list
        // is not reloaded.
        if (!NetworkUtils.isNetworkOnline()) {
            // kept until the network is back, when PendingEventsNetworkListener has it sent
            PendingEventsManager.addEvent(chatId, GroupEventType.message, null, null, PendingEventType.send_message, text);
            return;
        }
        ChatManager.postMessage(chatId, text, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A successful post reloads the list, so the new message appears with the server's
                // event data.
                reload();
            }

            @Override
            public void onError(@Nullable ApiException e) {
                // the text is given back so that it can be sent again
                if (messageInput != null && messageInput.length() == 0) {
                    // Only when the field is still empty, so text typed since the send is not
                    // overwritten.
                    messageInput.setText(text);
                }
                showError(e);
            }
        });
    }

    public void showError(@Nullable ApiException e) {
        // Errors that arrive after the fragment was detached are not shown.
        if (isAdded()) {
            ChatManager.showError(this, e);
        }
    }

    /** The row of a chat event: a message, an added file, or a change of the members. */
    public static MessageItem toMessageItem(GroupEventInfo event) {
        // A missing type counts as a plain message, and a missing date gives time 0.
        GroupEventType type = event.getType() != null ? event.getType() : GroupEventType.message;
        long time = event.getDate() != null ? event.getDate().getTime() : 0L;
        String text;
        com.fenlerel.connect.common.files.FileInfo file = null;
        switch (type) {
            // For file events only the first file becomes the row's file; any other files of the
            // event are not shown.
            case filesAdded:
            case filesRemoved:
                List<GroupEventInfo.GroupFileInfo> files = event.getFiles();
                if (files != null && !files.isEmpty() && files.get(0).getFile() != null) {
                    file = files.get(0).getFile();
                }
                text = null;
                break;
            case accountsAdded:
            case accountsRemoved:
                StringBuilder names = new StringBuilder();
                // Names are joined with a comma and a space, so three accounts give their three
                // names in the order the event lists them.
                for (AccountProfile p : event.getAccounts()) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(p.getName());
                }
                text = BaseApplication.get().getString(type == GroupEventType.accountsAdded
                        ? R.string.chat_event_members_added : R.string.chat_event_members_removed, names.toString());
                break;
            default:
                text = event.getMessage();
        }
        // After the switch, a removed file keeps no file and gets the fixed removed-file text, so
        // the adapter shows it as plain text without a file icon.
        if (type == GroupEventType.filesRemoved) {
            file = null;
            text = BaseApplication.get().getString(R.string.chat_event_file_removed);
        }
        // The public constructor gives a new random uuid each time, so reloading the same event
        // makes a new uuid; only eventId stays the same.
        return new MessageItem(text, time, event.getAccount(), event.getEventId(), file, type);
    }
}
