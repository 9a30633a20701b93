/*
 * Shows the user's chat groups inside the shared directory-browsing fragment: ChatsLoader produces
 * each listing, and applyListing and onEntriesReady turn it into list rows with up to two native
 * ad rows. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * schedules a reload whenever a group or its members change. Per-chat popup menus go through
 * ContextMenuListener to onPrepareMenu and onItemSelected, which delete, leave, mute or unmute a
 * chat through ChatManager while a progress view taken from the activity is shown. Lifecycle
 * methods work in pairs: onStart and onStop take and release a ContactPhotoLoader reference, and
 * onResume and onPause add and remove the fragment as a push message handler. Opening a chat
 * entry, or a successful result for request code 210, starts MessagesActivity through openChat.
 */
package com.fenlerel.libfilemng.fragment.chats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.prefs.ApiCallback;

import com.android.billingclient.api.f0_2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ads.AdContainer;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import com.fenlerel.libfilemng.entry.NativeAdListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessagesActivity;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.chat.pending.PendingEventsFilter;
import com.fenlerel.web.HelpActivity;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import filesource.FileEntry;

import app.chat.groups.ChatsLoadResult;
import app.chat.groups.ChatsLoader;
import app.chat.groups.DeleteGroupListener;
import app.chat.groups.LeaveGroupListener;
import app.chat.groups.SearchState;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import app.accounts.HelpLauncher;
import crashreport.ErrorDialogs;

import app.chat.UnseenEventsNotifier;

import app.chat.BlockListDialog;

import app.push.ListenerRegistry;
import app.push.MessageHandler;

import app.features.FeatureFlags;

import photo.cache.ContactPhotoLoader;

import app.blocking.BlockedUsers;

import app.util2.DialogUtils;

import app.util.ActivityHelper;

import navigation.FabMenuHost;
import navigation.ListPosition;

import toolbar.MenuCallback;

public class ChatsFragment extends BrivaRia implements MessageHandler<GroupEventInfo>, FabMenuHost {
    /**
     * Computed once, when the class is loaded, from the application's resources, so
     * BaseApplication must already be set up by the time this class is first touched.
     */
    public static final int chatAvatarSize = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);

    /**
     * Set in onCreate only when the host activity implements AdContainer; while it is null,
     * onEntriesReady adds no ad rows.
     */
    public AdContainer nativeAdHost;
    /**
     * Looked up in the activity's layout, not the fragment's, in onCreateView, and shared by every
     * mute and unmute operation.
     */
    public TextView operationProgressText;
    public View operationProgressView;
    /**
     * Kept so that dismissDialog can close the block list dialog opened from the options menu.
     */
    public BlockListDialog blockUserDialog;

    /**
     * Registered in onCreate with the pending-events filter and unregistered in onDestroy, so it
     * keeps receiving events even while the fragment is stopped.
     */
    public BroadcastReceiver chatEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Group, removal and member changes all schedule a reload, but only a group change
            // also rebuilds the options menu.
            boolean refresh = ChatManager.isGroupChanged(intent);
            if (refresh || ChatManager.isGroupRemoved(intent) || ChatManager.isMemberChanged(intent)) {
                scheduleRefresh();

                if (refresh) {
                    container.refreshOptionsMenu();
                }
            }
        }
    };

    /**
     * Builds the intent with the application context but starts it with the given context, so
     * callers may pass any Context that is able to start an activity.
     */
    public static void openChat(Context context, long groupId, boolean isChatFromInvite) {
        // Under automated tests nothing is opened.
        if (ActivityHelper.isAutomatedTest())
            return;

        int REQUEST_CODE = MessagesActivity.REQUEST_CODE;
        Intent intent = new Intent(BaseApplication.get(), MessagesActivity.class);
        intent.putExtra("chat_id", groupId);
        // A back-task id of -1 is passed here on every call.
        intent.putExtra("on_back_task_id", -1);
        intent.putExtra("isChatFromInvite", isChatFromInvite);
        context.startActivity(intent);
    }

    @Override
    public final boolean isFabEnabled() {
        return false;
    }

    @Override
    @Nullable
    public final ListPosition getFabState() {
        return null;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        return new ChatsLoader(this);
    }

    @Override
    public final void toggleSearch() {
        if (ActivityHelper.isAutomatedTest())
            return;

        // After the base class toggles the search bar, the menu is rebuilt so its items match the
        // new search state, and the ad view is torn down.
        super.toggleSearch();
        container.refreshOptionsMenu();
        AdHelper.destroyAdView(getActivity(), true);
    }

    @Override
    public final DirectoryLoader getLoader() {
        // Returns the same loader that createDirLoader built, cast to its concrete type.
        return (ChatsLoader) dirLoader;
    }

    @Override
    public final void showLoadingDelayed(boolean refresh) {
    }

    /**
     * Expects result.error to be non-null, since its cause is read with no null check.
     */
    @Override
    public final void showError(@NonNull DirLoadResult result) {
        super.showError(result);
        Throwable throwable = result.error.getCause();
        // Only the "identity not validated yet" API error changes the error UI; every other error
        // keeps the base class's button and handler.
        if (throwable instanceof ApiException &&
                ApiErrorCode.identityNotValidatedYet.equals(((ApiException) throwable).getApiErrorCode())) {
            errorButton.setText(R.string.verify_email);
            Activity activity = getActivity();
            // The extended FAB and the progress text are hidden so that only the verify action is
            // left on screen.
            activity.findViewById(R.id.extended_fab).setVisibility(View.GONE);
            activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
            errorButton.setOnClickListener(new SignInClickListener(this));
        }
    }

    @Override
    public final void onMenuReady(Menu menu) {

    }

    @Override
    public final void setRefreshing(boolean isRefreshing) {
        super.setRefreshing(isRefreshing);
        AdHelper.destroyAdView(getActivity(), isRefreshing);
    }

    @Override
    public final void applyListing(@Nullable DirLoadResult ln) {
        ChatsLoadResult result = (ChatsLoadResult) ln;
        // an empty-state result is applied as no listing
        super.applyListing(result != null && result.showEmptyState ? null : ln);

        if (result != null && result.error == null) {
            SearchState searchState = result.searchState;
            // A search counts as active only when the search text is non-empty; a SearchState with
            // blank text is treated as no search.
            boolean searching = searchState != null && !TextUtils.isEmpty(searchState.searchText2);

            // The unseen-event count is published only for the full, unfiltered list, so a
            // filtered search result cannot lower the badge.
            if (!searching) {
                UnseenEventsNotifier.notifyListeners(result.newEventCount);
            }

            if (result.showEmptyState) {
                ViewUtils.show2(overflowContainer);
            } else {
                ViewUtils.hideGone(overflowContainer);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public final boolean showBottomSheet(FileEntry entry, View targetItem) {
        // The popup is anchored to the pressed row and shifted up by the row's measured height,
        // and its listener keeps the entry so that prepare and select both act on the same chat.
        createPopupToolbar(getActivity(), R.menu.chats_context_menu, null, targetItem, this.new ContextMenuListener(entry))
                .showAnchored(getPopupGravity(targetItem), -targetItem.getMeasuredHeight());
        return true;
    }

    /**
     * Adapts the popup toolbar callbacks to the fragment's onPrepareMenu and onItemSelected,
     * passing along the entry captured when the popup was opened.
     */
    public final class ContextMenuListener implements MenuCallback {
        public FileEntry entry;

        public ContextMenuListener(FileEntry entry) {
            this.entry = entry;
        }

        @Override
        public final void prepareMenu(Menu menu) {
            ChatsFragment.this.onPrepareMenu(menu, entry);
        }

        @Override
        public final void onItemSelected(MenuItem item, View anchor) {
            ChatsFragment.this.onItemSelected(item, entry);
        }
    }

    @Override
    public final void onCreateContextMenu(Menu menu) {
        // Starts from the base class menu and hides its file-browser actions, which do not apply
        // to chats.
        super.onCreateContextMenu(menu);
        setMenuItemVisible(menu, R.id.menu_paste, false);
        setMenuItemVisible(menu, R.id.menu_browse, false);
        setMenuItemVisible(menu, R.id.menu_sort, false);
        setMenuItemVisible(menu, R.id.menu_filter, false);
        setMenuItemVisible(menu, R.id.manage_in_fc, false);
        setMenuItemVisible(menu, R.id.menu_new_folder, false);
        setMenuItemVisible(menu, R.id.properties, false);
        // Find is offered only while action mode is not already active.
        setMenuItemVisible(menu, R.id.menu_find, !container.isActionModeActive());
        setMenuItemVisible(menu, R.id.menu_block, true);
        FeatureFlags.checkHost();
        setMenuItemVisible(menu, R.id.menu_help, true);
    }

    @Override
    public final boolean onItemSelected(MenuItem item, FileEntry entry) {
        // Assumes every entry in this list is a ChatsEntry; any other FileEntry type would fail
        // this cast.
        final ChatItem chatItem = ((ChatsEntry) entry).getChatItem();
        long chatId = chatItem.getGroupId();

        int menuId = item.getItemId();
        if (menuId == R.id.menu_delete_chat || menuId == R.id.menu_leave_delete_chat) {
            // Both delete ids open the same dialog; the last argument is true for group chats and
            // false for personal chats.
            ChatManager.showDeleteGroupDialog(chatId, getActivity(), new DeleteGroupListener(this, chatItem, chatId),
                    new LeaveGroupListener(this, chatId), !chatItem.isPersonal());
        } else if (menuId == R.id.menu_mute_chat) {
            setChatNotifications(chatId, true);
        } else if (menuId == R.id.menu_unmute_chat) {
            setChatNotifications(chatId, false);
        }

        // Reports the item as handled for any menu id, including ids not matched above.
        return true;
    }

    public final void setChatNotifications(long chatId, boolean mute) {
        // The unmute text is the default and is replaced only when muting.
        int notificationTextRes = R.string.turn_on_notifications_text;

        if (mute) {
            notificationTextRes = R.string.turn_off_notifications_text;
        }

        operationProgressText.setText(notificationTextRes);
        ViewUtils.show2(operationProgressView);
        // Both callbacks hide the shared progress view; on error a message is also shown to the
        // user. A second call made before the first finishes reuses the same view, so the first
        // callback to arrive hides it.
        ChatManager.setGroupMuted(chatId, mute, getContext(), new ApiCallback<GroupProfile>() {
            @Override
            public final void onSuccess(GroupProfile result) {
                hideProgress();
            }

            @Override
            public final void onError(ApiException e) {
                hideProgress();
                ChatManager.showError(ChatsFragment.this, e);
            }
        });
    }

    public final void hideProgress() {
        ViewUtils.hideGone(operationProgressView);
    }

    @Override
    public final int getContextMenuRes() {
        return R.menu.chats_context_menu;
    }

    @Override
    public final void onFabMenuItemClick(MenuItem item) {

    }

    @Override
    public final void onPrepareMenu(Menu m, @Nullable FileEntry entry) {
        // The returned activity is not used.
        getActivity();
        if (entry != null) {
            ChatsEntry chatsEntry = (ChatsEntry) entry;
            // Personal chats show plain delete; group chats show leave-and-delete instead, so
            // exactly one of the two is visible.
            final boolean delete_chat = chatsEntry.getChatItem().isPersonal();
            setMenuItemVisible(m, R.id.menu_delete_chat, delete_chat);
            setMenuItemVisible(m, R.id.menu_leave_delete_chat, !delete_chat);

            // Which of mute and unmute is shown follows BlockedUsers' blocked state for the chat's
            // group id. For a null entry the menu is left as it is.
            final boolean isBlocked = BlockedUsers.getInstance().isBlocked(chatsEntry.getGroupId());
            setMenuItemVisible(m, R.id.menu_mute_chat, !isBlocked);
            setMenuItemVisible(m, R.id.menu_unmute_chat, isBlocked);
        }
    }

    /**
     * Asks the chats loader for a fresh load and always returns false.
     */
    @Override
    public final boolean verify(Object entity, f0_2 billingUtils) {
        ((ChatsLoader) dirLoader).refreshContent();
        return false;
    }

    @Override
    public final boolean isExpanded() {
        Debug.assertNow();
        return true;
    }

    @Override
    public final void toggleSelection(FileEntry entry) {

    }

    @Override
    public final void onEntriesReady(List<FileEntry> entries, DirViewState dirViewState) {
        super.onEntriesReady(entries, dirViewState);
        DirViewMode viewMode = dirViewState.viewMode;
        // Ads are added only when there is at least one chat and the ad host has finished loading.
        if (!entries.isEmpty() && nativeAdHost != null && nativeAdHost.isLoaded()) {
            int defaultAdPos = 1;
            // Because the list is not empty, the first ad always goes at index 1, right after the
            // first chat.
            int position = Math.min(defaultAdPos, entries.size());
            int chatItemHeightPx = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.chat_item_height);

            Point screenSize = new Point();
            WindowManager wm = (WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE);
            //noinspection deprecation
            wm.getDefaultDisplay().getSize(screenSize);
            int screenHeight = screenSize.y;

            // Number of chat rows needed to cover the screen, rounded up. For example, a 1920 px
            // screen with 72 px rows gives ceil(26.67) = 27.
            int normalizedYPosition = (int) Math.ceil((double) screenHeight / chatItemHeightPx);
            // Index of the second ad, counted after the first ad is inserted; entries.size() + 1
            // is then the append position. With 27 rows per screen and 40 chats this is min(29,
            // 41) = 29.
            int lastAdPosition = Math.min(normalizedYPosition + 1 + defaultAdPos, entries.size() + 1);
            // the second ad is placed only when a full screen of items fits between the two ads
            if (lastAdPosition - position + 1 < normalizedYPosition + 1 + defaultAdPos) {
                lastAdPosition = position;
            }


            AdLogic.NativeAdPosition nativeAdPos = AdLogic.NativeAdPosition.OS_CHATS_LIST;
            // Only List and Grid view modes get ad rows, and each mode uses its matching entry
            // type; the second entry is built with a true flag, the first with false.
            if (viewMode == DirViewMode.List) {
                NativeAdListEntry adEntry = new NativeAdListEntry(nativeAdPos, nativeAdPos, nativeAdHost, false);
                // Inserting the first ad here shifts the later rows, which is why lastAdPosition
                // counts from the list that already contains it.
                entries.add(position, adEntry);
                if (position != lastAdPosition) {
                    adEntry = new NativeAdListEntry(nativeAdPos, nativeAdPos, nativeAdHost, true);
                    entries.add(lastAdPosition, adEntry);
                }
            } else if (viewMode == DirViewMode.Grid) {
                NativeAdGridEntry adEntry = new NativeAdGridEntry(nativeAdPos, nativeAdPos, nativeAdHost, false);
                entries.add(position, adEntry);
                if (position != lastAdPosition) {
                    adEntry = new NativeAdGridEntry(nativeAdPos, nativeAdPos, nativeAdHost, true);
                    entries.add(lastAdPosition, adEntry);
                }
            }
        }
    }

    @Override
    public final int getEmptyTitleRes() {
        // An empty search box means there are no chats at all; typed text means the search matched
        // nothing.
        return container.getSearchEditText().getText().toString().isEmpty() ? R.string.empty_chats_messages : R.string.no_matches;
    }

    @Override
    public final View getExtraOverflowView() {
        return getLayoutInflater().inflate(R.layout.loading_progress_text_view, null);
    }

    @Override
    public final boolean handleBack() {
        return false;
    }

    @Override
    public final boolean isContainerReady() {
        return false;
    }

    @Override
    public final LongPressMode getLongPressMode() {
        return LongPressMode.ContextMenu;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, or another key, pressed while action mode is active with an empty search box
        // closes the search and consumes the key; otherwise the key is left to others.
        if (container.isActionModeActive() && TextUtils.isEmpty(container.getSearchEditText().getText())) {
            toggleSearch();
            return true;
        }

        return false;
    }

    @Override
    public final void onMenuPrepare(Menu menu) {

    }

    @Override
    public final void onMenuSyncing(Menu menu) {

    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.menu_block) {
            blockUserDialog = new BlockListDialog(getContext());
            // The dialog is stored in blockUserDialog before it is shown so that dismissDialog can
            // find it.
            DialogUtils.showDialog(blockUserDialog);
            return true;
        } else if (id == R.id.menu_help) {
            Activity activity = getActivity();
            // Opens the chats page of the help site in HelpActivity.
            activity.startActivity(HelpActivity.createIntent(HelpLauncher.helpUrl("chats.html")));
            return true;
        }

        return super.onMenuItemSelected(menuItem);
    }

    @Override
    public final void dismissDialog() {
        // The reference is cleared only when the dialog was still showing; a dialog the user
        // already closed stays referenced.
        if (blockUserDialog != null && blockUserDialog.isShowing()) {
            blockUserDialog.dismiss();
            blockUserDialog = null;
        }
    }

    @Override
    public final void setSort(DirSort mode, boolean userRequested) {

    }

    @Override
    public final int getPriority() {
        return 199;
    }

    public static List<LocationInfo> createLocations() {
        // A single location, titled with the chats fragment string and pointing at
        // FileEntry.chatsUri.
        return Collections.singletonList(new LocationInfo(BaseApplication.get().getString(R.string.chats_fragment_title), FileEntry.chatsUri));
    }

    @NonNull
    @Override
    public final List<LocationInfo> getLocationInfos() {
        return createLocations();
    }

    @Override
    public final boolean onEntryHovered(@NonNull FileEntry e, @NonNull View anchor) {
        if (e instanceof ChatsEntry) {
            ((ChatsLoader) dirLoader).cancelLoad();
            openChat(getActivity(), ((ChatsEntry) e).getGroupId(), false);
        }
        return true;
    }

    @Override
    public final void onStart() {
        ContactPhotoLoader loader = ContactPhotoLoader.getInstance();
        // The reference count is raised under the loader's own monitor; onStop balances it with
        // release().
        synchronized (loader) {
            ++loader.refCount;
        }
        ((ChatsLoader) dirLoader).markReset();
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        ContactPhotoLoader.getInstance().release();
    }

    @Override
    public final void onResume() {
        int requestCode = MessagesListFragment.REQUEST_CODE;
        // Publishes this fragment as the current instance through a weak reference, so the
        // reference does not keep the fragment alive; onDestroy clears it.
        MessagesListFragment.currentInstance = new WeakReference<>(this);
        // Receives push messages only between onResume and onPause.
        ListenerRegistry.addHandler(this);
        super.onResume();
    }

    @Override
    public final void onPause() {
        ListenerRegistry.removeHandler(this);
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FileBrowserActivity a = null;
        FragmentActivity activity = getActivity();
        // Results are handled only when the host is a FileBrowserActivity; with any other host the
        // result is dropped, and super is not called either.
        if (Debug.checkAssert(activity instanceof FileBrowserActivity)) {
            a = (FileBrowserActivity) activity;
        }
        if (a == null)
            return;

        // Only request code 210 with RESULT_OK and data is handled here; any other combination
        // goes to the base class.
        if (requestCode == 210 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("apiError")) {
                ApiException error = (ApiException) data.getSerializableExtra("apiError");
                ErrorDialogs.showMessage(a, ChatManager.getErrorMessage(error));
            } else {
                ChatBundle bundle = (ChatBundle) data.getSerializableExtra("chatBundle");
                // A missing chat bundle yields group id -1, which is still passed to openChat.
                long groupId = bundle != null ? bundle.getChatId() : -1;
                openChat(a, groupId, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void createFolder(String folderName) throws Exception {

    }

    @Override
    public final void onDestroy() {
        // Clears the shared reference only if it still points to this fragment, so a newer
        // instance that has replaced it stays registered.
        if (MessagesListFragment.currentInstance.get() == this) {
            MessagesListFragment.currentInstance = new WeakReference<>(null);
        }

        BroadcastHelper.localBroadcastManager.unregisterReceiver(chatEventReceiver);
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        AdHelper.destroyAdView(getActivity(), true);
        super.onDestroyView();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AdHelper.destroyAdView(getActivity(), true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // These two fields are set before super.onCreate, while the sort fields are set after it,
        // so the sort settings override whatever the base class restores.
        emptyTextResId = R.string.enter_new_name_or_contact;
        forcedViewMode = DirViewMode.List;
        super.onCreate(savedInstanceState);
        sortOrder = DirSort.Nothing;
        sortReverse = false;

        Debug.checkAssert(true);

        FragmentActivity activity = getActivity();
        // The ad host is taken only from an activity that implements AdContainer.
        if (activity instanceof AdContainer) {
            nativeAdHost = (AdContainer) activity;
        }

        BroadcastHelper.localBroadcastManager.registerReceiver(chatEventReceiver,
                PendingEventsFilter.createFilter());
    }

    @Override
    public final Class<GroupEventInfo> loadClass(String kind) {
        // Only the "group" kind maps to an event class; every other kind gives null.
        if ("group".equals(kind))
            return GroupEventInfo.class;

        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The search box takes plain text with suggestions turned off.
        this.container.getSearchEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        Activity activity = getActivity();
        // Both progress views come from the activity, so setChatNotifications must not run before
        // this method has executed.
        operationProgressText = activity.findViewById(R.id.operation_progress_text);
        operationProgressView = activity.findViewById(R.id.operation_progress);

        return v;
    }

    @Override
    public final void onAfterLoad() {
        // The dummy focus view is optional in the layout; when it exists it is made focusable
        // after every load.
        if (getView() != null && getView().findViewById(R.id.dummy_focus_view) != null) {
            getView().findViewById(R.id.dummy_focus_view).setFocusable(true);
        }
    }
}
