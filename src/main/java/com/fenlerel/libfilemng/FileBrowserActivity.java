/*
 * The abstract host activity of the file browser. onCreate builds the layout, the drawer, the
 * breadcrumbs, the search bar, the selection mode and the FAB, and then hands the launch intent to
 * onNewIntent. Launch and new intents (shortcuts, deep and dynamic links, share links, pickers,
 * task progress) are routed into openUri or openUriLegacy, which push one fragment at a time into
 * content_container through pushFragmentInTransaction. Each pushed fragment reports its path back
 * through onLocationChanged and applyLocation, which rebind the breadcrumbs, the selection mode,
 * the options delegate and the FAB to it. Popups go through one queue (navigator), which
 * handleDynamicLinks locks while a link resolves and which updatePopups unlocks again. Subclasses
 * supply getHomeUri and fill in the many empty hooks.
 */
package com.fenlerel.libfilemng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Parcelable;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.facebook.FacebookSdk;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.DeferredTaskRunnable;
import com.fenlerel.android.ads.AdBannerView;
import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.android.ui.fab.FabController;
import com.fenlerel.android.ui.fab.FabMenuListener;
import com.fenlerel.android.ui.fab.FabMenuUpdateListener;
import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.DummyFragment;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.OpenAsDialog;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.office.AccountApi;
import com.fenlerel.office.Component;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverMode;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessagesActivity;
import com.fenlerel.office.chat.ShareLinkUtils;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.office.monetization.EngagementNotification;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.util.LifecycleReceiver;
import com.fenlerel.util.StartCall;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import app.premium.config.ActivationHelper;
import app.premium2.GoPremiumActivity;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import backpress.ListenerHost;

import broadcast.IntentListenerBroadcaster;

import app.chat.UnseenChangeListener;
import app.chat.UnseenEventsNotifier;

import app.cloud.CloudFragmentBase;

import app.connect.ThemeUtils;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import app.tagmanager.TagManager;

import app.prefs.ApiCallback;
import app.prefs.AccountReceiverFactory;

import app.blocking.BlockedUsers;

import app.convert.ConverterPickerCallbacks;

import deeplinks.DeepLinks;

import eula.EulaUtils;

import pelvivik.ZipUris;

import app.drawer.BaseDrawerActivity;
import app.drawer.GalreZoCache;
import app.drawer.NavDrawerHelper;

import filesource.FileEntry;

import app.features.FeatureFlags;
import com.fenlerel.files.OverlayController;

import app.filebrowser.actions.OpenWithUtils;
import app.filebrowser.actions.BreadCrumbsBinding;
import app.filebrowser.actions.ConvertIntentLoader;
import app.filebrowser.actions.DeepLinkTask;
import app.filebrowser.actions.DismissOnItemClickListener;
import app.filebrowser.actions.DialogDismissDelegate;
import app.filebrowser.actions.FileOpener;
import filebrowser.GoPremiumProvider;
import filebrowser.NavigationListener;
import app.filebrowser.actions.OpenMessagesClickListener;
import app.filebrowser.actions.ConversionRequest;
import app.filebrowser.actions.OptionsMenuDelegate;
import app.filebrowser.actions.Reloadable;
import app.filebrowser.actions.SelectionActionMode;
import app.filebrowser.actions.ShortcutLauncher;
import app.filebrowser.actions.ShortcutResolver;
import app.filebrowser.actions.WriteStorageDenialDialog;



import app.log.DebugLog;

import crashreport.ErrorDialogs;

import app.filemanager.MenuCallbackBridge;

import messages.MessageListener;

import accounts.CloudUris;

import navigation.BrowserView;
import navigation.FabMenuHost;
import navigation.ListPosition;
import navigation.FragmentFactory;
import navigation.FragmentNavigator;
import navigation.ViewSettingsHost;
import navigation.MenuActionHandler;
import navigation.MenuHost;
import navigation.ShortcutNavigator;

import overflow.OverflowClickListener;

import permissions.PermissionListener;

import prefs.PrefsStore;

import app.accounts.CloudHelper;
import app.accounts.ExpiredLicenseDialog;
import app.accounts.FileClipboard;
import app.accounts.HelpLauncher;
import app.accounts.PremiumExpiredDialog;
import app.accounts.PremiumExpiredDialog2;
import app.accounts.RestrictionsHelper;
import app.accounts.RestrictionsReceiver;

import app.analytics.PromoActionListener;

import com.fenlerel.monetization.PushNotifications;


import app.filemng.saf.SafFiles;

import settings.DebugSettings;

import storage.StorageUtils;

import app.concurrent.BackgroundThread;


import app.util.ActivityHelper;
import app.util.FontUtils;
import util.MessageBar;
import util.PermissionUtils;
import app.util.RunnableIntentCallback;
import app.util.UriUtils;

import versions.ConflictDismissListener;
import versions.ShowVersionsListener;
import versions.VersionsManager;

import app.agitation.WelcomeBadgeFeature;

/**
 * Concrete browsers extend this class and must implement getHomeUri. currentLocation,
 * pendingFragment and lastLocationFragment together separate the location that is shown from the
 * fragment that was just committed but has not reported its path yet.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public abstract class FileBrowserActivity extends BaseDrawerActivity
        implements BrowserView,
        MediaMountReceiver.StorageObserver,
        NavigationListener,
        RestrictionsReceiver.Listener,
        OpenAsDialog.OpenAsListener,
        LicenseChangeReceiver.LicenseListener,
        DialogDismissHandler.HandlerProvider,
        ShowableDialog.DialogDismissListener,
        UnseenChangeListener,
        ILogin.LoginTag,
        MessageListener,
        FabController.Listener,
        MessageBar.Host,
        PromoActionListener,
        AccountApi.AccountListener,
        GoPremiumProvider {

    /**
     * Held once for the process. showExpiredDialogs reads its expired-dialog flags and removes
     * each one it uses; showWritePermissionDialog reads the same store again through
     * PrefsStore.get.
     */
    public static final SharedPreferences SETTINGS_PREFS = PrefsStore.get("filebrowser_settings");
    /**
     * Static, so it counts across every browser instance in the process. showWritePermissionDialog
     * queues its dialog only while the count is below 1, so at most one such dialog is shown per
     * process.
     */
    public static int permissionDialogCount = 0;
    public static String CONVERTED_FILE_URI_KEY = "converted_file_uri";
    /**
     * Set by updatePopups(false, true). onResume checks it and unlocks the popup queue at that
     * point, so popups that were held back wait for the next resume.
     */
    public boolean pendingPopupsDeferred;
    @Nullable
    public Fragment lastLocationFragment;
    @Nullable
    public Uri replacedHomeUri;
    @Nullable
    public Fragment pendingFragment;
    public Toast exitToast;
    public FabController fabController;
    public SelectionActionMode selectionMode;
    /**
     * The time of the back press that showed the exit toast. A further press within 2000 ms of it
     * leaves the activity.
     */
    public long lastBackPressTime;
    /**
     * The last location applied while no push was pending. openUriLegacy compares each target with
     * it, so that opening the folder already shown only scrolls instead of pushing again.
     */
    public LocationInfo currentLocation;
    public MenuActionHandler menuActionHandler;
    /**
     * Set from the dynamic-link success listener when a collaboration invite pair is parsed.
     */
    public volatile boolean pendingDeepLink;
    /**
     * Set when an invite with credentials arrives before feature flags or chats can be used. The
     * next handleChatInvite that finds both available takes the invite from
     * ChatManager.pendingInvite instead of its own arguments.
     */
    public volatile boolean chatInvitePending;
    /**
     * Tracks the support action mode through onSupportActionModeStarted and
     * onSupportActionModeFinished. handleBackPressed finishes it before anything else.
     */
    public ActionMode actionMode;
    public BreadCrumbs breadCrumbs;
    public LocalSearchEditText searchEditText;
    public View searchLayout;
    public TextView searchResultsText;
    /**
     * True while the browser picks a file for another app; picker hosts set it.
     */
    public boolean pickerMode;
    /**
     * A new receiver is created and registered in every onResume and unregistered in onPause, so
     * it only listens while the activity is resumed.
     */
    public LicenseChangeReceiver licenseReceiver;
    public boolean openedFromLink = false;
    /**
     * Stays true until the first onNewIntent after the EULA is accepted. showWritePermissionDialog
     * does nothing while it is true.
     */
    public boolean isInitialLaunch = true;
    /**
     * Created lazily under the activity lock, 2 seconds after an onResume that found it null.
     * setLoadingState does nothing until it exists.
     */
    public AlertDialog progressDialog = null;
    public View progressView = null;
    /**
     * The popup queue of the browser: dialogs shown through it appear one after another.
     */
    public final DialogDismissDelegate navigator = new DialogDismissDelegate(this, this);
    /**
     * Called in list order by notifyContentChanged, before the current list fragment is refreshed.
     */
    public ArrayList<ContentChangeListener> contentChangeListeners = new ArrayList<>();
    /**
     * True from the end of super.onResume to the start of onPause. isPaused returns its inverse,
     * and onLicenseChanged shows the expired dialogs only while it is true.
     */
    public boolean isActivityResumed = false;
    /**
     * onSaveInstanceState stores this under "onChangingTheme", and onCreate reads it back into
     * changingTheme. While changingTheme is true, onCreate does not count an app start.
     */
    public boolean nightModeChanged = false;
    public boolean changingTheme = false;
    /**
     * The string passed to handleLogin is the tag given to createLoginDialog, not an account name.
     * "open_ms_cloud_on_login_key" opens the MS cloud root and
     * "open_collaboration_chats_on_login_key" opens chats. Any other value only refreshes
     * navigation.
     */
    public final ILogin.LoginStateListener loginListener = new ILogin.LoginStateListener() {
        // The drawer is rebuilt first, so it shows the new account before any navigation that the
        // tag asks for.
        public final void handleLogin(@Nullable String account) {
            FileBrowserActivity.this.resetDrawerState();

            if (!"open_ms_cloud_on_login_key".equals(account)) {
                if ("open_collaboration_chats_on_login_key".equals(account)) {
                    ShortcutNavigator.openUri(FileBrowserActivity.this, FileEntry.CHATS_URI, null, null);
                }
            } else {
                // The activity navigates by default. If the current fragment holds a
                // DirectoryChooserFragment under its tag, the chooser navigates instead, so the
                // cloud root opens inside the picker and does not replace the browser's own
                // location.
                FragmentNavigator target = FileBrowserActivity.this;
                Fragment fragment = FileBrowserActivity.this.getCurrentFragment();
                if (fragment != null) {
                    Fragment chooser = fragment.getChildFragmentManager()
                            .findFragmentByTag("com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment.TAG");
                    if (chooser != null && Debug.assertTrue(chooser instanceof DirectoryChooserFragment)) {
                        target = (DirectoryChooserFragment) chooser;
                    }
                }
                // Marks the navigation as a shortcut open, the same flag processIntent and
                // onAccountAdded set.
                Bundle bundle = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("xargs-shortcut", true));
                target.navigateTo(CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId()), null, bundle);
            }

            // On the first run the drawer is closed after login unless the welcome badge was
            // already shown.
            if (MonetizationUtils.isFirstRun) {
                if (!WelcomeBadgeFeature.prefs.getBoolean("welcome_badge_shown", false)) {
                    FileBrowserActivity.this.closeDrawer();
                }
            }

            // Reached for every tag, after any navigation above, so subclasses see each completed
            // login.
            FileBrowserActivity.this.onLoginCompleted(account);
        }

        @Override
        public final void onNameChanged(@Nullable String name) {
            FileBrowserActivity.this.onLoginNameChanged(name);
        }

        @Override
        public final void onLoginCancel() {
        }

        @Override
        public final void onSessionExpired() {
        }

        @Override
        public final void onTokenChanged(String account) {
            // A token change is handled like a new login, with the account value passed in as the
            // tag, so a matching tag triggers its navigation again.
            handleLogin(account);
        }

        @Override
        public final void onLogout() {
        }

        @Override
        public final void onLoginFinish() {
        }

        @Override
        public final void onLoginStart() {
        }
    };

    /**
     * Starts an intent picked from the browser. The five office launchers go through
     * the application context; any other target needs a non-null activity, and nothing
     * is started without one.
     */
    public static void startActivityFromBrowser(Intent intent, Activity activity) {
        // The marker is added only when missing, so a value the caller set is kept.
        if (!intent.hasExtra("IS_CALLED_FROM_OFFICE_SUITE")) {
            intent.putExtra("IS_CALLED_FROM_OFFICE_SUITE", true);
        }

        String className = null;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        }

        // Only the five launcher class names qualify. An intent without a component never matches
        // and falls through to the activity branch.
        if (className != null && (className.equals(Component.Word.launcherName)
                || className.equals(Component.Recognizer.launcherName)
                || className.equals(Component.PowerPoint.launcherName)
                || className.equals(Component.Pdf.launcherName)
                || className.equals(Component.Excel.launcherName))) {
            // setFlags replaces every flag set on the intent before.
            intent.putExtra("show_advert_request_extra", 5);
            // Here the activity argument is not needed. ActivityHelper.startIntentFromApp starts
            // the intent, so this branch also works with a null activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityHelper.startIntentFromApp(intent);
        } else if (activity != null) {
            // Start failures are turned into messages. A missing handler shows a toast. A
            // SecurityException is reported and shown as "Class:message" in a centered long toast.
            // Any other exception is rethrown unless its cause is a TransactionTooLargeException,
            // which gets the too-many-files toast.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                ActivityHelper.showToast(-1);
            } catch (SecurityException e1) {
                Debug.reportNonFatal(e1);
                String message = e1.getClass().getSimpleName() + ":" + e1.getMessage();
                Toast toast = Toast.makeText(BaseApplication.get(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } catch (Exception e1) {
                if (!(e1.getCause() instanceof TransactionTooLargeException)) {
                    throw e1;
                }
                BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
            }
        }
    }

    /**
     * Runs only for file-saver intents and shortcut intents whose data has the content scheme. The
     * data is replaced by what UriOps.resolveContentUri finds, and the type is kept. A null result
     * leaves the intent as it was.
     */
    public static void resolveContentUri(Intent intent) {
        if (FileSaver.isFileSaverIntent(intent) || intent.hasExtra("is-shortcut")) {
            Uri uri = intent.getData();
            if (uri != null && "content".equals(uri.getScheme())) {
                uri = UriOps.resolveContentUri(intent.getData(), true, true);
                if (uri != null)
                    intent.setDataAndType(uri, intent.getType());
            }
        }
    }

    /**
     * Premium users and a disabled "showInterstitialAdFilesOpened" tag always give false. With the
     * default values of 3 and 3, the counts 3, 6 and 9 return true, while 2, 4 and 5 return false,
     * because (numFiles - after) must be a multiple of every.
     */
    public static boolean shouldShowInterstitialAd(int numFiles) {
        boolean h1 = LicenseManager.getInstance().isPremium();

        if (h1)
            return false;

        final boolean showInterstitialAdFilesOpened = TagManager.getBoolean("showInterstitialAdFilesOpened", false);
        if (!showInterstitialAdFilesOpened)
            return false;

        final int d2 = TagManager.getInt("showInterstitialAdAfterNumFilesOpened", 3);
        final int d3 = TagManager.getInt("showInterstitialAdEveryNumFilesOpened", 3);

        if (numFiles >= d2 && (numFiles - d2) % d3 == 0)
            return true;

        return false;
    }

    /**
     * Checks whether the folder needs a SAF permission request or a conversion and starts it if so.
     *
     * @return {@code null} if neither is needed,
     * otherwise an empty {@link Fragment} to be shown meanwhile
     */
    public Fragment getSafRequestFragment(Uri folderUri, @Nullable Bundle extras) {
        // The op wraps the folder, and its folder.uri is what the SAF status is checked against.
        FolderAndEntriesSafOp op = new StorageRootConvertOp(folderUri, this);
        SafStatus status = SafFiles.getUriSafStatus(op.folder.uri);
        // Only these two states start the request. Any other status returns null, so openUriLegacy
        // builds the real fragment for the folder.
        if (status == SafStatus.REQUEST_NEEDED || status == SafStatus.CONVERSION_NEEDED) {
            op.requestAccess(this);
            // This placeholder is never pushed. openUriLegacy stores folder_uri in its arguments
            // and only closes the drawer.
            return new DummyFragment();
        }
        return null;
    }

    /**
     * Runs the open task at once on the caller's thread. runOpenTask posts the same kind of
     * runnable to the main handler instead.
     */
    public void startConversion(Intent intent, String filepath) {
        new OpenIntentRunnable(this, filepath, intent).run();
    }

    @Override
    public final void onMediaChanged(String path) {
        try {
            // A mount change rebuilds the drawer so its storage list matches. Any exception is
            // reported through Debug.wtf and not thrown back into the storage observer.
            resetDrawerState();
        } catch (Exception e1) {
            Debug.wtf(e1);
        }
    }

    public final void handleDynamicLinks(Intent intent, boolean checkDeferred, Uri uri) {
        // Popups are locked first, so nothing pops up over whatever the link opens. The listener
        // branches below unlock them through updatePopups(false, false).
        updatePopups(true, false);

        // A share-link path in the intent data is served directly, without asking Firebase Dynamic
        // Links.
        if (handleShareLinkIntent(intent))
            return;

        // With the debug setting "testDeferredAppLinkData" on, only a lookup with checkDeferred
        // set goes on.
        if (!checkDeferred && DebugSettings.getBoolean("testDeferredAppLinkData", false))
            return;

        OnSuccessListener successListener = new OnSuccessListener() {
            @Override
            public final void onSuccess(Object obj) {
                PendingDynamicLinkData pendingLink = (PendingDynamicLinkData) obj;
                // When there is no dynamic link, the intent is handed, with the same arguments, to
                // a DeepLinkTask posted on the main handler.
                if (pendingLink == null) {
                    BaseApplication.mainHandler.post(new DeepLinkTask(FileBrowserActivity.this, intent, checkDeferred, uri));
                    return;
                }

                FileBrowserActivity activity = FileBrowserActivity.this;
                Pair<String, String> pair = null;
                Uri linkUri = pendingLink.getLink();

                boolean opened;
                boolean validLink = true;
                LinkOpener.AccountParams params = null;
                FileId fileId = null;
                // An "openfile" link is valid only when both "filekey" and "fileaccount" are
                // non-empty. "account" and "xchangecode" are optional, and an invalid link skips
                // to the invite handling below.
                if (linkUri.toString().contains("openfile")) {
                    String account = linkUri.getQueryParameter("account");
                    String fileKey = linkUri.getQueryParameter("filekey");
                    String fileAccount = linkUri.getQueryParameter("fileaccount");
                    String exchangeCode = linkUri.getQueryParameter("xchangecode");
                    if (!TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(fileAccount)) {
                        params = new LinkOpener.AccountParams(account, fileKey, fileAccount, exchangeCode);
                    }
                    if (params == null) {
                        validLink = false;
                    } else {
                        fileId = new FileId(params.fileAccount, params.fileKey);
                    }
                }

                // A FileId from "openfile" or from a "sharelink" parameter opens the shared file.
                // For example, "...?sharelink=X" is parsed by ShareLinkUtils.parseFileId. A null
                // result is only reported, yet the link still counts as opened, so the invite
                // branch is not tried.
                if (!validLink) {
                    opened = false;
                } else if (fileId != null || linkUri.toString().contains("sharelink")) {
                    if (fileId == null) {
                        String shareLink = linkUri.getQueryParameter("sharelink");
                        if (TextUtils.isEmpty(shareLink)) {
                            fileId = null;
                        } else {
                            fileId = ShareLinkUtils.parseFileId(shareLink);
                        }
                    }
                    if (!Debug.reportIf(fileId == null)) {
                        activity.openSharedFile(fileId, params, false);
                    }
                    opened = true;
                } else {
                    opened = false;
                }

                // An opened link marks the activity as opened from a link and unlocks the popup
                // queue at once.
                if (opened) {
                    activity.openedFromLink = true;
                    activity.updatePopups(false, false);
                } else {
                    // Otherwise the "collaborationinvite" parameter is Base64-decoded with the
                    // flags given and read as UTF-8. The text must split on ':' into exactly two
                    // parts: "a:b" becomes the pending invite ("a", "b"), while "a:b:c" is
                    // ignored.
                    Pair<String, String> previousInvite = ChatManager.pendingInvite;
                    String invite = linkUri.getQueryParameter("collaborationinvite");
                    if (invite != null) {
                        try {
                            invite = new String(Base64.decode(invite, 11), "UTF-8");
                        } catch (UnsupportedEncodingException ignored) {
                        }
                        String[] parts = invite.split(":");
                        if (parts.length == 2) {
                            ChatManager.pendingInvite = new Pair<>(parts[0], parts[1]);
                            pair = ChatManager.pendingInvite;
                            String email = parts[0];
                            String token = parts[1];
                        }
                    }
                    // Only a parsed pair sets pendingDeepLink, unlocks popups and passes the pair
                    // on through runOnUiThread.
                    if (pair != null) {
                        activity.pendingDeepLink = true;
                        activity.updatePopups(false, false);
                        activity.runOnUiThread(new com.facebook.h_2(activity, pair, 3));
                    }
                }
            }
        };
        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public final void onFailure(@NonNull Exception exc) {
                // A failed lookup is reported, and a runnable is posted on the main handler.
                Debug.reportNonFatal(exc, "getDynamicLink:onFailure");
                BaseApplication.mainHandler.post(new com.airbnb.lottie.a_2(FileBrowserActivity.this, 6));
            }
        };
        // A RuntimeException from the registry lookup or the service call is reported, not
        // rethrown, and handled as a failed lookup. The listeners are registered with this
        // activity, so Play Services removes them when the activity stops.
        try {
            FirebaseDynamicLinks service = FirebaseDynamicLinks.getInstance();
            service.getDynamicLink(intent).addOnSuccessListener(this, successListener).addOnFailureListener(this, failureListener);
        } catch (RuntimeException e1) {
            Debug.reportNonFatal(e1);
            failureListener.onFailure(e1);
        }
    }

    public final void handleReferrer(Intent intent) {
        // A stored referrer that names a folder wins and opens it. Without one, every intent
        // except a file-saver intent may raise the write-permission dialog.
        Intent intent1 = getReferrerIntent();
        if (intent1 != null) {
            startActivity(intent1);
        } else if (!FileSaver.isFileSaverIntent(intent))
            showWritePermissionDialog();
    }

    public final void handleBackPressed(boolean showHint) {
        // With the drawer open, back only closes it. When showHint is set, the main layout takes
        // focus after 500 ms so keyboard navigation goes on in the content.
        if (isDrawerOpened()) {
            closeDrawer();

            if (showHint) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        View first = FileBrowserActivity.this.findViewById(R.id.main_layout);
                        if (first != null)
                            first.requestFocusFromTouch();
                    }
                }, 500L);
            }

            return;
        }

        try {
            // With an action mode open, one press ends the selection and also goes back through
            // super.onBackPressed.
            if (actionMode != null) {
                actionMode.finish();
                super.onBackPressed();
            } else if (getSupportFragmentManager().getBackStackEntryCount() != 0 && !getSupportFragmentManager().isStateSaved()) {
                super.onBackPressed();
            } else {
                long time = System.currentTimeMillis();
                boolean toastShown = false;
                // The first press shows the toast. A second press within 2000 ms cancels the toast
                // and leaves. For example, presses at t=10000 and t=11500 exit, while a second
                // press at t=12500 only shows the toast again and resets the time.
                if (time - lastBackPressTime > 2000L) {
                    lastBackPressTime = time;
                    exitToast = Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT);
                    exitToast.show();
                    toastShown = true;
                } else if (exitToast != null) {
                    exitToast.cancel();
                    exitToast = null;
                }

                // onBackExitHook runs only on the press that actually leaves.
                if (!toastShown) {
                    onBackExitHook();
                    super.onBackPressed();
                }
            }
        } catch (Throwable e1) {
            Debug.wtf(e1);
        }
    }

    public void applyLocation(List<LocationInfo> lis, Fragment fragment) {
        replacedHomeUri = null;
        // The last entry is the current location, so the list must not be empty.
        LocationInfo info = lis.get(lis.size() - 1);
        // Leaving the vault for a location outside it, after resolving the uri, resets the vault
        // and calls onVaultLocked.
        if (Vault.isOpen() && !VaultUtils.isVaultUri(UriOps.resolveUriOrSelf(info.uri, false, true))) {
            Vault.reset();
            onVaultLocked();
        }

        // The committed fragment has now reported, so the pending marker is cleared and
        // currentLocation can follow it below.
        if (fragment == pendingFragment) {
            pendingFragment = null;
        }

        // SoldaTraBrowser hosts keep their breadcrumbs as they are; the others rebuild them from
        // the path list.
        if (!(this instanceof SoldaTraBrowser)) {
            breadCrumbs.updateBreadcrumbs(lis);
        }

        // Only a host with a drawer callback scrolls the drawer pane to the new location.
        if (drawerCallback != null) {
            drawerPaneHolder.scrollToLocation(info);
        }

        // While another push is still pending, a late report from the previous fragment does not
        // move currentLocation.
        if (pendingFragment == null) {
            currentLocation = info;
        }

        // The selection mode is bound to the fragment as its directory, or cleared, so no previous
        // fragment stays bound.
        if (fragment instanceof ViewSettingsHost.ViewSettingsListener) {
            selectionMode.setDirectory((ViewSettingsHost.ViewSettingsListener) fragment);
        } else {
            selectionMode.setDirectory(null);
        }

        // The menu callbacks of the fragment become the selection mode's listener and are copied
        // into its menu bridge. A fragment without them clears both, so menu actions never reach a
        // fragment that has left.
        if (fragment instanceof MenuHost.MenuCallbacks) {
            SelectionActionMode mode = selectionMode;
            MenuHost.MenuCallbacks callbacks = (MenuHost.MenuCallbacks) fragment;
            mode.listener = callbacks;
            if (callbacks != null) {
                callbacks.setMenuHost(mode);
            }
            MenuCallbackBridge binding = mode.menuHelper;
            if (binding != null) {
                binding.listener = mode.listener;
            }
        } else {
            SelectionActionMode mode = selectionMode;
            mode.listener = null;
            MenuCallbackBridge binding = mode.menuHelper;
            if (binding != null) {
                binding.listener = null;
            }
        }

        // menuActionHandler must be an OptionsMenuDelegate here, so an override of
        // createFragmentsProvider has to return one.
        if (fragment instanceof MenuActionHandler.MenuActionListener) {
            ((OptionsMenuDelegate) menuActionHandler).setListener((MenuActionHandler.MenuActionListener) fragment);
        } else {
            ((OptionsMenuDelegate) menuActionHandler).setListener(null);
        }

        // The bars are updated only after all the bindings above, since they follow the new
        // fragment.
        updateBarsVisibility();
        // The FAB follows the new location's fragment (shown only for a FabMenuHost that wants it).
        updateFab();
    }

    /**
     * Builds an ConversionRequest for the entry and lets the converter picker callbacks decide how it is
     * opened.
     */
    public final void openAs(@Nullable Uri dirUri, @Nullable FileEntry viewModeEntry, @Nullable Bundle extras) {
        getCurrentFragment();
        // The request carries this activity. ConverterPickerCallbacks receives the entry that
        // UriOps.getEntryAsync resolves and decides how it opens.
        ConversionRequest request = new ConversionRequest(dirUri, viewModeEntry, extras, this);
        ConverterPickerCallbacks callbacks = new ConverterPickerCallbacks(this, request);
        UriOps.getEntryAsync(request.entry, request.fileEntry, callbacks, request);
    }

    public final void processIntent(Intent intent) {
        // A file-extension filter in the intent is applied to the selection mode before any
        // routing.
        FileExtFilter filter = (FileExtFilter) intent.getParcelableExtra("com.fenlerel.filemanager.filter");
        if (filter != null)
            selectionMode.setFilter(filter);

        // Every location opened from this intent starts as a shortcut open, and the analytics
        // module extra is passed on when present.
        Bundle bundle = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("xargs-shortcut", true));
        if (intent.hasExtra("flurry_analytics_module"))
            bundle.putString("flurry_analytics_module", intent.getStringExtra("flurry_analytics_module"));

        Uri data = intent.getData();
        String action = intent.getAction();
        ExecutorService executor = AppUtils.EXECUTOR;

        Component component = (Component) intent.getSerializableExtra("opened_from_component");

        // Launches of the music player component and music shortcuts are not routed here.
        if (intent.getComponent().getClassName().equals("com.fenlerel.files.MusicPlayerActivity"))
            return;

        if (intent.getBooleanExtra("is-music-shortcut", false)) {
            return;

        } else if (intent.getComponent().getClassName().equals("com.fenlerel.files.Convert")) {
            // A Convert launch is handed to ConvertIntentLoader on the thread pool, and routing
            // ends.
            ConvertIntentLoader convertIntentLoader = new ConvertIntentLoader(this, intent);
            convertIntentLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;

        } else if ("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE".equals(action) ||
                Intent.ACTION_GET_CONTENT.equals(action) ||
                Intent.ACTION_VIEW.equals(action)) {
            // The picker actions are read from the activity's own launch intent (getIntent), not
            // from the intent passed in.
            Uri optionSelected = null;
            Intent intent1 = getIntent();
            if (intent1 != null) {
                String selectedOption = intent1.getAction();
                if ("org.openintents.action.PICK_FILE".equals(selectedOption)
                        || android.media.RingtoneManager.ACTION_RINGTONE_PICKER.equals(selectedOption)
                        || (Intent.ACTION_VIEW.equals(selectedOption) && "vnd.android.cursor.item/file".equals(intent1.getType()))) {

                    if (android.media.RingtoneManager.ACTION_RINGTONE_PICKER.equals(selectedOption)) {
                        String type = intent1.getType();
                        if (type == null || type.length() <= 0)
                            intent1.setDataAndType(intent1.getData(), "audio/*");
                    }
                    // A plain file path that is not a directory is cut back to its parent folder.
                    // For example, "/sdcard/Music/a.mp3" becomes "/sdcard/Music/". A path ending
                    // in the separator is left as it is, because the index must come before the
                    // last character.
                    Uri uri = intent1.getData();
                    if (uri != null) {
                        String str = uri.getScheme();
                        if ((str == null || str.equals("file"))) {
                            str = uri.getPath();
                            if (str != null) {
                                File file = new File(str);
                                if (!file.isDirectory()) {
                                    int index = str.lastIndexOf(File.separatorChar);
                                    if (index >= 0 && index < str.length() - 1) {
                                        str = str.substring(0, index + 1);
                                        file = new File(str);
                                        if (file.isDirectory()) {
                                            // The launch intent now points at the folder. For a
                                            // VIEW request the original file uri becomes the
                                            // scroll target, so that file is highlighted in its
                                            // folder.
                                            intent1.setDataAndType(Uri.fromFile(file), intent1.getType());
                                            if (Intent.ACTION_VIEW.equals(selectedOption)) {
                                                optionSelected = uri;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Without a picker target, the scroll target comes from the "scrollToUri" extra.
            if (optionSelected == null) {
                optionSelected = intent.getParcelableExtra("scrollToUri");
            }
            Uri scrollToUri = optionSelected;

            // For a file saver, a content scroll target is replaced by the uri it resolves to, if
            // there is one, so it can match the folder's entries.
            if (FileSaver.isFileSaverIntent(intent) && scrollToUri != null && "content".equals(scrollToUri.getScheme())) {
                optionSelected = UriOps.resolveContentUri(scrollToUri, false, true);
                if (optionSelected != null) {
                    scrollToUri = optionSelected;
                }
            }

            if (data == null) {
                Intent.ACTION_VIEW.equals(action);
            }

            if (intent.hasExtra("highlightWhenScrolledTo"))
                bundle.putBoolean("highlightWhenScrolledTo", intent.getBooleanExtra("highlightWhenScrolledTo", false));

            if (intent.hasExtra("on_back_task_id"))
                bundle.putInt("on_back_task_id", intent.getIntExtra("on_back_task_id", -1));

            bundle.putSerializable("premium_hint_tapped", intent.getSerializableExtra("premium_hint_tapped"));

            // GET_CONTENT without data reopens the uri saved under "last_opened_uri_key". With
            // data, the uri is saved, so the next request without data returns to the same folder.
            if (Intent.ACTION_GET_CONTENT.equals(action)) {
                if (data == null) {
                    String lastOpened = PrefsStore.get("last_opened_uri_shared_preds_name")
                            .getString("last_opened_uri_key", null);
                    if (lastOpened == null) {
                        data = null;
                    } else {
                        data = Uri.parse(lastOpened);
                    }
                } else {
                    PrefsStore.putString("last_opened_uri_shared_preds_name", "last_opened_uri_key", data.toString());
                }
            }

            if (data != null) {

                if (Intent.ACTION_GET_CONTENT.equals(action))
                    PrefsStore.putString("last_opened_uri_shared_preds_name", "last_opened_uri_key", data.toString());

                // File-saver content data is replaced by its resolved uri. This call uses
                // different flags from the scroll target's call above.
                if (FileSaver.isFileSaverIntent(intent) && "content".equals(data.getScheme())) {
                    data = UriOps.resolveContentUri(data, true, false);
                }

                // These keys carry the intent's action, type and conversion flags into the
                // arguments of the fragment that gets opened.
                bundle.putBoolean("highlightWhenScrolledTo", true);
                bundle.putString("xargs-action", action);
                bundle.putString("xargs-type", intent.getType());
                bundle.putBoolean("fromAutoConvert", intent.getBooleanExtra("fromAutoConvert", false));
                bundle.putBoolean("shouldShowAutoConvertDialog", true);
                bundle.putSerializable("premium_screen", intent.getSerializableExtra("premium_screen"));

                Parcelable save_as_path = intent.getParcelableExtra("save_as_path");
                if (save_as_path != null)
                    bundle.putParcelable("save_as_path", save_as_path);

                if (intent.getBooleanExtra("open_context_menu", false))
                    bundle.putBoolean("open_context_menu", true);

                // Of the action codes, only 135 is passed on.
                if (135 == intent.getIntExtra("action_code_extra", -1))
                    bundle.putInt("action_code_extra", 135);

                final Uri openUri = data;
                final Uri openScrollToUri = scrollToUri;
                // Posted to the main handler, so the location opens after this call returns. The
                // uris are copied into final locals for the lambda.
                BaseApplication.mainHandler.post(() -> openUri(openUri, openScrollToUri, bundle));
            }
        } else if ("show_in_folder".equals(action)
                || ("com.fenlerel.ACTION_ONGOING_SHORTCUTS_NOTIFICATION".equals(action)
                && (FileEntry.RECENTS_URI.equals(data) || FileEntry.FAVORITES_URI.equals(data)))) {
            // Here all intent extras are copied into the bundle, the top back stack entry is
            // popped, and ShortcutNavigator opens the data with the scroll target.
            boolean hasBackIntent = AppUtils.getExtra(intent, "on_back_intent") instanceof Intent;
            Uri scrollToUri = (Uri) intent.getParcelableExtra("scrollToUri");
            if (intent.getExtras() != null) {
                bundle.putAll(intent.getExtras());
            }
            bundle.putBoolean("xargs-shortcut", true);
            getCurrentFragment();
            popBackStackSafely();
            ShortcutNavigator.openUri(this, data, scrollToUri, bundle);
        } else if (PrivoViaProgressActivity.actionName.equals(action)) {
            int activityTaskId = intent.getIntExtra("activityTaskId", -1);
            boolean movedToFront = false;
            // If the progress belongs to another task, the app's tasks with valid ids are searched
            // for it. A match is moved to the front and nothing else happens. Tasks whose info
            // cannot be read are skipped.
            if (getTaskId() != activityTaskId) {
                ActivityManager activityManager = (ActivityManager) BaseApplication.get()
                        .getSystemService("activity");
                ArrayList<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
                for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                    ActivityManager.RecentTaskInfo info = null;
                    try {
                        info = task.getTaskInfo();
                    } catch (Throwable ignored) {
                    }
                    if (info != null && info.id >= 0) {
                        tasks.add(info);
                    }
                }
                for (ActivityManager.RecentTaskInfo info : tasks) {
                    if (info.id == activityTaskId) {
                        movedToFront = true;
                        break;
                    }
                }
                if (movedToFront) {
                    VersionCompatibilityUtils.get().moveTaskToFront(activityTaskId);
                }
            }

            // When no task was brought forward, either the version conflict dialog or
            // PrivoViaProgressActivity is shown, with the task's extras passed on.
            if (!movedToFront) {
                if (intent.getBooleanExtra("com.fenlerel.office.OfficeIntent.SHOW_VERSION_CONFLICT", false)) {
                    Uri originalUri = Uri.parse(intent.getStringExtra("com.fenlerel.office.OfficeIntent.ORIGINAL_URI"));
                    int conflictTaskId = intent.getIntExtra("taskId", -1);
                    // The conflict is stored under its task id, the same id
                    // ConflictDismissListener receives, so dismissing the dialog can find the
                    // pending entry.
                    VersionsManager.PENDING_CONFLICTS.put(conflictTaskId, originalUri);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.file_versions_conflict_message));
                    builder.setOnDismissListener(new ConflictDismissListener(conflictTaskId));
                    builder.setPositiveButton(getString(R.string.ok), null);
                    builder.setNegativeButton(getString(R.string.versions_context_menu_title_v2),
                            new ShowVersionsListener(this, originalUri));
                    Dialog dialog = builder.create();
                    // A touch outside does not close the dialog, so the user must pick OK or the
                    // versions button.
                    dialog.setCanceledOnTouchOutside(false);
                    DialogUtils.showDialog(dialog);
                } else {
                    startActivity(new Intent(this, PrivoViaProgressActivity.class)
                            .putExtra("taskId", intent.getIntExtra("taskId", -1))
                            .putExtra("serviceClassName", PrivoViaServiceImpl.class.getName())
                            .putExtra("default_message", intent.getStringExtra("default_message"))
                            .putExtra("show_error", intent.getBooleanExtra("show_error", false))
                            .putExtra("error_text", intent.getStringExtra("error_text"))
                            .putExtra("show_hide_button", intent.getBooleanExtra("show_hide_button", false)));
                }
            }
        } else if ("SHOW_PENDING_UPLOADS".equals(intent.getAction())) {
            FileSaver.showPendingUploads(this, null, intent.getIntExtra("taskId", -1));
        } else if (isCustomIntentAction(intent.getAction())) {
            onCustomIntent(intent);
        }

        // Every branch that did not return early also shows a Throwable carried in
        // "exception_extra" as an error dialog, posted to the main handler. The music and Convert
        // branches return before this.
        Serializable exception = intent.getSerializableExtra("exception_extra");
        if (exception instanceof Throwable) {
            BaseApplication.mainHandler.post(() -> ErrorDialogs.showError(this, (Throwable) exception, null));
        }
    }

    @Override
    public final void pickFile() {
        // Opens the file saver in pick mode at the root with request code 4329. onActivityResult
        // here passes that code on to the super call.
        Intent intent = new Intent(this, FileSaver.class);
        intent.putExtra("path", FileEntry.ROOT_URI);
        intent.putExtra("mode", FileSaverMode.PickFile);
        startActivityForResult(intent, 4329);
    }

    public void handleIntent(Intent intent, String deepLink, boolean forceDeepLink, String promoName, Uri uri) {
        Uri data = intent.getData();
        ILogin login;
        // A https "/GetOfficeSuite" link whose query starts with "collaborationinvite" asks a
        // signed-out user to log in first, with the chats tag. loginListener then opens the chats
        // once the login completes.
        if (data != null && !TextUtils.isEmpty(data.getQuery()) && data.getQuery().startsWith("collaborationinvite")
                && "https".equals(data.getScheme()) && "/GetOfficeSuite".equals(data.getPath())
                && !(login = BaseApplication.getLoginInstance()).isLoginInProgress() && !login.isLoggedIn()) {
            ILogin login1 = BaseApplication.getLoginInstance();
            login1.createLoginDialog(false, true, "open_collaboration_chats_on_login_key", 4, true);
            closeDrawer();
            return;
        }

        // Content uris are resolved before deciding the route, so deep-link and shortcut checks
        // see the resolved data.
        resolveContentUri(intent);
        if (DeepLinks.isDeepLink(intent) || forceDeepLink) {
            Uri data1 = intent.getData();
            // Deep links other than PersonalPromo, named either by the last path segment or by
            // promoName, are served by handleDeepLink and counted with an analytics event.
            if ((data1 == null || !"PersonalPromo".equalsIgnoreCase(data1.getLastPathSegment()))
                    && !"PersonalPromo".equalsIgnoreCase(promoName)) {
                handleDeepLink(intent, deepLink, forceDeepLink, promoName, uri);
                AnalyticsEvent event = Analytics.createEvent("fb_deep_link_received");
                event.putStringParam("type", "deep_link");
                event.sendMsEvent();
                return;
            }
        }

        // Any intent that is not a shortcut is routed by processIntent.
        if (!intent.hasExtra("is-shortcut")) {
            processIntent(intent);
            return;
        }

        // A shortcut whose uri needs no storage permission is resolved on the thread pool.
        // Otherwise ShortcutLauncher runs it through PermissionUtils.runWithPermission.
        if (!StorageUtils.needsPermission(intent.getData())) {
            new ShortcutResolver(this, intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }

        PermissionUtils.runWithPermission(this, new ShortcutLauncher(this, intent));
    }

    @Override
    public void onLocationChanged(List<LocationInfo> locationInfos, Fragment f) {
        // A second report from the same fragment is ignored, so the bindings in applyLocation are
        // not redone.
        if (f == lastLocationFragment) {
            return;
        }

        lastLocationFragment = f;
        try {
            applyLocation(locationInfos, f);
        } catch (Throwable e1) {
            // A failure in applyLocation is reported together with the fragment class and, for
            // list fragments, the current uri. It is not thrown to the caller.
            String fragmentName = (f == null ? "<null>" : f.getClass().getName());
            if (f instanceof BasicBrivaRia) {
                fragmentName += "   " + ((BasicBrivaRia) f).getCurrentUri();
            }

            Debug.reportWithMessage(e1, fragmentName);
        }
    }

    public final void openSharedFile(FileId link, LinkOpener.AccountParams params, boolean isRequest) {
        // The request is opened from the current fragment with a progress indicator. isRequest
        // asks for access instead of opening directly, and FileBrowserCallback receives the
        // result.
        LinkOpener.OpenLinkRequest request = new LinkOpener.OpenLinkRequest(link);
        request.fragment = getCurrentFragment();
        request.activity = this;
        request.showProgress = true;
        request.accountParams = params;
        request.isRequest = isRequest;
        request.listener = new FileBrowserCallback(this);
        LinkOpener.openLink(request);
    }

    @Override
    public final void onChatEventsReceived(String eventId) {
        // A destroyed activity ignores the event. Otherwise, after 2 seconds, the drawer is
        // rebuilt and a list fragment refreshes.
        if (isDestroyed())
            return;

        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                FileBrowserActivity.this.resetDrawerState();

                Fragment fragment = FileBrowserActivity.this.getCurrentFragment();
                if (fragment instanceof BasicBrivaRia) {
                    ((BasicBrivaRia) fragment).scheduleRefresh();
                }
            }
        }, 2000L);
    }

    @Deprecated
    public final void popBackStackSafely() {
        // Pops at once. A state-loss exception whose message contains "after onSaveInstanceState"
        // is swallowed silently; any other failure is reported through Debug.wtf.
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Throwable t) {
            if (t.getMessage() == null || !t.getMessage().contains("after onSaveInstanceState")) {
                Debug.wtf(t);
            }
        }
    }

    public final void closeRemovedAccountLocations() {
        // Popping is not possible once the state is saved, so the check is skipped until the next
        // resume calls it.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }

        // The present accounts are collected with their drawer layout and icons; only their uris
        // are compared below.
        List list = CloudHelper.getAccounts();
        ArrayList<FileEntry> accounts = new ArrayList<>();
        for (FileEntry entry : (ArrayList<FileEntry>) list) {
            // With the LIB2_NO_CLOUDS debug flag on, only accounts with an MS cloud uri are kept.
            if (DebugFlags.LIB2_NO_CLOUDS.on && !UriOps.isMsCloudUri(entry.getUri()))
                continue;

            entry.setViewType(R.layout.navigation_list_item);
            AccountType type = AccountType.fromUri(entry.getUri());
            int icon = entry.getIcon();
            // The icon is chosen by the AccountType ordinal, and ordinals 2 and 6 share one. Any
            // other ordinal keeps the entry's own icon, which is set only when non-zero.
            switch (type.ordinal()) {
                case 0:
                    icon = R.drawable.ic_nd_box_dark;
                    break;
                case 1:
                    icon = R.drawable.ic_nd_dropbox_dark;
                    break;
                case 2:
                case 6:
                    icon = R.drawable.ic_nd_skysdrive_dark;
                    break;
                case 3:
                    icon = R.drawable.ic_google_drive_logo_mono;
                    break;
                case 4:
                    icon = R.drawable.ic_nd_amazon_dark;
                    break;
                case 5: {
                    ConcurrentHashMap<String, Uri> accountRoots = UriOps.uriCache;
                    icon = R.drawable.ic_soldatra;
                    break;
                }
                default:
                    break;
            }
            if (icon != 0) {
                ((BaseEntry) entry).setIconResId(icon);
            }
            accounts.add(entry);
        }

        boolean popToParent = false;
        // Each pass checks the top fragment and either stops or pops it. The loop stops at a
        // fragment that is not a BrivaRia or at one opened as shared.
        while (true) {
            Fragment current = getCurrentFragment();
            if (!(current instanceof BrivaRia))
                return;

            Bundle args = current.getArguments();
            if (args != null && args.containsKey("xargs-is-shared") && args.getBoolean("xargs-is-shared"))
                return;

            // The shown uri is unwrapped to its real location: library wrappers are removed, a zip
            // uri becomes its archive's uri, and a content uri becomes the uri it resolves to.
            Uri emanating = UriOps.resolveUriOrSelf(((BrivaRia) current).getCurrentUri(), false, true);
            Uri resolved = CloudFragmentBase.unwrapLibUri(emanating);
            String scheme = resolved.getScheme();
            Uri raw;
            if ("zip".equals(scheme)) {
                raw = ZipUris.getArchiveUri(resolved);
                scheme = raw.getScheme();
            } else {
                raw = resolved;
            }

            if ("content".equals(scheme)) {
                Uri origin = UriOps.resolveContentUri(raw, false, true);
                if (origin != null) {
                    raw = CloudFragmentBase.unwrapLibUri(origin);
                    scheme = raw.getScheme();
                }
            }

            // A chats location stays while someone is logged in; otherwise it is popped.
            if ("chats".equals(scheme)) {
                if (BaseApplication.getLoginInstance().isLoggedIn())
                    return;
            } else if ("account".equals(scheme)) {
                // An account location stays when its uri, with the trailing slash removed, starts
                // with the uri of any present account. Otherwise it is popped.
                String uriId = UriUtils.uriToStringNoTrailingSlash(raw);

                for (FileEntry entry : accounts) {
                    if (uriId.startsWith(UriUtils.uriToStringNoTrailingSlash(entry.getUri()))) {
                        return;
                    }
                }

                // When the popped account location was reached through a wrapper (the shown uri
                // differs from the unwrapped one), popToParent is set. Later passes then also pop
                // locations that are neither chats nor accounts instead of stopping at them.
                if (!popToParent && !emanating.equals(resolved))
                    popToParent = true;
            } else if (!popToParent) {
                // Without popToParent, a location of any other scheme ends the cleanup.
                return;
            }

            // A successful pop checks the next fragment. When nothing is left to pop, the home
            // location opens.
            try {
                if (getSupportFragmentManager().popBackStackImmediate())
                    continue;
            } catch (IllegalStateException e1) {
                // An IllegalStateException while popping is reported and the loop stops.
                Debug.wtf(e1);
                return;
            }

            ShortcutNavigator.openUri(this, getHomeUri(), null, null);
            return;
        }
    }

    public boolean handleShareLinkIntent(Intent intent) {
        // Only intents with data are checked for a share link.
        Uri data = intent.getData();
        if (data == null)
            return false;

        String sharelinkId = null;

        FileId link = null;
        List<String> pathSegments = data.getPathSegments();
        if (pathSegments != null) {
            int idx = 0;
            for (String p : pathSegments) {
                ++idx;
                if (ObjectsCompat.equals(p, "sharelink")) {
                    ++idx;
                    break;
                }
            }
            if (idx < pathSegments.size()) {
                sharelinkId = pathSegments.get(idx);
                link = ShareLinkUtils.parseFileId(sharelinkId);
            }
        }

        // A parsed FileId opens the shared file; isLinkAllowed returning false turns the open into
        // an access request. True means the intent was served.
        if (link != null) {
            openSharedFile(link, null, !isLinkAllowed(data));
            return true;
        }

        return false;
    }

    /*
     * if inTransaction is null a new fragment transaction is created,
     * otherwise the given one is used
     */
    public final void pushFragmentInTransaction(Fragment fragment, @NonNull PushMode pushMode, @Nullable FragmentTransaction inTransaction) {
        // The drawer is closed even when the activity is finishing and nothing gets pushed.
        closeDrawer();
        if (isFinishing()) {
            return;
        }

        // The navigation hook and the app-open tracking run before the fragment is committed.
        onNavigationStart();
        EngagementNotification.trackAppOpened(false);
        FragmentManager fm = getSupportFragmentManager();
        // Without a given transaction a new one is started; pushFragmentWithAnimation passes its
        // own so the animations apply.
        if (inTransaction == null) {
            inTransaction = fm.beginTransaction();
        }

        BasicBrivaRia brivaRia;
        if (fragment instanceof BasicBrivaRia) {
            brivaRia = (BasicBrivaRia) fragment;
        } else {
            brivaRia = null;
        }

        try {
            // A ReplaceHome push must carry a list fragment. Pushing the same home uri again
            // returns without committing.
            if (pushMode == PushMode.ReplaceHome && Debug.assertTrue(brivaRia != null)) {
                if (brivaRia.getCurrentUri().equals(replacedHomeUri)) {
                    return;
                }
                replacedHomeUri = brivaRia.getCurrentUri();
            }

            // ClearStack and ReplaceHome pop the whole back stack. On API level 23 and below,
            // onStateNotSaved is called before the pop.
            if (pushMode != PushMode.AddToStack) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    onStateNotSaved();
                }
                fm.popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (brivaRia != null) {
                // A new stack entry clears the replaced home uri. The new fragment takes its
                // location prefix from the pending fragment when there is one, so its breadcrumbs
                // go on from the latest push even if that push has not reported yet.
                replacedHomeUri = null;

                if (pendingFragment != null) {
                    brivaRia.passLocationPrefix(pendingFragment);
                } else {
                    brivaRia.passLocationPrefix(getCurrentFragment());
                }
            }

            // ReplaceHome replaces without a back stack entry, so back from home does not return
            // to an older home. The other modes add one entry.
            if (pushMode == PushMode.ReplaceHome) {
                inTransaction.replace(R.id.content_container, fragment);
            } else {
                inTransaction.addToBackStack(null).replace(R.id.content_container, fragment);
            }

            // Set before the commit, so the report of this fragment is what applyLocation waits
            // for.
            pendingFragment = fragment;
            if (fragment instanceof ViewSettingsHost.ViewSettingsListener) {
                Uri uri = ((ViewSettingsHost.ViewSettingsListener) fragment).getFolderUri();
                // The folder uri becomes the entry's breadcrumb title.
                if (Debug.assertTrue(uri != null)) {
                    inTransaction.setBreadCrumbTitle(uri.toString());
                }
            }

            // Committed with state loss allowed, so a push after onSaveInstanceState still goes
            // through. Any exception is reported through Debug.wtf and not rethrown.
            inTransaction.setReorderingAllowed(true);
            inTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Debug.wtf(e);
        }
    }

    @Override
    public void showMessage(CharSequence title, CharSequence ticketText,
                            View.OnClickListener onClickListener) {
        // Any previous message is dismissed before the new snackbar is shown over the content
        // container.
        dismissMessage();
        MessagesActivity.showSnackbar(title, ticketText, onClickListener, this, null, R.id.content_container);
    }

    public final void reloadBannerAd() {
        // Looks for the banner inside the ad container and reloads it. Nothing happens when the
        // container or the banner is missing.
        View container = getAdContainer();

        if (container instanceof ViewGroup) {
            View banner = container.findViewById(R.id.ad_layout);
            if (banner instanceof AdBannerView)
                ((AdBannerView) banner).reload();
        }
    }

    @Override
    public final void onChatMessagesReceived(String eventId) {
        // A destroyed activity ignores the event; otherwise the current list refreshes after 500
        // ms.
        if (isDestroyed())
            return;

        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                FileBrowserActivity.this.refreshCurrentFragment("chat_messages_received");
            }
        }, 500L);
    }

    @Override
    public final void updateFab() {
        // The hook runs before the early return, so hosts see every update even while no FAB
        // controller exists.
        onFabHook();
        if (this.fabController == null) {
            return;
        }

        // Falls back to the container lookup when getCurrentFragment gives null.
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        }

        FabMenuHost host;
        ListPosition spec;
        if (fragment instanceof FabMenuHost) {
            host = (FabMenuHost) fragment;
            // The FAB gets a spec only from a FabMenuHost that is enabled and is not a list
            // fragment with the analyzer panel. For any other fragment, spec and host are null.
            if (fragment instanceof BrivaRia && isTwoPaneFragment((BrivaRia) fragment) || !host.isFabEnabled()) {
                spec = null;
            } else {
                spec = host.getFabState();
            }
        } else {
            spec = null;
            host = null;
        }

        FabController fab = this.fabController;
        // A spec makes a hidden FAB visible, but only once the coordinator is attached.
        if (spec != null && !fab.visible && fab.coordinator != null) {
            ViewUtils.show(fab.fabView);
            fab.visible = true;
            fab.updateVisibility();
        }
        // The host is stored even when null, so the controller never keeps a previous fragment.
        fab.host = host;
        MSFloatingActionsMenu menu = fab.menu;
        if (menu != null) {
            // Without a spec, the menu collapses and the FAB view is hidden.
            if (spec == null) {
                menu.collapse(true);
                if (fab.coordinator != null && fab.visible) {
                    ViewUtils.hide(fab.fabView);
                    fab.visible = false;
                }
            } else {
                // A different menu id collapses the open menu before the switch.
                if (spec.index != menu.getMenuId()) {
                    fab.menu.collapse(true);
                }

                MSFloatingActionsMenu fabMenu = fab.menu;
                int menuId = spec.index;
                boolean expandable = spec.enabled;
                // The menu is rebuilt only when its id or its expandable flag changed. Repeated
                // updates for the same fragment do not rebuild it.
                if (fabMenu.menuId != menuId || fabMenu.expandable != expandable) {
                    fabMenu.menuId = menuId;
                    fabMenu.expandable = expandable;
                    fabMenu.rebuild();
                }

                // The spec's offset field holds the icon resource, and only a positive value loads
                // a drawable.
                int iconRes = spec.offset;
                Drawable drawable;
                if (iconRes > 0) {
                    drawable = ContextCompat.getDrawable(this, iconRes);
                } else {
                    drawable = null;
                }

                // The main (add) button shows the spec's icon; without one it keeps its plus icon.
                if (drawable != null) {
                    for (int i = 0; i < fab.menu.getChildCount(); i++) {
                        View child = fab.menu.getChildAt(i);
                        if (child instanceof AddFloatingActionButton) {
                            ((AddFloatingActionButton) child).setImageDrawable(drawable);
                        }
                    }
                }

                // The menu is tagged and shown after it is set up.
                fab.menu.setTag(R.id.fab_menu_tag_id, Integer.valueOf(1));
                fab.menu.showMenu();
            }
        }
    }

    public final void notifyContentChanged() {
        // Listeners are told first, then a list fragment schedules its refresh.
        for (ContentChangeListener listener : contentChangeListeners) {
            listener.onContentChanged();
        }

        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof BasicBrivaRia))
            return;

        ((BasicBrivaRia) fragment).scheduleRefresh();
    }

    @Override
    public final void onAccountAdded(BaseAccount baseAccount) {
        // A destroyed activity ignores the new account. Otherwise the account opens as a shortcut
        // through execute.
        if (isDestroyed())
            return;

        // The new account opens, as a shortcut.
        execute(() -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("xargs-shortcut", true);
            ShortcutNavigator.openUri(this, baseAccount.toUri(), null, bundle);
        });
    }

    public void setAdVisible(boolean visible) {
        View container = getAdContainer();
        if (container instanceof ViewGroup) {
            View banner = container.findViewById(R.id.ad_layout);
            if (banner instanceof AdBannerView) {
                AdBannerView bannerView = (AdBannerView) banner;
                // Showing sets the banner's flag, shows it and reloads it. Hiding sets the flag
                // and hides it without a reload.
                if (visible) {
                    bannerView.visible = Boolean.TRUE;
                    ViewUtils.show(bannerView);
                    bannerView.reload();
                } else {
                    bannerView.visible = Boolean.FALSE;
                    ViewUtils.hide(bannerView);
                }
            }
        }
    }

    /**
     * Locking returns at once and ignores deferPending. Unlocking (the dynamic link resolved) lets
     * the queue show its popups again, now or, with deferPending, at the next onResume.
     */
    public final void updatePopups(boolean lockPopups, boolean deferPending) {
        // Locking returns before the runnable below, which runs only on the two unlock paths.
        if (lockPopups) {
            navigator.locked = true;
            return;
        }

        // An immediate unlock clears the deferral and runs the queued popups now.
        if (!deferPending) {
            pendingPopupsDeferred = false;
            navigator.locked = false;
            navigator.runPending();
        } else {
            pendingPopupsDeferred = true;
        }

        // The runnable is handed to execute after the queue is unlocked or marked as deferred.
        execute(new androidx.core.widget.a_2(this, 6));
    }

    public Intent getReferrerIntent() {
        // The stored referrer params are read as a HashMap, and the folder and scroll keys are
        // taken out of it.
        Map<String, String> map = ReferrerReceiver.Storage.readParams();
        HashMap<String, String> referrerData = (HashMap<String, String>) map;
        String dirUri = referrerData.remove("dirUri");
        String scrollTo = referrerData.remove("scrollToUri");
        // Only both keys together give an intent. The remaining params are then written back, so
        // the pair is used once. When either key is missing, nothing is written back and the
        // stored params keep both keys.
        if (dirUri != null && scrollTo != null) {
            Uri scrollToUri = Uri.parse(scrollTo);
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setData(Uri.parse(dirUri));
            intent.setClassName(this, "com.fenlerel.files.FileBrowser");
            intent.putExtra("scrollToUri", scrollToUri);
            // Uri.parse of a non-null string gives a uri, so the context menu extra is true here.
            intent.putExtra("open_context_menu", scrollToUri != null);
            ReferrerReceiver.Storage.writeParams(map);
            return intent;
        }
        return null;
    }

    public final void handleChatInvite(String email, String password) {
        // Whether credentials are present is decided from the email argument, before a pending
        // invite may replace the email and token.
        boolean hasCredentials = !TextUtils.isEmpty(email);
        ILogin ms = BaseApplication.getLoginInstance();

        // With flags ready and chats usable, a pending invite takes the place of the arguments and
        // is then cleared from ChatManager.
        if (areFeatureFlagsReady() && CloudHelper.canUseChats()) {
            if (chatInvitePending) {
                chatInvitePending = false;
                Pair pair = ChatManager.pendingInvite;
                String first = (String) pair.first;
                password = (String) pair.second;
                email = first;
            }
            // The invite is handled now; a later browser must not open the chats for it again.
            ChatManager.pendingInvite = null;

            // An invite for an account that is not signed in starts a login with the invited email
            // on the UI thread. With no credentials, or with the invited account already signed
            // in, the chats open.
            if (hasCredentials && !ms.isCurrentAccount(password)) {
                final String inviteEmail = email;
                final String inviteToken = password;
                runOnUiThread(() -> onChatAction(inviteEmail, inviteToken));
            } else {
                onChatLoggedIn();
            }
        } else if (hasCredentials) {
            // Without flags or chats, only an invite with credentials is kept for later.
            chatInvitePending = true;
        }
    }

    public void refreshCurrentFragment(@Nullable String op) {
        // The drawer is rebuilt. The current fragment is expected to be a list fragment; otherwise
        // the assert reports it and nothing refreshes.
        resetDrawerState();

        Fragment fragment = getCurrentFragment();
        if (!Debug.assertTrue(fragment instanceof BasicBrivaRia))
            return;

        ((BasicBrivaRia) fragment).scheduleRefresh();
    }

    public final void updateHomeIndicator() {
        // A preferences fragment keeps its indicator, and without an action bar there is nothing
        // to set.
        if (getCurrentFragment() instanceof PreferencesFragment) {
            return;
        }
        if (getSupportActionBar() == null) {
            return;
        }

        Fragment fragment = getCurrentFragment();
        // A list fragment sets its own navigation UI. Any other fragment shows the menu icon.
        if (fragment instanceof BasicBrivaRia) {
            ((BasicBrivaRia) fragment).updateNavigationUi();
            return;
        }

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    public final void showExpiredDialogs() {
        SharedPreferences shprs = SETTINGS_PREFS;
        boolean showPremiumExpiredDialog = shprs.getBoolean("showPremiumExpiredDialog", false);
        boolean showPremiumSubscriptionExpiredDialog = shprs.getBoolean("showPremiumSubscriptionExpiredDialog", false);
        boolean showMSConnectPremiumNotAvailableDialog = shprs.getBoolean("showMSConnectPremiumNotAvailableDialog", false);
        // Each debug setting forces its dialog in addition to the stored flag.
        showMSConnectPremiumNotAvailableDialog |= DebugSettings.getBoolean("showMSConnectSubscriptionExpiredDialog", false);
        showPremiumExpiredDialog |= DebugSettings.getBoolean("showExpiredDialog", false);
        showPremiumSubscriptionExpiredDialog |= DebugSettings.getBoolean("showSubscriptionExpiredDialog", false);

        ShowableDialog dialog = null;
        // Only one dialog per call, chosen in this order. The flag used is removed. For example,
        // with the subscription and license flags both set, the subscription dialog shows now and
        // the license flag waits for the next call. The first flag is removed even when nobody is
        // logged in and no dialog is shown.
        if (showMSConnectPremiumNotAvailableDialog) {
            if (BaseApplication.getLoginInstance().isLoggedIn()) {
                dialog = new PremiumExpiredDialog2();
            }
            SharedPreferences.Editor editor = shprs.edit();
            editor.remove("showMSConnectPremiumNotAvailableDialog");
            editor.apply();
        } else if (showPremiumSubscriptionExpiredDialog) {
            dialog = new PremiumExpiredDialog();
            SharedPreferences.Editor editor = shprs.edit();
            editor.remove("showPremiumSubscriptionExpiredDialog");
            editor.apply();
        } else if (showPremiumExpiredDialog) {
            dialog = new ExpiredLicenseDialog();
            SharedPreferences.Editor editor = shprs.edit();
            editor.remove("showPremiumExpiredDialog");
            editor.apply();
        }

        // The dialog goes through the popup queue, so it waits while the queue is locked.
        if (dialog != null) {
            navigator.show(dialog);
        }
    }

    @Override
    public final boolean onFabClicked() {
        return onAddButtonClicked();
    }

    /**
     * A press on the FAB. The current fragment handles it; returns true when there is no FAB
     * host.
     */
    public boolean onAddButtonClicked() {
        // A list fragment handles the press. A FabMenuHost answers with whether it is expanded;
        // without a host the answer is true.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FabMenuHost) {
            if (fragment instanceof BrivaRia) {
                ((BrivaRia) fragment).onFabPressed();
            }
            return ((FabMenuHost) fragment).isExpanded();
        }
        return true;
    }

    public final void showWritePermissionDialog() {
        // Only after the initial launch, once per process, and while the stored count of denials
        // is below 3. For example, a counter of 3 suppresses the dialog for good.
        if (!isInitialLaunch && permissionDialogCount < 1) {
            ExecutorService executor = DialogUtils.executor;
            if (PrefsStore.get("filebrowser_settings").getInt("WRITE_SEQUENTIAL_DENIALS_COUNTER", 0) < 3) {
                permissionDialogCount++;
                navigator.show(new WriteStorageDenialDialog());
            }
        }
    }

    @Override
    public final boolean onDialogDismissed(@Nullable ShowableDialog dlg, boolean isPending) {
        // When a storage permission requester closes, the queued requesters for the same
        // permission are marked to skip it, so the user is not asked again.
        if (dlg instanceof StoragePermissionRequester) {
            DialogDismissDelegate pendingDialogs = navigator;
            for (Object next : pendingDialogs.pending) {
                ShowableDialog pending = (ShowableDialog) next;
                if (pending instanceof StoragePermissionRequester) {
                    String permissionKey = ((StoragePermissionRequester) dlg).permission;
                    StoragePermissionRequester requester = (StoragePermissionRequester) pending;
                    if (permissionKey.equals(requester.permission)) {
                        requester.skipPermission = true;
                    }
                }
            }
        }

        // A dismissal that was not queued unlocks the popup queue. The method always returns
        // false.
        if (!isPending) {
            navigator.locked = false;
        }

        return false;
    }

    public final void dismissDialogs() {
        FragmentManager fm = getSupportFragmentManager();
        // Dialog fragments that can reload are updated instead of dismissed; all other dialog
        // fragments are dismissed with state loss allowed.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DialogFragment) {
                if (fragment instanceof Reloadable) {
                    ((Reloadable) fragment).update();
                } else {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the low 16 bits are compared for the open-with result, so a code such as 0x10008
        // matches 8 as well. The other codes are compared whole.
        int lowRequestCode = 0xffff & requestCode;
        // A successful result for code 0 is passed on as this activity's result, and the activity
        // finishes.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resetDrawerState();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK && intent != null) {
            // An API error from the chat picker is shown as a message, and nothing else happens.
            if (intent.hasExtra("apiError")) {
                showMessage(ChatManager.getErrorMessage((ApiException) intent.getSerializableExtra("apiError")), null,
                        null);
                return;
            }

            ChatBundle chatBundle = (ChatBundle) intent.getSerializableExtra("chatBundle");
            boolean sending = false;
            long chatId;
            if (chatBundle != null) {
                chatId = chatBundle.getChatId();
                // A send type of 3 selects the "sending" wording and also sends the pending files.
                // A missing bundle gives chat id -1.
                sending = chatBundle.getSendType() == 3;
            } else {
                chatId = -1L;
            }

            showMessage(ChatManager.getFilesSentMessage(sending ? R.string.chat_message_files_sending_to
                            : R.string.chat_message_files_send_to, (List) intent.getSerializableExtra("groupInfo")),
                    getText(R.string.chat_button_open_chat), new OpenMessagesClickListener(this, chatId));

            if (sending) {
                // A failed send shows the not-found message; a successful one shows nothing more.
                ChatManager.sendPendingFiles(chatBundle, new ApiCallback() {
                    @Override
                    public final void onError(ApiException e1) {
                        FileBrowserActivity activity = FileBrowserActivity.this;
                        activity.showMessage(activity.getResources().getString(R.string.anon_file_not_found), null, null);
                    }

                    @Override
                    public final void onSuccess(Object result) {
                        GroupProfile profile = (GroupProfile) result;
                    }
                });
            }
        } else if (lowRequestCode == 8 && resultCode == Activity.RESULT_OK) {
            // The picked mime type, uri, parent and name are passed to openWithMime.
            openWithMime(intent.getStringExtra("EXTRA_MIME"), (Uri) intent.getParcelableExtra("EXTRA_URI"),
                    (Uri) intent.getParcelableExtra("EXTRA_PARENT"), intent.getStringExtra("EXTRA_NAME"));
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Attaching a list fragment shows the banner again.
        if (fragment instanceof BasicBrivaRia) {
            setAdVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A fragment that hosts back listeners gets the press first; only an unhandled press
        // reaches handleBackPressed.
        if (!(fragment instanceof ListenerHost && ((ListenerHost) fragment).onBackPressed())) {
            handleBackPressed(false);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // After a configuration change, the popup menu is closed and an open action mode is
        // prepared again from scratch.
        selectionMode.dismissMenu();
        SelectionActionMode mode = selectionMode;
        ActionMode modeActionMode = mode.actionMode;
        if (modeActionMode != null) {
            mode.firstPrepare = true;
            modeActionMode.invalidate();
        }
        updateHomeIndicator();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle paramBundle) {
        // onBeforeCreateHook runs before super.onCreate so subclasses can prepare before the base
        // class sets up.
        onBeforeCreateHook();
        // The theme is applied before super.onCreate and before any view is inflated.
        applyTheme();
        boolean wasFirstRun = MonetizationUtils.isFirstRun;
        SharedPreferences firstRunPrefs = PrefsStore.get("first_run");
        // The first-run flag is read and then stored as false at once, so isFirstRun is true only
        // during the first launch that ever reads it.
        MonetizationUtils.isFirstRun = firstRunPrefs.getBoolean("first_run", true);
        PrefsStore.putBoolean(firstRunPrefs, "first_run", false);
        super.onCreate(paramBundle);
        // A restored state brings back the flag saved by onSaveInstanceState.
        if (paramBundle != null) {
            changingTheme = paramBundle.getBoolean("onChangingTheme");
        }
        Intent iniIntent = this.getIntent();
        resolveContentUri(iniIntent);
        if ("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE".equals(iniIntent.getAction())) {
            iniIntent.getData();
        }

        // The layout is inflated while the background task runs. ConditionVariable.block returns
        // only once the condition is opened, so the steps below run after the task has opened it.
        ConditionVariable conditionVariable = new ConditionVariable();
        com.facebook.MultiActionRunnable initTask = new com.facebook.MultiActionRunnable(iniIntent, conditionVariable, 7);
        BackgroundThread backgroundThread = new BackgroundThread(initTask);
        backgroundThread.start();
        setContentView(R.layout.file_browser);

        conditionVariable.block();

        Toolbar action = (Toolbar) findViewById(R.id.inner_action_bar);
        if (action != null) {
            setSupportActionBar(action);
        }
        // With a drawer callback, the helper is built and drawer mode is chosen: drawerLayoutMode
        // is true when there is no two-pane layout.
        this.drawerCallback = createDrawerCallback();
        if (this.drawerCallback != null) {
            Debug.assertTrue(contentViewSet);
            Debug.assertTrue(toolbarSet);
            drawerPaneHolder = new NavDrawerHelper(this.drawerCallback);
            drawerLayoutMode = drawerPaneHolder.getTwoPaneLayout() == null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            View navView = findViewById(R.id.design_navigation_view);
            if (navView != null) {
                navView.setFocusable(false);
            }
        }

        EngagementNotification.trackAppOpened(true);
        // With a drawer layout, a toggle is attached to it. Without one, only the home indicator
        // is set.
        DrawerLayout layout = getDrawerLayout();
        if (layout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, layout, 0, 0) {
                @Override
                public final void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public final void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);

                    LannoVio lannoVio = FileBrowserActivity.this.getLannoVio();
                    // A running hint showcase is hidden while the drawer slides over it.
                    if (lannoVio != null && lannoVio.isShowcaseRunning()) {
                        lannoVio.getShowcase().hideShowcase(false);
                    }

                    // Sliding the drawer open ends the action mode, with suppressFinish set first,
                    // and hides the keyboard. When it slides back to 0 with items still selected,
                    // the action mode starts again.
                    if (slideOffset > 0.0F) {
                        SelectionActionMode mode = FileBrowserActivity.this.selectionMode;
                        ActionMode modeActionMode = mode.actionMode;
                        if (modeActionMode != null) {
                            mode.suppressFinish = true;
                            modeActionMode.finish();
                            mode.actionMode = null;
                        }
                        View currentFocus = mode.activity.getCurrentFocus();
                        if (currentFocus != null) {
                            ((InputMethodManager) mode.activity.getSystemService("input_method"))
                                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                    } else {
                        SelectionActionMode mode = FileBrowserActivity.this.selectionMode;
                        if (mode.selectedCount > 0 && mode.actionMode == null) {
                            mode.activity.startSupportActionMode(mode);
                        }
                    }
                }

                @Override
                public final void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    // Only state 2 (DrawerLayout.STATE_SETTLING) goes on. The indicator is updated
                    // now and again after 50 ms, and the drawer is rebuilt.
                    if (newState != 2)
                        return;

                    BaseApplication.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            FileBrowserActivity.this.updateHomeIndicator();
                        }
                    }, 50L);

                    FileBrowserActivity.this.resetDrawerState();
                    syncState();
                    FileBrowserActivity.this.updateHomeIndicator();
                }

                @Override
                public final void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };

            // The toggle and the drawer callback both listen, and the helper gets the layout and
            // the start gravity.
            DrawerLayout drawerLayout = getDrawerLayout();
            drawerLayout.addDrawerListener(drawerToggle);
            drawerLayout.addDrawerListener(this.drawerCallback);
            NavDrawerHelper helper = this.drawerPaneHolder;
            helper.drawerLayout = drawerLayout;
            helper.gravity = Gravity.START;
        } else {
            updateHomeIndicator();
        }

        // The breadcrumbs are optional in the layout, and a binding connects them to the fragment
        // manager.
        BreadCrumbs crumbs = (BreadCrumbs) findViewById(R.id.breadcrumbs);
        breadCrumbs = crumbs;
        if (crumbs != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BreadCrumbsBinding binding = new BreadCrumbsBinding(crumbs, fragmentManager, this);
            breadCrumbs.setBreadCrumbsListener(binding);
            breadCrumbs.setViewsFocusable(true);
            breadCrumbs.setFocusable(true);
        }
        // The search views are used without null checks, so the layout must contain them.
        searchEditText = (LocalSearchEditText) findViewById(R.id.searchTextToolbar);
        searchLayout = findViewById(R.id.search_layout);
        searchResultsText = (TextView) findViewById(R.id.searchTextToolbarResults);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.color_50242424_b3ffffff));
        searchLayout.findViewById(R.id.clear_search_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FileBrowserActivity.this.searchEditText.setText("");
            }
        });
        // The selection mode is created before the drawer reset and the startup hook, and
        // applyLocation relies on it.
        selectionMode = createMenuController(this);
        resetDrawerState();
        onStartupHook();
        // Only a fresh start clears the clipboard, shows the ad and handles the launch intent, and
        // the intent only once the feature flags are ready. A restored activity does not handle
        // its intent again.
        if (paramBundle == null) {
            FileClipboard.clear();

            setAdVisible(true);

            if (areFeatureFlagsReady()) {
                onNewIntent(getIntent());
            }
        }
        // applyLocation casts this handler to OptionsMenuDelegate.
        menuActionHandler = createFragmentsProvider();
        this.fabController = new FabController(findViewById(R.id.fab_event_spy),
                findViewById(R.id.ad_banner_container), findViewById(R.id.ad_banner_container));
        View fabView = findViewById(R.id.fb_fab_outer);
        FabController fab = this.fabController;
        fab.fabView = fabView;
        fab.coordinator = (ViewGroup) findViewById(R.id.coordinator);
        MSFloatingActionsMenu fabMenu = (MSFloatingActionsMenu) fabView.findViewById(R.id.fab_button_container);
        // Before the new menu and overflow button are attached, the listeners of the previous ones
        // are removed.
        fab.detach(true);
        MSFloatingActionsMenu oldMenu = fab.menu;
        if (oldMenu != null) {
            oldMenu.setListener(null);
            fab.menu.setOnFloatingActionsMenuUpdateListener(null);
        }
        fab.menu = fabMenu;
        if (fabMenu != null) {
            fabMenu.setOnFloatingActionsMenuUpdateListener(new FabMenuUpdateListener(fab));
            fab.menu.setListener(new FabMenuListener(fab));
        }
        View overflowButton = fabView.findViewById(R.id.fab_button_overflow);
        View oldOverflowButton = fab.overflowButton;
        if (oldOverflowButton != null) {
            oldOverflowButton.setOnClickListener(null);
        }
        fab.overflowButton = overflowButton;
        if (overflowButton != null) {
            // The show and hide animators target the overflow button.
            fab.showAnimator.setTarget(overflowButton);
            fab.hideAnimator.setTarget(fab.overflowButton);
            fab.overflowButton.setOnClickListener(new OverflowClickListener(fab));
        }
        this.fabController.listener = this;
        // The activity listens for unseen chat events and pending events; onDestroy removes both
        // registrations.
        synchronized (UnseenEventsNotifier.LISTENERS) {
            UnseenEventsNotifier.LISTENERS.add(this);
        }

        PendingEventsIntentService.addListener(this);
        FilesystemManager.get().reloadRoot();
        BlockedUsers.getInstance().refresh();
        PushNotifications.scheduleRefresh();
        // The CONNECT_DATA_REFRESHED broadcast runs the deferred refresh task from ON_START of
        // this activity's lifecycle.
        DeferredTaskRunnable dataRefreshTask = new DeferredTaskRunnable(this, 2);
        new LifecycleReceiver(this,
                "com.fenlerel.login.CONNECT_DATA_REFRESHED",
                IntentListenerBroadcaster.DEFAULT,
                Lifecycle.Event.ON_START,
                StartCall.NONE,
                new RunnableIntentCallback(dataRefreshTask)
        );

        new LifecycleLoginListener(this, Lifecycle.Event.ON_START, loginListener);
        AccountReceiverFactory.ofRunnable(this, new com.facebook.internal.UiActionRunnable(this, 3));
        GalreZoCache.invalidate("app-startup");
        // A restart for a theme change does not count as an app start.
        if (!changingTheme) {
            PrefsStore.putInt(MonetizationUtils.appStatsPrefs, "appNumStarts", MonetizationUtils.getNumStarts() + 1);
            DebugLog.logLine(-1, "numAppStarts: ", "" + MonetizationUtils.getNumStarts());
        }
    }

    /**
     * The fragment's toolbar menu is inflated only while nothing is selected. A second copy is
     * built in a MenuBuilder: the prototype whose action flags updateOverflowMenu reads.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        SelectionActionMode mode = selectionMode;
        // The toolbar menu is built only while nothing is selected. Inside the block the listener
        // is non-null, since toolbarMenu is above 0 only with one.
        if (mode.selectedCount <= 0) {
            MenuHost.MenuCallbacks menuCallbacks = mode.listener;
            // the toolbar menu: getMenuCount of a folder fragment (its getMenuResId is the selection
            // menu); fragments without one (collections home) give it as getMenuResId
            int toolbarMenu = menuCallbacks == null ? 0
                    : menuCallbacks.getMenuCount() > 0 ? menuCallbacks.getMenuCount() : menuCallbacks.getMenuResId();
            if (toolbarMenu > 0) {
                mode.activity.getMenuInflater().inflate(toolbarMenu, menu);
                MenuItem menuItem = menu.findItem(R.id.menu_switch_view_mode);
                if (menuItem != null) {
                    menuItem.setIcon(mode.viewMode == DirViewMode.List ?
                            R.drawable.ic_grid_view_grey : R.drawable.ic_list_view_grey);
                }

                mode.listener.onCreateContextMenu(menu);
                mode.actionMenu = new MenuBuilder(mode.activity);
                mode.activity.getMenuInflater().inflate(toolbarMenu, mode.actionMenu);
                mode.updateOverflowMenu(menu);
                if (mode.listener.isMenuEnabled()) {
                    mode.applyOptionalIcons(menu, false, false);
                }
            }
        }

        // Always returns true, so the menu is shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The listeners added in onCreate and onResume are removed, the popup queue is destroyed
        // and unlocked, and two flags in the settings are reset, ignoring any failure.
        super.onDestroy();
        synchronized (UnseenEventsNotifier.LISTENERS) {
            UnseenEventsNotifier.LISTENERS.remove(this);
        }

        PendingEventsIntentService.removeListener(this);
        UriOps.accountApi.removeGlobalNewAccountListener(this);
        int bannerCount = AdBannerView.bannerCount;
        navigator.destroy();
        navigator.locked = false;
        try {
            SharedPreferences.Editor editor = PrefsStore.get("filebrowser_settings").edit();
            editor.putBoolean("iapTestMode", false);
            editor.putBoolean("ms_timeout", false);
            editor.apply();
        } catch (Throwable ignored) {
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A list fragment gets each key first.
        Fragment fragment = getCurrentFragment();
        BasicBrivaRia basicBrivaRia = null;
        if (fragment instanceof BasicBrivaRia) {
            basicBrivaRia = (BasicBrivaRia) fragment;
        }

        if (basicBrivaRia != null && basicBrivaRia.onKeyDown(keyCode, event)) {
            return true;
        }

        // Key codes 1 and 140 open the options menu.
        if (AppUtils.isKeyCode(event, 1, 140)) {
            this.getSupportActionBar().openOptionsMenu();
            return true;
        }

        // While the pane is closed, the listed key codes are given to the list fragment again and
        // its answer returned, so they skip the activity's default handling.
        if (!isPaneOpened() && basicBrivaRia != null && AppUtils.isKeyCode(event, 62, 122, 123, 92, 93, 61)) {
            return basicBrivaRia.onKeyDown(keyCode, event);
        }

        // Escape from a hardware keyboard acts as back with the focus hint, but only while a list
        // fragment is shown.
        if (basicBrivaRia != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE && (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == 0) {
                handleBackPressed(true);
                return true;
            }
        }

        if (AppUtils.isKeyCode(event, 1, 140)) {
            View toolbar = (Toolbar) this.findViewById(R.id.inner_action_bar);
            if (toolbar != null) {
                toolbar.requestFocusFromTouch();
                return true;
            }
        } else {
            // F1 opens help.
            if (keyCode == KeyEvent.KEYCODE_F1) {
                HelpLauncher.showHelp(this, null);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // After a multi-window change the banner is reloaded.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        reloadBannerAd();
    }

    /**
     * Until the EULA is accepted intent routing and popups are skipped, and isInitialLaunch stays
     * true; referrer and dynamic links run for everyone. Onboarding hands the launch intent in
     * again once it is accepted.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is handled before popups are unlocked, so the popups come after the location
        // opens. The first accepted intent also ends the initial launch.
        if (EulaUtils.isAccepted()) {
            handleIntent(intent, null, false, "", null);
            updatePopups(false, false);
            isInitialLaunch = false;
            processReferrer(intent);
            handleDynamicLinks(intent, false, null);
            return;
        }

        processReferrer(intent);
        handleDynamicLinks(intent, false, null);
    }

    @Override
    public final void onNightModeChanged(int mode) {
        // Set before super, so a recreation that follows can save it in onSaveInstanceState.
        nightModeChanged = true;
        super.onNightModeChanged(mode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment bound to the selection mode handles the item first.
        MenuHost.MenuCallbacks menuCallbacks = selectionMode.listener;
        boolean handled = menuCallbacks != null ? menuCallbacks.onMenuItemSelected(item) : false;
        return (handled) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The restrictions receiver registered in onResume is unregistered under the map's lock,
        // with any failure ignored, and the media observer is removed.
        isActivityResumed = false;
        int bannerCount = AdBannerView.bannerCount;

        WeakHashMap<Activity, RestrictionsReceiver> receivers = RestrictionsHelper.dialogsByActivity;
        synchronized (receivers) {
            RestrictionsReceiver receiver = receivers.get(this);
            if (receiver != null) {
                try {
                    BaseApplication.unregisterReceiverSafely(receiver);
                    receivers.remove(this);
                } catch (Throwable e1) {
                    e1.toString();
                }
            }
        }

        MediaMountReceiver.getInstance().removeObserver(this);
        super.onPause();
        // The license receiver is unregistered after super.onPause.
        LicenseChangeReceiver receiver = this.licenseReceiver;
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    public final void onPostCreate(Bundle paramBundle) {
        super.onPostCreate(paramBundle);
        // On a fresh start, or when the pane was open before, a two-pane drawer opens its pane.
        if ((paramBundle == null || paramBundle.getBoolean("twopaneLayoutOpen")) && drawerCallback != null && !drawerLayoutMode) {
            drawerPaneHolder.getTwoPaneLayout().openPane();
        }
        // The task manager is fetched here; its result is not kept.
        getTaskManager();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // A task that is still pending, with an activity attached, shows its progress again.
        PrivoViaManager manager = getTaskManager();
        if (manager.pendingTask != null && manager.activity != null) {
            manager.setShowProgress(true);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        isActivityResumed = true;

        updateHomeIndicator();
        // Locations of removed accounts are closed before the license receiver and the other
        // listeners are set up.
        closeRemovedAccountLocations();

        // A new receiver is registered on every resume, and onPause unregisters it.
        licenseReceiver = new LicenseChangeReceiver(this);
        licenseReceiver.register();

        // This activity takes over as the global new-account listener while resumed.
        UriOps.accountApi.replaceGlobalNewAccountListener(this);

        int bannerCount = AdBannerView.bannerCount;
        // The edition's status is read anew now that the license receiver listens.
        if (areFeatureFlagsReady()) {
            ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();
        }

        TextView textView = (TextView) findViewById(R.id.drawer_header_text);
        if (textView != null) {
            FontUtils.applyTypeface(textView, "Roboto-Regular");
        }
        reloadBannerAd();

        // The media observer and the restrictions receiver are registered again here, as onPause
        // removed them.
        MediaMountReceiver.getInstance().addObserver(this);
        RestrictionsHelper.applyRestrictions();

        WeakHashMap<Activity, RestrictionsReceiver> receivers = RestrictionsHelper.dialogsByActivity;
        synchronized (receivers) {
            RestrictionsReceiver receiver = new RestrictionsReceiver(this);
            BaseApplication.registerReceiverSafely(receiver,
                    new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED"));
            receivers.put(this, receiver);
        }

        // The progress dialog is built 2 seconds after resume. The synchronized block checks
        // again, so two posted runnables build it only once.
        if (progressDialog == null) {
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    FileBrowserActivity activity = FileBrowserActivity.this;
                    synchronized (activity) {
                        if (activity.progressDialog == null) {
                            activity.progressView = activity.getLayoutInflater()
                                    .inflate(R.layout.progress_dialog_material, null, false);
                            activity.progressDialog = new AlertDialog.Builder(activity).setView(activity.progressView).create();
                        }
                    }
                }
            }, 2000L);
        }
        if (areFeatureFlagsReady()) {
            onChatsEnabled();
        }

        // ActivationHelper.check runs, and the FAB and the popup menu follow the current fragment.
        ActivationHelper.check();
        updateFab();

        selectionMode.dismissMenu();
        // Popups held back by updatePopups(false, true) are unlocked now.
        if (pendingPopupsDeferred) {
            updatePopups(false, false);
        }

        // The expired dialogs come last and go through the popup queue.
        showExpiredDialogs();
    }

    @Override
    public final void onResumeFragments() {
        // A list fragment resumed here shows the banner.
        super.onResumeFragments();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BasicBrivaRia) {
            setAdVisible(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The open pane and the theme-change flag are saved for onPostCreate and onCreate.
        super.onSaveInstanceState(outState);
        if (isPaneOpened()) {
            outState.putBoolean("twopaneLayoutOpen", true);
        }
        outState.putBoolean("onChangingTheme", nightModeChanged);
    }

    @Override
    public void onStart() {
        // The drawer is rebuilt on every start.
        super.onStart();
        resetDrawerState();
    }

    /**
     * Opens a file intent from the main thread, see OpenIntentRunnable.
     */
    public void runOpenTask(Intent intent, String extraLocation) {
        // Posted to the main handler, so it runs after the current call returns.
        BaseApplication.mainHandler.post(new OpenIntentRunnable(this, extraLocation, intent));
    }

    /**
     * Called by the selection mode when its action mode starts or ends; the FAB follows.
     */
    public void onActionModeChanged(ActionMode mode) {
        updateFab();
    }

    @Override
    public final void onSupportActionModeFinished(ActionMode mode) {
        // The action mode is tracked, and hosts are told through onActionModeHook.
        super.onSupportActionModeFinished(mode);
        actionMode = null;
        onActionModeHook(false, mode);
    }

    @Override
    public final void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
        onActionModeHook(true, mode);
    }

    @Override
    public void onLicenseChanged(final boolean loggedIn, final int purchaseType) {
        // A license change rebuilds the drawer, refreshes the content, passes the change to a
        // fragment that listens for it, and prepares the action mode again.
        resetDrawerState();
        notifyContentChanged();

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LicenseChangeReceiver.LicenseListener) {
            LicenseChangeReceiver.LicenseListener callback = (LicenseChangeReceiver.LicenseListener) fragment;
            callback.onLicenseChanged(loggedIn, purchaseType);
        }

        selectionMode.dismissMenu();
        SelectionActionMode mode = selectionMode;
        ActionMode modeActionMode = mode.actionMode;
        if (modeActionMode != null) {
            mode.firstPrepare = true;
            modeActionMode.invalidate();
        }

        // The expired dialogs are shown only while resumed; otherwise onResume shows them.
        if (isActivityResumed) {
            showExpiredDialogs();
        }
    }

    @Override
    public final void openWithMime(String mime, Uri uri, Uri containerUri, String filename) {
        // A known mime type opens directly with a fallback. An empty one lists the activities that
        // can view the uri.
        if (!mime.isEmpty()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, mime);
            intent.putExtra("flurry_analytics_module", "File commander");
            intent.putExtra("open_with_type", true);
            FileOpener.startActivityWithFallback(new ConversionRequest(uri, containerUri, filename, this), intent);
            return;
        }

        // With no activities found, nothing is shown.
        List handlers = OpenWithUtils.findOpenWithActivities(uri, null);
        ArrayList handlerList = (ArrayList) handlers;
        if (handlerList.isEmpty()) {
            return;
        }

        int size = handlerList.size();
        Intent[] intents = new Intent[size];
        for (int i = 0; i < size; i++) {
            intents[i] = new Intent("android.intent.action.VIEW");
            intents[i].setDataAndType(uri, "*/*");
            intents[i].setClassName(((ActivityInfo) handlerList.get(i)).packageName, ((ActivityInfo) handlerList.get(i)).name);
            intents[i].putExtra("flurry_analytics_module", "File commander");
            intents[i].putExtra("open_with_type", true);
        }

        // A tap starts the intent at that position with a fallback, and any failure is ignored.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    FileOpener.startActivityWithFallback(new ConversionRequest(uri, containerUri, filename, FileBrowserActivity.this), intents[position]);
                } catch (Throwable ignored) {
                }
            }
        };

        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setAdapter(new OpenWithUtils.ActivityInfoAdapter(handlers, this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fc_menu_open_with);
        builder.setView(listView);
        AlertDialog dialog = builder.create();
        // The dialog closes on a tap before the chosen intent starts.
        listView.setOnItemClickListener(new DismissOnItemClickListener(dialog, itemClickListener));
        DialogUtils.showDialog(dialog);
    }

    /**
     * Whether the feature flags have their host (OverlayController.initialize, at app start), so
     * the flags that chats, the launch intent and the referrer depend on can be read.
     */
    public static boolean areFeatureFlagsReady() {
        return FeatureFlags.host != null;
    }

    public final void processReferrer(Intent intent) {
        if (areFeatureFlagsReady() && FacebookSdk.isInitialized()) {
            PrefsStore.get("applink_data").getBoolean("data_fetched_once", false);
        }

        // While the premium popup is shown, the referrer is not handled.
        Fragment premiumPopup = getSupportFragmentManager().findFragmentByTag("premiumPopupTag");
        if (premiumPopup == null) {
            handleReferrer(intent);
        }
    }

    @Deprecated
    public void openUriLegacy(@NonNull final Uri intentData, @Nullable final Uri entryUri, @Nullable final Bundle extras) {
        // ClearStack is the default. Home uses ReplaceHome, and targets without a clear request
        // use AddToStack.
        PushMode pushMode = PushMode.ClearStack;

        // For chats, a signed-out user gets the login dialog with the chats tag, and loginListener
        // opens the chats after login.
        if ("chats".equals(intentData.getScheme())) {
            // Chats belong to the cloud account, so they are blocked where the cloud is.
            if (RestrictionsHelper.isProxyRestricted("SupportOfficeSuiteNow"))
                return;

            if (!BaseApplication.getLoginInstance().isLoggedIn()) {
                ILogin login = BaseApplication.getLoginInstance();
                login.createLoginDialog(false, true, "open_collaboration_chats_on_login_key", 4, true);
                closeDrawer();
                return;
            }
        }

        // A location counts as shared when the extras say so, or when it is a shared cloud uri
        // with more than one path segment.
        boolean fromShareLink = extras != null && extras.getBoolean("xargs-is-shared");
        if (intentData.getPathSegments().size() > 1 && CloudUris.isSharedUri(intentData))
            fromShareLink = true;

        // A cloud uri that is not shared asks a signed-out user to log in with the cloud tag;
        // loginListener then opens the cloud root.
        if (UriOps.isMsCloudUri(intentData) && !fromShareLink && !BaseApplication.getLoginInstance().isLoggedIn()) {
            ILogin login = BaseApplication.getLoginInstance();
            login.createLoginDialog(false, true, "open_ms_cloud_on_login_key", 3, true);
            closeDrawer();
            return;
        }

        if (FragmentFactory.isSupportedUri(intentData)) {
            RestrictionsHelper.showAccessDeniedDialog(this);
            return;
        }

        // The open dialogs are dismissed, both in the browser and in login, unless the extras ask
        // to keep them.
        if (extras == null || !extras.containsKey("xargs-dialogs-dismissmed-later")) {
            dismissDialogs();
            BaseApplication.getLoginInstance().dismissDialogs(ILogin.DismissDialogs.ALL);
        }

        boolean shortcutPart = extras != null && extras.getBoolean("xargs-part-of-shortcut");
        boolean forceTrivial = extras != null && extras.getBoolean("xargs-force-trivial-location-change");
        // Parts of a shortcut and forced changes skip the same-location check.
        if (!shortcutPart && !forceTrivial) {
            boolean sameLocation = false;

            // The target, keeping only its clearBackStack parameter, is compared with the resolved
            // current uri. A current deep-search location also counts as the same when the target
            // is under it.
            if (currentLocation != null) {
                Uri uri3 = UriUtils.keepQueryParams(intentData, "clearBackStack");
                Uri rawUri = UriOps.resolveUriOrSelf(currentLocation.uri, false, true);

                if (UriUtils.isSameUri(uri3, rawUri)
                        || "deepsearch".equals(currentLocation.uri.getScheme()) && UriUtils.isSameOrSubPath(rawUri, uri3)) {
                    sameLocation = true;
                }
            }

            // The same location is not pushed again: the drawer closes unless close_drawer_extra
            // is false, the list scrolls to the entry, and chats extras are merged into its
            // arguments.
            if (sameLocation) {
                if (extras != null ? extras.getBoolean("close_drawer_extra", true) : true) {
                    closeDrawer();
                }

                if (getCurrentFragment() instanceof BrivaRia) {
                    BrivaRia brivaRia = (BrivaRia) getCurrentFragment();
                    if (entryUri != null) {
                        brivaRia.setScrollTarget(entryUri);
                    }
                    if (extras != null && "chats".equals(intentData.getScheme())) {
                        Bundle args = brivaRia.getArguments();
                        if (args != null) {
                            args.putAll(extras);
                        } else {
                            brivaRia.setArguments(new Bundle(extras));
                        }
                    }
                }

                return;
            }
        }

        final String extToMime = (extras != null) ? extras.getString("xargs-ext-from-mime") : null;

        // A folder that needs SAF access gets a placeholder holding folder_uri, and the request
        // starts.
        Fragment fragment = getSafRequestFragment(intentData, extras);
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putParcelable("folder_uri", intentData);
        }

        // Otherwise the factory builds the fragment for the uri, guided by the mime extension.
        if (fragment == null) {
            fragment = FragmentFactory.createFragment(intentData, extToMime, extras);
        }

        // The scroll target is added to the fragment's arguments.
        if (fragment != null && entryUri != null && Debug.assertTrue(fragment.getArguments() != null)) {
            fragment.getArguments().putParcelable("scrollToUri", entryUri);
        }

        // A uri with no fragment shows the unsupported-format toast.
        if (fragment == null) {
            BaseApplication.showShortToast(BaseApplication.get().getResources().getString(R.string.unsupported_file_format_short));
            return;
        }

        // For example, getHomeUri gives ReplaceHome, a folder gives AddToStack, and a uri with
        // ?clearBackStack= stays ClearStack.
        if (getHomeUri().equals(intentData)) {
            pushMode = PushMode.ReplaceHome;
        } else if ((extras == null || !extras.getBoolean("clearBackStack"))
                && intentData.getQueryParameter("clearBackStack") == null) {
            pushMode = PushMode.AddToStack;
        }

        // A SAF placeholder only closes the drawer, and a dialog fragment is shown under the "FC"
        // tag. Any other fragment gets the extras merged into its arguments and is pushed.
        if (fragment instanceof DummyFragment) {
            closeDrawer();
        } else if (!(fragment instanceof DialogFragment)) {
            if (extras != null) {
                Bundle args = fragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                    fragment.setArguments(args);
                }

                args.putAll(extras);
            }

            pushFragment(fragment, pushMode);
        } else {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), "FC");
            closeDrawer();
        }
    }

    @Override
    public void setSearchHint(@Nullable String text) {
        // A null hint becomes the global search hint.
        if (text == null)
            text = getString(R.string.global_search_hint);

        if (Debug.assertTrue(searchEditText != null))
            searchEditText.setHint(text);
    }

    @Override
    public final boolean collapseFab() {
        // Returns true only when it collapsed a visible, expanded menu.
        FabController fab = this.fabController;
        boolean collapsed = false;
        if (fab == null) {
            return false;
        }

        MSFloatingActionsMenu menu = fab.menu;
        if (menu != null && fab.visible && menu.expanded) {
            menu.collapse(false);
            collapsed = true;
        }
        return collapsed;
    }

    @Override
    public final Button getPositiveButton() {
        return getPrimaryButton();
    }

    /**
     * The first button of the bottom button bar; hosts without one have none.
     */
    @Nullable
    public Button getPrimaryButton() {
        return null;
    }

    /**
     * The second button of the bottom button bar; hosts without one have none.
     */
    @Nullable
    public Button getSecondaryButton() {
        return null;
    }

    /**
     * The tab bar of hosts that navigate with one; the base layout has none.
     */
    @Nullable
    public AHBottomNavigation getBottomNavigation() {
        return null;
    }

    @Override
    public boolean isPickerMode() {
        return pickerMode;
    }

    @Override
    public Fragment getCurrentFragment() {
        // The fragment in the content container; null before any location is pushed.
        return getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    @Override
    public final boolean isSaveMode() {
        return false;
    }

    /**
     * A dir fragment with an action panel (the analyzer's move/delete buttons) hides the FAB.
     */
    public boolean isTwoPaneFragment(@NonNull BrivaRia fragment) {
        return fragment.isAnalyzerEnabled();
    }

    /**
     * Runs once the layout and the drawer are set up, before the launch intent is handled; a host
     * starts its session here. After onboarding a host replays it together with the launch intent.
     */
    public void onStartupHook() {
    }

    /**
     * Runs before applyTheme and super.onCreate, when no views exist yet.
     */
    public void onBeforeCreateHook() {
    }

    @Override
    public void onSearchModeChanged(boolean active) {
        setToolbarVisible(active);
    }

    /**
     * Shows or hides the search bar with its results line.
     */
    public void setToolbarVisible(boolean show) {
        // Shows or hides the search layout and the results line together.
        int visibility = show ? View.VISIBLE : View.GONE;
        searchLayout.setVisibility(visibility);
        searchResultsText.setVisibility(visibility);
    }

    /**
     * Empties the search field, as its clear button does.
     */
    public final void clearSearch() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
    }

    /**
     * True while the search bar is shown.
     */
    public final boolean hasSearchBar() {
        return isSearchVisible();
    }

    /**
     * The subtitle of the location, shown in the toolbar.
     */
    public void setLocationSubtitle(CharSequence subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public final void setLocationSubtitle(@Nullable String subtitle) {
        setLocationSubtitle((CharSequence) subtitle);
    }

    /**
     * The search prompt of the folder; the hint line is for hosts that show one.
     */
    public void showMessage(String prompt, @Nullable String hint) {
        setSearchHint(prompt);
    }

    @Override
    public final void setSearchPrompt(@Nullable String prompt, @Nullable String hint) {
        showMessage(prompt, hint);
    }

    @Override
    public void setLocationTitle(CharSequence title) {
    }

    /**
     * Paired with onCustomIntent; an override that returns true makes processIntent hand it the
     * intent.
     */
    public boolean isCustomIntentAction(String action) {
        return false;
    }

    @Override
    @NonNull
    public final DialogDismissHandler getDismissHandler() {
        // The popup queue is also the handler that dialogs report to.
        return navigator;
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    public void applyShareResult(LinkOpener.OpenLinkRequest request) {
        boolean isRequest = request.isRequest;
    }

    @Override
    public final int getToolbarOffset() {
        return 0;
    }

    public void openFallbackDirectory(FileEntry fallbackDir, Uri reuseData) {
    }

    @Override
    public boolean isEntryDisabled(FileEntry fileEntry) {
        return false;
    }

    public void onLoginNameChanged(@Nullable String name) {
    }

    /**
     * A login finished; key is the tag that was given to the login.
     */
    public void onLoginCompleted(@Nullable String key) {
    }

    @Override
    public final boolean showsBreadcrumbs() {
        return true;
    }

    @Override
    public final void setHomeIndicator(int drawable) {
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    @Override
    public final boolean isPaneMode() {
        return false;
    }

    public void onBackExitHook() {
    }

    @Override
    @NonNull
    public final LongPressMode getLongPressMode() {
        // Asks the overload with a null entry.
        return getLongPressMode(null);
    }

    /**
     * What a long press on an entry does; the browser selects it.
     */
    @NonNull
    public LongPressMode getLongPressMode(@Nullable FileEntry entry) {
        return LongPressMode.Selection;
    }

    @Override
    public final boolean hasCloudAccounts() {
        // True when at least one cloud account is present.
        if (!CloudHelper.getAccounts().isEmpty()) {
            return true;
        }
        return false;
    }

    public void pushFragment(Fragment fragment, @NonNull PushMode pushMode) {
        // Pushes in a new transaction.
        pushFragmentInTransaction(fragment, pushMode, null);
    }

    /**
     * Pushes in the given transaction with enter and exit animations; a value of zero or less
     * means no animation.
     */
    public final void pushFragmentWithAnimation(Fragment fragment, @NonNull PushMode pushMode, int enterAnim,
                                                int exitAnim, @NonNull FragmentTransaction transaction) {
        // Animations are set only when one of them is positive, and a negative one becomes 0. For
        // example, (5, -1) becomes (5, 0), while (0, 0) sets none.
        if (enterAnim > 0 || exitAnim > 0) {
            transaction.setCustomAnimations(Math.max(enterAnim, 0), Math.max(exitAnim, 0));
        }
        pushFragmentInTransaction(fragment, pushMode, transaction);
    }

    /**
     * A new location is about to be pushed.
     */
    public void onNavigationStart() {
    }

    /**
     * The FAB state is about to be computed again; hosts refresh what depends on it.
     */
    public void onFabHook() {
    }

    /**
     * Computes the FAB again for the current fragment.
     */
    public final void invalidateFab() {
        updateFab();
    }

    /**
     * Builds the options menu again.
     */
    public final void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows or hides the progress dialog of the browser, which onResume prepares; while it shows,
     * cancelable says whether back dismisses it.
     */
    public final void setLoadingState(boolean loading, boolean cancelable) {
        // Nothing happens before onResume builds the dialog. It shows only when hidden and the
        // activity is not finishing.
        AlertDialog dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        if (loading) {
            dialog.setCancelable(cancelable);
            if (!dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the bars that belong to the current location; the breadcrumbs show when the host
     * uses them.
     */
    public void updateBarsVisibility() {
        // showsBreadcrumbs is final and true here, so present breadcrumbs are always shown.
        if (breadCrumbs != null) {
            breadCrumbs.setVisibility(showsBreadcrumbs() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the theme before the views are created; the browser follows the saved night mode.
     */
    public void applyTheme() {
        // Called in onCreate before super.onCreate.
        ThemeUtils.applyTheme(this);
    }

    /**
     * Number of entries picked in the storage analyzer; hosts that show the count update it.
     */
    public void showSelectedCount(int numSelected) {
    }

    @Override
    public final void setSelectedCount(int count) {
        showSelectedCount(count);
    }

    /**
     * An entry was created or opened in the folder parentUri; hosts tell the user where it is.
     */
    public void onEntryOpened(FileEntry entry, @Nullable Uri parentUri) {
    }

    /**
     * Offers the ways to share the entry; false when the host offers none.
     */
    public boolean shareEntry(@NonNull FileEntry file) {
        return false;
    }

    /**
     * A uri the host serves itself; false when it is left to the browser.
     */
    public boolean handleUri(Uri contentUri) {
        return false;
    }

    /**
     * Switches a mode of the host on or off.
     */
    public void updateMode(boolean enabled) {
    }

    @Override
    public final LocalSearchEditText getSearchEditText() {
        return searchEditText;
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }

    public void onVaultLocked() {
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Called when an action mode starts and when it ends; hosts restyle their bars for it.
     */
    public void onActionModeHook(boolean isStart, ActionMode actionMode) {
    }

    @Override
    public final boolean isLargeScreen() {
        return DialogUtils.isLargeScreen(this, false);
    }

    /**
     * The invite is for the signed-in account: the chats open.
     */
    public void onChatLoggedIn() {
        openUri(FileEntry.CHATS_URI, null, null);
    }

    /**
     * An invite for another account than the signed-in one: the user signs in with the invited
     * email, and the chats open after the login.
     */
    public void onChatAction(String email, String token) {
        ILogin login = BaseApplication.getLoginInstance();
        login.setPendingEmail(email);
        login.createLoginDialog(false, true, "open_collaboration_chats_on_login_key", 4, true);
    }

    @Override
    public boolean isDialogMode() {
        return false;
    }

    @Override
    public final boolean isReadOnly() {
        // The inverse of isEditable.
        return !isEditable();
    }

    /**
     * Whether the user may change the files shown; the browser allows it.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Whether entries are selected in the current location.
     */
    public boolean isSelectionActive() {
        // True while at least one entry is selected.
        return selectionMode != null && selectionMode.selectedCount > 0;
    }

    public boolean isLinkAllowed(Uri uri) {
        return true;
    }

    @Override
    public void onEntriesLoaded() {
    }

    @Override
    public boolean isCopyMode() {
        return false;
    }

    @Override
    public void setFabVisibility(int visibility) {
    }

    public final void showPremiumScreen(@NonNull PremiumScreenShown screenShown) {
        onPremiumScreenShown(screenShown);
    }

    /**
     * Opens the premium screen for the event; hosts with their own premium screen replace it.
     */
    public void onPremiumScreenShown(@NonNull PremiumScreenShown screenShown) {
        GoPremiumActivity.startGoPremium(this, screenShown);
    }

    /**
     * A deep link that could not be served; the premium screen events replace it.
     */
    @Deprecated
    public void showDeepLinkError(@NonNull String deepLink, @Nullable String text) {
        Debug.reportUnexpected();
    }

    @Override
    public final boolean isChangingTheme() {
        return changingTheme;
    }

    public void onCustomIntent(Intent customIntent) {
    }

    /**
     * Serves a deep link: its target opens as a location. The explicit uri wins over the
     * intent's own data; hosts serve their own links first.
     */
    public void handleDeepLink(Intent intent, @Nullable String deepLink, boolean forceDeepLink,
                               @Nullable String promoName, @Nullable Uri deepLinkTargetUri) {
        Uri target = deepLinkTargetUri != null ? deepLinkTargetUri : intent.getData();
        if (target != null) {
            openUriLegacy(target, null, null);
        }
    }

    @Override
    public final void onEntriesSelected() {
    }

    @Override
    public final void onLoadError(Throwable t) {
    }

    @Override
    public void refreshOptionsMenu() {
        selectionMode.dismissMenu();
    }

    public MenuActionHandler createFragmentsProvider() {
        // applyLocation casts the result to OptionsMenuDelegate, so overrides must return one.
        return new OptionsMenuDelegate();
    }

    @Override
    public final TextView getSearchResultsView() {
        return searchResultsText;
    }

    /**
     * Called in onCreate before the drawer reset and the startup hook.
     */
    public SelectionActionMode createMenuController(FileBrowserActivity activity) {
        return new SelectionActionMode(activity);
    }

    @Override
    public final void navigateTo(Uri uri, Uri scrollToUri, Bundle bundle) {
        // Opens through ShortcutNavigator, like openUri.
        openUri(uri, scrollToUri, bundle);
    }

    /**
     * Opens a location; shortcut extras open each level of its path in turn.
     */
    public final void openUri(@NonNull Uri uri, @Nullable Uri scrollToUri, @Nullable Bundle bundle) {
        // ShortcutNavigator decides how the uri opens.
        ShortcutNavigator.openUri(this, uri, scrollToUri, bundle);
    }

    public void onChatsEnabled() {
    }

    /**
     * The managed restrictions changed (RestrictionsReceiver): the drawer and the menu, which
     * show or hide the restricted locations and actions, are built again.
     */
    public final void onRestrictionsChanged() {
        // The drawer and the options menu are built again, so restricted items follow the new
        // rules.
        resetDrawerState();
        refreshMenu();
    }

    @Override
    public final View getSearchLayout() {
        return searchLayout;
    }

    public final boolean canSendToChat(ChatBundle chatBundle) {
        return true;
    }

    @Override
    public final boolean isPaused() {
        // The inverse of isActivityResumed.
        return !isActivityResumed;
    }

    @Override
    public final View getProgressLayout() {
        return findViewById(R.id.progress_layout);
    }

    @Override
    public final AppBarLayout getAppBarLayout() {
        return (AppBarLayout) findViewById(R.id.app_bar_layout);
    }

    @Override
    public final void onSearchClosed() {
        setToolbarVisible(false);
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public final void onSearchOpened() {
        setToolbarVisible(true);
    }

    public View getAdContainer() {
        // setAdVisible and reloadBannerAd look for the banner inside this container.
        return findViewById(R.id.ad_banner_container);
    }

    /**
     * null here; the drawer listener checks for it.
     */
    public LannoVio getLannoVio() {
        return null;
    }

    @Nullable
    public ViewGroup getExtraContainer(@Nullable ViewGroup container, boolean isExpanded) {
        return null;
    }

    @Nullable
    public final ViewGroup getExtraContainer(@Nullable ViewGroup container) {
        // Asks the overload as not expanded.
        return getExtraContainer(container, false);
    }

    /**
     * The card entry shown at the top of folder lists; the browser has none.
     */
    @Nullable
    public FileEntry getFileList() {
        return null;
    }

    @Nullable
    @Override
    public final FileEntry getGoPremiumEntry() {
        // The entry from getFileList, null here.
        return getFileList();
    }

    /**
     * Shows the hint for the new options of the upload menu; hosts with such a hint show it.
     */
    public void showUploadHint() {
    }

    @Override
    public final Button getNegativeButton() {
        return getSecondaryButton();
    }

    @Override
    public void dismissMessage() {
    }

    /**
     * Compared with equals in openUriLegacy to pick ReplaceHome, and opened by
     * closeRemovedAccountLocations when the stack runs out.
     */
    @NonNull
    public abstract Uri getHomeUri();

    @Override
    @Deprecated
    public final void navigateLegacy(@NonNull Uri uri, @Nullable Uri selectEntryUri, @Nullable Bundle extras) {
        // Opens through openUriLegacy with its same-location and SAF checks.
        openUriLegacy(uri, selectEntryUri, extras);
    }

    @Override
    public final void openLocation(@NonNull Uri uri, @Nullable Uri entryUri, @Nullable Bundle extras) {
        // Same path as navigateLegacy.
        openUriLegacy(uri, entryUri, extras);
    }

    @Override
    public final void setProgressVisible(boolean progress) {
        // A missing progress layout is ignored.
        View progressLayout = getProgressLayout();
        if (progressLayout != null) {
            progressLayout.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final boolean isEntrySelectable(@NonNull FileEntry entry) {
        // The inverse of isEntryDisabled.
        return !isEntryDisabled(entry);
    }

    @Override
    public final void openEntry(@Nullable Uri parentUri, @NonNull FileEntry entry, @Nullable Bundle extras) {
        openAs(parentUri, entry, extras);
    }

    @Override
    public final void setToolbarTitleRes(int toolbarTitleRes) {
        // Looks up the string, and setLocationTitle shows it.
        setLocationTitle(getString(toolbarTitleRes));
    }

    @Override
    public final boolean isLoading() {
        View progressLayout = getProgressLayout();
        // True only while the progress layout exists and is visible.
        return progressLayout != null && progressLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Whether an archive tapped in the list is browsed as a folder (BaseEntry.isOpenable); the
     * browser always browses them.
     */
    @Override
    public final boolean isMultiSelecting() {
        return true;
    }

    @Override
    public final void updateBreadcrumbs(List<LocationInfo> breadCrumbs, Fragment fragment) {
        // Handled like a location report.
        onLocationChanged(breadCrumbs, fragment);
    }

    @Override
    public final boolean canNavigateUp() {
        // True while the back stack has entries.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public final void onResumeUi() {
        // The FAB and the menu follow the resumed fragment.
        updateFab();
        refreshOptionsMenu();
    }

    @Override
    public final boolean isInSelectionMode() {
        // True while the action mode of the selection is open.
        return selectionMode != null && selectionMode.actionMode != null;
    }

    /**
     * The progress line under the app bar (fragments show it while a search runs, setBannerVisible).
     */
    @Override
    public final View getContentView() {
        return getProgressLayout();
    }

    @Override
    public final void showAction(CharSequence title, CharSequence actionText, View.OnClickListener onClickListener) {
        showActionMessage(title, actionText, onClickListener);
    }

    /**
     * A message with an action button, shown over the content.
     */
    public void showActionMessage(CharSequence message, CharSequence actionText, View.OnClickListener listener) {
        showMessage(message, actionText, listener);
    }

    /**
     * AddToStack adds one back stack entry, ClearStack pops all and adds one, and ReplaceHome pops
     * all and replaces without an entry.
     */
    public static enum PushMode {
        AddToStack,
        ClearStack,
        ReplaceHome,;
    }

    public static final class CallbackStub implements PermissionListener {

    }

    /**
     * Registered in contentChangeListeners and called by notifyContentChanged.
     */
    public static interface ContentChangeListener {
        public void onContentChanged();
    }
}
