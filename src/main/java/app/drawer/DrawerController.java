/*
 * Supplies the navigation drawer's entry-listener behaviour and builds its list. The constructor
 * stores the activity, queues the given LinkInterceptor handlers and registers for license
 * changes; a license change waits for TagManager and then calls updateDrawer. updateDrawer works
 * through the NavDrawerHelper held in drawerHelper: it fills a list of headers and entries, hands
 * it to the helper's adapter, sizes the drawer, and then restores a pending selection or selects
 * the current location. Taps and long presses reach onEntryLongClicked and onEntryHovered, which
 * offer the entry to each handler in list order. The selection callbacks are fixed no-ops, because
 * the drawer keeps its own selection through NavDrawerHelper.
 */
package app.drawer;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.cloud.api.CloudCallTask;
import app.browser.vault.EntryActionListener;
import app.connect.login.FeatureFlags;
import app.core.NavDrawerController;
import app.prefs.PrefsCache;
import app.tagmanager.TagManager;
import app.util.FileUtils2;
import changelog.ChangelogDialog;
import app.util2.DialogUtils;
import flags.AppFlags;
import storage.StorageSpaceInfo;
import app.concurrent.BackgroundThread;

import accounts.CloudUris;

import com.fenlerel.MDDrawerEntry;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.backup.BackupAction;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.TabUris;
import com.fenlerel.libfilemng.BackupConfig;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ConnectLoginNavEntry;
import com.fenlerel.libfilemng.entry.SideBarEmptyEntry;
import com.fenlerel.libfilemng.entry.SideBarHeaderEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.DebugPaymentsDialog;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base class for the common navigation drawer functionality
 */
public abstract class DrawerController
        implements EntryActionListener, LicenseChangeReceiver.LicenseListener, DrawerLayout.DrawerListener {

    /**
     * Context of this controller. Should be {@link Activity}.
     */
    public final Activity activity;

    /**
     * Handlers keep the order they are passed in, and onEntryLongClicked and onEntryHovered offer
     * entries to them in that order. The handlers list already exists here because field
     * initializers run before the constructor body.
     */
    public DrawerController(Activity activity, LinkInterceptor... baseHandlers) {
        this.activity = activity;
        for (LinkInterceptor handler : baseHandlers) {
            handlers.add(handler);
        }

        // Registers this controller for license changes, which rebuild the drawer through
        // onLicenseChanged.
        new LicenseChangeReceiver(this).register();
    }

    @Override
    public final void onSelectionChanged() {
        // Calls checkAssert with false, marking this callback as unexpected for the drawer.
        Debug.checkAssert(false); // The drawer has no selection.
    }

    @Override
    public final void onActionModeClosed() {
    }

    @Override
    public final boolean onEntryTouched(FileEntry fe, View anchorView) {
        return false;
    }

    @Override
    public final void onEntrySelected(FileEntry fe) {
    }

    /**
     * @return Uri?
     */
    @Override
    public final Uri getPreviewUri() {
        return null;
    }

    @Override
    public final boolean isSelectionActive() {
        return false;
    }

    @Override
    public final boolean hasSelection() {
        return false;
    }

    @Override
    public final void clearSelection() {
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    /**
     * Upgrade entry built by the latest updateDrawer that had storage info. It is null when the
     * user cannot upgrade, and it keeps its previous value while storage info is absent.
     */
    public MDDrawerEntry drawerEntry;

    /**
     * Entry position to select on the next rebuild; -1 means none. updateDrawer resets it to -1
     * after using it, and a value of 0 is not applied because only positions above zero are
     * restored.
     */
    public int selectedPosition = -1;
    /**
     * Link interceptors consulted in order; the first one to return true consumes a long press.
     */
    public ArrayList<LinkInterceptor> handlers = new ArrayList<>();
    /**
     * Assigned by NavDrawerHelper's constructor; updateDrawer does nothing while this is null.
     */
    public NavDrawerHelper drawerHelper;

    /**
     * Called when a sidebar entry is long-clicked.
     * @param fe FileEntry represented by passed view
     * @param v view that triggered this method
     */
    @Override
    public final boolean onEntryLongClicked(@NonNull FileEntry fe, @NonNull View v) {
        //Process pre-interception of links
        for (LinkInterceptor handler : handlers) {
            // The first handler that reports the entry handled ends processing, so later handlers
            // and the built-in cases below never see that entry.
            if (handler.intercept(this, true /* longClick */, fe)) {
                return true;
            }
        }

        //Long-pressing settings resets the backup state
        if (FeatureFlags.isEnabled("backup_reset") && fe.getUri().equals(FileEntry.settingsUri)) {
            // The whole reset runs while holding the monitor of the BackupController instance.
            BackupController backupController = BackupController.INSTANCE;
            synchronized (backupController) {
                // When the user is logged out nothing is reset, yet the toast below still shows
                // and the long press is still consumed.
                if (BaseApplication.getLoginInstance().isLoggedIn()) {
                    // Clears the stored config and replaces it with a fresh BackupConfig that
                    // records device info. It then turns backup off, enqueues the pending-files
                    // list call without a callback and runs the reset action on a background
                    // thread.
                    PrefsCache.putValue(BackupController.getConfigPath(), null);
                    (backupController.config = new BackupConfig()).saveDeviceInfo();
                    backupController.setBackUpOn(false);
                    ((CloudCallTask) BaseApplication.getLoginInstance().getFilesApi().listPending()).enqueue(null);
                    new BackgroundThread(BackupAction.resetAction).start();
                }
            }
            BaseApplication.showShortToast("Reset backup settings");
            return true;
        }

        //Payments debug dialog
        if (LicenseManager.paymentsDebugEnabled) {
            DialogUtils.showDialog(new DebugPaymentsDialog(activity));
            return true;
        }
        // False tells the caller that the long press was not handled.
        return false;
    }

    @Override
    public final boolean onEntryHovered(@NonNull FileEntry fe, @NonNull View v) {
        // Hover passes longClick false, so handlers treat it like a tap. The first handler that
        // handles it stops the loop, and the method reports false either way.
        for (LinkInterceptor handler : handlers) {
            if (handler.intercept(this, false /* longClick */, fe)) {
                break;
            }
        }
        return false;
    }

    @Override
    public final void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public final void onDrawerStateChanged(int newState) {

    }

    /**
     * Refreshes the drawer once the tag manager is ready
     */
    @Override
    public final void onLicenseChanged(boolean tierChanged, int proVerIdx) {
        // Waits for TagManager because updateDrawer reads a TagManager value to decide whether the
        // invite section appears.
        TagManager.runWhenReady(this::updateDrawer, null);
    }

    /**
     * Rebuilds the drawer list, e.g. after the storage figure changed.
     */
    public final void refreshNavigation() {
        updateDrawer();
    }

    /**
     * Build list of drawer links(adapter) and save reference for further changes
     */
    public final void updateDrawer() {
        // Does nothing until a helper is attached, off the main thread, or once the activity is
        // finishing.
        NavDrawerHelper h = drawerHelper;

        if (h == null) {
            return;
        }

        if (!AppFlags.isMainThread()) {
            return;
        }

        if (h.controller.activity == null || h.controller.activity.isFinishing()) {
            return;
        }

        // The RecyclerView is looked up and wired to the helper's adapter only on the first
        // rebuild; later calls reuse it.
        if (h.recyclerView == null) {
            h.recyclerView = h.controller.activity.findViewById(R.id.navigation_list);
            h.recyclerView.setLayoutManager(new LinearLayoutManager(h.controller.activity));
            h.recyclerView.setAdapter(h.adapter);

            // With no item animator, each full rebuild swaps rows without change animations.
            h.recyclerView.setItemAnimator(null);
        }

        // These casts assume a NavDrawerController hosted by SoldaTraBrowser; any other host
        // throws ClassCastException.
        NavDrawerController navDrawerController = (NavDrawerController) h.controller;
        SoldaTraBrowser browser = (SoldaTraBrowser)navDrawerController.activity;

        ArrayList<FileEntry> entries = new ArrayList<>();

        // Login button
        String accountName = BaseApplication.getLoginInstance().getDisplayName();
        // A null display name becomes an empty label, so the login entry is always the first item
        // in the list.
        ConnectLoginNavEntry loginNavButton = new ConnectLoginNavEntry(accountName != null ? accountName : "");
        entries.add(loginNavButton);
        // the header above the list reads the session again
        browser.findViewById(R.id.drawer_header).invalidate();

        CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId());

        // Storage figures come from the NavDrawerController's state. When that state is null, the
        // whole storage section is left out, including the upgrade button or its placeholder.
        StorageSpaceInfo storageSpaceInfo = navDrawerController.navDrawerState;

        if (storageSpaceInfo != null) {
            // Both values are divided by the same 2^30, so the ratios below equal
            // usedBytes/totalBytes; the division only converts units.
            float gb = 1024 * 1024 * 1024;
            float driveUsedBytes = ((float) storageSpaceInfo.usedBytes) / gb;
            float driveTotalBytes = ((float) storageSpaceInfo.totalBytes) / gb;

            // The label uses formatted byte sizes of used and total space, not the gigabyte
            // floats.
            String s = BaseApplication.getStringWithArgs(R.string.space_used_2, FileUtils2.formatFileSize(storageSpaceInfo.usedBytes, 0, false), FileUtils2.formatFileSize(navDrawerController.navDrawerState.totalBytes, 0, false));

            // Example: 4.6 GB used of 5 GB gives 92. The same ratio, computed in the other order
            // on the next line, also rounds to 92, which is above 90, so spaceLow is true and the
            // alert layout is chosen.
            final int percentage = Math.round(driveUsedBytes / driveTotalBytes * 100);
            final boolean spaceLow = Math.round(driveUsedBytes * 100 / driveTotalBytes) > 90;
            entries.add(new SideBarHeaderEntry("STORAGE_PROGRESS"));
            // The bar value is clamped to 1..100, so a usage of 0.3% still shows as 1. With a zero
            // total, the division yields NaN or infinity; Math.round turns these into 0 or
            // Integer.MAX_VALUE, and the clamp brings them to 1 or 100.
            entries.add(new MDDrawerEntry(browser.getString(R.string.fenlerel_cloud_title), Uri.parse("go_premium://").buildUpon().authority("storage-progress-nav").build(), s, Math.max(1, Math.min(percentage, 100)), spaceLow));
            @LayoutRes int layoutId = spaceLow ? R.layout.upgrade_space_btn_nav_drawer_alert : R.layout.upgrade_space_btn_nav_drawer;
            // A fresh upgrade entry is built on each rebuild when upgrading is possible and
            // cleared otherwise, so drawerEntry matches the latest check.
            if (SoldaTraBrowser.canUpgrade()) {
                navDrawerController.drawerEntry = new MDDrawerEntry(Uri.parse("go_premium://"), layoutId);
            } else {
                navDrawerController.drawerEntry = null;
            }

            MDDrawerEntry upgradeEntry;
            upgradeEntry = navDrawerController.drawerEntry;

            if (upgradeEntry != null) {
                entries.add(upgradeEntry);
            } else {
                // An empty entry takes the upgrade button's slot when there is no upgrade entry.
                entries.add(new SideBarEmptyEntry());
            }
        }

        entries.add(new SideBarHeaderEntry("CONVERT"));
        entries.add(
                new SpecialEntry(browser.getString(R.string.converter_nav_drawer_button),
                        R.drawable.ic_convert, TabUris.mdNavConvertUri,
                        null, R.layout.navigation_list_item));

        // Utilities
        entries.add(new SideBarHeaderEntry("UTILITIES"));
        // Entries that need extra flags get them through xargs, a Bundle built with bundleOf from
        // key/value pairs.
        BaseEntry e = new SpecialEntry(browser.getString(R.string.fc_drive_backups_entry_title),
                R.drawable.ic_backups, CloudUris.getBackupsRootUri(),
                null, R.layout.navigation_list_item);
        e.xargs = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("xargs-shortcut", true));
        entries.add(e);
        e = new SpecialEntry(browser.getString(R.string.offline),
                R.drawable.ic_avail_offline, FileEntry.offlineUri,
                null, R.layout.navigation_list_item);
        e.xargs = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("FULL_SCR_FRAG", true));
        entries.add(e);
        entries.add(new SpecialEntry(browser.getString(R.string.bin),
                R.drawable.ic_delete, FileEntry.mdbinUri,
                null, R.layout.navigation_list_item));

        // The invite section appears only when TagManager holds a non-empty dynamic link; the
        // empty-string default hides it.
        if (!TextUtils.isEmpty(TagManager.getStringOrDefault("inviteFriendsDynamicLink", ""))) {
            entries.add(new SideBarHeaderEntry("INVITE FRIENDS"));
            entries.add(new SpecialEntry(browser.getString(R.string.friends_invite_title),
                    R.drawable.ic_share_with_friends, FileEntry.inviteFriendsUri,
                    null, R.layout.navigation_list_item));
        }

        // Long-pressing the settings entry in this section triggers the backup reset in
        // onEntryLongClicked when that feature flag is on.
        entries.add(new SideBarHeaderEntry("SETTINGS"));
        entries.add(new SpecialEntry(browser.getString(R.string.nav_drawer_help_and_feedback),
                R.drawable.ic_help, FileEntry.helpFeedbackUri,
                null, R.layout.navigation_list_item));
        entries.add(new SpecialEntry(browser.getString(R.string.settings),
                R.drawable.ic_settings, FileEntry.settingsUri,
                null, R.layout.navigation_list_item));

        // need to add empty entry so that last item is visible when the last item is selected
        entries.add(new SideBarEmptyEntry());

        DrawerLayout drawerLayout = h.drawerLayout;
        // Skips the rebuild only when the drawer is open and the new list matches the current one.
        // An open drawer whose entries changed is still rebuilt.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)
                && DirectoryLoader.sameEntries(h.adapter.entries, entries)) {
            // don't update data when sidebar is opened, otherwise the user might get
            // confused while selecting an entry
        } else {
            ChangelogDialog.getNewFeaturesUris();
            // The selection is rebuilt from the new entries with an empty selected set, so no row
            // keeps its highlight from the previous list unless one is selected below.
            h.adapter.selection = DirectoryLoader.buildSelection(entries, null, Collections.EMPTY_SET, "navdr");
            h.adapter.setEntries(entries, DirViewMode.List, DirSort.Nothing);

            //Set fitting size
            TwoPaneMaterialLayout twoPaneLayout = h.getTwoPaneLayout();
            // getTwoPaneLayout returns null when the activity has no split view, and then no panel
            // listener is added.
            if (twoPaneLayout != null) {
                final DrawerPanelListener l = new DrawerPanelListener(twoPaneLayout);
                twoPaneLayout.panelSlideListeners.add(l);
            }

            final int screenW = BaseApplication.get().getResources().getDisplayMetrics().widthPixels;
            final int screenH = BaseApplication.get().getResources().getDisplayMetrics().heightPixels;
            final int min = Math.min(screenW, screenH);
            // The drawer width is the shorter screen side minus the right-spacing dimension,
            // capped at five times the tablet increment dimension. For example, on a 1080x1920
            // screen the base is 1080 minus that spacing.
            final int maxWidthPx = (int) Math.min((int) (min - BaseApplication.get().getResources().getDimension(R.dimen.fb_material_design_drawer_vertical_spacing_right)), BaseApplication.get().getResources().getDimension(R.dimen.material_design_stdinc_tablet) * 5);
            // The width is applied only if the drawer root exists in this layout.
            View drawerRootView = h.controller.activity.findViewById(R.id.navigation_drawer_root);
            if (drawerRootView != null) {
                ViewGroup.LayoutParams lp = drawerRootView.getLayoutParams();
                lp.width = maxWidthPx;
                drawerRootView.setLayoutParams(lp);
            }

            // restore a pending selection, otherwise select the current location
            if (VersionCompatibilityUtils.shouldRestoreSelection()) {
                // A pending position above 0 is selected and consumed. Selecting it returns early,
                // so the location-based selection below is skipped.
                int pendingPosition = h.controller.selectedPosition;
                if (pendingPosition > 0) {
                    h.selectEntry(pendingPosition);
                    h.controller.selectedPosition = -1;
                    return;
                }
            }
            // Otherwise the entry that matches the last known location is selected through
            // scrollToLocation.
            if (h.location != null) {
                h.scrollToLocation(h.location);
            }
        }
    }

}
