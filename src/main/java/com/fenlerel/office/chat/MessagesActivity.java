/*
 * Hosts one conversation: the chat id comes from the "chat_id" extra, and the first creation adds
 * a MessagesListFragment for it, which calls onGroupLoaded when the chat's profile arrives so the
 * toolbar shows its name. The options menu adds one item that opens the chat properties dialog
 * when the chat id is valid. showSnackbar is a static helper that any activity can use.
 */
package com.fenlerel.office.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaConnection;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;
import com.google.android.material.snackbar.Snackbar;

import app.chat.ChatPropertiesDialog;

/**
 * A conversation ("chat_id"): the messages of the chat, and from the tool bar the chat's
 * properties (members, notifications, leave or delete).
 */
public final class MessagesActivity extends LoginActivity {

    /**
     * Request code for results sent to this screen.
     */
    public static final int REQUEST_CODE = 210;

    /** The task service while it is bound (cancels file uploads from the rows). */
    @Nullable
    public PrivoViaConnection taskConnection;
    /**
     * Stays -1 when the intent has no "chat_id", which disables the properties item.
     */
    public long chatId = -1;
    @Nullable
    public GroupProfile group;
    public Toolbar toolbar;

    /**
     * The intent is built on the application context, which needs FLAG_ACTIVITY_NEW_TASK to start
     * an activity.
     */
    public static Intent createIntent(long chatId) {
        Intent intent = new Intent(BaseApplication.get(), MessagesActivity.class);
        intent.putExtra("chat_id", chatId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Shows a message at the bottom of the activity's view with the id, with an action when one
     * is given.
     */
    @Nullable
    public static Snackbar showSnackbar(CharSequence title, @Nullable CharSequence action, @Nullable View.OnClickListener onClick,
                                        Activity activity, @Nullable Snackbar.Callback callback, int containerId) {
        // Returns null without showing anything for a missing or finishing activity, so callers
        // must handle a null result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View container = activity.findViewById(containerId);
        // Falls back to the window's content view when the layout has no view with containerId.
        if (container == null) {
            container = activity.findViewById(android.R.id.content);
        }
        Snackbar snackbar = Snackbar.make(container, title, Snackbar.LENGTH_LONG);
        // The action is set only when both its label and its listener are given; one without the
        // other is ignored.
        if (action != null && onClick != null) {
            snackbar.setAction(action, onClick);
        }
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
        return snackbar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_messages_activity);
        chatId = getIntent().getLongExtra("chat_id", -1);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Only on the first creation: after a restore, the fragment manager brings back the
        // "messages" fragment itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, MessagesListFragment.newInstance(chatId), "messages")
                    .commit();
        }
    }

    public void onGroupLoaded(GroupProfile group) {
        this.group = group;
        if (toolbar != null) {
            // The toolbar is null only if this runs before onCreate has set it.
            toolbar.setTitle(ChatManager.getGroupName(group));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.chat_properties, Menu.NONE, R.string.chat_properties_title)
                .setIcon(R.drawable.ic_info)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.chat_properties) {
            // The click is consumed even when the id is invalid, so it never reaches the
            // superclass.
            if (chatId >= 0) {
                ChatPropertiesDialog dialog = new ChatPropertiesDialog(this, chatId);
                dialog.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
