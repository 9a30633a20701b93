/*
 * Shows images full screen in a swipeable pager, with bars that toggle and a bottom toolbar for
 * share, properties, delete and wallpaper. onCreate takes the image Uri from saved state or the
 * intent, works out a parent folder, and calls setupImageSource once the EULA is accepted and no
 * permission request is pending. With a parent, a directory loader reports back through
 * onResultLoaded, which fills uris and entryCache and sets the pager; without one, only the
 * current Uri is paged. Delete and move run through the task manager after findNextImageUri sets
 * pendingUri, and onPasteFinished then reloads, reselects that image, or finishes.
 */
package app.imageload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import navigation.BrowserView;
import navigation.ShortcutNavigator;
import navigation.WallpaperCropHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.fc_common.backup.CallbackAdapter;
import com.fenlerel.fc_common.imageviewer.ImageFragment;
import com.fenlerel.fc_common.imageviewer.SplitToolbar;
import com.fenlerel.fc_common.imageviewer.CustomPhotoView;
import com.fenlerel.fc_common.imageviewer.ViewPagerFix;
import com.fenlerel.files.ActivityCallbacks;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.libfilemng.EulaDialogHelper;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.rate_dialog.CountedAction;
import com.fenlerel.provider.EntryUriProvider;

import app.accounts.RateDialogManager;
import app.accounts.CloudHelper;
import app.cloud.api.DispatchingClickListener;
import app.core.BasePermissionCallback;
import app.dialogs.TransactionDialogFactory;
import app.filebrowser.actions.DialogDismissDelegate;
import app.filebrowser.actions.PendingOpFragment;
import app.connect.ThemeUtils;
import app.filemanager.DeleteResultDialogs;
import app.soldatra.dir.MdBrivaRiaDelegate;
import app.prefs.AccountReceiverFactory;
import debugging.DebugConfig;
import app.tagmanager.TagManager;
import app.util.UriUtils;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import accounts.CloudUris;
import eula.EulaUtils;
import filesource.FileEntry;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageViewActivity extends PendingOpFragment implements DirectoryLoader.DirectoryLoaderListener, BrowserView, PasteResultListener, ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener, DeleteResultDialogs.DeleteResultCallback, WallpaperCropHelper.ActivityLauncher, DialogDismissHandler.HandlerProvider, DirectoryChooserFragment.ChooserCallbacks {
    /**
     * shareEntry passes this through Objects.requireNonNull, so sharing throws
     * NullPointerException while it is still null.
     */
    public static Object sharedState;
    public View decorView;
    /**
     * Read from the IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR extra. When true, onCreate hides the bottom
     * toolbar and inflates no menu into it, and updateShareMenu returns at once.
     */
    public boolean hideActionsToolbar = false;
    /**
     * Folder of the current image. When non-null, setupImageSource loads the whole folder and the
     * delete menu may be added; a "lib" scheme marks the properties dialog with FakeSearchUri.
     */
    public Uri parentUri;
    public ProgressBar progressBar;
    public ViewPagerFix pager = null;
    /**
     * Created in onCreate and released then set to null in onDestroy; delete, move and share all
     * go through it.
     */
    public PrivoViaManager taskManager = null;
    /**
     * Set the first time onResume attaches the EULA dialog, so the dialog is attached only once;
     * after that, each onResume with the EULA accepted calls presenter.onHidden.
     */
    public boolean adsRequested = false;
    /**
     * Starts at -1. onResultLoaded stores the selected page here, and onPause refreshes it from
     * the pager only when it is already at least 0.
     */
    public int currentPosition = -1;
    /**
     * Page list shared with the pager adapter, whose constructor replaces it, so an index here is
     * a pager position. Entries with the "ad" scheme are ad pages, not images.
     */
    public List<Uri> uris = null;
    /**
     * Image to select after the next load, set by findNextImageUri before a delete or move.
     * onResultLoaded clears it, as do a cancelled operation and a move of zero items.
     */
    public Uri pendingUri = null;
    /**
     * The image being shown. onPause moves it to the pager's current page so a reload or restore
     * picks the same image.
     */
    public Uri currentUri = null;
    public Toolbar toolbar = null;
    /**
     * Stays null until setupImageSource runs with a parent folder; null means single-image mode in
     * refreshContent and onResume.
     */
    public ImageFilesFragment directoryFragment = null;
    /**
     * Maps a page Uri to its FileEntry. onResultLoaded replaces it with a fresh map on each load,
     * and getCurrentEntry adds entries it builds.
     */
    public HashMap entryCache = new HashMap();
    public SplitToolbar bottomToolbar = null;
    /**
     * True while system bars and toolbars are hidden; hideSystemUi sets it and toggleBars flips
     * it.
     */
    public boolean uiHidden = false;
    /**
     * Time of the last accepted share click; a new click within 2000 ms of it is ignored.
     */
    public long lastShareClickTime = 0;
    public boolean openedFromFileManager = false;
    public final FileBrowserActivity.CallbackStub browseState = new FileBrowserActivity.CallbackStub();
    public AdLogic interstitialAd = AdHelper.createAdLogic(AdvertisingApi.AdType.INTERSTITIAL);
    /**
     * Time of the previous showInterstitial call, written on every call, not only when an ad is
     * scheduled.
     */
    public long lastInterstitialCheck = 0;
    /**
     * Whether this viewer should show interstitial ads, taken from TagManager flags in onCreate or
     * from saved state.
     */
    public boolean showInterstitial = false;
    /**
     * Handler returned by getDismissHandler; onResume also uses it to attach the EULA dialog and
     * to report it hidden.
     */
    public DialogDismissDelegate presenter = new DialogDismissDelegate(this, new PrivoViaListener(this));
    /**
     * Set while a delayed ad post is pending, so a second call cannot queue another; the posted
     * runnable clears it.
     */
    public boolean interstitialScheduled = false;

    /**
     * Feeds the pager. Its constructor stores the given list as the activity's uris, so
     * getCurrentEntry, onPageSelected and findNextImageUri index the same list the pager shows.
     */
    public final class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fragmentManager, List<Uri> list) {
            super(fragmentManager);
            ImageViewActivity.this.uris = list;
        }

        /**
         * After the fragment is removed, clears any Glide requests tied to the container unless
         * the activity is already destroyed; every exception from that cleanup is swallowed.
         */
        @Override
        public final void destroyItem(@NonNull ViewGroup viewGroup, int position, @NonNull Object object) {
            super.destroyItem(viewGroup, position, object);
            if (ImageViewActivity.this.isDestroyed()) {
                return;
            }
            try {
                ImageViewActivity activity = ImageViewActivity.this;
                Objects.requireNonNull(activity, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(activity);
                Objects.requireNonNull(requestManager);
                requestManager.clear(viewGroup);
            } catch (Exception ignored) {
            }
        }

        @Override
        public final int getCount() {
            List<Uri> list = ImageViewActivity.this.uris;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public final Fragment getItem(int position) {
            // Stays -1 when no cached entry exists, so the fragment gets no timestamp.
            long timestamp = -1L;
            if (position >= 0 && position < ImageViewActivity.this.uris.size()) {
                // An "ad" page gets the ad fragment, which is null when createAdFragment cannot
                // load its class.
                if (ImageViewActivity.this.uris.get(position).getScheme().equals("ad")) {
                    return ImageViewActivity.this.createAdFragment();
                }
                Uri uri = ImageViewActivity.this.uris.get(position);
                FileEntry fileEntry = (FileEntry) ImageViewActivity.this.entryCache.get(uri);
                FileId fileId = CloudUris.getFileId(uri);
                // A cached entry supplies both timestamp and file id; otherwise the id comes from
                // CloudUris for the Uri alone.
                if (fileEntry != null) {
                    timestamp = fileEntry.getTimestamp();
                    fileId = fileEntry.getId();
                }
                return ImageFragment.newInstance(ImageViewActivity.this.uris.get(position), timestamp, fileId);
            }
            // An out-of-range position falls back to showing currentUri.
            Uri uri = ImageViewActivity.this.currentUri;
            return ImageFragment.newInstance(uri, -1L, CloudUris.getFileId(uri));
        }
    }

    /**
     * Callers pass alpha 0.8 and offset 0 to show a bar, and alpha 0 with minus the height for the
     * top bar or plus the height for the bottom bar to slide it off screen.
     */
    public final void animateToolbar(Toolbar toolbar, float alpha, float translationY) {
        toolbar.animate().alpha(alpha).translationY(translationY);
    }

    /**
     * Returns true only when a permission request was issued, which makes onCreate hold off
     * setupImageSource. Only file Uris and content Uris with authority "media" are checked; others
     * return false at once.
     */
    public final boolean checkStoragePermission() {
        boolean hasReadStoragePermission = BaseApplication.hasReadStoragePermission();
        boolean hasMediaStoragePermission = BaseApplication.hasMediaStoragePermission();
        boolean isLocalImage = "file".equals(this.currentUri.getScheme()) || ("content".equals(this.currentUri.getScheme()) && "media".equals(this.currentUri.getAuthority()));
        if (!isLocalImage) {
            return false;
        }
        CallbackAdapter callbackAdapter = new CallbackAdapter(this, 1);
        // Example: media permission held but not read permission, so READ_EXTERNAL_STORAGE is
        // requested.
        if (!hasReadStoragePermission && hasMediaStoragePermission) {
            requestPermissions(callbackAdapter, "android.permission.READ_EXTERNAL_STORAGE");
            return true;
        }
        // No request is needed with media permission, below Marshmallow, or with write permission;
        // otherwise WRITE_EXTERNAL_STORAGE is requested.
        if (BaseApplication.hasMediaStoragePermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || BaseApplication.hasWriteStoragePermission()) {
            return false;
        }
        requestPermissions(callbackAdapter, "android.permission.WRITE_EXTERNAL_STORAGE");
        return true;
    }

    /**
     * Loads the ad fragment class by reflection and returns null on any failure, logging a missing
     * class and printing other throwables.
     */
    public final Fragment createAdFragment() {
        try {
            return (Fragment) Class.forName("com.fenlerel.libfilemng.fragment.imageviewer.AdImageFragment").newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("ImageViewActivity", "" + e);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * findNextImageUri runs first so the reload after the delete can land on a neighbouring image;
     * the result arrives in onPasteFinished.
     */
    public final void deleteEntry(@NonNull FileEntry fileEntry) {
        findNextImageUri();
        FileEntry[] entries = {fileEntry};
        this.taskManager.delete(entries, entries[0].getContentUri(), true, this);
    }

    // Picks the closest non-ad page before the current one, or else after it, to show once the current image is gone.
    public final void findNextImageUri() {
        int currentItem = this.pager.getCurrentItem();
        for (int i = currentItem - 1; i >= 0; i--) {
            if (!"ad".equals(this.uris.get(i).getScheme())) {
                this.pendingUri = this.uris.get(i);
                break;
            }
        }
        // The forward search runs only when the backward one found nothing. Example: uris [a, ad,
        // b] at b selects a; [b, ad, c] at b skips the ad and selects c. With no other image,
        // pendingUri stays null and onPasteFinished finishes the activity.
        if (this.pendingUri == null) {
            while (true) {
                currentItem++;
                if (currentItem >= this.uris.size()) {
                    break;
                } else if (!"ad".equals(this.uris.get(currentItem).getScheme())) {
                    this.pendingUri = this.uris.get(currentItem);
                    return;
                }
            }
        }
    }

    @Override
    public final void finish() {
        // Clears the flag before finishing.
        if (this.showInterstitial) {
            this.showInterstitial = false;
            AdLogic adLogic = this.interstitialAd;
        }
        super.finish();
    }

    /**
     * Returns the cached entry for the pager's current page when present. Otherwise it builds one
     * from currentUri, not from the page Uri: file Uris through UriOps, content Uris as a
     * ContentEntry, and null for any other scheme.
     */
    public final FileEntry getCurrentEntry() {
        int currentItem = this.pager.getCurrentItem();
        if (this.uris != null && currentItem >= 0 && currentItem < this.uris.size()) {
            Uri uri = this.uris.get(this.pager.getCurrentItem());
            if (this.entryCache.containsKey(uri)) {
                return (FileEntry) this.entryCache.get(uri);
            }
        }
        String scheme = this.currentUri.getScheme();
        FileEntry fileEntry = null;
        if ("file".equals(scheme)) {
            fileEntry = UriOps.getEntry(this.currentUri, null);
        } else if ("content".equals(scheme)) {
            fileEntry = new ContentEntry(this.currentUri, false);
        }
        // Only non-null entries are cached, under currentUri.
        if (fileEntry != null) {
            this.entryCache.put(this.currentUri, fileEntry);
        }
        return fileEntry;
    }

    private String getIsInChatKey() {
        return "is_image_from_chat";
    }

    /**
     * Reading the extra can throw for a bad intent; the throwable is reported, all extras are
     * dropped and false is returned.
     */
    private boolean isImageFromChat() {
        try {
            return getIntent().getBooleanExtra(getIsInChatKey(), false);
        } catch (Throwable th) {
            Debug.assertCause(th);
            getIntent().replaceExtras((Bundle) null);
            return false;
        }
    }

    /**
     * Marks the UI hidden and picks one of two flag sets, depending on light navigation bar
     * support from Android O_MR1 on.
     */
    public final void hideSystemUi() {
        this.uiHidden = true;
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && ThemeUtils.supportsLightNavBar(this) ? 3862 : 3846;
        this.decorView.setSystemUiVisibility(flags);
    }

    /**
     * Moves the current entry into the folder at uri through the task manager, with
     * findNextImageUri run first so a neighbour is shown afterwards, and returns true.
     */
    @Override
    public final boolean openDirectory(Uri uri) {
        findNextImageUri();
        FileEntry currentEntry = getCurrentEntry();
        this.taskManager.cutAndPasteDirect(new Uri[]{currentEntry.getUri()}, currentEntry.getContentUri(), uri, this, false);
        return true;
    }

    /**
     * Runs on the main thread, posting there when called from another thread. A folder is reloaded
     * through its loader; in single-image mode setupImageSource is called instead.
     */
    public final void refreshContent() {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                ImageViewActivity imageViewActivity = ImageViewActivity.this;
                DirectoryLoader directoryLoader = imageViewActivity.directoryFragment;
                if (directoryLoader != null) {
                    directoryLoader.onContentChanged();
                } else {
                    imageViewActivity.setupImageSource();
                }
            }
        };
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Clears and reinflates the base menu on each call, so moving between pages can add or drop
     * the delete actions.
     */
    public final void rebuildMenu() {
        this.bottomToolbar.getMenu().clear();
        this.bottomToolbar.inflateMenu(R.menu.image_activity_down_toolbar);
        // Delete actions appear only when there is a parent folder and the current entry reports
        // isDeletable.
        if (this.parentUri != null && getCurrentEntry() != null && getCurrentEntry().isDeletable()) {
            this.bottomToolbar.inflateMenu(R.menu.image_activity_down_toolbar_delete);
        }
        updateShareMenu();
        this.bottomToolbar.invalidate();
    }

    /**
     * Two paths: with a parent and no loader yet, it starts a folder load; otherwise it pages only
     * the current image.
     */
    public final void setupImageSource() {
        Uri uri = this.parentUri;
        if (uri != null) {
            uri.getScheme();
        }
        if (this.parentUri != null && this.directoryFragment == null) {
            this.directoryFragment = new ImageFilesFragment(this.parentUri);
            Bundle extras = getIntent().getExtras();
            // Sort defaults to Name when the intent has no EULA_SORT_BY value, and reverse order
            // defaults to false.
            Serializable sort = DirSort.Name;
            ExecutorService executor = AppUtils.executor;
            if (extras != null) {
                Serializable sortExtra = extras.getSerializable("EXTRA_SORT_BY");
                if (sortExtra != null) {
                    sort = sortExtra;
                }
            }
            DirSort dirSort = (DirSort) sort;
            boolean reverse = extras != null ? extras.getBoolean("EXTRA_SORT_REVERSE", false) : false;
            this.directoryFragment.setSort(dirSort, reverse);
            DirectoryLoader directoryLoader = this.directoryFragment;
            // The loader must still have the empty listener before this activity takes it over;
            // loaded results then arrive in onResultLoaded.
            Debug.checkAssert(directoryLoader.listener == DirectoryLoader.EMPTY_LISTENER);
            directoryLoader.listener = this;
            this.directoryFragment.initLoader(LoaderManager.getInstance(this));
            this.directoryFragment.enableHiddenFiles();
        } else {
            // Called to put the current image's entry into entryCache before the pager asks for
            // it.
            getCurrentEntry();
            this.uris.add(this.currentUri);
            this.pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), this.uris));
            rebuildMenu();
        }
    }

    /**
     * Offers the share options first; when showShareOptions returns false, the entry is shared
     * directly.
     */
    public final void shareEntry(FileEntry fileEntry) {
        Object state = sharedState;
        PrivoViaManager privoViaManager = this.taskManager;
        Objects.requireNonNull(state);
        if (!SoldaTraBrowser.showShareOptions(this, fileEntry, privoViaManager)) {
            MdBrivaRiaDelegate.Companion.share(this, privoViaManager, new FileEntry[]{fileEntry});
        }
    }

    /**
     * Every call stamps lastInterstitialCheck, so a call schedules an ad only when at least 1000
     * ms passed since the previous call and none is pending. Example: calls at 10,000 and 10,400
     * ms; the second is dropped. The ad runs 3000 ms later only if the provider result is valid.
     */
    public final synchronized void showInterstitial() {
        if (this.showInterstitial) {
            long currentTimeMillis = System.currentTimeMillis();
            long lastCheck = this.lastInterstitialCheck;
            this.lastInterstitialCheck = currentTimeMillis;
            if (!this.interstitialScheduled && currentTimeMillis - lastCheck >= 1000) {
                this.interstitialScheduled = true;
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (((AdHelper.AdProviderResult) AdHelper.createEmptyResult()).isValid()) {
                                Objects.toString(ImageViewActivity.this.interstitialAd);
                                AdLogic adLogic = ImageViewActivity.this.interstitialAd;
                                if (adLogic != null) {
                                    adLogic.showInterstitialAd();
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        // Cleared even when showing the ad throws, so later calls can schedule
                        // again.
                        ImageViewActivity.this.interstitialScheduled = false;
                    }
                }, 3000L);
            }
        }
    }

    /**
     * Does nothing in TV mode unless fixed density is in use. Otherwise it flips uiHidden along
     * with the system UI flags and slides the toolbars.
     */
    public final void toggleBars() {
        boolean keepBottomToolbar;
        if (DeviceUtils.isTvMode() && !VersionCompatibilityUtils.useFixedDensity()) {
            return;
        }
        if (this.uiHidden) {
            this.uiHidden = false;
            View view = this.decorView;
            int flags = 1792;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && ThemeUtils.supportsLightNavBar(this)) {
                flags = 1808;
            }
            view.setSystemUiVisibility(flags);
        } else {
            hideSystemUi();
        }
        // The bottom toolbar is left alone when uris is empty, or when the page is an ad and
        // actions are not hidden; otherwise it follows the top toolbar.
        if (!this.uris.isEmpty() && (!this.uris.get(this.pager.getCurrentItem()).getScheme().equals("ad") || this.hideActionsToolbar)) {
            keepBottomToolbar = false;
        } else {
            keepBottomToolbar = true;
        }
        if (!this.uiHidden) {
            animateToolbar(this.toolbar, 0.8f, 0.0f);
        } else {
            Toolbar toolbar = this.toolbar;
            animateToolbar(toolbar, 0.0f, -toolbar.getHeight());
        }
        if (!keepBottomToolbar) {
            if (!this.uiHidden) {
                animateToolbar(this.bottomToolbar, 0.8f, 0.0f);
                return;
            }
            SplitToolbar splitToolbar = this.bottomToolbar;
            animateToolbar(splitToolbar, 0.0f, splitToolbar.getHeight());
        }
    }

    /**
     * From Android P on, with actions shown, hides the set-as-wallpaper item.
     */
    public final void updateShareMenu() {
        if (this.hideActionsToolbar || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        this.bottomToolbar.getMenu().findItem(R.id.set_as_wallpaper).setVisible(false);
        this.bottomToolbar.invalidate();
    }

    @Override
    public final void attachBaseContext(Context context) {
        // In fixed-density mode the configuration is overridden to 420 dpi before the base context
        // attaches, so resources load at that density.
        if (VersionCompatibilityUtils.useFixedDensity()) {
            Configuration configuration = new Configuration();
            configuration.densityDpi = 420;
            applyOverrideConfiguration(configuration);
        }
        super.attachBaseContext(context);
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final boolean saveEntries(FileEntry[] fileEntries) {
        Debug.assertNow();
        return false;
    }

    @Override
    public final boolean canNavigateUp() {
        return false;
    }

    /**
     * The move chooser was pointed at the locked vault and closed itself; the image stays where
     * it is and the viewer goes on showing it.
     */
    @Override
    public final void onVaultClosed() {
    }

    @Override
    public final void cancelOperation() {
        Debug.assertNow();
    }

    @Override
    public final boolean isLargeScreen() {
        return DialogUtils.isLargeScreen(this, false);
    }

    @Override
    public final void closeSearch() {
    }

    @Override
    public final boolean consumeBackPress() {
        return false;
    }

    @Override
    public final void dismissDialogs() {
    }

    @Override
    public final DialogDismissHandler getDismissHandler() {
        return this.presenter;
    }

    /**
     * This viewer has no bottom or action button, search field, path label, root, content or app
     * bar view, so these getters return null.
     */
    @Override
    public final Button getBottomButton() {
        return null;
    }

    @Override
    public final Button getActionButton() {
        return null;
    }

    @Override
    public final LocalSearchEditText getSearchEditText() {
        return null;
    }

    /**
     * The task manager serves as host data, the same object getTaskManager returns.
     */
    @Override
    public final Object getHostData() {
        return this.taskManager;
    }

    @Override
    public final LongPressMode getLongPressMode() {
        return LongPressMode.Nothing;
    }

    @Override
    public final TextView getPathLabel() {
        return null;
    }

    @Override
    public final View getRootView() {
        return null;
    }

    @Override
    public final View getContentView() {
        return null;
    }

    @Override
    public final AppBarLayout getAppBarLayout() {
        return null;
    }

    @Override
    @Nullable
    public final Set<Uri> getSelection() {
        return null;
    }

    @Override
    public final PrivoViaManager getTaskManager() {
        return this.taskManager;
    }

    public final boolean hideInitialSearchBar() {
        return false;
    }

    /**
     * Selection, search, picker and loading states are fixed here: the viewer reports ready and
     * never collapsed, selecting, searching or loading.
     */
    @Override
    public final boolean isAllSelected() {
        return false;
    }

    @Override
    public final boolean isCollapsed() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isEntrySelectable(FileEntry fileEntry) {
        return false;
    }

    @Override
    public final boolean isInSelectionMode() {
        return false;
    }

    @Override
    public final boolean isMultiSelecting() {
        return false;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final boolean isPickerMode() {
        return false;
    }

    @Override
    public final boolean isRootVisible() {
        return false;
    }

    public final boolean isSearchOpened() {
        return false;
    }

    @Override
    public final boolean isSearchVisible() {
        return false;
    }

    @Override
    public final void navigateTo(Uri uri, Uri parent, Bundle bundle) {
        ShortcutNavigator.openUri(this, uri, parent, bundle);
    }

    @Override
    public final boolean saveEntry(Uri uri, Uri parent, @Nullable FileEntry fileEntry, String name, String extension, String mimeType) {
        Debug.assertNow();
        return false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The counted action and the OK result with openedImage are set before the isFinishing
        // check, so the caller gets the result even when the activity closes at once.
        if (RateDialogManager.isCountedActionsEnabled()) {
            CountedAction.VIEW_IMAGE.increment();
            Intent intent = new Intent();
            intent.putExtra("openedImage", true);
            setResult(Activity.RESULT_OK, intent);
        }
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_image_view);
        TextView textView = (TextView) findViewById(R.id.text_view_no_image);
        this.pager = (ViewPagerFix) findViewById(R.id.image_view_pager);
        this.pager.addOnPageChangeListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_view);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_image_viewer_up_toolbar);
        this.toolbar.setNavigationOnClickListener(new DispatchingClickListener(this, 2));
        // Without a custom status bar, the window draws a translucent status bar colour.
        if (!DialogUtils.hasCustomStatusBar(this, false)) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        this.bottomToolbar = (SplitToolbar) findViewById(R.id.toolbar_image_viewer_down_toolbar);
        this.decorView = getWindow().getDecorView();
        // The viewer starts with bars hidden, which sets uiHidden.
        hideSystemUi();
        // A restored activity reads Uris and flags from saved state; a new one reads them from the
        // intent.
        if (bundle != null) {
            this.currentUri = (Uri) bundle.getParcelable("UriImage");
            this.parentUri = (Uri) bundle.getParcelable("UriParent");
            this.showInterstitial = bundle.getBoolean("ShowInterstitial", false);
            this.openedFromFileManager = bundle.getBoolean("openedFromFC", false);
        } else {
            this.currentUri = getIntent().getData();
            // A content Uri is replaced by its resolved form when UriOps returns one.
            if ("content".equals(this.currentUri.getScheme())) {
                Uri fileUri = UriOps.resolveContentUri(this.currentUri, false, true);
                if (fileUri != null) {
                    this.currentUri = fileUri;
                }
            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.hideActionsToolbar = extras.getBoolean("IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR", false);
            }
            if (this.hideActionsToolbar) {
                ViewUtils.hideGone(this.bottomToolbar);
            }
            // A caller-supplied parent selects the internal interstitial flag, except for chat
            // images, whose parent is dropped so only that image is shown.
            if (extras != null && extras.containsKey("UriParent")) {
                this.parentUri = (Uri) extras.get("UriParent");
                if (!isImageFromChat()) {
                    this.showInterstitial = TagManager.getBoolean("showInterstitialAdImageViewerInternal", false);
                    this.openedFromFileManager = false;
                } else {
                    this.parentUri = null;
                }
            } else {
                Intent intent = getIntent();
                Bundle intentExtras;
                // Opening through open_with_app or open_with_type also counts as internal; any
                // other launch uses the external flag.
                if (intent != null && (intentExtras = intent.getExtras()) != null && (intentExtras.getBoolean("open_with_app", false) || intentExtras.getBoolean("open_with_type", false))) {
                    this.showInterstitial = TagManager.getBoolean("showInterstitialAdImageViewerInternal", false);
                    this.openedFromFileManager = false;
                } else {
                    this.showInterstitial = TagManager.getBoolean("showInterstitialAdImageViewerExternal", false);
                }
            }
            if (!this.currentUri.getScheme().equals("content")) {
                ActivityCallbacks callbacks = DebugConfig.callbacks;
                getIntent();
                Objects.requireNonNull(callbacks);
            }
            if (this.parentUri == null && this.currentUri.getScheme().equals("file")) {
                String uriString = this.currentUri.toString();
                int lastIndexOf = uriString.lastIndexOf(File.separator);
                this.parentUri = Uri.parse(lastIndexOf == -1 ? null : uriString.substring(0, lastIndexOf + 1));
            }
        }
        this.taskManager = new PrivoViaManager(this, this, null);
        this.uris = new ArrayList<>();
        // Menus are inflated only when actions are shown, with the delete menu added when a parent
        // is known.
        if (!this.hideActionsToolbar) {
            this.bottomToolbar.inflateMenu(R.menu.image_activity_down_toolbar);
            if (this.parentUri != null) {
                this.bottomToolbar.inflateMenu(R.menu.image_activity_down_toolbar_delete);
            }
            this.bottomToolbar.setOnMenuItemClickListener(this);
            updateShareMenu();
        }
        // Images are loaded only once the EULA is accepted and no permission request is pending.
        if (EulaUtils.isAccepted() && !checkStoragePermission()) {
            setupImageSource();
        }
        // Schedules an interstitial when the flag set above allows it.
        showInterstitial();
        // In fixed-density mode toggleBars runs once, flipping the bars back to visible after
        // hideSystemUi.
        if (VersionCompatibilityUtils.useFixedDensity()) {
            toggleBars();
        }
        // A change of account reloads the images.
        AccountReceiverFactory.ofRunnable(this, this::refreshContent);
    }

    @Override
    public final void onResultLoaded(@Nullable DirLoadResult result) {
        if (result == null) {
            return;
        }
        if (Debug.assertCause(result.error)) {
            return;
        }
        this.entryCache = new HashMap();
        ArrayList uriList = new ArrayList();
        boolean isContent = "content".equals(this.currentUri.getScheme());
        int position = 0;
        Uri resolvedUri;
        if (isContent) {
            resolvedUri = UriOps.resolveContentUri(this.currentUri, false, true);
        } else {
            resolvedUri = null;
        }
        List<FileEntry> entries = result.entries;
        int savedPosition = this.currentPosition;
        // With a pendingUri the start is 0 and the entry matching it wins; otherwise the saved
        // position is kept unless an entry matches currentUri or its resolved form. Example:
        // entries [x, y, z] with currentUri y give position 1.
        if (this.pendingUri == null) {
            position = savedPosition;
        }
        if (entries != null) {
            for (FileEntry fileEntry : entries) {
                Uri uri = fileEntry.getUri();
                if (fileEntry.isMounted()) {
                    uri = EntryUriProvider.getEntryUri(fileEntry.getUri());
                }
                uriList.add(uri);
                this.entryCache.put(uri, fileEntry);
                if (this.pendingUri != null) {
                    if (UriUtils.isSameUri(uri, this.pendingUri)) {
                        position = uriList.size() - 1;
                    }
                } else if (UriUtils.isSameUri(uri, this.currentUri) || UriUtils.isSameUri(uri, resolvedUri)) {
                    position = uriList.size() - 1;
                }
            }
        }
        this.currentPosition = position;
        this.pendingUri = null;
        // Only possible with no pendingUri, a saved position of -1 and no match; the list then
        // holds just the current image, in resolved form for a resolved content Uri.
        if (position == -1) {
            uriList.clear();
            uriList.add(!isContent || resolvedUri == null ? this.currentUri : resolvedUri);
        }
        AdHelper.checkInitialized();
        if (!TextUtils.isEmpty(null) && createAdFragment() != null) {
            // Ad pages are marked by a placeholder Uri with the "ad" scheme.
            Uri adUri = new Uri.Builder().scheme("ad").build();
            int index = this.currentPosition;
            if (index >= 0) {
                int count = 1;
                while (index > 0) {
                    if (FileBrowserActivity.shouldShowInterstitialAd(count)) {
                        uriList.add(index, adUri);
                        this.currentPosition++;
                    }
                    count++;
                    index--;
                }
            }
            if (this.currentPosition < uriList.size()) {
                int nextIndex = this.currentPosition;
                int count = 1;
                while (nextIndex < uriList.size()) {
                    if (FileBrowserActivity.shouldShowInterstitialAd(count)) {
                        nextIndex++;
                        uriList.add(nextIndex, adUri);
                    }
                    count++;
                    nextIndex++;
                }
            }
        }
        // The new adapter makes uriList the activity's uris before the pager is moved to the
        // chosen page.
        this.pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), uriList));
        this.pager.setCurrentItem(this.currentPosition);
        rebuildMenu();
    }

    public final void onDrawerClosed() {
    }

    public final void onDrawerOpened() {
    }

    /**
     * Detaches the adapter, destroys loader 0, then releases the task manager after super and sets
     * it to null.
     */
    @Override
    public final void onDestroy() {
        ViewPager viewPager = this.pager;
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
        PrivoViaManager privoViaManager = this.taskManager;
        if (privoViaManager != null) {
            privoViaManager.release();
            this.taskManager = null;
        }
    }

    @Override
    public final void onEntriesReady(List<FileEntry> list, DirViewState dirViewState) {
    }

    public final void onEntryActionMenuClick(int id) {
    }

    @Override
    public final void onLoadError(Throwable error) {
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.share_button) {
            // Example: accepted at 10,000 ms, a click at 11,500 is ignored and returns false; the
            // time is not updated, so a click at 12,000 is accepted.
            if (System.currentTimeMillis() - this.lastShareClickTime < 2000) {
                return false;
            }
            this.lastShareClickTime = System.currentTimeMillis();
            FileEntry currentEntry = getCurrentEntry();
            if (currentEntry != null) {
                shareEntry(currentEntry);
                return true;
            }
        } else if (menuItem.getItemId() == R.id.info_button) {
            // showProperties returns false only for a null entry.
            if (showProperties(getCurrentEntry())) {
                return true;
            }
        } else if (menuItem.getItemId() == R.id.delete_button) {
            FileEntry currentEntry = getCurrentEntry();
            if (currentEntry != null) {
                deleteEntry(currentEntry);
                return true;
            }
        } else if (menuItem.getItemId() == R.id.set_as_wallpaper) {
            try {
                WallpaperCropHelper.cropAndSetWallpaper(this, null, getCurrentEntry());
            } catch (Throwable th) {
                Debug.reportAssertCauseWith(th, new StringBuilder("").append(this.currentUri).append("  \u2588  ").append(getIntent())
                        .append("  \u2588  ").append(getIntent().getExtras()).toString());
                BaseApplication.showShortToast(R.string.dropbox_stderr);
            }
            return true;
        } else {
            // Any other item id reports an assertion and returns false.
            Debug.assertNow();
        }
        return false;
    }

    public final void onNewAccount(BaseAccount baseAccount) {
        // Always throws; accounts are not added from this viewer.
        throw new UnsupportedOperationException("onNewAccountAsync not function supported");
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        rebuildMenu();
        // A cloud image on screen counts as a recently viewed file.
        FileEntry viewed = getCurrentEntry();
        if (viewed != null && UriOps.isMsCloudUri(viewed.getUri())) {
            CloudHelper.makeRecent(viewed.getId(), viewed.getUri(), viewed.getName(), viewed.getMimeType(),
                    viewed.getContentUri(), viewed.getAvailableOfflineFilePath(), viewed.getHeadRevision());
        }
        // While bars are visible, the bottom toolbar slides off for an ad page and back for an
        // image page.
        if (!this.uiHidden && this.uris.get(position).getScheme().equals("ad")) {
            SplitToolbar splitToolbar = this.bottomToolbar;
            animateToolbar(splitToolbar, 0.0f, splitToolbar.getHeight());
        }
        if (!this.uiHidden && !this.uris.get(position).getScheme().equals("ad")) {
            animateToolbar(this.bottomToolbar, 0.8f, 0.0f);
        }
        // Resets the zoom of the photo view found by id to 1.
        CustomPhotoView zoomableView = (CustomPhotoView) findViewById(R.id.image_fragment_view);
        if (zoomableView != null) {
            zoomableView.setScale(1.0f);
        }
    }

    @Override
    public final void onPasteFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult opResult, List<FileEntry> list, PasteArgs pasteArgs, Throwable error) {
        boolean isDeleteToBin = opType == PrivoViaManager.OpType.DeleteToBin;
        boolean isPermanentDelete = opType == PrivoViaManager.OpType.PermanentDelete;
        boolean isPaste = opType == PrivoViaManager.OpType.Paste;
        String message;
        if (opResult == PrivoViaManager.OpResult.Success) {
            int size = list.size();
            if (isDeleteToBin) {
                message = BaseApplication.getPluralString(R.plurals.bin_after_move_to_bin_snack_bar_text, size, size);
            } else if (isPermanentDelete) {
                message = BaseApplication.getPluralString(R.plurals.bin_after_delete_from_bin_snack_bar_text, size, size);
            } else if (isPaste) {
                // A move names its target by the last item of the folder's location info; without
                // location info it reports an assertion and returns with nothing refreshed.
                List<LocationInfo> locationInfo = UriOps.getLocationInfo(pasteArgs.targetFolder.uri);
                if (locationInfo == null || locationInfo.isEmpty()) {
                    Debug.assertNow();
                    return;
                }
                message = BaseApplication.getPluralString(R.plurals.operation_move_snack_bar_message, size, size, locationInfo.get(locationInfo.size() - 1).name);
                // A move of zero items clears pendingUri and returns before refreshing or
                // finishing.
                if (size == 0) {
                    this.pendingUri = null;
                    return;
                }
            } else {
                message = null;
            }
        } else {
            message = null;
        }
        ToastRunnable toastRunnable = new ToastRunnable(message);
        // A successful delete or move with no other image to show closes the viewer.
        if (this.pendingUri == null && (isDeleteToBin || isPermanentDelete || isPaste) && opResult == PrivoViaManager.OpResult.Success) {
            finish();
        }
        refreshContent();
        if (isDeleteToBin || isPermanentDelete || isPaste) {
            if (opResult == PrivoViaManager.OpResult.Success && (isDeleteToBin || isPermanentDelete)) {
                // The delete result dialog gets the toast runnable, which shows the message as a
                // long toast when run.
                DeleteResultDialogs.showDeleteResult(this, list, this, toastRunnable);
            } else if (opResult == PrivoViaManager.OpResult.Cancelled) {
                // A cancelled operation drops the planned selection so the next load keeps the
                // current position.
                this.pendingUri = null;
            }
        }
    }

    public final void onPopupMenuItemClicked(int id) {
    }

    @Override
    public final void onPause() {
        // The current page is read only when a position is already stored; its Uri becomes
        // currentUri when the index is within uris.
        if (this.currentPosition >= 0 && (this.currentPosition = this.pager.getCurrentItem()) >= 0) {
            int size = this.uris.size();
            int position = this.currentPosition;
            if (size > position) {
                this.currentUri = this.uris.get(position);
            }
        }
        this.taskManager.hideTask();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // After the EULA is accepted, each resume tells the presenter its dialog is hidden.
        if (this.adsRequested && EulaUtils.isAccepted()) {
            this.presenter.onHidden();
        }
        this.taskManager.showTask();
        // In single-image mode the adapter is rebuilt from uris on every resume.
        if (this.directoryFragment == null) {
            this.pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), this.uris));
            rebuildMenu();
        }
        // The EULA dialog is attached once, guarded by adsRequested.
        if (EulaUtils.needsAcceptance() && !this.adsRequested) {
            this.adsRequested = true;
            this.presenter.attachDialog(new EulaDialogHelper());
        }
        if (((AdHelper.AdProviderResult) AdHelper.createEmptyResult()).isValid()) {
            showInterstitial();
        }
        updateShareMenu();
    }

    @Override
    public final void onResumeUi() {
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys match those read back in onCreate when the activity is recreated.
        bundle.putParcelable("UriImage", this.currentUri);
        bundle.putParcelable("UriParent", this.parentUri);
        bundle.putInt("ImagePosition", this.currentPosition);
        bundle.putBoolean("ShowInterstitial", this.showInterstitial);
        bundle.putBoolean("openedFromFC", this.openedFromFileManager);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void openEntry(Uri uri, FileEntry fileEntry, Bundle bundle) {
        Debug.checkAssert(false);
    }

    @Override
    public final void openLocation(Uri uri, Uri parent, Bundle bundle) {
        Debug.checkAssert(false);
    }

    @Override
    public final void navigateLegacy(Uri uri, Uri selectEntryUri, Bundle extras) {
        openLocation(uri, selectEntryUri, extras);
    }

    @Override
    public final void setProgressVisible(boolean visible) {
    }

    @Override
    public final void setLocationSubtitle(String subtitle) {
    }

    @Override
    public final void setLocationTitle(CharSequence title) {
    }

    @Override
    public final void setToolbarTitleRes(int toolbarTitleRes) {
    }

    /**
     * Returns false only for a null entry; otherwise true, even before the dialog appears. For a
     * "media" Uri without read permission, the permission is requested first and the dialog is
     * shown on the main handler only if it is granted.
     */
    public boolean showProperties(final FileEntry fileEntry) {
        if (fileEntry == null) {
            return false;
        }
        BasePermissionCallback permissionCallback = new BasePermissionCallback() {
            @Override
            public final void handlePermissionResult(boolean granted) {
                if (!granted) {
                    return;
                }
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        TransactionDialogFragment fragment = TransactionDialogFactory.createDialog(R.id.properties, fileEntry,
                                UriOps.getLocationInfo(fileEntry.getUri()), null, null);
                        Uri parent = ImageViewActivity.this.parentUri;
                        if (parent != null && parent.getScheme().equals("lib")) {
                            fragment.getArguments().putBoolean("FakeSearchUri", true);
                        }
                        fragment.showInActivity(ImageViewActivity.this);
                    }
                });
            }
        };
        Uri currentUri = this.currentUri;
        if ("media".equals(currentUri.getAuthority()) && !BaseApplication.hasReadStoragePermission()) {
            requestPermissions(permissionCallback, "android.permission.READ_EXTERNAL_STORAGE");
        } else {
            permissionCallback.onPermissionResult(true);
        }
        return true;
    }

    @Override
    public final void updateBreadcrumbs(List list, Fragment fragment) {
    }

    @Override
    public final void refreshOptionsMenu() {
    }

    @Override
    public final void updateTitleBar() {
    }

    public final void updateToolbar() {
    }
}
