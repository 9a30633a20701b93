/*
 * Drives the selection action mode and view settings of a file browser screen. setMenuItemLabel
 * starts, refreshes or ends the mode from the selection count. onCreateActionMode inflates the
 * menu twice and keeps a standalone copy; updateOverflowMenu reads the original show-as-action
 * flags from that copy while it rearranges the live menu into icons and a custom overflow button.
 * setDirectory attaches a folder's ViewSettingsListener and restores its view mode, show-only
 * filter and sort from preference namespaces. Vault folders use their own namespace, and
 * getVaultKey supplies the key suffixes. The static helpers tint icons and mark overflow titles
 * with them.
 */
package app.filebrowser.actions;

import app.connect.ThemeUtils;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionBarPolicy;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.ContextCompat;

import accounts.CloudUris;
import actions.ActionMenu;
import app.connect.login.FeatureFlags;
import app.filemanager.MenuCallbackBridge;
import app.util.UriUtils;
import app.util2.AppUtils;
import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.CachedDrawableSpan;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.ViewOptionsDialog;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;
import menu.ItemCachingMenu;
import menu.BaseMenuItem;
import navigation.MenuHost;
import navigation.MenuHost.MenuCallbacks;
import navigation.ViewSettingsHost;
import navigation.ViewSettingsHost.ViewSettingsListener;
import com.fenlerel.content.PrefsNamespace;
import prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressLint("RestrictedApi")
public final class SelectionActionMode implements ViewSettingsHost, MenuHost, ActionMode.Callback {

    /**
     * Host screen; supplies the action mode, options-menu invalidation, breadcrumbs and fragment
     * manager.
     */
    public FileBrowserActivity activity;
    /**
     * Mode resolved by setDirectory and pushed to the current fragment; List until a folder is
     * attached.
     */
    public DirViewMode viewMode;
    /**
     * Filter chosen through setFilter; setDirectory uses it as the fallback for non-vault folders
     * that have no stored filter.
     */
    public FileExtFilter currentFilter;
    public MenuCallbackBridge menuHelper;

    /**
     * Folder view that receives filter, sort and view-mode updates; null until setDirectory
     * attaches one.
     */
    @Nullable
    public ViewSettingsListener currentFragment;
    /**
     * Supplies the menu resource and handles items. While it is null the action mode cannot be
     * prepared and clicks are not handled.
     */
    public MenuCallbacks listener;
    /**
     * Action mode title, set in setMenuItemLabel to the caller's label or to the selection count,
     * and applied on every prepare.
     */
    @NonNull public String title;
    public int selectedCount;
    /**
     * Standalone copy of the menu whose items keep their inflated show-as-action flags; it exists
     * only between onCreateActionMode and onDestroyActionMode.
     */
    public MenuBuilder actionMenu;
    /**
     * One-shot flag that makes the next onDestroyActionMode skip listener.onMenuShown; it is
     * cleared there.
     */
    public boolean suppressFinish;
    /**
     * Non-null exactly while an action mode is active: set in onCreateActionMode and cleared in
     * onDestroyActionMode.
     */
    public ActionMode actionMode;
    /**
     * Both flags are recomputed by each updateOverflowMenu call: whether any item was hidden, and
     * whether all action slots are taken.
     */
    public boolean hasHiddenItems;
    public boolean overflowFull;
    /**
     * Schemes that default to the grid view and whose view mode and sort can come from
     * schemeViewModes.
     */
    @Deprecated
    public static ArrayList<String> specialSchemes =
            new ArrayList<>(Arrays.asList("os_home", "templates", "mytemplates", "sampletemplates"));
    public static HashSet cachedSet = new HashSet();
    /**
     * True until the first prepare of each action mode. It is passed as skipMarking, so that first
     * prepare only sets icon visibility.
     */
    public boolean firstPrepare;
    /**
     * Fixed, read-only filter choices. The first is the filter current at construction,
     * AllFilesFilter.INSTANCE.
     */
    public final List<FileExtFilter> filters;
    /**
     * Preference namespace for non-vault folders; getPrefs chooses between this and vaultPrefs.
     */
    public final static PrefsNamespace defaultPrefs = new PrefsNamespace("com.fenlerel.office.DefaultViewPrefs");
    /**
     * Read in setDirectory with keys made of the scheme plus "default_view_mode". It is also
     * handed to restoreSort, which reads the scheme plus "default_sort" and
     * "default_sort_reverse".
     */
    @Deprecated
    public HashMap schemeViewModes;
    public final static PrefsNamespace vaultPrefs = new PrefsNamespace("vault_default_prefs");
    public final static PrefsNamespace globalViewPrefs = new PrefsNamespace("global_view_options_pref");

    @NonNull
    public static Object placeholderLock = new Object();

    public SelectionActionMode(@NonNull FileBrowserActivity activity) {
        // currentFilter must be set before the filters list is built, since that list includes it.
        currentFilter = AllFilesFilter.INSTANCE;
        viewMode = DirViewMode.List;
        hasHiddenItems = false;
        overflowFull = false;
        this.schemeViewModes = new HashMap();
        this.firstPrepare = true;
        this.filters = Collections.unmodifiableList(Arrays.asList(currentFilter, new ImageFilesFilter(),
                new AudioFilesFilter(), new VideoFilesFilter()));
        this.activity = activity;
        this.menuHelper = new MenuCallbackBridge();
    }

    /**
     * Vault folders keep their view settings apart from all other folders.
     */
    public static PrefsNamespace getPrefs(Uri dirUri) {
        if (VaultUtils.isVaultUri(dirUri)) {
            return vaultPrefs;
        }
        return defaultPrefs;
    }

    @NonNull
    public static String getVaultKey(@NonNull Uri dirUri) {
        dirUri = UriOps.unwrapDeepSearch(dirUri);
        String scheme = dirUri.getScheme();
        if ("bookmarks".equals(scheme) || "trash".equals(scheme) || "lib".equals(scheme) || "srf".equals(scheme)) {
            return '+' + dirUri.toString();
        } else {
            if (VaultUtils.isVaultUri(dirUri)) {
                return "+vault";
            }
            return "";
        }
    }

    /**
     * Called with the current selection size. Zero finishes the action mode. Otherwise the title
     * becomes the given text or the count, so 3 gives "3". The mode is then either started, which
     * calls back into onCreateActionMode, or invalidated, which reruns onPrepareActionMode.
     */
    @Override
    public final void setMenuItemLabel(final int selCount, @Nullable final String title) {
        selectedCount = selCount;

        if (selCount == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else {
            if (title != null) {
                this.title = title;
            } else {
                this.title = ("" + selCount);
            }
            if (actionMode == null) {
                activity.startSupportActionMode(this);
            } else {
                actionMode.invalidate();
            }
        }
    }

    /**
     * The listener's menu takes precedence; R.menu.selection_toolbar is used only while no
     * listener is set.
     */
    public final int getMenuResId() {
        if (listener != null) {
            return listener.getMenuResId();
        }

        return R.menu.selection_toolbar;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;

        // The mode's menu and a separate MenuBuilder are inflated from the same resource.
        // updateOverflowMenu later changes show-as-action and visibility on the live menu, so the
        // original flags are read from the untouched copy in actionMenu.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(getMenuResId(), menu);

        actionMenu = new MenuBuilder(activity);
        inflater.inflate(getMenuResId(), actionMenu);

        // Tells the activity and the breadcrumbs that a mode is active; onDestroyActionMode
        // repeats both calls, passing false to the breadcrumbs.
        activity.onActionModeChanged(mode);

        if (activity.breadCrumbs != null) {
            activity.breadCrumbs.refresh(true);
        }

        return true;
    }

    /**
     * Attaches a folder view and restores its settings in a fixed order: view mode, listener
     * registration, show-only filter, sort, then setViewMode. A null listener only resets the
     * selection count. In both cases any active action mode is finished and the options menu is
     * invalidated.
     */
    public final void setDirectory(@Nullable final ViewSettingsListener listener) {
        this.currentFragment = listener;
        if (listener != null) {

            //get the view mode
            Uri dirUri = UriOps.unwrapDeepSearch(listener.getFolderUri());
            String scheme = dirUri.getScheme();
            String schemeKey = getVaultKey(dirUri);
            DirViewMode defaultViewMode = DirViewMode.List;
            DirViewMode uriViewMode = null;
            // Bookmarks and trash skip the per-folder lookup and keep the List default. Backup
            // paths that are not backup URIs default to Grid.
            if (!"bookmarks".equals(scheme) && !"trash".equals(scheme)) {
                if (!CloudUris.isBackupUri(dirUri) && CloudUris.isBackupPath(dirUri)) {
                    defaultViewMode = DirViewMode.Grid;
                }
                uriViewMode = DirViewMode.loadForUri(getPrefs(dirUri), dirUri);
            }
            // Resolution order: a mode stored for this exact folder comes first. Special schemes
            // then get Grid or the mode held in schemeViewModes; other folders get the mode stored
            // under "default_view_mode" plus the getVaultKey suffix. Example: a "templates" folder
            // with nothing stored shows as Grid, while a plain folder with nothing stored falls
            // back to List.
            if (uriViewMode != null) {
                viewMode = uriViewMode;
            } else {
                DirViewMode savedViewMode = DirViewMode.loadMode(getPrefs(dirUri), "default_view_mode" + schemeKey, defaultViewMode);
                if (specialSchemes.contains(scheme)) {
                    // special schemes default to the grid unless a mode was stored for them
                    viewMode = DirViewMode.Grid;
                    if (schemeViewModes.containsKey(scheme + "default_view_mode")) {
                        viewMode = (DirViewMode) schemeViewModes.get(scheme + "default_view_mode");
                    }
                } else {
                    viewMode = savedViewMode;
                }
            }

            //register the additional listener
            currentFragment.addListener(this);

            //update the new fragment
            FileExtFilter defaultFilter = currentFilter;
            // If a filter is stored under "default_show_only" plus this folder's URI, that
            // per-folder key is used; otherwise the scheme-level key with the getVaultKey suffix
            // is used. A missing entry falls back to AllFilesFilter in the vault and to
            // currentFilter elsewhere.
            Uri folderUri = UriOps.unwrapDeepSearch(currentFragment.getFolderUri());
            String vaultKey = getVaultKey(folderUri);
            String filterKey = ViewOptionsDialog.loadFilter(getPrefs(folderUri), "default_show_only" + folderUri, null) != null
                    ? folderUri.toString() : vaultKey;
            PrefsNamespace prefs = getPrefs(folderUri);
            String key = "default_show_only" + filterKey;
            currentFragment.setFileFilter(ViewOptionsDialog.loadFilter(prefs, key,
                    VaultUtils.isVaultUri(folderUri) ? AllFilesFilter.INSTANCE : defaultFilter));
            // Sort and view mode are applied after the filter; schemeViewModes also serves as the
            // per-scheme sort map.
            restoreSort(currentFragment, schemeViewModes);
            currentFragment.setViewMode(viewMode);
        } else {
            selectedCount = 0;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void dismissMenu() {
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Rebuilds the menu from XML on every prepare, because updateOverflowMenu hides items and
     * forces show-as-action on the live items. The listener adjusts the fresh items before they
     * are laid out. Returns false while there is no listener or no active mode.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (listener == null) {
            return false;
        }

        if (actionMode == null) {
            return false;
        }

        menu.clear();
        mode.getMenuInflater().inflate(getMenuResId(), menu);
        actionMode.setTitle(title);
        listener.onCreateContextMenu(menu);
        updateOverflowMenu(menu);

        if (listener.isMenuEnabled()) {
            // On the first prepare of a mode, firstPrepare makes applyOptionalIcons only switch
            // icon visibility; later prepares also mark items.
            applyOptionalIcons(menu, firstPrepare, true);
        }
        firstPrepare = false;
        return true;
    }

    /**
     * Splits the items of menu into action icons and hidden items that are reached through a
     * custom overflow button. Required (show-always) items claim slots first. Items that request a
     * slot (if-room) are then promoted to show-always until maxActions is reached. All other
     * visible items are hidden, and the overflow button is shown only when something was hidden.
     */
    public final void updateOverflowMenu(Menu menu) {
        // The template menu supplies the overflow item's id and the action view that is reused as
        // its button.
        SupportMenuInflater inflater = new SupportMenuInflater(activity);
        ItemCachingMenu tempMenu = new ActionMenu(activity);
        inflater.inflate(R.menu.custom_overflow, tempMenu);
        BaseMenuItem overflowItemTemplate = tempMenu.findItem(R.id.overflow);

        hasHiddenItems = false;
        overflowFull = false;

        // For a menu that is not a MenuBuilder the limit stays 0, so the first icon placed fills
        // the bar and every later candidate is hidden.
        int maxActions = 0;
        if (!(menu instanceof MenuBuilder)) {
            // no action slots are counted for other menus
        } else {
            MenuBuilder menuBuilder = (MenuBuilder) menu;

            maxActions = ActionBarPolicy.get(activity).getMaxActionButtons();

            // The platform's slot count is replaced by the "maxactions" feature flag when that
            // flag parses to a non-negative number; unparsable values are ignored.
            int tmp = -1;
            String maxActionsStr = FeatureFlags.getString("maxactions", null);
            try {
                if (!TextUtils.isEmpty(maxActionsStr)) {
                    tmp = Integer.parseInt(maxActionsStr);
                }
            } catch (Throwable th) {
                //Do nothing
            }
            if (tmp >= 0) {
                maxActions = tmp;
            }

            //adjust based on fixed amount of menu items
            ArrayList<MenuItemImpl> requiredActionsVisible = menuBuilder.getVisibleItems();
            int itemsVisible = requiredActionsVisible.size();
            int requiredActions = 0;
            for (int i = 0; i < requiredActionsVisible.size(); i++) {
                MenuItemImpl menuItem = requiredActionsVisible.get(i);
                if (menuItem.getItemId() == overflowItemTemplate.getItemId()) {
                    itemsVisible--;
                } else {
                    MenuItemImpl itemProto = (MenuItemImpl) actionMenu.findItem(menuItem.getItemId());
                    if (itemProto != null) {
                        if (itemProto.requiresActionButton()) {
                            requiredActions++;
                        } else if (itemProto.requestsActionButton()) {
                            //optional action buttons are not counted here
                        }
                    }
                }
            }

            //leave space for overflow item
            if (itemsVisible > maxActions) {
                // Example with 4 slots: 5 visible items lower the limit to 3, leaving two items
                // for the overflow. With 7 visible and 5 of them required, the limit rises to 5 so
                // every required item stays an icon.
                if (itemsVisible == maxActions + 1) {
                    //avoid an overflow menu with a single item
                    maxActions--;
                } else if (requiredActions >= maxActions) {
                    //required items take precedence
                    maxActions = requiredActions;
                }
            }
        }

        //move all non-required actions already visible to overflow menu
        int optionalIcons = 0;
        // The first pass handles items that do not request a slot: required ones count toward the
        // limit and the rest are hidden. Once optionalIcons reaches maxActions, overflowFull hides
        // every later candidate in both passes.
        for (int i = 0, count = menu.size(); i < count; i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem instanceof MenuItemImpl) {
                MenuItemImpl menuItemImpl = (MenuItemImpl) menuItem;
                if (!menuItemImpl.requestsActionButton() && menuItem.isVisible() && overflowItemTemplate.getItemId() != menuItem.getItemId()) {
                    if (overflowFull) {
                        menuItem.setVisible(false);
                        hasHiddenItems = true;
                    } else {
                        if (menuItemImpl.requiresActionButton()) {
                            // required buttons are always shown as icons and take precedence in any situations
                            optionalIcons++;
                            if (optionalIcons >= maxActions) {
                                overflowFull = true;
                            }
                        } else {
                            //move optional items to overflow menu
                            menuItem.setVisible(false);
                            hasHiddenItems = true;
                        }
                    }
                }
            }
        }

        //now add requested action buttons
        Debug.checkAssert(overflowItemTemplate.getItemId() == R.id.overflow);
        // The second pass runs after the first, so required items have already claimed their
        // slots. Each if-room item gets SHOW_AS_ACTION_ALWAYS while slots remain.
        for (int i = 0, count = menu.size(); i < count; i++) {
            MenuItem menuItem = menu.getItem(i);
            if (!(menuItem instanceof MenuItemImpl)) {
                continue;
            }
            MenuItemImpl menuItemImpl = (MenuItemImpl) menuItem;
            if (!menuItemImpl.requiresActionButton() && menuItem.isVisible() && overflowItemTemplate.getItemId() != menuItem.getItemId()) {
                if (overflowFull) {
                    menuItemImpl.setVisible(false);
                    hasHiddenItems = true;
                } else {
                    if (menuItemImpl.requestsActionButton()) {
                        optionalIcons++;
                        menuItemImpl.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                        if (optionalIcons >= maxActions) {
                            overflowFull = true;
                        }
                    } else {
                        //move optional non-icon items to overflow menu
                        menuItemImpl.setVisible(false);
                        hasHiddenItems = true;
                    }
                }
            }
        }

        //add/remove overflow action button
        MenuItem overflowItem = menu.findItem(R.id.overflow);
        // An overflow item already in the menu only gets its visibility updated; otherwise one is
        // added, using the template's action view.
        if (overflowItem != null) {
            //existing menu item
            //update the visibility
            overflowItem.setVisible(hasHiddenItems);
        } else {
            //need to add overflow item dynamically
            overflowItem = menu.add(0, R.id.overflow, 0, R.string.empty_string);
            overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The view is tinted with the primary color inside an action mode and with the icon
            // color outside one.
            View view = overflowItemTemplate.getActionView();
            int color = ContextCompat.getColor(this.activity, R.color.ms_primaryColor);
            if (this.actionMode != null) {
                AppUtils.tintImage((ImageView) view.findViewById(R.id.overflow_icon_view), color);
            } else {
                AppUtils.tintImage((ImageView) view.findViewById(R.id.overflow_icon_view), ContextCompat.getColor(this.activity, R.color.ms_iconColor));
            }
            overflowItem.setActionView(view);

            // With no active mode this.listener is dereferenced, so a listener must be set
            // whenever this method runs outside an action mode.
            int menuResId = this.actionMode == null ? this.listener.getMenuResId() : this.getMenuResId();

            view.setOnClickListener(new OverflowClickListener(this, menuResId, menu));
        }

        // The item is looked up again by the template's id, which the assertion above ties to
        // R.id.overflow. This way a freshly added button is also hidden when nothing was moved to
        // the overflow.
        overflowItem = menu.findItem(overflowItemTemplate.getItemId());
        if (overflowItem != null) {
            overflowItem.setVisible(hasHiddenItems);
            return;
        } else {
            Debug.assertNow();
            if (hasHiddenItems) {
                overflowItem = menu.add(0, overflowItemTemplate.getItemId(), 0, R.string.empty_string);
                overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                View view = overflowItemTemplate.getActionView();
                overflowItem.setActionView(view);
                int menuResId = this.actionMode == null ? this.listener.getMenuResId() : this.getMenuResId();
                view.setOnClickListener(new OverflowClickListener(this, menuResId, menu));
            }
        }
    }

    /**
     * Resets per-mode state so the next mode starts fresh: firstPrepare returns to true and
     * actionMenu is dropped. listener.onMenuShown runs unless suppressFinish was set, and
     * suppressFinish is cleared either way.
     */
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        firstPrepare = true;
        if (listener != null) {
            if (!suppressFinish) {
                listener.onMenuShown();
            }
            activity.supportInvalidateOptionsMenu();
        }
        suppressFinish = false;
        activity.onActionModeChanged(mode);
        actionMenu = null;
        if (activity.breadCrumbs != null) {
            activity.breadCrumbs.refresh(false);
        }

    }

    /**
     * Shows menuId's items in a bottom sheet built by BrivaRia.createMenuDialog, after the
     * listener has adjusted them. Select all stays in the sheet only when baseMenu has that item
     * but hides it; if baseMenu shows it or lacks it, the sheet hides it.
     */
    public final void showBottomSheet(final int menuId, final Menu baseMenu) {
        final FileBrowserActivity act = this.activity;
        final SupportMenuInflater inflater = new SupportMenuInflater(act);
        final ActionMenu menu = new ActionMenu(act);
        inflater.inflate(menuId, menu);
        this.listener.onCreateContextMenu(menu);
        //hide "select all" when it is already visible in the top menu
        for (MenuItem mi : menu.items) {
            final MenuItem mi1 = baseMenu.findItem(mi.getItemId());
            if (R.id.menu_select_all == mi.getItemId() &&
                    (mi1 == null || mi1.isVisible()) && mi.getItemId() != R.id.separator) {
                mi.setVisible(false);
            }
        }
        BrivaRia.createMenuDialog(act, 0, menu, null, null, this.listener, this.selectedCount)
                .show(this.activity.getSupportFragmentManager(), "menu_bottom_sheet_tag");
    }

    /**
     * Clicks go to the listener; with none set, the click is reported as not handled.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (listener != null) {
            return listener.onMenuItemSelected(item);
        }
        return false;
    }

    /**
     * Updates the in-memory filter and, when a folder view is attached, stores it for that folder.
     */
    public final void setFilter(final FileExtFilter newFilter) {
        ViewSettingsListener fragment = currentFragment;
        currentFilter = newFilter;
        if (fragment != null) {
            saveShowOnlyFilter(newFilter, fragment.getFolderUri());
        }
    }

    /**
     * Stores the filter under the folder's unwrapped URI. Nothing is written when the stored
     * filter already equals it. The value saved is the filter's index in
     * ViewOptionsDialog.FILE_FILTERS, so reordering that list changes what stored values mean.
     */
    public static void saveShowOnlyFilter(FileExtFilter filter, Uri dirUri) {
        dirUri = UriOps.unwrapDeepSearch(dirUri);
        FileExtFilter filter2 = ViewOptionsDialog.loadFilter(getPrefs(dirUri), "default_show_only" + dirUri, null);
        if (filter2 != null && FileExtFilter.areEqual(filter2, filter)) {
            return;
        }
        String dirKey = dirUri.toString();
        PrefsNamespace prefs = getPrefs(dirUri);
        String key = "default_show_only" + dirKey;
        int index = ViewOptionsDialog.FILE_FILTERS.indexOf(filter);
        if (index == -1) {
            // unknown filter: drop the stored one
            String prefKey = prefs.toNamespacedKey(key);
            // PrefsStore.remove works on the shared preferences directly, so it needs the
            // namespaced key, whereas push is given the bare key.
            PrefsStore.remove(PrefsNamespace.getSharedPreferences(), prefKey);
        } else {
            prefs.push(key, index);
        }
    }

    /**
     * Set the sort to the BrivaRia
     * Set the saved sort, if none then set the sortBy and sortReverse parameter
     */
    public static void restoreSort(@NonNull ViewSettingsListener brivaRia,
            @Nullable Map<String, Object> schemeDefaultSortMap) {
        DirSort sortBy = DirSort.Name;
        DirSort defaultSort = DirSort.Modified;
        Uri folderUri = brivaRia.getFolderUri();
        folderUri = UriOps.unwrapDeepSearch(folderUri);
        String scheme = folderUri.getScheme();
        String dirVaultKey = getVaultKey(folderUri);
        boolean bookmarks = "bookmarks".equals(scheme);
        boolean sortReverse = true;

        // Bookmarks, trash and "srf" folders skip the per-folder logic and read the scheme-level
        // sort, falling back to Modified, reversed. Recent files always sort by Recent, reversed,
        // and nothing is read.
        if (!bookmarks && !"trash".equals(scheme) && !"srf".equals(scheme)) {
            "lib".equals(scheme);
            if (CloudUris.isRecentFilesUri(folderUri)) {
                brivaRia.setSort(DirSort.Recent, true);

                return;
            }
            // Computed default: backup URIs and ordinary folders get Name ascending. Backup paths
            // get Modified, shared folders get Shared or SharedWithMe depending on direction, and
            // recycled folders get Deleted; these three are reversed.
            if (!CloudUris.isBackupUri(folderUri)) {
                if (CloudUris.isBackupPath(folderUri)) {
                    sortBy = DirSort.Modified;

                } else if (CloudUris.isSharedUri(folderUri)) {
                    sortBy = (CloudUris.getSharedType(folderUri) == SharedType.ByMe) ? DirSort.Shared : DirSort.SharedWithMe;

                } else if (CloudUris.isRecycledUri(folderUri)) {
                    sortBy = DirSort.Deleted;

                } else {
                    sortReverse = false;
                }
            } else {
                sortReverse = false;
            }
            // A sort stored for this exact folder wins, with its reverse flag defaulting to the
            // computed one. Otherwise the computed sort becomes the fallback for the scheme-level
            // key.
            DirSort fromFile = DirSort.getDefaultSort(getPrefs(folderUri), folderUri);
            boolean sortReverseFromFile = DirSort.isDefaultSortReversed(getPrefs(folderUri), folderUri, sortReverse);
            if (fromFile != null) {
                brivaRia.setSort(fromFile, sortReverseFromFile);
                return;
            }
            defaultSort = sortBy;
        }

        // Scheme-level keys carry the getVaultKey suffix. Example: for a plain folder with nothing
        // stored, "default_sort" and "default_sort_reverse" are read with no suffix, and the
        // result is Name ascending.
        sortBy = DirSort.readSort(getPrefs(folderUri), "default_sort" + dirVaultKey, defaultSort);
        String reverseKey = getPrefs(folderUri).toNamespacedKey("default_sort_reverse" + dirVaultKey);
        sortReverse = PrefsNamespace.getSharedPreferences().getBoolean(reverseKey, sortReverse);

        // For special schemes, an entry in schemeDefaultSortMap overrides both values. The map is
        // dereferenced here, so callers must pass one for those schemes, and its reverse entry
        // must hold a Boolean.
        if (specialSchemes.contains(scheme)) {
            if (schemeDefaultSortMap.containsKey(scheme + "default_sort")) {
                sortBy = (DirSort) schemeDefaultSortMap.get(scheme + "default_sort");
                sortReverse = (Boolean) schemeDefaultSortMap.get(scheme + "default_sort_reverse");
            }
        }
        brivaRia.setSort(sortBy, sortReverse);
    }

    /**
     * Sets optional icon visibility on MenuBuilder menus. Unless skipMarking is true, it then
     * marks items: for a MenuBuilder only its non-action (overflow) items, for other menus every
     * item.
     */
    public final void applyOptionalIcons(@NonNull Menu menu, boolean skipMarking, boolean showIcons) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(showIcons);
        }
        if (skipMarking) {
            return;
        }

        // The theme is read once here and passed down to each tintIcon call.
        boolean darkTheme = ThemeUtils.isDarkTheme(activity);

        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            for (MenuItem item : menuBuilder.getNonActionItems()) {
                markItem(item, darkTheme, showIcons);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null) {
                    markItem(item, darkTheme, showIcons);
                }
            }
        }
    }

    /**
     * With showIcons the icon is only tinted. Otherwise the title is rebuilt as "*", three spaces
     * and the title, with the icon drawn over the "*". Any "*" is stripped first, so marking "*
     * Copy" again gives the same title rather than a second prefix. The title is set only when a
     * drawable is available.
     */
    public static void markItem(@NonNull MenuItem item, boolean darkTheme, boolean showIcons) {
        if (showIcons) {
            tintIcon(item, darkTheme);
        } else {
            String title = item.getTitle().toString();
            title = title.replace("*", "").trim();
            SpannableStringBuilder ssb = new SpannableStringBuilder().
                    append("*").
                    append("   ").
                    append(title);
            Drawable dr = tintIcon(item, darkTheme);
            if (dr != null) {
                ssb.setSpan(new CachedDrawableSpan(dr), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(ssb);
            }
        }
    }

    /**
     * Returns null when there is no icon or its drawable has no constant state. mutate keeps the
     * tint from reaching other users of the same drawable. The bounds are set to the intrinsic
     * size so the span can draw it. The fixed color filter is applied only in the dark theme.
     */
    public static Drawable tintIcon(@NonNull MenuItem item, boolean darkTheme) {
        if (item.getIcon() == null) {
            return null;
        }
        if (item.getIcon().getConstantState() == null) {
            return null;
        }
        Drawable dr = item.getIcon().mutate();
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        if (darkTheme) {
            dr.setColorFilter(0xFF747474, PorterDuff.Mode.SRC_IN);
        }
        return dr;
    }

    /**
     * Cuts the breadcrumbs back to the current location when the crumb right after it is among the
     * entries being deleted.
     */
    public final void trimBreadCrumbs(@Nullable List<FileEntry> entriesToDelete) {
        FileBrowserActivity activity = this.activity;
        if (entriesToDelete == null) {
            return;
        }
        BreadCrumbs crumbs = (BreadCrumbs) activity.findViewById(R.id.breadcrumbs);
        if (crumbs == null) {
            return;
        }
        List locationInfos = crumbs.getLocationInfos();
        if (locationInfos == null) {
            return;
        }
        // An empty list gives -1 on both sides, so the method returns. When the current location
        // is missing from a non-empty list, index is -1 and the first crumb is the one checked.
        int index = locationInfos.indexOf(activity.currentLocation);
        if (index == locationInfos.size() - 1) {
            return;
        }
        // cut the crumbs from the location following the current one if it is being deleted
        LocationInfo next = (LocationInfo) locationInfos.get(index + 1);
        Uri nextUri = next.uri;
        for (FileEntry entry : entriesToDelete) {
            if (UriUtils.isSameUri(entry.getUri(), nextUri)) {
                // Keeps every crumb before next, which means up to and including the current
                // location; resetPending is set before updateBreadcrumbs is called.
                locationInfos = locationInfos.subList(0, locationInfos.indexOf(next));
                crumbs.resetPending = true;
                crumbs.updateBreadcrumbs(locationInfos);
            }
        }
    }
}
