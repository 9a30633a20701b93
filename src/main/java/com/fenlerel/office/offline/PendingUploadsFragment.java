package com.fenlerel.office.offline;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import app.browser.vault.DirViewState;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import accounts.CloudUris;
import app.concurrent.BackgroundThread;
import app.offline.NetworkChangeListener;
import app.offline.OfflineUtils;
import app.offline.PendingUploadClickListener;
import app.offline.PendingUploadsLoader;
import app.offline.ResetUploadTask;
import app.offline.TaskStatusRefresher;
import app.util.LifecycleReceiverFactory;
import filesource.FileEntry;

/**
 * The list of the uploads that wait to be sent to the cloud drive (pending_uploads://). An entry
 * that failed can be tried again (retry) or taken off the list (revert).
 */
public class PendingUploadsFragment extends BrivaRia {

    /** Request code of the screens started from this list. */
    public static final int REQUEST_CODE = 7451;

    /** The entries of the list, in the order they are shown. */
    public final List<FileEntry> entries = new ArrayList<>();
    /** The entries of the list by upload task id. */
    public final SparseArray<PendingUploadEntry> itemHolders = new SparseArray<>();
    /** The entries whose upload status is followed, by upload task id. */
    public final SparseArray<PendingUploadEntry> pendingEntries = itemHolders;

    public static List<LocationInfo> buildLocationList() {
        String title = BaseApplication.get().getString(R.string.chooser_upload_pending_files_title);
        return Collections.singletonList(new LocationInfo(title, FileEntry.pendingUploadsUri));
    }

    @NonNull
    @Override
    public List<LocationInfo> getLocationInfos() {
        return buildLocationList();
    }

    @Override
    public DirectoryLoader createDirLoader() {
        PendingUploadsLoader loader = new PendingUploadsLoader();
        // The loader hands these to each entry: the color of an error status, then the usual one.
        Context context = BaseApplication.get();
        loader.sortField = ContextCompat.getColor(context, R.color.ms_errorColor);
        TypedValue value = new TypedValue();
        Context themed = getContext() != null ? getContext() : context;
        loader.sortOrder = themed.getTheme().resolveAttribute(android.R.attr.textColorSecondary, value, true)
                ? ContextCompat.getColor(themed, value.resourceId != 0 ? value.resourceId : android.R.color.darker_gray)
                : ContextCompat.getColor(themed, android.R.color.darker_gray);
        return loader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        forcedViewMode = DirViewMode.List;
        super.onCreate(savedInstanceState);
        // Between start and stop the entries hear whether the device is online.
        NetworkStateController.observeNetworkState(this, new NetworkChangeListener(this));
        // An upload that failed has stored its status; its row reads it.
        LifecycleReceiverFactory.createReceiver(this, new IntentFilter("com.fenlerel.office.chat.task.SendMessageTask.IntrentFilter"),
                intent -> new BackgroundThread(new TaskStatusRefresher(this, intent.getIntExtra("task_id", -1))).start());
    }

    @Override
    public void onEntriesReady(List<FileEntry> loaded, DirViewState loadParams) {
        entries.clear();
        itemHolders.clear();
        for (FileEntry e : loaded) {
            entries.add(e);
            if (e instanceof PendingUploadEntry)
                itemHolders.put(((PendingUploadEntry) e).getTaskId(), (PendingUploadEntry) e);
        }
        super.onEntriesReady(loaded, loadParams);
    }

    /** Draws the rows again with the entries' current state. */
    public final void refreshViews() {
        scheduleRestore();
    }

    /** Loads the list again from the pending uploads table. */
    public final void reloadEntries() {
        reloadDirectory(false);
    }

    /**
     * Nothing can be created in this list.
     */
    @Override
    public void createFolder(String name) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreateContextMenu(Menu menu) {
        super.onCreateContextMenu(menu);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_copy, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_cut, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_paste, false);
    }

    @Override
    public void prepareEntryMenu(@NonNull FileEntry entry, Menu menu) {
        super.prepareEntryMenu(entry, menu);
        // Only the upload actions apply: retry after an error, revert while it waits.
        for (int i = 0; i < menu.size(); i++)
            BasicBrivaRia.setMenuItemVisible(menu, menu.getItem(i).getItemId(), false);
        if (entry instanceof PendingUploadEntry) {
            PendingUploadEntry pending = (PendingUploadEntry) entry;
            BasicBrivaRia.setMenuItemVisible(menu, R.id.retry, pending.hasStatus());
            BasicBrivaRia.setMenuItemVisible(menu, R.id.revert, !pending.isUploadReady());
        }
    }

    @Override
    public boolean onEntryMenuItem(MenuItem item, FileEntry entry) {
        if (entry instanceof PendingUploadEntry) {
            if (item.getItemId() == R.id.retry) {
                retryUpload((PendingUploadEntry) entry);
                return true;
            }
            if (item.getItemId() == R.id.revert || item.getItemId() == R.id.delete) {
                confirmRemove(entry);
                return true;
            }
        }
        return super.onEntryMenuItem(item, entry);
    }

    @Override
    public void deleteEntries(FileEntry[] selected) {
        if (selected != null && selected.length == 1) {
            confirmRemove(selected[0]);
            return;
        }
        super.deleteEntries(selected);
    }

    @Override
    public int getEmptyTitleRes() {
        return R.string.chooser_upload_pending_files_title;
    }

    /**
     * Starts the upload of the entry again as a new task; the entry's row takes the new task id
     * and loses its error status.
     */
    public final void retryUpload(PendingUploadEntry entry) {
        Uri cloudUri = entry.getUri();
        String accountPath = OfflineUtils.INSTANCE.getPathByUri(cloudUri);
        ChatBundle bundle = OfflineUtils.buildUploadBundle(entry.getLocalUri(), CloudUris.getDisplayName(cloudUri),
                entry.getMimeType(), cloudUri, entry.getPreferStrategy(), null, accountPath);
        ChatManager.startUpload(bundle, null);
        int taskId = ChatManager.getTaskId(bundle);
        entry.setTaskId(taskId);
        entry.setStatus(null);
        new BackgroundThread(new ResetUploadTask(this, taskId, entry)).start();
    }

    /** Asks before the upload is taken off the list (the file is not uploaded then). */
    public final void confirmRemove(FileEntry entry) {
        if (getActivity() == null)
            return;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pending_upload)
                .setMessage(entry.getName())
                .setPositiveButton(R.string.ok, new PendingUploadClickListener(this, entry))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
