/*
 * Shows the folders known to BackupController as a list of switches, one per folder, for turning
 * its backup on or off. The constructor subscribes to updates of FileEntry.backupFoldersUri and
 * loads the folders, and each update reloads the folders and then the preferences. loadFolders
 * prunes the controller's folder map and builds two maps keyed by a display path made from
 * location names. createPreferences turns those items into sorted switch preferences, and
 * onPreferenceChange writes a toggle back through applyDirs. It then reloads the list ten seconds
 * later on the main thread.
 */
package com.fenlerel.files;

import android.view.View;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.libfilemng.MySwitchButtonPreference;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateListener;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BackupDirSettingsFragment extends PreferencesFragment
        implements Preference.OnPreferenceChangeListener, DirUpdateListener {
    /**
     * Items keyed by display path, rebuilt by each loadFolders call and read by createPreferences.
     */
    public HashMap<String, PreferenceItem> prefsByPath = new HashMap<>();
    /**
     * Maps display path back to the real folder path; onPreferenceChange looks it up by the
     * preference summary.
     */
    public HashMap<String, String> pathByTitle = new HashMap<>();
    @NonNull
    public HashMap<String, Boolean> backupFolders;
    public static final int DEFAULT_STATE = 0;
    /**
     * Pending delayed reload after a toggle; null until the first switch change.
     */
    public Timer refreshTimer;

    public BackupDirSettingsFragment() {
        DirUpdateManager.registerIfLifecycleOwner(this, FileEntry.backupFoldersUri);
        loadFolders();
    }

    @Override
    public final void refreshData() {

    }

    /**
     * Removes entries from the given map in place, first disabled folders that are no longer
     * directories, then folders without media of the only type being backed up.
     */
    public static void pruneMissingFolders(Map<String, Boolean> folders) {
        Iterator<Map.Entry<String, Boolean>> entries = folders.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Boolean> entry = entries.next();
            // Only disabled entries are checked, so an enabled folder stays even if its directory
            // is gone.
            if (!entry.getValue()) {
                String path = entry.getKey();
                if (!(new File(path)).isDirectory())
                    entries.remove();
            }
        }

        // When only one media type is backed up, drop the folders without media of that type
        BackupController im = BackupController.INSTANCE;
        // Runs only when exactly one of images and videos is enabled; with both or neither, every
        // folder that passed the first loop is kept.
        if (!im.shouldBackUpImages() || !im.shouldBackUpVideos()) {
            if (im.shouldBackUpImages()) {
                // Images only: a folder whose MediaStore image query returns no first row is
                // removed through the key-set iterator, which removes it from the map.
                Iterator<String> dirs = folders.keySet().iterator();

                while (dirs.hasNext()) {
                    Cursor cursor = BackupController.queryByDir(dirs.next(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    try {
                        if (!cursor.moveToNext())
                            dirs.remove();
                    } catch (Throwable error) {
                        // Closes the cursor when the check throws, attaching any close failure to
                        // the original error before rethrowing it.
                        if (cursor != null)
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }

                        throw error;
                    }

                    // On the normal path the cursor is closed after the check, so one cursor per
                    // folder is open at a time.
                    cursor.close();
                }
            } else if (im.shouldBackUpVideos()) {
                // Videos only, the same check against the MediaStore video table.
                Iterator<String> dirs = folders.keySet().iterator();

                while (dirs.hasNext()) {
                    Cursor cursor = BackupController.queryByDir(dirs.next(),
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                    try {
                        if (!cursor.moveToNext())
                            dirs.remove();
                    } catch (Throwable error) {
                        if (cursor != null)
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }

                        throw error;
                    }

                    cursor.close();
                }
            }
        }
    }

    @Override
    public final void onRedirectClicked(int index) {
    }

    @Override
    public final void onDirectoryUpdated(@NonNull Uri uri, @Nullable Boolean modified, @Nullable Boolean state) {
        // Folders are reloaded before the preferences so createPreferences sees the fresh items.
        this.loadFolders();
        this.loadPreferences();
    }

    @SuppressWarnings("unchecked")
    public final void loadFolders() {
        backupFolders = (HashMap<String, Boolean>) BackupController.INSTANCE.getDirs();
        // prefsByPath and pathByTitle are cleared first, so entries from earlier loads do not
        // remain. An empty map returns early.
        this.prefsByPath.clear();
        this.pathByTitle.clear();
        if (backupFolders.isEmpty()) {
            return;
        }
        // Pruning runs on the map returned by getDirs, so the removals are made to that map.
        pruneMissingFolders(backupFolders);

        for (Map.Entry<String, Boolean> folder : this.backupFolders.entrySet()) {
            String originalPath = folder.getKey();
            // The title is the last path segment, e.g. "/storage/emulated/0/DCIM/Camera" gives
            // "Camera".
            String title = originalPath.substring(originalPath.lastIndexOf('/') + 1);
            File dir = new File(originalPath);
            // The absolute path is URI-encoded with '/' kept as a separator, then turned into a
            // file URI for UriOps.getLocationInfo.
            Uri dirUri = Uri.parse("file://" + Uri.encode(dir.getAbsolutePath(), "/"));
            List<LocationInfo> locations = UriOps.getLocationInfo(dirUri);
            StringBuilder builder = new StringBuilder();
            Iterator<LocationInfo> locationInfoIterator = locations.iterator();

            // The location names are joined with "/", e.g. names "Internal storage", "DCIM",
            // "Camera" give "Internal storage/DCIM/Camera".
            while (locationInfoIterator.hasNext()) {
                LocationInfo next = locationInfoIterator.next();
                String name = next.name;
                if (builder.length() > 0) {
                    builder.append("/");
                }

                builder.append(name);
            }

            String displayPath = builder.toString();
            // If two folders give the same display path, the later one replaces the earlier in
            // both maps.
            this.pathByTitle.put(displayPath, originalPath);
            PreferenceItem item = new PreferenceItem(displayPath, title, displayPath);
            item.enabled = folder.getValue();
            this.prefsByPath.put(displayPath, item);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = this.getFragmentManager();
        // Without write-storage permission the screen pops itself off the back stack right after
        // creation.
        if (!BaseApplication.hasWriteStoragePermission()) {
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending reload so it is not posted after the fragment is gone.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }

        BackupManager.startUpdateCheck();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("back_up_notify_new_folder".equals(preference.getKey())) {
            BackupController im = BackupController.INSTANCE;
            String k = preference.getKey();
            // Any new value that is not a Boolean counts as false.
            boolean v = newValue instanceof Boolean && (boolean) newValue;
            PreferenceItem item = this.prefsByPath.get(k);
            item.enabled = v;
            // Only acquires and releases the controller's lock
            synchronized (im) {
            }
        } else {
            // The summary text must equal the display path, since that is the key pathByTitle was
            // filled with.
            String path = this.pathByTitle.get(preference.getSummary().toString());
            Boolean enabled = (Boolean) newValue;
            backupFolders.put(path, enabled);
            // Writes the whole updated map back to the controller, not just the changed folder.
            BackupController.INSTANCE.applyDirs(backupFolders, null, true);
            // Each toggle restarts the ten-second delay, so several toggles in a row lead to one
            // reload after the last one.
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }

            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer runs its task on its own background thread, so the reload is posted to
                    // the main handler.
                    BaseApplication.mainHandler.post(() -> loadPreferences());
                }
            }, 10000L);

        }

        // Returning true lets the switch keep its new checked state.
        return true;
    }


    @Override
    public void onStart() {
        ArrayList<LocationInfo> lista = new ArrayList<>();
        // The breadcrumb bar gets one entry, the backup folders title linked to
        // FileEntry.backupFoldersUri.
        lista.add(new LocationInfo(BaseApplication.getStringById(R.string.fc_settings_back_up_folders_title),
                FileEntry.backupFoldersUri));
        this.host.updateBreadcrumbs(lista, this);
        super.onStart();
        // MdBackupSettingsFragment instances return here, without the layout listener or the
        // tablet width update.
        if ((Object) this instanceof MdBackupSettingsFragment)
            return;

        getContentContainer().addOnLayoutChangeListener(optionsHelper);
        updateWidthForTablet();
    }

    /**
     * Keeps the list width capped on tablets while the container is laid out.
     */
    public final View.OnLayoutChangeListener optionsHelper =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateWidthForTablet();

    @Override
    public void onStop() {
        super.onStop();
        getContentContainer().removeOnLayoutChangeListener(optionsHelper);
        // lastMeasuredWidth is reset to 0 when the fragment stops.
        lastMeasuredWidth = 0;
    }

    @Override
    public final List<Preference> createPreferences() {
        ArrayList<PreferenceItem> items = new ArrayList<>(this.prefsByPath.values());
        // Items are ordered by TitleComparator before the switches are built.
        Collections.sort(items, TitleComparator.INSTANCE);
        items = new ArrayList<>(items);
        ArrayList<Preference> arrayList = new ArrayList<>();

        for (PreferenceItem prefItem : items) {
            MySwitchButtonPreference pref = new MySwitchButtonPreference(getPreferenceManager().getContext(),
                    new ClickActionListener(this, prefItem, 0), null);
            pref.setChecked(prefItem.enabled);
            pref.setLayoutResource(R.layout.preference_material_custom);
            String title;
            // A nonzero minValue is used as a string resource for the title and wins over the
            // plain title; maxValue does the same for the summary.
            if (prefItem.minValue != 0) {
                pref.setTitle(prefItem.minValue);
            } else if ((title = prefItem.title) != null) {
                pref.setTitle(title);
            }

            pref.setKey(prefItem.key);
            if (prefItem.maxValue != 0) {
                String summary = getActivity().getString(prefItem.maxValue);
                // A summary read from resources is also stored on the item.
                prefItem.summary = summary;
                pref.setSummary(summary);
            } else if ((title = prefItem.summary) != null) {
                pref.setSummary(title);
            }

            // A switch's enabled state comes from the item's visible flag, while its checked state
            // comes from enabled.
            pref.setEnabled(prefItem.visible);
            pref.setOnPreferenceChangeListener(this);
            arrayList.add(pref);
            prefItem.preference = pref;
            // A custom category row is inserted right after the item keyed
            // "back_up_notify_new_folder".
            if ("back_up_notify_new_folder".equals(prefItem.key)) {
                MyCustomPreferenceCategory category = new MyCustomPreferenceCategory(this.getActivity());
                category.setLayoutResource(R.layout.backup_folders_preferences_category_layout);
                arrayList.add(category);
            }
        }

        BackupController im = BackupController.INSTANCE;
        // With no folders while the controller is still scanning, one progress row is shown.
        if (arrayList.isEmpty() && im.isScanning()) {
            arrayList.add(new ProgressPreferenceCategory(this.getPreferenceManager().getContext()));
        }

        return arrayList;
    }
}
