/*
 * Builds and drives the backup settings screen. The constructor fills a table of PreferenceItem
 * entries keyed by type number, and createPreferences turns them into switch, dialog and redirect
 * preferences. Each preference's key is its type number, so onPreferenceChange and the
 * findPreference lookups can route back to the item. User changes are written into
 * BackupController (backup toggle, media kinds, mobile data, roaming) and also stored in the
 * item's enabled field, which createPreferences later uses as the checked state. Directory
 * updates, login events and onResume bring the UI back in line with the controller, and write
 * permission is requested through the host activity with BackupPermissionCallback.
 */
package com.fenlerel.files;

import android.view.View;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.config.CallbackAdapter;
import app.core.BasePermissionActivity;
import app.prefs.PrefsCache;
import app.util2.DialogUtils;
import accounts.CloudUris;
import filesource.FileEntry;

import com.android.billingclient.api.f0_2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.fc_common.backup.BackupPermissionDialog;
import com.fenlerel.libfilemng.MySwitchButtonPreference;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateListener;
import com.fenlerel.updatemanager.DirUpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class BackupSettingsFragment extends PreferencesFragment implements Preference.OnPreferenceChangeListener, DirUpdateListener {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Keyed by PreferenceItem.type; adding an item whose type is already present replaces the
     * earlier entry.
     */
    public HashMap<Integer, PreferenceItem> preferenceItems = new HashMap<>();

    @SuppressLint("MissingPermission")
    public BackupSettingsFragment() {
        // Subscribes this fragment to changes of CloudUris.statfsUri and
        // FileEntry.backupFoldersUri; onDirectoryUpdated handles both.
        DirUpdateManager.registerIfLifecycleOwner(this, CloudUris.statfsUri, FileEntry.backupFoldersUri);

        // Type numbers double as preference keys: 100 is the master backup switch, 102 and 103 the
        // mobile-data and roaming conditions, 104 the item refreshed on account changes, 105 and
        // 106 the picture and video switches, and 107 the free-storage item with its own
        // description resource.
        addPreferenceItem(new PreferenceItem(100, R.string.fc_settings_back_up_title, DEFAULT_INDEX, true));
        addFolderPreference();
        addPreferenceItem(new PreferenceItem(102, R.string.fc_settings_mobile_data, DEFAULT_INDEX, true));
        addPreferenceItem(new PreferenceItem(103, R.string.fc_settings_roaming, DEFAULT_INDEX, true));
        addPreferenceItem(new PreferenceItem(104, R.string.fc_settings_back_up_item_text, DEFAULT_INDEX, false));
        addPreferenceItem(new PreferenceItem(105, R.string.pictures_folder, DEFAULT_INDEX, true));
        addPreferenceItem(new PreferenceItem(106, R.string.videos_folder, DEFAULT_INDEX, true));
        addPreferenceItem(new PreferenceItem(107, R.string.fc_settings_back_up_free_storage, R.string.fc_settings_back_up_free_storage_description, false));

        // Scans with false at construction; BackupPermissionCallback scans again with true once a
        // write permission that was missing is granted.
        BackupController.INSTANCE.startCameraScan(false);
    }

    /**
     * Callers dereference the result directly, so every type passed here must already have been
     * added by the constructor or by addFolderPreference.
     */
    @NonNull
    public final PreferenceItem getPreferenceItem(int itemType) {
        return preferenceItems.get(itemType);
    }

    public final void addPreferenceItem(PreferenceItem aPreference) {
        preferenceItems.put(aPreference.type, aPreference);
    }

    @Override
    public final void loadPreferences() {
        super.loadPreferences();

        FragmentActivity activity = requireActivity();
        // Prompts only when BackupPermissionDialog decides the activity still has to ask; this
        // runs on every loadPreferences, including the reload after a login name change.
        if (BackupPermissionDialog.shouldAskPermission(activity)) {
            f0_2.a(activity, BackupPermissionDialog::new, null);
        }
    }

    /**
     * Both URI arguments and flags are ignored: any update redraws the item of type 104 and
     * rebuilds the folder summary.
     */
    @Override
    public final void onDirectoryUpdated(@NonNull Uri uri, @Nullable Boolean first, @Nullable Boolean second) {
        ((ChangeNotifiable) getPreferenceItem(104).preference).notifyChanged();
        getPreferenceItem(101).preference.setSummary(buildFolderSummary());
    }

    @Override
    public void onRedirectClicked(int type) {
        if (type == 101) {
            // Captured before the request, so the callback restarts the camera scan only when
            // write permission was actually missing. No settings fragment is passed, so a grant
            // does not open the folders screen and a denial is silent.
            boolean needToAskWrite = !BaseApplication.hasWriteStoragePermission();
            FragmentActivity activity = getActivity();
            BackupPermissionCallback callback = new BackupPermissionCallback(needToAskWrite);
            ExecutorService executor = DialogUtils.executor;
            // Permission requests need a BasePermissionActivity host; any other host only triggers
            // Debug.assertNow and nothing is requested.
            if (activity instanceof BasePermissionActivity) {
                ((BasePermissionActivity) activity).requestPermissions(callback, "android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                Debug.assertNow();
            }
        }
    }

    public final void uncheckBackupToggle() {
        PreferenceItem backupItem = getPreferenceItem(100);
        // Only keyed items are built as switches in createPreferences, so the cast happens only
        // when hasKey is set.
        if (backupItem.hasKey) {
            SwitchPreferenceCompat preference = (SwitchPreferenceCompat) backupItem.preference;
            preference.setChecked(false);
        }
    }

    /**
     * Finds the switches by their string keys, the type numbers set in createPreferences. It has
     * to run after the screen is built; before that, findPreference returns null.
     */
    public final void setMediaPreferencesEnabled(boolean enabled) {
        Preference whenRoamingPreference = getPreferenceScreen().findPreference(String.valueOf(103));
        Preference onWiFiPreference = getPreferenceScreen().findPreference(String.valueOf(102));
        Preference picturesPreference = getPreferenceScreen().findPreference(String.valueOf(105));
        Preference videosPreference = getPreferenceScreen().findPreference(String.valueOf(106));

        whenRoamingPreference.setEnabled(enabled);
        onWiFiPreference.setEnabled(enabled);
        picturesPreference.setEnabled(enabled);
        videosPreference.setEnabled(enabled);

        // Disabling only greys the four switches out and keeps their checked states; the early
        // return skips the re-check below.
        if (!enabled) {
            return;
        }

        // Re-check both media toggles when backup gets enabled
        ((MySwitchButtonPreference) picturesPreference).setChecked(true);
        ((MySwitchButtonPreference) videosPreference).setChecked(true);
    }

    /**
     * Updates the controller first, then the dependent switches and the folder redirect item. The
     * master switch itself is not touched here.
     */
    public final void setBackupEnabled(boolean toEnable) {
        BackupController.INSTANCE.setBackUpOn(toEnable);
        setMediaPreferencesEnabled(toEnable);
        PreferenceItem backupSubItem = getPreferenceItem(101);
        backupSubItem.preference.setEnabled(toEnable);
    }

    /**
     * Called after one media switch changed, with the type of the other one, and a non-Boolean
     * value counts as off. Backup is turned off entirely only when this switch is off and the
     * other is unchecked. For example, turning videos off (other = 105) while pictures is already
     * unchecked unchecks 100, stops backup, clears both media flags in the config and greys out
     * the dependents.
     */
    public final void syncMediaToggle(Object newValue, int otherMediaToggleKey) {
        boolean mediaToggleOn = false;
        if (newValue instanceof Boolean) {
            mediaToggleOn = (Boolean) newValue;
        }

        if (mediaToggleOn) {
            return;
        }

        MySwitchButtonPreference otherMediaToggle = (MySwitchButtonPreference) getPreferenceScreen().findPreference(String.valueOf(otherMediaToggleKey));

        if (otherMediaToggle.isChecked()) {
            return;
        }

        MySwitchButtonPreference backupColumnToggle = (MySwitchButtonPreference) getPreferenceScreen().findPreference(String.valueOf(100));
        backupColumnToggle.setChecked(false);
        BackupController cont = BackupController.INSTANCE;
        cont.setBackUpOn(false);
        // Each config field write and its saveConfig happen while holding the controller's
        // monitor, the same pattern used for every direct config write in this class.
        synchronized (cont) {
            cont.config.shouldBackUpImages = false;
            cont.saveConfig();
        }
        synchronized (cont) {
            cont.config.shouldBackUpVideos = false;
            cont.saveConfig();
        }
        setMediaPreferencesEnabled(false);
        PreferenceItem backupSubItem = getPreferenceItem(101);
        backupSubItem.preference.setEnabled(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LifecycleLoginListener(this, Lifecycle.Event.ON_RESUME, loginListener);
    }

    /**
     * Passed to createAccountDialog when a user who is not logged in flips the backup switch.
     */
    public CallbackAdapter updateCallback = new CallbackAdapter(this, 2);
    public BackupLoginListener loginListener = new BackupLoginListener();

    private final class BackupLoginListener implements ILogin.LoginStateListener {
        @Override
        public void onLoginStart() {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onLoginFinish() {
        }

        @Override
        public void onNameChanged(@Nullable String aNewName) {
            BackupController cont = BackupController.INSTANCE;
            cont.reloadConfig();

            // Matches the tag given to createAccountDialog in onPreferenceChange, so a name change
            // carrying that tag turns backup on after the config reload.
            if ("backup-toggle".equals(aNewName)) {
                cont.setBackUpOn(true);
            }

            // Rebuilds the folder item with a fresh summary first, then reloads the screen so the
            // reloaded controller state is shown.
            addFolderPreference();
            loadPreferences();
        }

        @Override
        public void onTokenChanged(String aNewToken) {
            refreshAccountItem(aNewToken);
        }

        @Override
        public void onSessionExpired() {
        }

        @Override
        public void onLogout() {
        }

        /**
         * The token is not used; any token change just redraws the item of type 104.
         */
        public void refreshAccountItem(@Nullable String token) {
            ((ChangeNotifiable) getPreferenceItem(104).preference).notifyChanged();
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the switch keeps its old state; only the
        // backup-switch permission path below can set this to false.
        boolean isChecked = true;
        // Keys are the decimal type numbers that createPreferences set with setKey.
        int key = Integer.parseInt(preference.getKey());

        if (key == 100) {
            if (BaseApplication.getLoginInstance().isLoggedIn()) {
                // Records the requested state in item 100. Turning backup on without write
                // permission goes through BackupPermissionDialog instead of enabling backup
                // directly.
                boolean checked = setPreferenceValue(100, newValue);

                boolean needToAskWrite = !BaseApplication.hasWriteStoragePermission();
                if (checked && needToAskWrite) {
                    // If the permission dialog would be shown, the switch change is rejected for
                    // now. Otherwise the change is accepted, and the same call with
                    // PermissionToggleCallback is still made.
                    isChecked = !BackupPermissionDialog.shouldAskPermission(requireActivity());
                    PermissionToggleCallback callback = new PermissionToggleCallback(this);
                    ExecutorService executor = DialogUtils.executor;
                    f0_2.a(requireActivity(), BackupPermissionDialog::new, callback);

                } else {
                    setBackupEnabled(checked);
                }

            } else {
                // Not logged in: the account dialog is opened with the tag that onNameChanged
                // checks, and the change is still accepted because isChecked stays true.
                int id = PrefsCache.NONE;
                ILogin login = BaseApplication.getLoginInstance();
                login.createAccountDialog("backup-toggle", 10, updateCallback, false);
            }

            // Runs after both branches so the folder summary matches the latest controller state.
            PreferenceItem backupSubItem = getPreferenceItem(101);
            backupSubItem.preference.setSummary(buildFolderSummary());
        } else if (key == 103) {
            BackupController cont = BackupController.INSTANCE;
            boolean checked = setPreferenceValue(key, newValue);
            synchronized (cont) {
                // Roaming is written straight into the config, while mobile data below goes
                // through its own controller setter.
                cont.config.shouldBackUpInRoaming = checked;
                cont.saveConfig();
            }
        } else if (key == 102) {
            BackupController cont = BackupController.INSTANCE;
            boolean checked = setPreferenceValue(key, newValue);
            cont.setBackUpInMobileData(checked);
        } else if (key == 105) {
            BackupController cont = BackupController.INSTANCE;
            boolean checked = setPreferenceValue(key, newValue);
            synchronized (cont) {
                cont.config.shouldBackUpImages = checked;
                cont.saveConfig();
            }
            // Must come after the images flag is saved, because syncMediaToggle clears both media
            // flags again when the other switch is also off.
            syncMediaToggle(newValue, 106);
            PreferenceItem backupSubItem = getPreferenceItem(101);
            backupSubItem.preference.setSummary(buildFolderSummary());
        } else if (key == 106) {
            BackupController cont = BackupController.INSTANCE;
            boolean checked = setPreferenceValue(key, newValue);
            synchronized (cont) {
                cont.config.shouldBackUpVideos = checked;
                cont.saveConfig();
            }
            syncMediaToggle(newValue, 105);
            PreferenceItem backupSubItem = getPreferenceItem(101);
            backupSubItem.preference.setSummary(buildFolderSummary());
        }

        return isChecked;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // If item 100 is still recorded as on while the controller reports backup off, the switch
        // is unchecked and the dependents are disabled to match the controller.
        if (getPreferenceItem(100).enabled) {
            BackupController backupController = BackupController.INSTANCE;
            if (!backupController.isBackUpOn()) {
                uncheckBackupToggle();
                setBackupEnabled(false);
            }
        }
    }

    /**
     * Stores the value in the item's enabled field, which createPreferences reads as the switch's
     * checked state; non-Boolean values count as false.
     */
    public final boolean setPreferenceValue(int aKey, Object aValue) {
        boolean result = false;
        if (aValue instanceof Boolean) {
            result = (Boolean) aValue;
        }
        getPreferenceItem(aKey).enabled = result;
        return result;
    }

    @Override
    public final void refreshData() {
    }

    @Override
    public final void onStart() {
        // The MdBackupSettingsFragment subclass skips the breadcrumb and tablet-width handling.
        // onStop still removes the listener, and View ignores a listener that was never added.
        if (this instanceof MdBackupSettingsFragment) {
            super.onStart();
            return;
        }
        ArrayList<LocationInfo> listItems = new ArrayList<>();
        LocationInfo item = new LocationInfo(getResources().getString(R.string.fc_settings_back_up_title), FileEntry.backupUri);
        listItems.add(item);
        host.updateBreadcrumbs(listItems, this);
        super.onStart();
        // Re-evaluates the width on every layout change of the container, and once right away.
        getContentContainer().addOnLayoutChangeListener(optionsHelper);
        updateWidthForTablet();
    }

    /**
     * Keeps the list width capped on tablets while the container is laid out.
     */
    public final View.OnLayoutChangeListener optionsHelper =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateWidthForTablet();

    @Override
    public final void onStop() {
        super.onStop();
        getContentContainer().removeOnLayoutChangeListener(optionsHelper);
        // Cleared together with the listener removal, so the next onStart begins with no recorded
        // width.
        lastMeasuredWidth = 0;
    }

    @Override
    public final List<Preference> createPreferences() {
        ArrayList<PreferenceItem> items = new ArrayList<>();
        // The order of this list is the on-screen order: master switch, pictures, videos, folders,
        // mobile data, roaming, then item 104.
        items.add(getPreferenceItem(100));
        // The backup on/off state is copied into every dependent item's visible field, which is
        // later applied with setEnabled. Each item's enabled field instead holds its own checked
        // state read from the controller.
        boolean enabled = BackupController.INSTANCE.isBackUpOn();
        PreferenceItem backupToggleItem = getPreferenceItem(100);
        backupToggleItem.enabled = enabled;
        enabled = backupToggleItem.enabled;

        PreferenceItem pictures = getPreferenceItem(105);
        items.add(pictures);
        pictures.enabled = BackupController.INSTANCE.shouldBackUpImages();
        pictures.visible = enabled;

        PreferenceItem videos = getPreferenceItem(106);
        items.add(videos);
        videos.enabled = BackupController.INSTANCE.shouldBackUpVideos();
        videos.visible = enabled;

        items.add(getPreferenceItem(101));
        PreferenceItem backupItem = getPreferenceItem(101);
        backupItem.visible = enabled;

        items.add(getPreferenceItem(102));
        BackupController cont = BackupController.INSTANCE;
        boolean checked = cont.shouldBackUpInMobileData();
        PreferenceItem backupOnWifiItem = getPreferenceItem(102);
        backupOnWifiItem.enabled = checked;
        backupOnWifiItem.visible = enabled;

        items.add(getPreferenceItem(103));
        PreferenceItem backOnRoamingItem = getPreferenceItem(103);
        boolean shouldBackUpInRoaming;
        synchronized (cont) {
            shouldBackUpInRoaming = cont.config.shouldBackUpInRoaming;
        }
        backOnRoamingItem.enabled = shouldBackUpInRoaming;
        backOnRoamingItem.visible = enabled;

        items.add(getPreferenceItem(104));
        ArrayList<Preference> screenPreferences = new ArrayList<>();

        // A message preference always heads the screen, before any item.
        Preference messagePref = new MessagePreference(getActivity());
        messagePref.setTitle(R.string.backup_settings_message);
        screenPreferences.add(messagePref);

        for (PreferenceItem item : items) {

            Preference myPref = null;
            boolean needDivBefore = false;

            // Types 104, 105 and 102 each get a header or divider entry inserted just before them.
            // needDivBefore then tells the real item that follows to allow a divider above it.
            if (item.type == 104) {
                needDivBefore = true;
                myPref = new MyBlankPreference(getActivity());
                myPref.setTitle(R.string.account_info_button);
                screenPreferences.add(myPref);
            }

            if (item.type == 105) {
                myPref = new MyBlankPreference(getActivity());
                myPref.setLayoutResource(R.layout.backup_settings_screen_divider_layout);
                screenPreferences.add(myPref);
                needDivBefore = true;
            }

            if (item.type == 102) {
                myPref = new MyBlankPreference(getActivity());
                myPref.setTitle(R.string.fc_settings_back_up_category_when);
                screenPreferences.add(myPref);
                needDivBefore = true;
            }

            // Keyed items become switches checked from item.enabled, and the others are built by
            // type. Any other type is asserted and skipped without storing a preference on the
            // item.
            if (item.hasKey) {
                myPref = new MySwitchButtonPreference(getPreferenceManager().getContext(), null, null);
                ((MySwitchButtonPreference) myPref).dividerAllowedAbove = needDivBefore;
                ((MySwitchButtonPreference) myPref).setChecked(item.enabled);
            } else {
                switch (item.type) {
                    case 104:
                    case 107:
                        myPref = new MyDialogPreference(getPreferenceManager().getContext(), item.type, needDivBefore);
                        if (item.type == 107) {
                            ((MyDialogPreference) myPref).icon = DialogUtils.getDrawable(null, R.drawable.ic_storage_clean);
                            ((MyDialogPreference) myPref).paddingEnd = 24;
                        }
                        break;
                    case 101:
                        myPref = new RedirectPreference(getPreferenceManager().getContext(), item.type, needDivBefore);
                        break;
                    default:
                        // Unsupported item type: skip it
                        Debug.assertNow();
                        continue;
                }
            }

            // Stored so later code can reach the widget through getPreferenceItem, for example to
            // call setSummary on 101 or setEnabled on the dependents.
            item.preference = myPref;

            // The item of type 104 uses its own layout and gets no key, title, summary or enabled
            // state from the item; it only gets the change listener.
            if (item.type == 104) {
                myPref.setLayoutResource(R.layout.back_up_storage_item);
                myPref.setOnPreferenceChangeListener(this);
                screenPreferences.add(myPref);
                continue;
            }

            // A nonzero minValue is used as a title resource; otherwise the plain title string is
            // used, if the item has one.
            if (item.minValue != 0) {
                myPref.setTitle(item.minValue);
            } else if (item.title != null) {
                myPref.setTitle(item.title);
            }

            myPref.setKey(String.valueOf(item.type));

            // A nonzero maxValue is resolved to a string and cached in item.summary; otherwise a
            // summary already set on the item is used.
            if (item.maxValue != 0) {
                String summary = BaseApplication.getStringById(item.maxValue);
                item.summary = summary;
                myPref.setSummary(summary);
            } else if (item.summary != null) {
                myPref.setSummary(item.summary);
            }

            myPref.setEnabled(item.visible);
            myPref.setOnPreferenceChangeListener(this);
            screenPreferences.add(myPref);
        }

        // With backup on and no permission dialog pending, write permission is requested on every
        // screen build. The callback restarts the camera scan only if the permission had been
        // missing.
        if (enabled) {
            if (!BackupPermissionDialog.shouldAskPermission(requireActivity())) {
                boolean needToAskWrite = !BaseApplication.hasWriteStoragePermission();
                FragmentActivity activity = getActivity();
                BackupPermissionCallback callback = new BackupPermissionCallback(needToAskWrite);
                ExecutorService executor = DialogUtils.executor;
                if (activity instanceof BasePermissionActivity) {
                    ((BasePermissionActivity) activity).requestPermissions(callback, "android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    Debug.assertNow();
                }
            }
        }

        return screenPreferences;
    }

    /**
     * Returns null (no summary) when neither media kind is backed up or no folder is left after
     * pruneMissingFolders. Otherwise folders are named by their last path segment, in map
     * iteration order: one folder gives its name, two give the two-name label, and more give the
     * first two names plus the count of the rest. For example, Camera, Screenshots and Download
     * yield Camera, Screenshots and 1.
     */
    public final String buildFolderSummary() {
        BackupController cont = BackupController.INSTANCE;
        if (!cont.shouldBackUpVideos() && !cont.shouldBackUpImages()) {
            return null;
        }

        Map<String, Boolean> dirsMap = cont.getDirs();
        BackupDirSettingsFragment.pruneMissingFolders(dirsMap);

        if (dirsMap.isEmpty()) {
            return null;
        }

        Iterator<Map.Entry<String, Boolean>> iterator = dirsMap.entrySet().iterator();
        String pathFirst = iterator.next().getKey();
        String backUpFirstName = new File(pathFirst).getName();

        if (dirsMap.size() == 1) {
            return backUpFirstName;
        }

        String pathSecond = iterator.next().getKey();
        String backUpSecondName = new File(pathSecond).getName();

        if (dirsMap.size() == 2) {
            return BaseApplication.getStringWithArgs(R.string.back_up_device_folders_label_v2_two, backUpFirstName, backUpSecondName);
        }

        return BaseApplication.getStringWithArgs(R.string.back_up_device_folders_label_v2, backUpFirstName, backUpSecondName, dirsMap.size() - 2);
    }

    /**
     * Captures the summary at call time, so it has to run again after folder or media changes to
     * keep the item text current; onNameChanged does this before reloading.
     */
    public final void addFolderPreference() {
        String summary = buildFolderSummary();
        String titleStr = BaseApplication.get().getResources().getString(R.string.fc_settings_back_up_which_folder);
        PreferenceItem prefsItem = new PreferenceItem(titleStr, summary);
        addPreferenceItem(prefsItem);
    }
}
