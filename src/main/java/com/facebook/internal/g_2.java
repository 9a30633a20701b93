package com.facebook.internal;

import android.net.Uri;
import android.util.Log;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkChangedReceiver.DelayedNetworkReceiver;
import com.fenlerel.android.NetworkCheckTask;
import com.fenlerel.connect.client.connect.ConnectManagerImpl;
import com.fenlerel.connect.client.connect.LoginEnabledCallback;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.MdFileSaver;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.LoadLicenseTask;

import java.io.File;
import java.util.Objects;

import app.chat.ChatPropertiesDialog;
import app.cloud.api.CloudCallTask;
import app.cloud.api.GroupsApi;
import app.connect.ConnectLog;
import app.connect.ConnectPrefs;
import app.connect.NetworkActions;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.remote.ApiClient;
import app.util2.AppUtils;
import accounts.CloudUris;
import navigation.ShortcutNavigator;
import app.dialogs.BaseBottomDialog;
import prefs.PrefsStore;
import app.groups.BlockedUsers;

// Runs one of several background or UI actions on a single target, selected by kind.
public final class g_2 implements Runnable {
    public final int kind;
    public final Object target;

    public g_2(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        String cursor = null;
        // Only kind 5 uses cursor, as its paging token.
        switch (kind) {
            case 0:
                FileLruCache.b((File[]) target);
                return;
            case 1:
                NetworkChangedReceiver receiver = (NetworkChangedReceiver) target;
                int receiverId = DelayedNetworkReceiver.RECEIVER_ID;
                ze.g_2.f(receiver, "this$0");
                new NetworkCheckTask(receiver).start();
                return;
            case 2:
                ConnectManagerImpl connectManagerImpl = (ConnectManagerImpl) target;
                ConnectManagerImpl.ConnectSettings connectSettings = connectManagerImpl.getSettings();
                Objects.requireNonNull((LoginSession) connectSettings.outer.loginInfo);
                // When no value is stored, the cached flag falls back to the build's feature flag.
                connectSettings.enabled = ConnectPrefs.getBoolean2("enabled", FeatureFlags.isConnectEnabledByDefault());
                long expires = PrefsStore.getPrefs("com.fenlerel.connect.client.connect.d").getLong("expires", -1L);
                ConnectLog.log("loading 'connection enabled' values from cache", "isConnectEnabled", connectSettings.enabled, "expiration", expires);
                // An expires value of -1 means no mark is stored. Until the mark passes, the
                // cached flag is trusted and no server check is made.
                if (expires != -1L && System.currentTimeMillis() < expires) {
                    ConnectLog.log("expiration mark not reached yet");
                } else if (!NetworkActions.isNetworkAvailable()) {
                    ConnectLog.log("no network access: will check connection access next time");
                } else {
                    // The server check is asynchronous and LoginEnabledCallback receives its
                    // result, so the code below still runs with the cached value.
                    ApiClient newRequest = connectSettings.outer.newRequest();
                    newRequest.service(Connect.class).checkConnectEnabled(null);
                    newRequest.pendingCall().enqueue(new LoginEnabledCallback(connectSettings));
                }
                connectManagerImpl.refreshApiAccess2();
                Objects.requireNonNull((LoginSession) connectManagerImpl.loginInfo);
                LicenseManager licenseManager = LicenseManager.getInstance();
                // A license load starts only when none is loaded, none is in progress and a reload
                // is needed. It also needs a login and its operator; otherwise only a log line is
                // written.
                if (licenseManager != null && !licenseManager.isLicenseLoaded() && (!LicenseManager.licenseLoadInProgress && licenseManager.needsLicenseReload())) {
                    ILogin login = BaseApplication.getLoginInstance();
                    if (login != null) {
                        ILogin.Operator operator = login.getOperator();
                        if (operator != null) {
                            new LoadLicenseTask(licenseManager, operator).executeOnExecutor(AppUtils.BACKGROUND_EXECUTOR, new Void[0]);
                        } else {
                            LicenseManager.logMessage("Licenses", "onLoggedInPayment Operator is null");
                        }
                    } else {
                        DebugLog.logLine(3, "Licenses", "onLoggedInPayment login is null");
                    }
                }
                return;
            case 3:
                MdFileSaver mdFileSaver = (MdFileSaver) target;
                int requestNone = MdFileSaver.requestNone;
                DirectoryChooserFragment chooser = mdFileSaver.getDirectoryChooser();
                String accountId = BaseApplication.getLoginInstance().getAccountId();
                // The account's cloud root opens in the chooser only when a chooser exists and an
                // account id is known.
                if (chooser != null && accountId != null) {
                    Uri buildAccountUri = CloudUris.buildAccountUri(accountId);
                    ShortcutNavigator.openUri(chooser, buildAccountUri, null, null);
                    return;
                }
                return;
            case 4:
                ChatPropertiesDialog chatPropertiesDialog = (ChatPropertiesDialog) target;
                int defaultFlags = ChatPropertiesDialog.defaultFlags;
                chatPropertiesDialog.findViewById(R.id.nested_scroll_view).scrollTo(0, 0);
                return;
            case 5:
                BlockedUsers blockedUsers = (BlockedUsers) target;
                // The whole refresh holds the lock on blockedUsers and is skipped when there is no
                // subscription service.
                synchronized (blockedUsers) {
                    GroupsApi apiService = BaseApplication.getLoginInstance().getServiceProvider();
                    if (apiService != null) {
                        try {
                            blockedUsers.mutedGroups.clear();
                            blockedUsers.loading = true;
                            // Pages of 60 are fetched until the server returns a null cursor.
                            // Items whose muted or blocked value is null are skipped.
                            do {
                                ListOptions listOptions = new ListOptions(cursor, 60);
                                GroupsApi groupsApi = (GroupsApi) apiService;
                                GroupsConfiguration groupsConfiguration = (GroupsConfiguration) ((CloudCallTask) groupsApi.toTask(groupsApi.groupsService().loadGroupsConfiguration(listOptions))).execute();
                                cursor = groupsConfiguration.getCursor();
                                for (GroupsConfiguration.ItemMuted itemMuted : groupsConfiguration.getMuted()) {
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
                            // Commit and notify run only after every page has loaded. An
                            // ApiException skips both and leaves the sets partly filled.
                            blockedUsers.commitChanges();
                            blockedUsers.notifyChanged();
                        } catch (ApiException e2) {
                            Log.e("GroupsConfigurationMan", "Error in fetching data");
                        }
                        // loading is reset both after a full fetch and after an ApiException.
                        blockedUsers.loading = false;
                    }
                }
                return;
            case 6:
                ((LannoVio) target).refresh();
                return;
            default:
                BaseBottomDialog baseBottomDialog = (BaseBottomDialog) target;
                String tag = BaseBottomDialog.tag;
                baseBottomDialog.dismiss();
                return;
        }
    }
}
