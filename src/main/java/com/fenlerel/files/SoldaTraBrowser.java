/*
 * Implements the main file browser activity: a bottom navigation with four tabs (my files, recent,
 * shared, collections) over a fragment back stack managed by FileBrowserActivity, whose hooks this
 * class overrides. Tab taps go through onTabSelected and navigateToTab to openUri; openUriLegacy
 * first turns special URIs into dialogs, screens or fragment arguments, and pushFragment then
 * decides whether a fragment replaces the back stack or is stacked on top. onLocationChanged works
 * the other way, moving the selected tab to match the location; the pendingTabSelection and
 * navBarTabSet flags tell the navigation listener whether a selection should open anything.
 * Uploads from pickers, the scanner and the chooser are built as PasteArgs for the task manager,
 * and onPasteFinished turns their results into snackbars. A LannoVio bar, set up in
 * onBeforeCreateHook before the base onCreate runs, supplies the agitation cards returned by
 * getExtraContainer and getFileList.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.analytics.MDUsageEvents;
import com.fenlerel.android.ads.AdsManager;
import com.fenlerel.android.ui.ActionClickListener;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.UploadFilesBottomActivity;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.fc_common.backup.BackupUploadTask;
import com.fenlerel.fc_common.backup.ResultDispatcher;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.files.GoPremium.GoPremiumCard;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.files.uploadlimit.UploadLimitItem;
import com.fenlerel.fragments.bin.BinFragment;
import com.fenlerel.fragments.recent.RecentFiles;
import com.fenlerel.fragments.sharedfiles.SharedFilesContentFragment;
import com.fenlerel.fragments.sharedfiles.SharedFilesFragment;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.OpenIntentRunnable;
import com.fenlerel.libfilemng.LinkOpener;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.fragment.DummyFragment;
import com.fenlerel.libfilemng.fragment.GoPremiumDialog$Type;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.util.GoPremiumPopupDialog;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.AccountDataChangedLifecycleReceiver;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.login.LoginSyncCompleteLifecycleReceiver;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.InviteFriendsDialogFragment;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.GaldeRelExitActivity;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.Component;
import com.fenlerel.office.chat.ShareLinkUtils;
import com.fenlerel.office.exceptions.BackupError;
import filesource.FileEntry;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.MaxFileSizeCard;
import com.fenlerel.office.monetization.agitation.bar.SubscriptionReminderCard;
import app.agitation.FirstFlowFeature;
import app.agitation.InstallOfficeFeature;
import app.agitation.InviteFriendsCard;
import app.agitation.InviteFriendsDialogFeature;
import app.agitation.LoginAgitationFeature;
import app.agitation.WelcomeBadgeFeature;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.office.jalbeVex.AccountFilesFragment;
import com.fenlerel.office.rate_dialog.CountedAction;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import com.fenlerel.office.util.UiUtils;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.SerialNumber2MD;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;
import com.fenlerel.showcase.ShowcaseHintPresenter;
import com.fenlerel.updatemanager.DirUpdateManager;
import com.fenlerel.util.LifecycleReceiver;
import com.fenlerel.util.StartCall;

import analytics2.Analytics;
import accounts.CloudUris;
import app.concurrent.ResultTask;
import com.fenlerel.threads.ThreadUtils;
import app.concurrent.VoidTask;
import app.agitation.AgitationCard;
import app.accounts.RateDialogManager;
import app.accounts.TrialDialogPresenter;
import app.convert.ConnectivityCheckRunnable;
import app.convert.DeferredActionRunnable;
import app.browser.ActionCallback;
import app.dialogs.TransactionDialogFactory;
import app.accounts.IntentFactory;
import app.accounts.RestrictionsHelper;
import app.filebrowser.actions.HintFeature;
import app.filebrowser.actions.OptionsMenuDelegate;
import app.filebrowser.actions.SelectionActionMode;
import app.filebrowser2.FileListProvider;
import app.filebrowser.actions.MediaMountedReceiver;
import app.connect.ThemeUtils;
import app.core.StoreLinks;
import app.lornezo.LorneZo;
import app.lornezo.LorneZoSnackbarCallback;
import app.market.KnownPackages;
import app.prefs.AccountReceiverFactory;
import app.util.ActivityHelper;
import app.util.ReceiverIntentHandler;
import app.util.UriUtils;
import app.util2.AppUtils;
import broadcast.IntentListenerBroadcaster;
import crashreport.ErrorDialogs;
import navigation.MenuActionHandler;
import navigation.Refreshable;
import app.premium2.GoPremiumActivity;
import app.prefs.AppPreferences;
import app.prefsync.PrefsUtils;
import app.features.FeatureFlags;
import app.tagmanager.TagManager;
import eula.EulaUtils;
import firstflow.FirstFlowController;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.drawer.DrawerController;
import app.core.NavDrawerController;
import com.fenlerel.office.chat.ChatManager;
import kotlin.Unit;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SoldaTraBrowser extends FileBrowserActivity implements FileListProvider, Refreshable, DirectoryChooserFragment.ChooserCallbacks, PasteResultListener, NameDialogFragment.NameDialogListener, ActionCallback {
    public static final int MAX_TAB_INDEX = 0;

    /**
     * Looked up in onCreate right after super.onCreate. Its selected item id is what
     * getCurrentTabUri reads, and onLocationChanged changes that selection to follow the location.
     */
    public BottomNavigationView bottomNavigation;
    /**
     * Set right before a setSelectedItemId call whose selection must open its tab even while
     * pendingTabSelection is set, as after onboarding or when restoring the last tab. Both
     * navigation listeners clear it on every callback.
     */
    public boolean navBarTabSet = false;
    public Toolbar innerToolbar;
    public Button moveButton;
    public Button deleteButton;
    public View moveDeleteButtonsLayout;
    public TextView itemsSelectedText;
    public View adBannerContainer;
    /**
     * Holds a share link intent that arrived while the user was signed out, as stored by
     * handleShareLinkIntent, which then returns false.
     */
    public Intent pendingIntent;
    public LannoVio lannoVio;
    /**
     * Created once in onBeforeCreateHook with shot id 5, the same id showUploadHint checks to skip
     * a hint already shown.
     */
    public HintFeature hintTooltip;
    /**
     * Premium state seen last; refreshPremiumState compares against it so the FAB is invalidated
     * only when the state has changed.
     */
    public boolean wasPremium = false;
    /**
     * Keeps onResume from starting onboarding a second time. It is written to the saved state and
     * read back in onCreate, so a recreated activity does not start it again either.
     */
    public boolean onBoardingCalled = false;
    /**
     * Set in onCreate from EulaUtils.isAccepted(). When true, each onResume reloads the license;
     * when false, returning from onboarding reloads it instead.
     */
    public boolean trialActive = false;
    /**
     * Makes the trial dialog in onResume appear at most once per activity instance.
     */
    public boolean premiumScreenShown = false;
    /**
     * Pricing plan hash as last seen. onResume compares the current hash against it and calls
     * onLicenseChanged on a difference, which stores the new hash here.
     */
    public int licenseType = 0;
    /**
     * Added to the process lifecycle in onCreate and removed in onDestroy, so screen time is
     * measured between the whole app going to the foreground and to the background, not between
     * this activity's own start and stop.
     */
    public final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            // getCurrentTabUri gives null for a selected item id it does not know; without a tab
            // there is nothing to report.
            if (getCurrentTabUri() == null) {
                return;
            }

            // currentEventStartMillis is -1 only while no screen is being timed. An ongoing screen is left
            // alone, and a new one is reported only after onStop has ended the previous one.
            long sinceScreenStart = MDUsageEvents.currentEventStartMillis == -1L ? -1L
                    : System.currentTimeMillis() - MDUsageEvents.currentEventStartMillis;
            if (sinceScreenStart != -1L) {
                return;
            }

            // The tracked location is the folder the current list shows; for a fragment that is
            // not a BasicBrivaRia only the tab is reported, with a null location.
            Fragment fragment = getCurrentFragment();
            Uri uri = fragment instanceof BasicBrivaRia ? ((BasicBrivaRia) fragment).getCurrentUri() : null;

            MDUsageEvents.trackNavigation(uri, getCurrentTabUri(), false, null);
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            // Going to the background ends the screen being timed and clears the event, the same
            // two steps the login listener in onCreate runs on logout.
            MDUsageEvents.Companion.reportTimeSpent();
            MDUsageEvents.currentEvent = null;
        }
    };

    /**
     * Set when the bottom navigation is updated to follow the current location.
     */
    public boolean pendingTabSelection = false;

    @Override
    public Button getPrimaryButton() {
        return moveButton;
    }

    @Override
    public Button getSecondaryButton() {
        return deleteButton;
    }

    /**
     * Collects each container that getExtraContainer binds without an AgitationCard; entries are
     * added and not removed here.
     */
    public List<ViewGroup> extraViews = new ArrayList<>();

    @Override
    @NonNull
    public Uri getHomeUri() {
        // openUriLegacy turns this tab URI into the cloud root before the base class opens it.
        return TabUris.driveTabUri;
    }

    @NonNull
    @Override
    public AHBottomNavigation getBottomNavigation() {
        // This activity keeps its tabs in the BottomNavigationView field, so this accessor trips
        // Debug.fail and returns null.
        Debug.fail();
        return null;
    }

    /**
     * True only when the current list fragment was opened with "xargs-shared-type" set to
     * SharedType.ByMe. createUploadArgs and the new-document path use it to keep files in the
     * folder on screen instead of the cloud root.
     */
    public final boolean isByMeSharedFolder() {
        Fragment frag = getCurrentFragment();
        if (!(frag instanceof BasicBrivaRia)) {
            return false;
        }
        Serializable sharedType = ((BasicBrivaRia) frag).getSafeArguments().getSerializable("xargs-shared-type");
        return sharedType instanceof SharedType && sharedType == SharedType.ByMe;
    }

    @Nullable
    public Uri getCurrentTabUri() {
        // Maps the selected item id to its tab URI; an id outside the four tabs trips Debug.fail
        // and gives null, which the lifecycle observer treats as nothing to report.
        int tabItemId = bottomNavigation.getSelectedItemId();
        Uri uri = null;
        if (tabItemId == R.id.my_files) {
            uri = TabUris.driveTabUri;
        } else if (tabItemId == R.id.recent_files) {
            uri = TabUris.recentTabUri;
        } else if (tabItemId == R.id.shared) {
            uri = TabUris.sharedTabUri;
        } else if (tabItemId == R.id.collections) {
            uri = TabUris.collectionsTabUri;
        } else {
            Debug.fail();
        }

        return uri;
    }

    /**
     * A fragment counts as full screen when its arguments hold FULL_SCR_FRAG set to true; no
     * fragment or no arguments means false. pushFragment and updateBarsVisibility both depend on
     * it.
     */
    public boolean isFullScreenFragment() {
        Fragment fb = getCurrentFragment();
        Bundle args = fb != null ? fb.getArguments() : null;
        return args != null && args.getBoolean("FULL_SCR_FRAG");
    }

    /**
     * Opens the upload picker.
     */
    @Override
    public boolean onAddButtonClicked() {
        // Request code 35 comes back to onActivityResult with the option the user picked in the
        // bottom sheet.
        startActivityForResult(new Intent(this, UploadFilesBottomActivity.class), 35);
        return false;
    }

    /**
     * Turns the tab index stored by onTabSelected back into a menu item id: 1 gives recent, 2
     * shared, 3 collections, and 0 or any other value, including an out-of-range stored one, gives
     * my files.
     */
    public static int tabIndexToItemId(int index) {
        return index == 1 ? R.id.recent_files : (index == 2 ? R.id.shared : (index == 3 ? R.id.collections : R.id.my_files));
    }

    public final void onTabSelected(@NonNull MenuItem item, boolean causedByReselection) {
        // A fresh tab selection opens its tab 150 ms later through navigateToTab; a reselection
        // opens it at once.
        boolean bgTask = !causedByReselection;
        Bundle tabExtras = new Bundle();
        // MD_BROWSER_TAB in the arguments makes pushFragment replace the whole back stack with the
        // tab's root.
        tabExtras.putBoolean("MD_BROWSER_TAB", true);
        int tabItemId = item.getItemId();
        if (tabItemId == R.id.my_files) {
            navigateToTab(TabUris.driveTabUri, bgTask, causedByReselection, tabExtras);
        } else if (tabItemId == R.id.recent_files) {
            navigateToTab(TabUris.recentTabUri, bgTask, causedByReselection, tabExtras);
        } else if (tabItemId == R.id.shared) {
            navigateToTab(TabUris.sharedTabUri, bgTask, causedByReselection, tabExtras);
        } else if (tabItemId == R.id.collections) {
            navigateToTab(TabUris.collectionsTabUri, bgTask, causedByReselection, tabExtras);
        } else {
            Debug.fail();
        }

        int lastSelectedBottomNavItem;

        // The same mapping as tabIndexToItemId in reverse, so selecting shared stores 2 and the
        // next fresh onCreate reselects shared; an unknown id stores 0.
        if (tabItemId == R.id.my_files) {
            lastSelectedBottomNavItem = 0;
        } else if (tabItemId == R.id.recent_files) {
            lastSelectedBottomNavItem = 1;
        } else if (tabItemId == R.id.shared) {
            lastSelectedBottomNavItem = 2;
        } else if (tabItemId == R.id.collections) {
            lastSelectedBottomNavItem = 3;
        } else {
            lastSelectedBottomNavItem = 0;
        }

        PrefsUtils.putInt(AppPreferences.getDefault(), "nav_bar_last_tab_key", lastSelectedBottomNavItem);
    }

    /**
     * The recreated flag is only passed on to trackNavigation; the opening itself depends on
     * bgTask alone.
     */
    public final void navigateToTab(Uri fileUri, boolean bgTask, boolean recreated, Bundle tabExtras) {
        if (bgTask) {
            // Posted to the main handler with a 150 ms delay instead of opening at once.
            BaseApplication.mainHandler.postDelayed(() -> openUri(fileUri, null, tabExtras), 150L);
        } else {
            openUri(fileUri, null, tabExtras);
        }
        MDUsageEvents.trackNavigation(null, fileUri, false, recreated);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Search opens as a full screen fragment, so pushFragment stacks it and
        // updateBarsVisibility hides the bottom navigation.
        if (item.getItemId() == R.id.menu_find) {
            Bundle args = new Bundle();
            args.putBoolean("FULL_SCR_FRAG", true);
            openUri(TabUris.mdSearchUri, null, args);
            return true;
        } else if (item.getItemId() == R.id.menu_go_premium) {
            // Tagged with the toolbar source so the premium screen reports where it was opened
            // from.
            PremiumHintShown shown = new PremiumScreenShown();
            shown.setSource(PremiumTracking.Source.TOOLBAR_UPGRADE);
            GoPremiumActivity.startGoPremium(this, (PremiumScreenShown) shown);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean toolbarUpgrade = false;

        // The upgrade item is shown only when there is no search bar, the license provider allows
        // an upgrade and the "enableUpgradeOnToolbar" tag is true; a missing tag counts as false.
        if (!hasSearchBar() && (LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium()
                && TagManager.getBoolean("enableUpgradeOnToolbar", false))) {
            toolbarUpgrade = true;
        }

        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_go_premium, toolbarUpgrade);

        return true;
    }

    /**
     * The menu is refreshed on every call, while invalidateFab runs only when the premium state
     * differs from wasPremium, which is then updated.
     */
    public void refreshPremiumState() {
        if (wasPremium != LicenseManager.getInstance().isPremium()) {
            wasPremium = LicenseManager.getInstance().isPremium();
            refreshMenu();

            invalidateFab();
        }
        refreshMenu();
    }

    @Override
    public void setAdVisible(final boolean visible) {
        // The request waits until TagManager is ready and is then dropped when ad mediation is
        // enabled, so only without mediation does the base class show or hide the ad.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (!AdsManager.isAdMediationEnabled()) {
                    SoldaTraBrowser.super.setAdVisible(visible);
                }
            }
        }, this);
    }

    /**
     * Shows our other apps when the user leaves the app, if enabled.
     */
    @Override
    public void onBackExitHook() {
        // Our other apps are shown on exit only when the device is online and the
        // "display_our_apps_on_app_exit" tag is true; REMOVE_TASK_ON_DISMISS is passed to the exit
        // screen.
        if (NetworkUtils.isNetworkOnline() && TagManager.getBoolean("display_our_apps_on_app_exit", false)) {
            Intent intent = new Intent(this, GaldeRelExitActivity.class);
            intent.putExtra("REMOVE_TASK_ON_DISMISS", true);
            startActivity(intent);
        }
    }

    @Override
    public MenuActionHandler createFragmentsProvider() {
        return new BookmarkActionHandler();
    }

    /**
     * Menu handler for entries that puts the add and delete bookmark items behind the BOOKMARKS
     * premium feature check and passes every item on to the listener otherwise.
     */
    public class BookmarkActionHandler extends OptionsMenuDelegate {
        @Override
        public boolean onEntryMenuItemClick(MenuItem item, FileEntry file) {
            int id = item.getItemId();
            if (id == R.id.add_bookmark || id == R.id.delete_bookmark) {
                // When the feature check fails the click counts as handled, so the bookmark action
                // does not run.
                if (!PremiumFeatures.checkFeature(SoldaTraBrowser.this, PremiumFeatures.BOOKMARKS)) {
                    return true;
                }
            }
            // Read once into a local; without a listener the click is reported as not handled.
            MenuActionHandler.MenuActionListener listener = this.listener;
            if (listener != null) {
                return listener.onItemSelected(item, file);
            }
            return false;
        }
    }

    @Override
    public boolean isEditable() {
        // The files shown are the signed-in user's cloud files.
        return BaseApplication.getLoginInstance().isLoggedIn();
    }

    @Override
    public boolean isCustomIntentAction(String action) {
        // Only the "upload_file_limit_error" action is routed to onCustomIntent.
        return "upload_file_limit_error".equals(action);
    }

    @Override
    public void onCustomIntent(Intent customIntent) {
        // The intent must carry the failed upload as "error_notification_upload_file"; without it
        // Debug.failIf trips and nothing is shown.
        UploadLimitItem upload = (UploadLimitItem) customIntent.getParcelableExtra("error_notification_upload_file");
        if (Debug.failIf(upload == null)) {
            return;
        }
        // The upgrade offer is decided in the background; the dialog is built on the main thread.
        VoidTask task = new VoidTask(() -> BaseApplication.mainHandler.post(
                new DeferredActionRunnable(this, canUpgrade(), upload, 1)));
        task.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns whether the current fragment is in selection mode or not.
     */
    @Override
    public boolean isSelectionActive() {
        // Only a BrivaRia fragment can be in selection mode; any other fragment, or none, gives
        // false.
        Fragment currentFragment = getCurrentFragment();
        return (currentFragment instanceof BrivaRia)
                && ((BrivaRia) currentFragment).isSelectionActive();
    }

    /**
     * Shows the app name in the search hint.
     */
    @Override
    public void showMessage(String prevText, @Nullable String errorText) {
        // Both arguments are ignored: the hint is always the global search text built with the app
        // name, and nothing is done while searchEditText is null.
        EditText searchEditText = this.searchEditText;
        if (searchEditText != null) {
            String appName = BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name);
            int rscId = R.string.md_global_search_hint;
            String str = BaseApplication.getStringWithArgs(rscId, appName);
            searchEditText.setHint(str);
        }
    }

    /**
     * Updates the title, subtitle and selected tab for the new location.
     */
    @Override
    public void onLocationChanged(List<LocationInfo> path, Fragment frag) {
        // The search layout and its results text are hidden on every location change.
        setToolbarVisible(false);

        // In analyzer mode the move and delete bar takes the place of the ad banner, and the other
        // way round otherwise.
        boolean isAnalyzing = frag instanceof BasicBrivaRia && ((BasicBrivaRia) frag).isAnalyzerEnabled();
        if (isAnalyzing) {
            ViewUtils.show(moveDeleteButtonsLayout);
            ViewUtils.hideGone(adBannerContainer);
        } else {
            ViewUtils.hideGone(moveDeleteButtonsLayout);
            ViewUtils.show(adBannerContainer);
        }

        // Set the title of the AppBar
        if (frag instanceof DeepSearchFragment) {
            setTitle("");
        } else if (!"deepsearch".equals(path.get(0).uri.getScheme())) {
            setTitle(path.get(path.size() - 1).name);
        } else {
            setTitle(DeepSearchFragment.getLocationName(path.get(0).uri));
        }

        // subtitle
        int subtitleId = frag.getArguments().getInt("xargs-appbar-subtitle-rid");
        String subtitleStr = subtitleId != 0 ? BaseApplication.getStringById(subtitleId) : null;
        if (!TextUtils.isEmpty(subtitleStr)) {
            getSupportActionBar().setSubtitle(subtitleStr);
        } else {
            getSupportActionBar().setSubtitle(null);
        }

        clearSearch();

        // The selected tab follows the location: the tab roots and the recent and shared cloud
        // URIs pick their tab directly; anything else picks my files unless an element of the path
        // is a shared or recent URI, so a folder deep inside a shared folder keeps the shared tab.
        if (frag instanceof BasicBrivaRia) {
            final Uri loc = ((BasicBrivaRia) frag).getCurrentUri();
            int destId;
            if (TabUris.recentTabUri.equals(loc) || CloudUris.isRecentFilesUri(loc)) {
                destId = R.id.recent_files;
            } else if (TabUris.collectionsTabUri.equals(loc)) {
                destId = R.id.collections;
            } else if (TabUris.sharedTabUri.equals(loc)
                    || CloudUris.isSharedUri(loc)
                    || frag instanceof SharedFilesContentFragment) {
                destId = R.id.shared;
            } else {
                destId = R.id.my_files;
                // "My files" will be selected if we stumble on something
                // not directly defined.
                for (LocationInfo lx : path) {
                    if (CloudUris.isSharedUri(lx.uri) ||
                            TabUris.sharedTabUri.equals(lx.uri)) {
                        destId = R.id.shared;
                        break;
                    } else if (CloudUris.isRecentFilesUri(lx.uri) ||
                            TabUris.recentTabUri.equals(lx.uri)) {
                        destId = R.id.recent_files;
                        break;
                    }
                }
            }
            // Marks the coming selection callback as following the location, so the listener does
            // not reopen the tab root and replace the back stack just built.
            pendingTabSelection = true;
            bottomNavigation.setSelectedItemId(destId);
        }

        // A running showcase is hidden so it does not stay over the new location.
        LannoVio abar = lannoVio;
        if (abar != null && abar.isShowcaseRunning()) {
            abar.getShowcase().hideShowcase(false);
        }

        updateBarsVisibility();
        // The last element of the path is reported as the location, with the tab that has just
        // been selected.
        MDUsageEvents.trackNavigation(path.get(path.size() - 1).uri, getCurrentTabUri(), true, null);
        super.onLocationChanged(path, frag);
    }

    @Override
    public void setToolbarVisible(boolean show) {
        // Here the toolbar is the search layout together with its results text.
        if (show) {
            searchLayout.setVisibility(View.VISIBLE);
            searchResultsText.setVisibility(View.VISIBLE);
        }
        else {
            searchLayout.setVisibility(View.GONE);
            searchResultsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocationSubtitle(CharSequence subtitle) {
        // The subtitle text is not shown; it only decides whether the clear-search button is
        // visible, hidden for null or empty text.
        View clearSearch = searchLayout.findViewById(R.id.clear_search_text);
        if (TextUtils.isEmpty(subtitle)) {
            ViewUtils.hideGone(clearSearch);
        }
        else {
            ViewUtils.show(clearSearch);
        }
    }

    @Override
    public LongPressMode getLongPressMode(FileEntry entry) {
        // Every entry gets LongPressMode.Nothing, whatever the fragment.
        getCurrentFragment();
        return LongPressMode.Nothing;
    }

    @Override
    public void showActionMessage(CharSequence message, CharSequence actionText, View.OnClickListener listener) {
        runOnUiThread(new ShareActionRunnable(this, message, actionText, listener, 0));
    }

    @Override
    public void onBeforeCreateHook() {
        // The bar is built only when absent, so its cards and their order are set up once per
        // instance.
        if (lannoVio == null) {
            LannoVio bar = new LannoVio(this);
            lannoVio = bar;
            // In picker mode the agitation hints are disabled; cards are still shown.
            bar.hintsEnabled = !pickerMode;
            // The bar shows the first valid card in this order; FirstFlowFeature holds the others
            // back while the first flow, a sign-in or a dialog is pending.
            bar.add(new FirstFlowFeature());
            bar.add(new WelcomeBadgeFeature(this));
            bar.add(new LoginAgitationFeature());
            bar.add(new SubscriptionReminderCard());
            bar.add(new MaxFileSizeCard());
            bar.add(new InviteFriendsCard());
            bar.add(new InstallOfficeFeature());
            bar.add(new InviteFriendsDialogFeature());
            bar.start();
        }
        // This hook runs at the start of FileBrowserActivity.onCreate, so the upload hint is
        // created here.
        if (hintTooltip == null) {
            // Shot id 5 ties this hint to the isShotTaken(5) check in showUploadHint.
            hintTooltip = new HintFeature(R.string.hint_new_option_msg, R.string.hint_button_text, 5, this);
        }
        // Linked to the bar on each call, including when the hint already existed.
        hintTooltip.setLannoVioController(lannoVio);
    }

    @Override
    public void onStartupHook() {
        // Refreshes the signed-in user at startup; onActivityResult calls this again after
        // onboarding.
        final ILogin lg = BaseApplication.getLoginInstance();
        lg.refreshUser(null);
    }

    @Override
    public void onLoginCompleted(@Nullable String key) {
        // Only the backup sign-in key acts. The work runs in the background: the backup state is
        // reset, backup is turned on and an update for the cloud root is sent so its listings
        // reload.
        if (ObjectsCompat.equals("open_ms_cloud_on_login_key_backup", key)) {
            // Backup was asked for before the sign-in: it starts afresh for the new account.
            new VoidTask(() -> {
                BackupManager.resetBackup();
                BackupController.INSTANCE.setBackUpOn(true);
                DirUpdateManager.sendUpdate(FileEntry.MS_CLOUD_URI);
            }).start();
        }
    }

    @Override
    public void onNavigationStart() {
        // Any search text is cleared when navigation starts, as it is in onLocationChanged.
        getCurrentFragment();

        clearSearch();
    }

    @Override
    public void invoke() {
        LannoVio bar = lannoVio;
        if (bar != null) {
            bar.dismiss();
        }
    }

    @Override
    public void showUploadHint() {
        // The hint is shown at most once: once shot 5 is recorded nothing is scheduled.
        if (HintFeature.isShotTaken(5)) {
            return;
        }
        HintFeature hint = hintTooltip;
        // The hint is forced on and unsuppressed before the delayed show, which checks it again.
        hint.shouldShowHint = Boolean.TRUE;
        hint.setSuppressed(false);
        // Delay running the tutorial for a while.
        BaseApplication.mainHandler.postDelayed(this::showHintTooltip, 100L);
    }

    /**
     * Shows the upload hint over its anchor when it is still valid; shot id 5 marks it as shown.
     */
    public final void showHintTooltip() {
        HintFeature hint = hintTooltip;
        // By the time the delayed call runs the activity may be finishing or the hint may have
        // become invalid, and then nothing is shown.
        if (isFinishing() || hint == null || !hint.isValidForLannoVio()) {
            return;
        }
        // The text is the string resource in featureId; the last argument is null.
        hint.showcaseState.showHint(hint.anchorFinder, this, getString(hint.featureId), hint.variant, hint.mode, null);
    }

    /**
     * Inflates or reuses the premium card container and binds the shown
     * agitation item to it.
     */
    @Override
    @Nullable
    public ViewGroup getExtraContainer(@Nullable ViewGroup container, boolean isExpanded) {

        // A disabled bar means no card at all, and null is returned even when a container was
        // passed in.
        LannoVio agitbar = lannoVio;
        if (agitbar != null && agitbar.disabled) {
            return null;
        }

        // A container passed in is reused; otherwise the premium card layout is inflated and sized
        // to fill its parent.
        if (container == null) {
            container = (ViewGroup) getLayoutInflater().inflate(R.layout.md_go_premium_card, null);
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LannoVioData lannoVioItem = null;
        if (lannoVio != null && lannoVio.hasCard()) {
            lannoVioItem = lannoVio.getShownItem();
        }

        // An AgitationCard binds its own views after the bar binds the container; for any other
        // item, or none, the bar binds it when present and the container is recorded in
        // extraViews.
        if (lannoVioItem instanceof AgitationCard) {
            lannoVio.bindContainer(container, false);
            ((AgitationCard) lannoVioItem).onBindView(container);
        } else {
            if (lannoVio != null) {
                lannoVio.bindContainer(container, false);
            }
            extraViews.add(container);
        }
        return container;
    }

    /**
     * Returns the premium card entry to show in the file list, if any.
     */
    @Override
    public FileEntry getFileList() {
        // Returns a GoPremiumCard entry, or null for no card. It is shown when the bar has a card,
        // or when no card was shown this session, the user is not premium, the
        // "trialPopupWearOutTimer" tag is not exactly 0 and the "showSkeletonCard" pref is true. A
        // missing tag reads as -1, which passes the tag check.
        LannoVio bar = lannoVio;

        boolean showSkeletonCard = bar != null && bar.hasCard();

        if (showSkeletonCard ||
                (!LannoVio.sessionShown && !LicenseManager.getInstance().isPremium() &&
                TagManager.getFloat("trialPopupWearOutTimer", -1.0F) != 0.0F &&
                LannoVio.getPrefs().getBoolean("showSkeletonCard", false))) {
            return new GoPremiumCard();
        }

        return null;
    }

    @Override
    public void onEntryOpened(FileEntry entry, Uri parentUri) {
        // A null parent means the entry was created at the cloud root, as onNameSubmitted does for
        // new folders.
        if (parentUri == null) {
            parentUri = CloudUris.getRootUri();
        }
        Uri entryUri = entry.getUri();

        View snackbarParent = findViewById(R.id.snackbar_placeholder);
        // The last element of the parent's location info gives the folder name; no location info
        // trips Debug.fail and shows nothing.
        List<LocationInfo> locs = UriOps.getLocationInfo(parentUri);
        if (parentUri == null || locs == null || locs.isEmpty()) {
            Debug.fail();
            return;
        }

        String folderName = locs.get(locs.size() - 1).name;
        String msg = BaseApplication.getPluralString(R.plurals.files_uploaded_to_v2, 1, 1, folderName);
        // The snackbar text names the new entry and its folder through new_item_location.
        msg = BaseApplication.getStringWithArgs(R.string.new_item_location, UriOps.getFileName(entryUri), folderName);

        if (snackbarParent != null) {
            Snackbar sb = AppUtils.makeSnackbar(snackbarParent, msg);
            Fragment currentPath = getCurrentFragment();
            Uri currentUri = currentPath instanceof BrivaRia ? ((BrivaRia) currentPath).getCurrentUri() : null;
            // When the entry's folder is already on screen outside a shared content fragment,
            // parentUri is the target and addSnackbarAction adds no action; otherwise the target
            // is the entry itself.
            boolean openedInVisibleFolder = parentUri.equals(currentUri) && !(currentPath instanceof SharedFilesContentFragment);
            addSnackbarAction(sb, entryUri, openedInVisibleFolder ? parentUri : entryUri);
            sb.show();
        }
    }

    /**
     * Adds an action that opens targetUri, with currentUri passed to the listener, unless
     * targetUri is the location on screen; inside a SharedFilesContentFragment the action is added
     * even then.
     */
    public final void addSnackbarAction(@NonNull Snackbar sb, @Nullable Uri currentUri, @NonNull Uri targetUri) {
        Fragment currentPath = getCurrentFragment();
        Uri shownUri = currentPath instanceof BrivaRia ? ((BrivaRia) currentPath).getCurrentUri() : null;
        boolean showAction = !(targetUri.equals(shownUri) && !(currentPath instanceof SharedFilesContentFragment));
        if (!showAction)
            return;

        sb.setAction(BaseApplication.getStringById(R.string.fc_vault_remove_file_button_text),
                new BrowserTabClickListener(this, targetUri, currentUri));
    }

    @Nullable
    public final PasteArgs createUploadArgs(Intent intent) {
        // URIs come from the clip data when it exists, as with multiple selection, and from the
        // intent data only when there is no clip data; each is resolved through resolveUriOrSelf.
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            int itemCount = clipData.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(UriOps.resolveUriOrSelf(uri, false, false));
                }
            }
        } else if (intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null) {
                uris.add(UriOps.resolveUriOrSelf(data, false, false));
            }
        }
        // Nothing picked gives null, and callers skip the paste.
        if (uris.isEmpty()) {
            return null;
        }
        Uri currentUri = null;
        if (getCurrentFragment() instanceof BasicBrivaRia) {
            currentUri = ((BasicBrivaRia) getCurrentFragment()).getCurrentUri();
        }
        // Upload to the SoldaTra root unless the current folder can take the files.
        Uri targetUri = (!UriOps.isMsCloudUri(currentUri) || CloudUris.isRecentFilesUri(currentUri)
                || CloudUris.isSharedUri(currentUri)) && !isByMeSharedFolder() ? CloudUris.getRootUri() : currentUri;
        PasteArgs args = new PasteArgs();
        // The base is the accounts URI and isCut is false, so the picked files are copied into the
        // cloud, not moved; the scanner result in onActivityResult changes this to a move.
        args.base.uri = FileEntry.ACCOUNTS_URI;
        args.targetFolder.uri = targetUri;
        args.customTitle = getString(R.string.fc_convert_files_uploading);
        args.customPrepareMsg = R.string.fc_convert_files_uploading_ellipsis;
        args.filesToPaste.arr = uris;
        args.isCut = false;
        args.uploadToSoldaTra = true;
        return args;
    }

    @Override
    public void onEntryReady(String absFilePath, String mimetype, String converterExt, long fileByteSize, boolean encrypted, String derivedLabel) {
    }

    @Override
    public boolean isTwoPaneFragment(@NonNull BrivaRia fragment) {
        // No fragment is shown in two panes in this activity.
        return false;
    }

    /**
     * Tabs replace the whole back stack; full screen fragments are added on top of it.
     */
    @Override
    public void pushFragment(Fragment f, @NonNull PushMode pushMode) {
        // Fragments that are not a BasicBrivaRia go straight to the base class with the mode asked
        // for.
        if (!(f instanceof BasicBrivaRia)) {
            super.pushFragment(f, pushMode);
            return;
        }

        invoke();

        BasicBrivaRia df = (BasicBrivaRia) f;

        // Arguments are created when missing so flags can be read and written here, and so
        // onLocationChanged can read them later.
        Bundle args = df.getArguments();
        if (args == null) {
            args = new Bundle();
            df.setArguments(args);
        }
        // A tab root or a clearBackStack request replaces the whole back stack, so back from a tab
        // leaves it instead of returning to the previous tab.
        if (args.getBoolean("MD_BROWSER_TAB", false)) {
            super.pushFragment(f, PushMode.ReplaceHome);
            return;
        }

        if (args.getBoolean("clearBackStack", false)) {
            super.pushFragment(f, PushMode.ReplaceHome);
            return;
        }

        boolean fullScr = args.getBoolean("FULL_SCR_FRAG");

        // A fragment pushed from a full screen one is marked full screen in its own arguments,
        // which updateBarsVisibility reads; fullScr keeps the value it had, so only a fragment
        // that arrived with the flag takes the stacked branch below.
        if (isFullScreenFragment() || fullScr) {
            if (!fullScr) {
                args.putBoolean("FULL_SCR_FRAG", true);
            }
        }

        if (fullScr) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // Full screen fragments are added on top of the stack in a new transaction with
            // pushFragmentWithAnimation.
            pushFragmentWithAnimation(f, PushMode.AddToStack, -1, -1, transaction);
        } else {
            super.pushFragment(f, pushMode);
        }
    }

    @Override
    public boolean handleShareLinkIntent(Intent intent) {
        // Signed out: the intent is kept in pendingIntent and false is returned instead of opening
        // the link.
        if (!BaseApplication.getLoginInstance().isLoggedIn()) {
            pendingIntent = intent;
            return false;
        }
        return super.handleShareLinkIntent(intent);
    }

    @Override
    public SelectionActionMode createMenuController(FileBrowserActivity a) {
        return new SelectionActionMode(this);
    }

    @Override
    public void onActionModeHook(boolean isStart, ActionMode actionMode) {
        // One colour is applied both when the action mode starts and when it ends.
        int clr = ContextCompat.getColor(this, R.color.ms_toolbarColor);

        // The action mode's context view is private in StandaloneActionMode, so its background is
        // set through reflection; any failure is logged with Debug.wtf and the other colours are
        // still applied.
        if (Debug.check(actionMode instanceof StandaloneActionMode, actionMode != null ? actionMode.getClass() : "<null>")) {
            try {
                Field fld = StandaloneActionMode.class.getDeclaredField("mContextView");
                fld.setAccessible(true);

                View mContextView = (View) fld.get(actionMode);
                mContextView.setBackgroundColor(clr);
            } catch (Throwable thr) {
                Debug.wtf(thr);
            }
        }

        innerToolbar.setBackgroundColor(clr);

        // The action bar background is changed only when it is a WindowDecorActionBar.
        if (getSupportActionBar() instanceof WindowDecorActionBar) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(clr));
        }
        int statusClr;

        // The status bar colour depends on whether the theme is light or dark.
        if (ThemeUtils.isLightTheme(this)) {
            statusClr = 0xFFCBCBCB;
        } else {
            statusClr = 0xFF111111;
        }
        getWindow().setStatusBarColor(statusClr);
    }

    @Override
    public void onFabHook() {
        // Nothing happens without a bar or with a disabled one; otherwise the card being shown is
        // refreshed along with the FAB.
        if (lannoVio == null) {
            return;
        }

        if (lannoVio.disabled) {
            return;
        }
        // The shown card is refreshed with the FAB.
        if (lannoVio.hasCard()) {
            lannoVio.getShownItem().refresh();
        }
    }

    @Override
    public boolean shareEntry(@NonNull FileEntry file) {
        return showShareOptions(this, file, getTaskManager());
    }

    public static boolean showShareOptions(@NonNull FragmentActivity activity, @NonNull FileEntry entry,
            PrivoViaManager manager) {
        // Sharing is refused, with false and nothing shown, when the "SupportSendFile" restriction
        // applies or the entry is deleted.
        if (RestrictionsHelper.isProxyRestricted("SupportSendFile")) {
            return false;
        }
        if (entry.isDeleted()) {
            return false;
        }
        // The share intent is built for the resolved URI, its "on_back_intent" extra is removed
        // and a ShareArgs for the entry is attached before the bottom sheet opens.
        Intent intent = ShareLinkUtils.createShareIntent(activity, UriOps.resolveUriOrSelf(entry.getUri(), true, false));
        intent.removeExtra("on_back_intent");
        intent.putExtra("args", new ShareArgs(entry, 0));
        new ShareOptionsBottomPickerDialogFragment(intent, manager)
                .show(activity.getSupportFragmentManager(), "share_options_bottom_sheet_tag");
        Analytics.logEvent("share_link_counts");
        return true;
    }

    /**
     * Shows the login dialog and a loading state until it is dismissed.
     */
    @Override
    public void onChatAction(String action, String uri) {
        // Action and uri are ignored; the account dialog is shown with all three flags set.
        ILogin lg = BaseApplication.getLoginInstance();
        Dialog dialog = lg.showAccountDialog(true, true, true);
        // The loading state is entered only when a login dialog was actually shown, and is left
        // when it is dismissed.
        if (dialog != null) {
            setLoadingState(true, false);
            dialog.setOnDismissListener(d -> setLoadingState(false, false));
        }
    }

    @Override
    public boolean saveEntries(FileEntry[] files) {
        Fragment f = getCurrentFragment();
        // A failed check still returns true. Uploads need a BrivaRia showing a cloud folder,
        // and the files are copied into that folder.
        if (!Debug.check(f instanceof BrivaRia))
            return true;

        // The target is the folder shown by the current fragment, checked to be in the cloud.
        Uri targetUri = ((BrivaRia) f).getCurrentUri();
        if (!Debug.check(UriOps.isMsCloudUri(targetUri)))
            return true;

        // One URI per entry, in the same order as the array.
        ArrayList<Uri> filesList = new ArrayList<Uri>(files.length);
        for (int i = 0; i < files.length; i++) {
            Uri uriI = files[i].getUri();
            filesList.add(uriI);
        }

        // Upload to MS Cloud
        PrivoViaManager mgr = getTaskManager();
        String title = getString(R.string.fc_convert_files_uploading);
        Uri baseUri = FileEntry.ACCOUNTS_URI;
        PasteArgs args = new PasteArgs(baseUri, filesList, targetUri, title);
        args.customPrepareMsg = R.string.fc_convert_files_uploading_ellipsis;
        args.isCut = false;
        // This activity receives the result through onPasteFinished.
        mgr.paste(args, this);

        return true;
    }

    /* DirectoryChooserFragment.ChooserCallbacks */
    @Override
    public boolean saveEntry(Uri sourceUri, Uri targetUri,
                         @Nullable FileEntry entry, String name, String error, String overwritePrompt) {
        // Only the entry is used; it is saved into the current folder through saveEntries. A null
        // entry fails the check and nothing is saved, with true returned in both cases.
        if (Debug.check(entry != null))
            saveEntries(new FileEntry[] { entry });
        return true;
    }

    @Override
    public boolean isNameAvailable(@Nullable Uri targetUri, String localArchivePath, @Nullable boolean[] isEmptyArg) {
        // Every name is reported as available, and isEmptyArg is not touched.
        return true;
    }

    @Override
    public void cancelOperation() {
    }

    @Override
    public boolean openDirectory(Uri uri) {
        openUri(uri, null, null);
        return true;
    }

    @Override
    public void onVaultClosed() {
        // The chooser closes itself; the browser stays where it is.
    }

    @Override
    public void refreshCurrentFragment(String op) {
        // The op argument is ignored. A list fragment schedules a reload; any other fragment is
        // replaced by the accounts list.
        refreshMenu();

        Fragment f = getCurrentFragment();

        if (f instanceof BasicBrivaRia) {
            ((BasicBrivaRia) f).scheduleRefresh();
        }
        else {
            // Account list
            openUri(FileEntry.ACCOUNTS_URI, null, null);
        }
    }

    @Override
    public void openUriLegacy(@NonNull Uri uri, @Nullable Uri uriHint, @Nullable Bundle args) {
        // Nothing is opened before the EULA is accepted.
        if (!EulaUtils.isAccepted()) {
            return;
        }
        // When tryPostAutoSignIn returns true this request ends here and the posted
        // BrowserTaskRunnable takes over.
        if (tryPostAutoSignIn(new BrowserTaskRunnable(SoldaTraBrowser.this, 0))) {
            return;
        }
        // The cloud root is checked before the drive tab URI is turned into it, so opening the
        // drive tab URI without arguments, as from getHomeUri, does not get MD_BROWSER_TAB here.
        if (CloudUris.getRootUri().equals(uri)) {
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("MD_BROWSER_TAB", true);
        }
        if (TabUris.driveTabUri.equals(uri)) {
            uri = CloudUris.getRootUri();
        }

        // Settings, help and backup settings each open MdPreferencesDialogFragment in their own
        // PreferencesMode and push no fragment.
        if (FileEntry.SETTINGS_URI.equals(uri)) {
            MdPreferencesDialogFragment pdf = new MdPreferencesDialogFragment();
            Bundle mdPrefsArgs = new Bundle();
            mdPrefsArgs.putSerializable("preferences_mode", com.fenlerel.files.PreferencesMode.SETTINGS);
            pdf.setArguments(mdPrefsArgs);
            pdf.showInActivity(this);
            return;
        }
        if (FileEntry.HELP_FEEDBACK_URI.equals(uri)) {
            MdPreferencesDialogFragment pdf = new MdPreferencesDialogFragment();
            Bundle mdPrefsArgs = new Bundle();
            mdPrefsArgs.putSerializable("preferences_mode", com.fenlerel.files.PreferencesMode.HELP_AND_FEEDBACK);
            pdf.setArguments(mdPrefsArgs);
            pdf.showInActivity(this);
            return;
        }
        if (FileEntry.BACKUP_SETTINGS_URI.equals(uri)) {
            MdPreferencesDialogFragment pdf = new MdPreferencesDialogFragment();
            Bundle mdPrefsArgs = new Bundle();
            mdPrefsArgs.putSerializable("preferences_mode", com.fenlerel.files.PreferencesMode.BACKUP);
            pdf.setArguments(mdPrefsArgs);
            pdf.showInActivity(this);
            return;
        }
        // The bin opens full screen; a backup path that is not a cloud folder gets the backups
        // subtitle, which onLocationChanged reads.
        if (FileEntry.BIN_URI.equals(uri)) {
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("FULL_SCR_FRAG", true);
        } else if (CloudUris.isBackupPath(uri) && !UriOps.isMsCloudFolder(uri)) {
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("xargs-appbar-subtitle-rid", R.string.fc_drive_backups_entry_title);
        } else {
            // Convert and invite run their own screens and return without opening anything in the
            // browser.
            if (TabUris.mdNavConvertUri.equals(uri)) {
                new ConnectivityCheckRunnable(this::pickFileToConvert, this).run();
                return;
            }
            if (FileEntry.INVITE_FRIENDS_URI.equals(uri)) {
                InviteFriendsDialogFragment.Companion.launchInvite(this, InviteFriendsDialogFragment.OpenedFrom.NavigationDrawer);
                return;
            }
        }
        super.openUriLegacy(uri, uriHint, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Called first so fragment transactions started by the results below are allowed.
        onStateNotSaved();
        // Request 7 opens the returned URI with its scroll target, using the result's extras as
        // arguments, and returns without calling the base class.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK && intent != null) {
                Uri data = intent.getData();
                Uri scrollToUri = (Uri) intent.getParcelableExtra("scrollToUri");
                if (Debug.check(data != null)) {
                    openUri(data, scrollToUri, intent.getExtras());
                }
            }
            return;
        }
        // Returning from the onboarding screen
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (intent != null && intent.getData() != null) {
                    Uri data = intent.getData();
                    if (!data.equals(FileEntry.ADD_ACCOUNT_URI)
                            && !data.equals(FileEntry.ADD_NETWORK_URI)) {
                        openUri(intent.getData(), null, null);
                    } else {
                        Bundle args = new Bundle();
                        args.putBoolean("SHOW_ADD_DIALOG", true);
                        openUri(intent.getData(), null, args);
                    }
                }
                onStartupHook();
                onNewIntent(getIntent());
                showPromoIfEligible();
                // Forces the listener to open my files even if a location change has just set
                // pendingTabSelection.
                navBarTabSet = true;
                bottomNavigation.setSelectedItemId(R.id.my_files);
                BaseApplication.getLoginInstance().postAutoSignIn(new BrowserTaskRunnable(this, 0));
                // Paired with onResume, which reloads the license when trialActive is true; here
                // it is reloaded when trialActive is false.
                if (!trialActive) {
                    LicenseManager.getInstance().reloadLicense(false);
                }
            } else {
                finish();
            }
        }
        // A cancelled request 6 or 8 that came back from BottomOfferOtherActivity writes 0 to
        // "install_offer_shown_once".
        if ((requestCode == 6 || requestCode == 8) && resultCode == RESULT_CANCELED) {
            ComponentName component;
            boolean fromOffer = intent != null && (component = intent.getComponent()) != null
                    && BottomOfferOtherActivity.class.getName().equals(component.getClassName());
            if (fromOffer) {
                BaseApplication.get().getSharedPreferences("intent_factory_preferences", Context.MODE_PRIVATE).edit()
                        .putInt("install_offer_shown_once", 0).apply();
            }
        }
        // Request 38 with "openedImage" counts an image view for the LorneZo prompt.
        if (requestCode == 38 && intent != null && intent.hasExtra("openedImage")) {
            LorneZo.Companion.showIfEligible(navigator, CountedAction.VIEW_IMAGE);
        }
        if (requestCode == 19 && resultCode == RESULT_CANCELED) {
            LicenseManager.getInstance().reloadLicense(false);
        }
        // Result of the upload picker
        if (requestCode == 35 && resultCode == RESULT_OK) {
            if (!NetworkUtils.isNetworkOnline()) {
                ErrorDialogs.showNoInternetDialog(this, null);
                return;
            }
            UploadPickerOption option = (UploadPickerOption) intent.getSerializableExtra("extra_picker_option");
            if (option != null) {
                Fragment fragment = getCurrentFragment();
                // A new folder is made in the current list when it is a BrivaRia other than recent
                // or shared content; elsewhere the name dialog is shown and onNameSubmitted
                // creates the folder at the cloud root.
                if (option == UploadPickerOption.FOLDER) {
                    if (fragment instanceof BrivaRia && !(fragment instanceof RecentFiles)
                            && !(fragment instanceof SharedFilesContentFragment)) {
                        ((BrivaRia) fragment).createNewFolder();
                    } else {
                        TransactionDialogFactory.createDialog(R.id.menu_new_folder, null, null,
                                BaseApplication.get().getString(R.string.default_new_folder_name), null)
                                .showInActivity(this);
                    }
                } else if (option == UploadPickerOption.UPLOAD) {
                    // The system picker allows several openable files of any type; request 34
                    // turns them into an upload below.
                    Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickIntent.setType("*/*");
                    pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(pickIntent, 34);
                } else {
                    String templateType = null;
                    String mimeType = null;
                    // The branch depends on the enum's declaration order: ordinals 0 to 2 pick a
                    // template type and its mime type, 4 starts a scan, and any other value is
                    // reported through Debug.wtf.
                    switch (option.ordinal()) {
                        case 0:
                            templateType = "Documents";
                            mimeType = "application/doc";
                            break;
                        case 1:
                            templateType = "Spreadsheet";
                            mimeType = "application/msexcel";
                            break;
                        case 2:
                            templateType = "Presentation";
                            mimeType = "application/powerpoint";
                            break;
                        case 4:
                            // Scan with an installed scanner app or offer to install one
                            String scannerLink = StoreLinks.getStoreLink("", 3);
                            // Nothing happens for a scan when getStoreLink returns null.
                            if (scannerLink != null) {
                                String scannerPackage = UiUtils.findInstalledPackage(KnownPackages.scannerPackages);
                                if (scannerPackage != null) {
                                    // An installed scanner is started with its own SCAN action and
                                    // ScanActivity for request 13; when that activity is not
                                    // found, the scanner app is opened without a result.
                                    Intent scanIntent = new Intent(scannerPackage + ".action.SCAN");
                                    scanIntent.setComponent(new ComponentName(scannerPackage,
                                            scannerPackage + ".ScanActivity"));
                                    try {
                                        startActivityForResult(scanIntent, 13);
                                    } catch (ActivityNotFoundException e) {
                                        // Without the scan action the scanner app is opened.
                                        AppUtils.launchPackage(scannerPackage);
                                    }
                                } else {
                                    // Without a scanner app an offer screen is shown for the store
                                    // link tagged with the source of request 13; an empty URL
                                    // shows nothing.
                                    String storeUrl = MonetizationUtils.addUtmParams(scannerLink,
                                            MonetizationUtils.getActionSourceName(13));
                                    if (!TextUtils.isEmpty(storeUrl)) {
                                        Intent offerIntent = IntentFactory.createOfferIntent(Uri.parse(storeUrl),
                                                null, false, BaseApplication.get().getString(R.string.pdf_extra_string),
                                                R.drawable.pdf_icon);
                                        offerIntent.putExtra("com.fenlerel.producttitle",
                                                BaseApplication.get().getString(R.string.scan_with_pdf_extra));
                                        offerIntent.putExtra("com.fenlerel.productdescription",
                                                BaseApplication.get().getString(R.string.install_to_scan));
                                        ActivityHelper.startActivitySafe(this, offerIntent);
                                    }
                                }
                            }
                            break;
                        default:
                            Debug.wtf(option.name());
                            break;
                    }
                    // Create a new document with an installed office app or offer to install one
                    if (templateType != null) {
                        String[] officePackages = KnownPackages.officePackages;
                        // Two lookups are made: one with 17603 and, if it finds nothing, one with
                        // -1. A package from the first opens the new-document URI with the
                        // template type as authority; one from the second gets the NEW_DOCUMENT
                        // action with the mime type.
                        String officePackage = UiUtils.findInstalledPackage(officePackages, 17603);
                        if (officePackage != null) {
                            Intent newFileIntent = new Intent();
                            newFileIntent.setAction(Intent.ACTION_VIEW);
                            newFileIntent.setComponent(new ComponentName(officePackage,
                                    Component.OfficeFileBrowser.launcherName));
                            newFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            newFileIntent.setData(FileEntry.NEW_DOCUMENT_URI.buildUpon().authority(templateType).build());
                            // The cast assumes the current fragment is a BasicBrivaRia whenever
                            // a template is chosen.
                            Uri currentUri = ((BasicBrivaRia) getCurrentFragment()).getCurrentUri();
                            // The document is saved in the current folder only on the my files tab
                            // or in a folder shared by me; otherwise it goes to the cloud root.
                            newFileIntent.putExtra("save_as_path",
                                    !TabUris.driveTabUri.equals(getCurrentTabUri()) && !isByMeSharedFolder()
                                            ? CloudUris.getRootUri() : currentUri);
                            ActivityHelper.startIntentFromApp(newFileIntent);
                        } else {
                            String anyOfficePackage = UiUtils.findInstalledPackage(officePackages, -1);
                            if (anyOfficePackage == null) {
                                // With no office app installed, the store page from FeatureFlags
                                // is opened; a null URL trips Debug.failIf.
                                String storeUrl = FeatureFlags.getOfficeAppUrl();
                                if (!Debug.failIf(storeUrl == null)) {
                                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ActivityHelper.startIntentFromApp(storeIntent);
                                }
                            } else {
                                ComponentName name = new ComponentName(anyOfficePackage,
                                        "com.fenlerel.office.EditorLauncher");
                                Intent newDocIntent = new Intent("com.fenlerel.office.OfficeIntent.NEW_DOCUMENT")
                                        .setComponent(name);
                                newDocIntent.setDataAndType(Uri.parse("foo://"), mimeType);
                                newDocIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    ActivityHelper.startIntentFromApp(newDocIntent);
                                } catch (Throwable e) {
                                    Debug.log(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Picked files are uploaded as copies; null args, meaning nothing was picked, skip the
        // paste.
        if (requestCode == 34 && resultCode == RESULT_OK) {
            PasteArgs args = createUploadArgs(intent);
            if (args != null) {
                getTaskManager().paste(args, this);
            }
        }
        // Scanned documents are moved into SoldaTra
        if (requestCode == 13 && resultCode == RESULT_OK) {
            PasteArgs args = createUploadArgs(intent);
            if (args != null) {
                // Scanned files are moved, not copied, and forceDuplicate is set; isMdPdfUpload
                // makes onPasteFinished name the file in its snackbar.
                args.isCut = true;
                args.isMdPdfUpload = true;
                args.showPdfFabDialog = false;
                args.forceDuplicate = true;
                getTaskManager().paste(args, this);
            }
        }
        if (requestCode == 37 && resultCode == RESULT_OK) {
            // The file picked in pickFileToConvert is handed to the converter with its name, and
            // request 5 is used for that screen.
            Intent convertIntent = new Intent(this, ConverterActivity.class);
            convertIntent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, intent.getData().toString());
            convertIntent.putExtra("converted_file_name", UriOps.getFileName(intent.getData()));
            convertIntent.putExtra("fromMDNavDrawer", true);
            startActivityForResult(convertIntent, 5);
        }
        // The base class sees every result except the early returns of request 7 and of request 35
        // while offline.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logLine(-1, "INTENT_RECEIVED", "SoldaTraFileBrowserWithDrawer.onCreate(" + SystemClock.elapsedRealtime() + "): " +
                IntentFactory.intentToString(getIntent()) + " callingActivity: " + getCallingActivity() + " " + MediaMountedReceiver.describeState());

        // Initialised before super.onCreate, which builds the views.
        OverlayController.initialize();
        super.onCreate(savedInstanceState);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        bottomNavigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);

        // The listeners are installed before setSelectedItemId below, so the restored selection
        // goes through them. A selection made to follow the location (pendingTabSelection) opens
        // nothing; a tap, or a selection forced with navBarTabSet, opens the tab.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            boolean followsLocation = pendingTabSelection && !navBarTabSet;
            pendingTabSelection = false;
            navBarTabSet = false;
            if (!followsLocation) {
                onTabSelected(item, false);
            }
            return true;
        });

        bottomNavigation.setOnNavigationItemReselectedListener(item -> {
            boolean followsLocation = pendingTabSelection && !navBarTabSet;
            pendingTabSelection = false;
            navBarTabSet = false;
            if (!followsLocation) {
                onTabSelected(item, true);
            }
        });

        // Restore the last selected tab only on a fresh start.
        if (savedInstanceState == null) {
            navBarTabSet = true;
            int lastSelectedBottomNavItem = AppPreferences.getDefault().getInt("nav_bar_last_tab_key", 0);
            bottomNavigation.setSelectedItemId(tabIndexToItemId(lastSelectedBottomNavItem));
        }

        TagManager.syncTags(false);

        // The first premium state seen, so refreshPremiumState reacts only to later changes.
        wasPremium = LicenseManager.getInstance().isPremium();

        Analytics.logEvent("app_open", "from", "FileBrowser");

        innerToolbar = (Toolbar) findViewById(R.id.inner_action_bar);
        // With a window decor action bar, the inner toolbar becomes the support action bar and
        // starts hidden.
        if (getSupportActionBar() instanceof WindowDecorActionBar) {
            setSupportActionBar(innerToolbar);
            innerToolbar.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {
            onBoardingCalled = savedInstanceState.getBoolean("onBoardingActivityCalled");
        }

        // When the window is not full screen it draws the system bar backgrounds and gets the
        // translucent status bar colour.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
        }

        moveButton = (Button) findViewById(R.id.move_analyzer);
        deleteButton = (Button) findViewById(R.id.delete_analyzer);
        moveDeleteButtonsLayout = findViewById(R.id.move_delete_buttons_layout);
        itemsSelectedText = (TextView) findViewById(R.id.move_delete_items_selected);
        adBannerContainer = findViewById(R.id.ad_banner_container);


        // trialActive records whether the EULA was accepted when the activity was created, and the
        // first-launch trial flag is cleared.
        trialActive = EulaUtils.isAccepted();
        PrefsUtils.putBooleanByName("prefsTrialVersionFC", "trialShownOnFirstLaunch", false);

        // Baseline for the plan hash check in onResume.
        licenseType = LicenseManager.getInstance().getPricingPlanHash();

        View clearSearch = searchLayout.findViewById(R.id.clear_search_text);
        clearSearch.setVisibility(View.VISIBLE);

        // The no-internet dialog appears only after the EULA, while offline, when not changing
        // theme and for a signed-in user.
        if (trialActive && !NetworkUtils.isNetworkOnline() && !changingTheme && BaseApplication.getLoginInstance().isLoggedIn()) {
            // No connection available
            ErrorDialogs.showNoInternetDialog(this, null);
        }

        // Prepare receiver for converted file notification.
        ConvertedFileHandler converterHandler = new ConvertedFileHandler(this, 0);
        // Converter change broadcasts are received from ON_START on and handled by
        // ConvertedFileHandler.
        new LifecycleReceiver(this,
                "com.fenlerel.converter.CONVERTER_CHANGED",
                IntentListenerBroadcaster.DEFAULT,
                Lifecycle.Event.ON_START,
                StartCall.NONE,
                new ReceiverIntentHandler(converterHandler));

        AccountReceiverFactory.ofIntentReceiver(this, new AccountChangeHandler(this, 0));

        BrowserSyncRunnable syncCompleteTask = new BrowserSyncRunnable(this, 0);
        new LoginSyncCompleteLifecycleReceiver(this,
                Lifecycle.Event.ON_START,
                loginKey -> {
                    syncCompleteTask.run();
                    return Unit.INSTANCE;
                });

        // Changed account data (such as the storage quota) refreshes the drawer.
        new AccountDataChangedLifecycleReceiver(this,
                Lifecycle.Event.ON_START,
                changedKeys -> {
                    // A change in account data, such as the storage quota, resets the drawer.
                    resetDrawerState();
                    return Unit.INSTANCE;
                });

        BaseApplication.getLoginInstance().postAutoSignIn(new BrowserTaskRunnable(this, 0));

        // Of the login events only logout acts, ending the timed screen the same way the
        // observer's onStop does.
        new LifecycleLoginListener(this, Lifecycle.Event.ON_CREATE, new ILogin.LoginStateListener() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginFinish() {
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLogout() {
                MDUsageEvents.Companion.reportTimeSpent();
                MDUsageEvents.currentEvent = null;
            }

            @Override
            public void onSessionExpired() {
            }

            @Override
            public void onNameChanged(@Nullable String name) {
            }

            @Override
            public void onTokenChanged(@Nullable String accountId) {
            }
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void onDestroy() {
        LannoVio bar = lannoVio;
        // The bar is cleaned and sessionShown is reset, which lets getFileList offer the skeleton
        // card again to the next instance.
        if (bar != null) {
            bar.clean();
            LannoVio.sessionShown = false;
        }

        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
        super.onDestroy();
    }

    @Override
    public void onLicenseChanged(boolean isPremium, int newLicenseType) {
        // The new plan is stored first, so the comparison in onResume stops firing.
        licenseType = newLicenseType;
        // A backup stopped for lack of storage with an upgrade offer marks the backup as having an
        // upsell.
        if (BackupManager.getError() == BackupError.NotEnoughStorageOfferUpgrade) {
            BackupController.INSTANCE.setHasUpSelling(true);
        }
        super.onLicenseChanged(isPremium, newLicenseType);
        // The bar is refreshed in a later main-thread message, after the base class has handled
        // the change; a bar cleared by then is skipped.
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LannoVio bar = lannoVio;
                if (bar == null) {
                    return;
                }
                bar.refresh();
            }
        });
        refreshPremiumState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("onBoardingActivityCalled", onBoardingCalled);
    }

    /**
     * Opens content stored by the referrer receiver once permissions were handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Neither the request code nor the results are read. A content URI and mime type stored by
        // the referrer receiver are read and their keys removed, so they are used once.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String referrerMimetype;
        Uri uri = null;
        try {
            String referrerUri = ReferrerReceiver.Storage.prefs.getString("com.fenlerel.office.referrer_info_content_uri", null);
            if (!TextUtils.isEmpty(referrerUri)) {
                SharedPreferences.Editor editor = ReferrerReceiver.Storage.prefs.edit();
                editor.remove("com.fenlerel.office.referrer_info_content_uri");
                editor.apply();
                uri = Uri.parse(referrerUri);
            }

            referrerMimetype = ReferrerReceiver.Storage.prefs.getString("com.fenlerel.office.referrer_info_content_mimetype", null);
            if (!TextUtils.isEmpty(referrerMimetype)) {
                SharedPreferences.Editor editor = ReferrerReceiver.Storage.prefs.edit();
                editor.remove("com.fenlerel.office.referrer_info_content_mimetype");
                editor.apply();
            } else {
                referrerMimetype = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            referrerMimetype = null;
        }

        // Audio types open the music player and viewer types the image viewer proxy; for any other
        // type the URI is dropped.
        if (uri != null) {
            Intent finalIntent = new Intent();
            if (IntentFactory.isMusicPlayerType(null, referrerMimetype)) {
                finalIntent.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.files.MusicPlayerActivity"));
                finalIntent.setData(uri);
                ActivityHelper.startActivitySafe(this, finalIntent);
            } else if (IntentFactory.isViewerType(null, referrerMimetype)) {
                finalIntent.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.files.ImageViewerProxyActivity"));
                finalIntent.setData(uri);
                ActivityHelper.startActivitySafe(this, finalIntent);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        // Leaving a theme change clears the loading state before the base class resumes.
        if (changingTheme) {
            setLoadingState(false, false);
        }
        super.onResume();

        RateDialogManager.checkAppVersion();
        TagManager.getFloat("rateDialogShowAfterFeedbackDays", 300.0F);

        // Onboarding starts once per activity, with the launch intent's action passed along; its
        // result comes back as request 4.
        if (OnBoardingActivity.shouldShowOnboarding() && !onBoardingCalled) {
            onBoardingCalled = true;
            Intent onBoardingIntent = new Intent(SoldaTraBrowser.this, OnBoardingActivity.class);
            onBoardingIntent.putExtra("EXTRA_RESULT_ACTION", getIntent().getAction());
            startActivityForResult(onBoardingIntent, 4);
        }

        // A chat invite is handled when one is waiting and no deep link is pending, or when
        // chatInvitePending is set.
        if ((ChatManager.pendingInvite != null && !pendingDeepLink) || chatInvitePending) {
            handleChatInvite(null, null);
        }
        LicenseManager license = LicenseManager.getInstance();

        if (!premiumScreenShown) {
            // The trial dialog is shown for a trial user who is not premium, once thanks to
            // premiumScreenShown.
            boolean showTrialWhenReady = license.isTrial2() && !license.isPremium();
            if (showTrialWhenReady) {
                premiumScreenShown = true;
                navigator.show(new TrialDialogPresenter());
            }
        }

        refreshPremiumState();
        // The online license check runs only for a signed-in user whose check is due.
        if (BaseApplication.getLoginInstance().isLoggedIn() && license.isTimeForRecheck()) {
            license.reloadLicense(false);
        }

        LannoVio abar = lannoVio;
        if (abar != null) {
            abar.resume();
        }

        // With trialActive set from onCreate, the license is reloaded on every resume.
        if (trialActive) {
            LicenseManager.getInstance().reloadLicense(false);
        }

        // A plan hash that differs from licenseType, for a change made while paused, goes through
        // onLicenseChanged as a live change would.
        if (LicenseManager.getInstance().getPricingPlanHash() != licenseType) {
            onLicenseChanged(LicenseManager.getInstance().isPremium(), LicenseManager.getInstance().getPricingPlanHash());
        }
        GoPremiumMD.Launcher.startBackgroundSync(GoPremiumMD.Companion);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return Boolean.TRUE;
    }

    @Override
    public void onPause() {
        // Dismiss showcases before the activity is paused.
        LannoVio alongBar = lannoVio;
        // Both the bar's showcase and the upload hint's showcase are hidden, the hint's only when
        // the bar exists.
        if (alongBar != null) {
            ShowcaseHintPresenter showcase = alongBar.getShowcase();
            if (showcase != null) {
                showcase.hideShowcase(true);
            }
            showcase = hintTooltip.showcaseState;
            if (showcase != null) {
                showcase.hideShowcase(true);
            }
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        final ILogin lg = BaseApplication.getLoginInstance();
        // A signed-out user gets an automatic sign-in on each start, unless a redirect is showing
        // or the EULA is not accepted.
        if (!lg.isLoggedIn() && !isRedirectShowing()) {
            if (EulaUtils.isAccepted()) {
                lg.postAutoSignIn(new BrowserTaskRunnable(this, 0));
            }
        }
        // Each start looks for new camera media to back up.
        BaseApplication.mainHandler.post(SoldaTraBrowser::checkBackup);
    }

    /**
     * Until a camera folder has been found once, an enabled backup scans for it; otherwise the
     * backup check service looks for new or changed files.
     */
    public static void checkBackup() {
        // The flag is read while holding the controller's lock; the scan or update check then runs
        // outside it.
        BackupController controller = BackupController.INSTANCE;
        boolean cameraDirFoundOnce;
        synchronized (controller) {
            cameraDirFoundOnce = controller.config.cameraDirFoundOnce;
        }
        if (!cameraDirFoundOnce && controller.isBackUpOn()) {
            controller.startCameraScan(false);
        } else {
            BackupManager.startUpdateCheck();
        }
    }

    public final void openShortcut(@NonNull Uri uri, @NonNull Uri highlightUri) {
        // Shortcut arguments ask the list to highlight highlightUri once it is scrolled to.
        Bundle args = new Bundle();
        args.putBoolean("xargs-shortcut", true);
        args.putBoolean("highlightWhenScrolledTo", true);
        openUri(uri, highlightUri, args);
    }

    @Override
    public void onNameSubmitted(final Bundle args, NameDialogFragment.NameDlgType dlgType, final String filenamePart) {
        // Offline, the no-internet dialog is shown and nothing is created.
        if (!NetworkUtils.isNetworkOnline()) {
            // No connection available
            ErrorDialogs.showNoInternetDialog(this, null);
            return;
        }
        // Only new-folder names act; the args bundle is ignored.
        if (dlgType == NameDialogFragment.NameDlgType.NewFolder) {
            new ResultTask<FileEntry>() {
                // Folders named here are created at the cloud root, not in the folder on screen.
                public Uri folderUri = CloudUris.getRootUri();

                @Override
                public FileEntry compute() {
                    FileEntry result;
                    try {
                        // The account API creates the folder, using a duplicate name when needed;
                        // an exception is logged and gives null, which shows nothing.
                        result = (FileEntry) UriOps.accountApi.createDuplicateFolderIfNeededMSCloudSyncImpl(folderUri, filenamePart);
                    } catch (Exception e) {
                        Debug.wtf(e);
                        result = null;
                    }
                    return result;
                }

                @Override
                public void onPostExecute(FileEntry e) {
                    if (e != null) {
                        // A null parent makes onEntryOpened report the folder as created at the
                        // cloud root.
                        SoldaTraBrowser.this.onEntryOpened(e, null);
                    }
                }
            }.executeAsync();
        }
    }

    @Override
    public void runOpenTask(final Intent intent, String extraLocation) {
        DebugLog.logLine(3, "RateDialog", "incrementNumLaunches");
        // The rate dialog prefs are loaded on first use; the launch count then goes up by one and
        // any error while counting is ignored, so opening the file goes on.
        if (RateDialogManager.prefs == null) {
            RateDialogManager.prefs = PrefsUtils.getPrefs("rate_dialog_prefs");
        }
        try {
            int numLaunches = RateDialogManager.prefs.getInt("num_launches", 0) + 1;
            PrefsUtils.putInt(RateDialogManager.prefs, "num_launches", numLaunches);
        } catch (Throwable ignored) {
        }

        // In multi-window mode the file opens in an adjacent window as a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // iWork files are opened in a new task.
        if (intent.getType() != null && intent.getType().contains("application/x-iwork")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The open runs at once on the calling thread, not posted.
        OpenIntentRunnable launch = new OpenIntentRunnable(this, extraLocation, intent);
        launch.run();
    }

    public final void showPromoIfEligible() {
        // The promo is considered only after the EULA, for a signed-in user, while the first flow
        // is active, and runs once TagManager is ready.
        if (EulaUtils.isAccepted() && BaseApplication.getLoginInstance().isLoggedIn() && FirstFlowController.isActive2()) {
            TagManager.runWhenReady(new androidx.core.widget.a_2(this, 5), null);
        }
    }

    //-------------------------------------------------------
    // Agitation bar/card support.

    @Override
    public LannoVio getLannoVio() {
        return lannoVio;
    }

    @Override
    public boolean handleUri(Uri contentUri) {
        Debug.fail();
        return true;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPremiumScreenShown(@NonNull PremiumScreenShown ev) {
        // The event gets the default screen before the premium screen starts.
        ev.setScreen(SerialNumber2MD.getDefaultScreen());
        GoPremiumMD.Companion.startScreen(this, ev);
    }

    @Override
    @Deprecated
    public void showDeepLinkError(@NonNull String deepLink, @Nullable String text) {
        // Only logged through Debug.wtf; nothing is shown.
        Debug.wtf("use PremiumScreenShown " + deepLink + " - " + text);
    }

    /**
     * Every instanceof check in this class sees the unwrapped fragment. When the back stack top is
     * a SharedFilesFragment, its content fragment is returned, so shared folders count as
     * BrivaRia or SharedFilesContentFragment here, never as the wrapper.
     */
    @Override
    public Fragment getCurrentFragment() {
        // check if this is wrapped in a SharedFilesFragment
        Fragment fragment = super.getCurrentFragment();
        if (fragment instanceof SharedFilesFragment) {
            fragment = ((SharedFilesFragment) fragment).getContentFragment();
        }

        return fragment;
    }

    /**
     * Opens the location of a shared link: the entry's folder for own files,
     * the shared files tab otherwise.
     */
    @Override
    public void applyShareResult(LinkOpener.OpenLinkRequest req) {
        // Trace: a file from another account opens the shared tab in WithMe mode and highlights
        // the file; an own folder opens itself; an own file opens its parent with the file
        // highlighted.
        final FileEntry lastFile = req.entry;
        Bundle args = new Bundle();
        args.putBoolean("highlightWhenScrolledTo", true);
        args.putBoolean("MD_BROWSER_TAB", true);
        args.putBoolean("xargs-force-trivial-location-change", true);

        Uri startUri;
        if (!lastFile.isOwnAccount()) {
            startUri = TabUris.sharedTabUri;
            args.putSerializable("SharedFilesType", SharedType.WithMe);
        } else if (lastFile.isDirectory()) {
            startUri = lastFile.getUri();
        } else {
            startUri = UriOps.getParentUri(lastFile.getUri());
        }
        openUri(startUri, lastFile.isDirectory() ? null : lastFile.getUri(), args);

        // A shared folder is opened on top of the shared files tab.
        if (!lastFile.isDirectory() || lastFile.isOwnAccount()) {
            return;
        }
        final Bundle args2 = new Bundle();
        args2.putBoolean("xargs-is-shared", true);
        args2.putSerializable("xargs-shared-type", SharedType.WithMe);
        SharedFilesFragment.Companion.putAppBarSubtitle(lastFile, args2);
        // The shared folder opens with shared WithMe arguments and the subtitle set by
        // SharedFilesFragment.
        openUri(lastFile.getUri(), null, args2);
    }

    /**
     * Returns true when the path segment following "sharelink" is "i".
     */
    @Override
    public boolean isLinkAllowed(Uri uri) {
        // Trace: for /x/sharelink/i/abc the loop stops with i = 2 and parts.get(2) is "i", so
        // true. Without "sharelink", or with it as the last segment, i reaches the size and the
        // result is false.
        String customSubdomain = null;
        List<String> parts = uri.getPathSegments();

        if (parts != null) {
            int i = 0;
            for (String current : parts) {
                i++;
                if (ObjectsCompat.equals(current, "sharelink")) {
                    break;
                }
            }

            if (i < parts.size()) {
                customSubdomain = parts.get(i);
            }
        }

        return ObjectsCompat.equals(customSubdomain, "i");
    }

    @NonNull
    public final Snackbar makeSnackbar(@NonNull CharSequence text) {
        View snackbarParent = findViewById(R.id.snackbar_placeholder);
        return AppUtils.makeSnackbar(snackbarParent, text);
    }

    @Override
    public void showSelectedCount(int numSelected) {
        // Zero selected still sets the text, with quantity 0, and disables both buttons.
        boolean hasSelection = numSelected > 0;
        if (hasSelection) {
            itemsSelectedText.setText(getResources().getQuantityString(R.plurals.items_selected, numSelected,
                    numSelected));
        } else {
            itemsSelectedText.setText(getResources().getQuantityString(R.plurals.items_selected, 0, 0));
        }

        deleteButton.setEnabled(hasSelection);
        moveButton.setEnabled(hasSelection);
    }

    @Override
    public void onPasteFinished(PrivoViaManager.OpType op, PrivoViaManager.OpResult result, List<FileEntry> entries, @Nullable PasteArgs args, Throwable failure) {
        final PrivoViaManager.OpResult SUCCESS = PrivoViaManager.OpResult.Success;
        View snackbarParent = findViewById(R.id.snackbar_placeholder);

        // For every operation the FAB is invalidated and an open bin list reloads.
        invalidateFab();
        // the bin's restore, delete and empty: its list shows what the bin holds now
        if (getCurrentFragment() instanceof BinFragment) {
            ((BinFragment) getCurrentFragment()).scheduleRefresh();
        }

        if (op == PrivoViaManager.OpType.Paste) {
            // skipCanceledOpMsg suppresses all messages for this paste, including the success one.
            if (args != null && args.skipCanceledOpMsg) {
                return;
            }

            if (result == PrivoViaManager.OpResult.Cancelled && snackbarParent != null) {
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, BaseApplication.getStringById(R.string.upload_file_canceled_msg));
                sb.show();
                return;
            }
            if (result != SUCCESS && snackbarParent != null) {
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, BaseApplication.getStringById(R.string.box_net_err_upload_failed));
                sb.show();
                return;
            }

            // Each successful upload counts one UPLOAD_FILE action, even with no entries.
            CountedAction action = CountedAction.UPLOAD_FILE;
            action.increment();

            if (entries.isEmpty()) {
                return;
            }
            // Trace: three uploaded files give the plural message with 3 and the folder name; a
            // scanned PDF upload names the first file instead.
            boolean oneEntry = entries.size() == 1;
            Uri targetUri = args.targetFolder.uri;
            List<LocationInfo> locs = UriOps.getLocationInfo(targetUri);
            if (targetUri == null || locs == null || locs.isEmpty()) {
                Debug.fail();
                return;
            }
            String folderName = locs.get(locs.size() - 1).name;
            String msg = BaseApplication.getPluralString(R.plurals.files_uploaded_to_v2, entries.size(), entries.size(), folderName);
            if (args.isMdPdfUpload) {
                msg = BaseApplication.getStringWithArgs(R.string.new_item_location,
                        UriOps.getFileName(entries.get(0).getUri()), folderName);
            }

            if (snackbarParent != null) {
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, msg);
                sb.addCallback(new LorneZoSnackbarCallback(action, navigator));
                // A single entry passes its URI to the action listener; several pass null.
                addSnackbarAction(sb, oneEntry ? entries.get(0).getUri() : null, targetUri);
                sb.show();
            }

            Fragment f = getCurrentFragment();
            if (!(f instanceof BrivaRia))
                return;

            BrivaRia df = (BrivaRia) f;
            // Highlight a single uploaded file when its folder is shown.
            Uri currentUri = df.getCurrentUri();
            // A single uploaded file is highlighted when its target folder or the recent list is
            // on screen; for several files that list is read again.
            if (oneEntry && (targetUri.equals(currentUri) || CloudUris.isRecentFilesUri(currentUri))) {
                df.setScrollTarget(entries.get(0).getUri());
            } else if (targetUri.equals(currentUri) || CloudUris.isRecentFilesUri(currentUri)) {
                // Several files are not highlighted; the list on screen is reloaded so they
                // appear.
                df.scheduleRefresh();
            }
        } else if (op == PrivoViaManager.OpType.PermanentDelete) {
            if (result == SUCCESS) {
                String message = BaseApplication.getPluralString(R.plurals.bin_after_delete_from_bin_snack_bar_text, entries.size(), entries.size());
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, message);
                sb.show();
            }
        } else if (op == PrivoViaManager.OpType.BinRestore) {
            if (result == SUCCESS) {
                String message = BaseApplication.getPluralString(R.plurals.bin_after_restore_from_bin_snack_bar_text, entries.size(), entries.size());
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, message);
                sb.addCallback(new LorneZoSnackbarCallback(CountedAction.RESTORE_FROM_BIN, navigator));
                sb.show();
            }
        } else if (op == PrivoViaManager.OpType.DeleteToBin) {
            if (result == SUCCESS) {
                String message = BaseApplication.getPluralString(R.plurals.bin_after_move_to_bin_snack_bar_text, entries.size(), entries.size());
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, message);
                // Undo restores the same entries from the bin, with this activity as the listener
                // for the result.
                sb.setAction(R.string.undo, v -> getTaskManager().restore(entries, FileEntry.BIN_URI, this));
                sb.show();
            }
        } else if (op == PrivoViaManager.OpType.EmptyBin) {
            if (result == SUCCESS) {
                String message = BaseApplication.getStringById(R.string.bin_now_empty);
                Snackbar sb = AppUtils.makeSnackbar(snackbarParent, message);
                sb.show();
            }
        }
    }

    /**
     * Read in the background task started by onCustomIntent to decide the upgrade offer.
     */
    public static boolean canUpgrade() {
        return LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium();
    }

    /**
     * Returns an intent opening the bin when the referrer asked for it.
     */
    @Override
    public Intent getReferrerIntent() {
        Map<String, String> map = ReferrerReceiver.Storage.readParams();
        // Without the "open_soldatra_bin" parameter there is no intent. The parameter is removed
        // and the rest written back, so the bin opens once per referrer.
        if (map.remove("open_soldatra_bin") == null)
            return null;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(FileEntry.BIN_URI);
        // The intent targets this activity by class name and carries the bin URI as its data.
        intent.setClassName(this,
                "com.fenlerel.files.SoldaTraBrowser");

        ReferrerReceiver.Storage.writeParams(map);

        return intent;
    }

    @Override
    public void updateBarsVisibility() {
        super.updateBarsVisibility();
        // Full screen fragments hide the bottom navigation and its divider.
        int visibility = isFullScreenFragment() ? View.GONE : View.VISIBLE;
        bottomNavigation.setVisibility(visibility);
        findViewById(R.id.toolbar_divider).setVisibility(visibility);
    }

    @Override
    public void applyTheme() {
        setTheme(R.style.Theme_FileBrowser);
    }

    @Override
    public Fragment getSafRequestFragment(Uri uri, @Nullable Bundle extras) {
        // Action URIs return a DummyFragment after starting their screen or dialog, so no list is
        // pushed for them.
        if (FileEntry.ACCOUNTS_URI.equals(uri))
            return new AccountFilesFragment();

        if ("go_premium".equalsIgnoreCase(uri.getScheme())) {

            // When premium is blocked no screen is shown, and the dummy fragment is still
            // returned.
            if (!FeatureFlags.isPremiumBlocked()) {
                if ("storage-progress-nav".equals(uri.getAuthority())) {
                    PremiumScreenShown ps = new PremiumScreenShown();
                    ps.setSource(PremiumTracking.Source.NAV_DRAWER_STORAGE_PROGRESS_UPGRADE);
                    onPremiumScreenShown(ps);
                } else {
                    PremiumScreenShown ps = new PremiumScreenShown();
                    ps.setSource(PremiumTracking.Source.NAV_DRAWER_UPGRADE);
                    onPremiumScreenShown(ps);
                }
            }
            return new DummyFragment();
        }
        if ("go_premium_notification".equalsIgnoreCase(uri.getScheme())) {
            // The host picks the popup: 50 GB, unused files, three months, personal, a premium
            // suffix that opens subscriptions with the authority as source, or an empty host,
            // which trips Debug.fail.
            if ("promo_popup_50_gb".equalsIgnoreCase(uri.getHost())
                    || "promo_popup_50_gb_notification".equalsIgnoreCase(uri.getHost())) {
                GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_5_GB, uri).show(getSupportFragmentManager(), "premiumPopupTag");
            } else if ("promo_popup_unused_files".equalsIgnoreCase(uri.getHost())) {
                GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_UNUSED_FILES, uri).show(getSupportFragmentManager(), "premiumPopupTag");
            } else if ("promo_popup_3_months".equalsIgnoreCase(uri.getHost())) {
                GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_3_MONTHS, uri).show(getSupportFragmentManager(), "premiumPopupTag");
            } else if ("promo_popup_personal".equalsIgnoreCase(uri.getHost()) || "promo_popup_personal_notification".equalsIgnoreCase(uri.getHost())) {
                showPersonalPopup(uri);
            } else if (GoPremiumDialog$Type.isPremiumUriSuffix(uri.getHost())) {
                GoPremiumActivity.startFcSubscriptionsWithSource(this, (uri.getAuthority() != null) ? uri.getAuthority() : "");
            } else if (TextUtils.isEmpty(uri.getHost())) {
                Debug.fail();
            }

            return new DummyFragment();
        }

        if (uri.getScheme().equals("vault")) {
            // Vault access is requested only when the location on screen is not already in the
            // vault.
            Uri currentUri = currentLocation.uri;

            boolean inVault = VaultUtils.isVaultUri(currentUri);

            if (!inVault) {
                Vault.requestAccess(this, new ResultDispatcher(this));
            }

            return new DummyFragment();
        } else if ("PersonalPromo".equalsIgnoreCase(uri.getLastPathSegment())) {
            showPersonalPopup(uri);
            return new DummyFragment();
        } else if (uri.getScheme().equals("screenshots")) {
            // The screenshots folder opens only when it is found; otherwise only the dummy
            // fragment results.
            Uri screenshots = UriUtils.getScreenshotsFolderUri();
            if (screenshots != null) {
                openUri(screenshots, null, extras);
            }
            return new DummyFragment();
        }

        return super.getSafRequestFragment(uri, extras);
    }

    @Override
    public void handleDeepLink(Intent i, String action, boolean fromConverter, String data, Uri deepLinkTargetUri) {
        DebugLog.logLine(-1, "INTENT_RECEIVED",
                "SoldaTraFileBrowserWithDrawer.onNewIntent(" + SystemClock.elapsedRealtime() + "): " +
                        IntentFactory.intentToString(i) + " callingActivity: " + getCallingActivity() + " " + MediaMountedReceiver.describeState());

        // While onboarding is due, premium deep links are not handled here. Hosts shown as popups
        // or premium suffixes are left to getSafRequestFragment; any other host opens
        // subscriptions with the host as source.
        if (!OnBoardingActivity.shouldShowOnboarding() && i != null && i.getData() != null) {
            Uri uri = i.getData();
            // Open the premium screen for hosts that are not shown as popups.
            if ("go_premium".equals(uri.getScheme()) || "go_premium_notification".equals(uri.getScheme())) {
                String uriPath = uri.getHost();

                if (!("promo_popup_50_gb".equalsIgnoreCase(uriPath) ||
                        "promo_popup_unused_files".equalsIgnoreCase(uriPath) ||
                        "promo_popup_50_gb_notification".equalsIgnoreCase(uriPath) ||
                        "promo_popup_3_months".equalsIgnoreCase(uriPath) ||
                        "promo_popup_personal".equalsIgnoreCase(uriPath) ||
                        "promo_popup_personal_notification".equalsIgnoreCase(uriPath) ||
                        GoPremiumDialog$Type.isPremiumUriSuffix(uriPath))) {
                    GoPremiumActivity.startFcSubscriptionsWithSource(this, uriPath);
                }
            }
        }

        if ("GoPremium.test.NOTIFICATION_STORAGE_IS_FULL_NO_BACKUP".equals(i.getAction())) {
            // The test action simulates a full storage upload error; off the main thread it runs
            // at once, on it in a background task.
            Runnable uploadTask = BackupUploadTask::simulateNotEnoughStorage;

            if (ThreadUtils.isMainThread()) {
                VoidTask task = new VoidTask(uploadTask);
                task.start();
            } else {
                uploadTask.run();
            }
        }

        final Uri uri = i.getData();

        if (null != uri) {
            // The invite link is consumed here and does not reach the base class.
            if (uri.toString().equals(InviteFriendsDialogFragment.Companion.getINVITE_LINK())) {
                return;
            }
        }

        final Uri trash = FileEntry.BIN_URI;
        // A bin link opens the bin directly.
        if (trash.equals(uri)) {
            openUri(trash, null, null);
            return;
        }
        super.handleDeepLink(i, action, fromConverter, data, deepLinkTargetUri);
    }

    /**
     * The personal-plan popup is needed only while the user is not premium.
     */
    public final void showPersonalPopup(Uri uri) {
        // Premium users get nothing; otherwise the personal popup is shown for this URI.
        if (!LicenseManager.getInstance().isPremium()) {
            GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_PERSONAL, uri)
                    .showForUri(uri, getSupportFragmentManager());
        }
    }

    /**
     * The converter of the drawer: a file is picked first (request 37), then converted.
     */
    public final void pickFileToConvert() {
        // The file saver picks a file starting at the cloud root; request 37 in onActivityResult
        // sends it to the converter.
        Intent intent = new Intent(this, com.fenlerel.office.FileSaver.class);
        intent.putExtra("path", CloudUris.getRootUri());
        intent.putExtra("mode", com.fenlerel.office.FileSaverMode.PickFile);
        startActivityForResult(intent, 37);
    }

    @Override
    public DrawerController createDrawerCallback() {
        // The drawer is driven by NavDrawerController for this activity.
        return new NavDrawerController(this);
    }
}
