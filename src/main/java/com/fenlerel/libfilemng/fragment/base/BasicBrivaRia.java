/*
 * Base fragment for the file-browser screens. On attach it finds its host BrowserView, which is
 * the nearest parent fragment of that type or else the activity, and later calls into it for
 * breadcrumbs, the toolbar icon and opening entries. The shown folder comes from the folder_uri
 * argument, or failing that from the last crumb of the subclass's getLocationInfos, and is cached
 * in folderUri. Breadcrumbs are the subclass's crumbs, or, when a location-prefix list is in the
 * arguments, that prefix with only the last own crumb appended. The class also holds menu helpers,
 * the current dialog and a flag saved across recreation so that a deferred task is posted once.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.a_2;
import androidx.core.widget.RefreshRunnable;
import androidx.core.widget.DismissRunnable;
import androidx.core.widget.d_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fragments.offline.OfflineFilesFragment;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.soldatra.R;

import com.fenlerel.threads.ThreadUtils;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.AppUtils;

import navigation.BrowserView;

import backpress.ListenerHost;

import actions.ActionMenu;

import menu.BaseMenuItem;

public abstract class BasicBrivaRia extends BasicFragment implements ListenerHost
{

/**
 * Tints every visible menu icon with the app's icon color, except the bin item. Icons without a
 * constant state are left alone. The others are mutated first so that the color filter doesn't
 * spread to other users of the same drawable.
 */
public static void tintMenuIcons(ActionMenu menu, Activity activity) {
    final CopyOnWriteArrayList<BaseMenuItem> items = menu.items;
    final int iconColor = activity.getResources().getColor(R.color.ms_iconColor);
    for (MenuItem mi : items) {
        if (mi.getItemId() == R.id.open_soldatra_bin) {
            continue;
        }

        if (mi.isVisible() && mi.getIcon() != null) {
            final Drawable.ConstantState cs = mi.getIcon().getConstantState();
            if (cs != null) {
                Drawable d = mi.getIcon().mutate();
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                d.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}

public Uri getCurrentFolderUri() {
    return getFolderUri();
}

/**
 * The folder shown; the same as getFolderUri().
 */
public Uri getCurrentUri() {
    return getFolderUri();
}

public boolean isContainerReady() {
    return container.isReady();
}

public final boolean isAnalyzerEnabled() {
    return getSafeArguments().getBoolean("analyzer2");
}

/**
 * Copies the sub-fragment's crumb path into this fragment's arguments under location-prefix,
 * unless the sub-fragment ignores prefixes. When shouldTrimLastLocation is true, the
 * sub-fragment's last crumb is dropped first.
 */
public final void passLocationPrefix(Fragment subFragment)
{
    if (!(subFragment instanceof BasicBrivaRia))
        return;

    BasicBrivaRia _subFragment = (BasicBrivaRia)subFragment;
    if (_subFragment.isIgnoreLocationPrefix())
        return;

    ArrayList<LocationInfo> path = _subFragment.getLocationPath();
    if (shouldTrimLastLocation())
        path.remove(path.size() - 1);
    getSafeArguments().putParcelableArrayList("location-prefix", path);
}

public boolean shouldTrimLastLocation()
{
    return false; //subtype specific behavior
}

public boolean isIgnoreLocationPrefix()
{
    return getSafeArguments().getBoolean("ignore_location_prefix", false);
}

@Nullable
public RecyclerView getRecyclerView() {
    return null;
}

public void dismissDialog()
{
    // The reference is only cleared when the dialog was still showing.
    if (currentDialog != null && currentDialog.isShowing())
    {
        currentDialog.dismiss();
        currentDialog = null;
    }
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
}

public boolean isOfflineFiles() {
    return this instanceof OfflineFilesFragment;
}

@Override
public void onHiddenChanged(boolean hidden) {
    // When the fragment becomes visible again, the breadcrumbs and toolbar are redrawn for its
    // folder.
    if (!hidden) {
        container.updateBreadcrumbs(getLocationPath(), this);
        updateNavigationUi();
    }
}

@Override
public void onAttach(final Activity activity)
{
    super.onAttach(activity);
    //noinspection ConstantConditions
    container = getContainer(this);
}

/**
 * Walks up the parent fragments to the first BrowserView; if there is none, the activity must be
 * one. Example: a fragment inside a plain parent fragment, inside a BrowserView activity, reaches
 * a null parent after two steps and returns the activity. A host of another type ends in an
 * IllegalStateException.
 */
public static BrowserView getContainer(Fragment fragment)
{
    Fragment parent = fragment;
    try
    {
        do
        {
            parent = parent.getParentFragment();
            if (parent == null)
                return (BrowserView)fragment.getActivity();
        }
        while (!(parent instanceof BrowserView));
        return (BrowserView)parent;
    }
    catch (ClassCastException e)
    {
        throw new IllegalStateException("FileMngContainer instance required", e);
    }
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(savedInstanceState == null)
        return;

    // Restores the flag saved in onSaveInstanceState, so the deferred task in onResume isn't
    // posted again after recreation.
    dialogsDismissedLater = savedInstanceState.getBoolean("xargs-dialogs-dismissmed-later");
}

public void onAfterLoad() {
    // empty implementation
}

public void onPrepareFolder() {
}

/**
 * Path can be mutated, but that's a bad practice, do not do it.
 * @return a list of LocationInfo objects describing the folder
 */
@NonNull
public abstract List<LocationInfo> getLocationInfos();

public abstract void updateDirView();

public final void updateNavigationUi()
{
    AppCompatActivity a = getMainActivity();
    if (a == null)
        return;

    if (a.getSupportActionBar() == null)
        return;

    // The back arrow is shown when the fragment can go up, and the menu icon otherwise.
    boolean canGoUp = canGoUp();
    if (canGoUp)
    {
        container.setToolbarTitleRes(R.drawable.ic_arrow_back);
    }
    else
    {
        container.setToolbarTitleRes(R.drawable.ic_menu);
    }

    // The drawer is only touched for a FileBrowserActivity with a drawer callback and drawer mode
    // on. It is locked while going up is possible.
    if (container instanceof FileBrowserActivity) {
        FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) a;
        if (fileBrowserActivity.drawerCallback != null && fileBrowserActivity.drawerLayoutMode) {
            // 1 locks the drawer closed, 0 unlocks it
            fileBrowserActivity.getDrawerLayout().setDrawerLockMode(canGoUp ? 1 : 0);
        }
    }
}

@NonNull
public final Uri getFolderUri()
{
    // Resolved once and cached. onPrepareFolder runs before the arguments are read.
    if (folderUri != null)
        return folderUri;
    onPrepareFolder();
    folderUri = getSafeArguments().getParcelable("folder_uri");
    // Without a folder_uri argument the last crumb's uri is used, so getLocationInfos must then
    // return a non-empty list.
    if (folderUri == null)
    {
        List<LocationInfo> locationInfos = getLocationInfos();
        folderUri = locationInfos.get(locationInfos.size() - 1).uri;
    }
    Debug.checkAssert(folderUri != null);
    return folderUri;
}

/**
 * Set by the host app to supply the entry dialogs of every fragment created afterwards; unset, no
 * dialog is made.
 */
@Nullable
public static DialogFactory database;

public static void setAvailableOfflineChecked(@NonNull Menu menu, boolean checked)
{
    // Only a checkable item is changed, and only when its state differs.
    MenuItem item = menu.findItem(R.id.available_offline);
    if (item != null) {
        if (item.isCheckable()) {
            if (item.isChecked() == checked) {
                return;
            }
            item.setChecked(checked);
        }
    }
}

public final void scheduleRestore()
{
    // Posts the one shared restoreTask instance to the UI thread on every call; scheduleRefresh
    // does the same with refreshTask.
    ThreadUtils.runOnUiThread(restoreTask);
}

public final DismissRunnable restoreTask = new DismissRunnable(this, 5);

@Override
public boolean onBackPressed() {
    return false;
}

public abstract void onRefreshView();

public final void scheduleRefresh()
{
    ThreadUtils.runOnUiThread(refreshTask);
}

public final RefreshRunnable refreshTask = new RefreshRunnable(this, 4);

public static void setMenuItemVisible(@NonNull Menu menu, int itemId, boolean show)
{
    MenuItem item = menu.findItem(itemId);
    if (item != null)
    {
        // Enabled always follows show, but setEnabled is only called when showing, so a hidden
        // item keeps its earlier enabled state. Nothing happens when both values already match.
        boolean enabled = show;
        if (item.isVisible() != show || item.isEnabled() != enabled)
        {
            item.setVisible(show);
            if (show)
                item.setEnabled(enabled);
            Drawable d = item.getIcon();
            // An animated icon is stopped when hidden. When shown, work for it is posted to the
            // main handler rather than run here.
            if (d instanceof AnimationDrawable)
            {
                AnimationDrawable a = (AnimationDrawable)d;
                if (show)
                    BaseApplication.mainHandler.post(new d_2(a, 10));
                else
                    a.stop();
            }
        }
    }
}

@Override
public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // The key is saved exactly as spelled, matching the read in onCreate and the check in
    // onResume.
    outState.putBoolean("xargs-dialogs-dismissmed-later", dialogsDismissedLater);
}

@Override
public void onStart() {
    super.onStart();
    if (!isHidden()) {
        container.updateBreadcrumbs(getLocationPath(), this);
    }
}

public boolean onMenuItemSelected(MenuItem item) {
    // Home acts as back only while the fragment can go up; otherwise the item is left unhandled.
    if (item.getItemId() == android.R.id.home) {
        if (canGoUp()) {
            getMainActivity().onBackPressed();
            return true;
        }
    }
    return false;
}

public boolean canGoUp() {
    return false;
}

@Override
public void onResume() {
    super.onResume();
    if (!isHidden()) {
        updateNavigationUi();
    }
    // Only fragments whose arguments carry this key post the deferred task. The flag limits it to
    // once per fragment, including across recreation.
    if (getSafeArguments().containsKey("xargs-dialogs-dismissmed-later")) {
        if (!dialogsDismissedLater) {
            dialogsDismissedLater = true;
            BaseApplication.mainHandler.post(new a_2(this, 7));
        }
    }
}

public final ArrayList<LocationInfo> getLocationPath()
{
    // The prefix is read here only to test whether it exists.
    ArrayList<LocationInfo> path = getSafeArguments().getParcelableArrayList("location-prefix");
    if (path == null)
    {
        List<LocationInfo> locationInfos = getLocationInfos();
        // Without a prefix, an ArrayList from getLocationInfos is returned itself, not copied, so
        // changes to the result reach the subclass's list.
        if (locationInfos instanceof ArrayList)
            return (ArrayList<LocationInfo>) locationInfos;
        if (locationInfos != null)
            return new ArrayList<>(locationInfos);
        return new ArrayList<>();
    }

    // With a prefix the result is a new list: the prefix followed by only the last own crumb.
    // Example: prefix [Home, Docs] and own crumbs [a.zip, inner, sub] give [Home, Docs, sub].
    path = new ArrayList<>(path.size() + 1);
    path.addAll(getSafeArguments().<LocationInfo>getParcelableArrayList("location-prefix"));
    List<LocationInfo> locationInfos = getLocationInfos();
    path.add(locationInfos.get(locationInfos.size() - 1));

    return path;
}

public void applyViewPadding(DirViewMode currentMode, View view)
{
    // Nothing changes until the container is ready.
    if (isContainerReady())
    {
        int padding = 0;
        if (view != null)
        {
            // Grid mode uses the side padding dimension and list mode uses zero. On a large screen
            // both are replaced by a third of half the screen width: 801 dp gives 801 / 2 = 400 by
            // integer division, times 0.33 is 132, set as left and right padding.
            if (currentMode == DirViewMode.Grid)
            {
                padding = getResources().getDimensionPixelSize(R.dimen.recycler_view_side_padding);
            }

            if (AppUtils.isLargeScreen(getMainActivity()))
            {
                Context c = view.getContext();
                Configuration config = c.getResources().getConfiguration();
                float viewSize = config.screenWidthDp / 2 * 0.33f;
                padding = (int)viewSize;
            }
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }
}

/**
 * Dialog that dismissDialog closes; null when none is tracked.
 */
public Dialog currentDialog;

@Override
public final String toString() {
    // Calls getFolderUri, so printing the fragment can resolve and cache the folder.
    return "" + getFolderUri() + " " + super.toString();
}

public BrowserView container;

public interface DialogFactory
{
    /**
     * Default factory that makes no dialog and returns null for every entry.
     */
    public static DialogFactory NONE = new DialogFactory()
    {
        public final Dialog create(@NonNull FileEntry entry)
        {
            return (null);
        }
    };

    public abstract Dialog create(@NonNull FileEntry entry);
}

public boolean dialogsDismissedLater = false;
public Uri folderUri;

@NonNull
public final DialogFactory dialogFactory = (database != null) ? database : DialogFactory.NONE;
}
