/*
 * Dispatches on kind to act on one target, which must have the type that kind expects or the cast
 * throws. Kind 3 opens the logged-in account's cloud root in the saver's directory chooser;
 * UiActionRunnable schedules it through runIfLoggedIn. Kind 5 reloads the muted-group and
 * blocked-account lists page by page from the groups API. Any other kind dismisses a bottom
 * dialog.
 */
package com.facebook.internal;

import android.net.Uri;
import android.util.Log;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.MdFileSaver;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;


import app.cloud.api.CloudCallTask;
import app.prefs.ResultToken;
import app.cloud.api.GroupsApi;
import accounts.CloudUris;
import navigation.ShortcutNavigator;
import app.dialogs.BaseBottomDialog;
import app.blocking.BlockedUsers;

// Runs one of several background or UI actions on a single target, selected by kind.
public final class TargetActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TargetActionRunnable(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Starting with a null cursor makes the first request fetch from the beginning. Each page
        // then supplies the cursor for the next.
        String cursor = null;
        switch (kind) {
            case 3:
                MdFileSaver mdFileSaver = (MdFileSaver) target;
                int requestNone = MdFileSaver.requestNone;
                DirectoryChooserFragment chooser = mdFileSaver.getDirectoryChooser();
                String accountId = BaseApplication.getLoginInstance().getAccountId();
                // Without a chooser or a logged-in account id, this kind does nothing.
                if (chooser != null && accountId != null) {
                    Uri buildAccountUri = CloudUris.buildAccountUri(accountId);
                    ShortcutNavigator.openUri(chooser, buildAccountUri, null, null);
                    return;
                }
                return;
            case 5:
                BlockedUsers blockedUsers = (BlockedUsers) target;
                // Holding the lock for the whole reload keeps another reload from interleaving its
                // clears and adds with this one.
                synchronized (blockedUsers) {
                    GroupsApi apiService = BaseApplication.getLoginInstance().getServiceProvider();
                    // With no service provider, nothing is cleared and the loading flag is left
                    // untouched.
                    if (apiService != null) {
                        try {
                            // Both sets are emptied first so the fetched pages replace earlier
                            // contents. An ApiException skips commitChanges and notifyChanged,
                            // leaving only the pages read so far.
                            blockedUsers.mutedGroups.clear();
                            blockedUsers.blockedAccounts.clear();
                            blockedUsers.loading = true;
                            do {
                                // Each request asks for up to 60 entries starting at the current
                                // cursor.
                                ListOptions listOptions = new ListOptions(cursor, 60);
                                GroupsApi groupsApi = (GroupsApi) apiService;
                                GroupsConfiguration groupsConfiguration = (GroupsConfiguration) ((CloudCallTask) (ResultToken) groupsApi.toTask(groupsApi.groupsService().loadGroupsConfiguration(listOptions))).execute();
                                cursor = groupsConfiguration.getCursor();
                                for (GroupsConfiguration.ItemMuted itemMuted : groupsConfiguration.getMuted()) {
                                    // Only entries with a non-null muted value are kept. For
                                    // example, a page with three muted items, one of them null,
                                    // adds two group ids.
                                    if (itemMuted.getMuted() != null) {
                                        blockedUsers.mutedGroups.add(itemMuted.getGroupId());
                                    }
                                }
                                for (GroupsConfiguration.ItemBlocked item : groupsConfiguration.getBlocked()) {
                                    if (item.getBlocked() != null) {
                                        blockedUsers.blockedAccounts.add(item.getAccountId());
                                    }
                                }
                            } while (cursor != null);
                            blockedUsers.commitChanges();
                            blockedUsers.notifyChanged();
                        } catch (ApiException e2) {
                            Log.e("GroupsConfigurationMan", "Error in fetching data");
                        }
                        // The flag is cleared after a completed reload and after a caught
                        // ApiException.
                        blockedUsers.loading = false;
                    }
                }
                return;
            // Every kind other than 3 and 5 lands here and expects a BaseBottomDialog.
            default:
                BaseBottomDialog baseBottomDialog = (BaseBottomDialog) target;
                String tag = BaseBottomDialog.tag;
                baseBottomDialog.dismiss();
                return;
        }
    }
}
