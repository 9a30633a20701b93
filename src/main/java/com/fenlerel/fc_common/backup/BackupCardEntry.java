/*
 * Draws the backup status card at the top of the file list and wires its buttons to the parent
 * activity. bindViewHolder reads the shared state in BackupController.INSTANCE and BackupManager
 * and picks the first state that applies: off, waiting for network, an error, no folders,
 * uploading with progress, checking for updates, or complete. Each state ends by calling
 * bindTitle, bindIcon and bindSwitch, and bindSwitch in turn sets the storage upgrade offer. The
 * card's URI is the one BackupCheckService announces after each check, so a finished check leads
 * to a redraw.
 */
package com.fenlerel.fc_common.backup;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompatOS;

import accounts.CloudUris;
import app.browser.vault.EntryViewHolder;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.entry.SubheaderListGridEntry;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.BackupError;
import filesource.FileEntry;
import app.agitation.BackupFeatureListener;
import com.fenlerel.files.backup.BackupBottomSheet;

import net.gotev.uploadservice.UploadService;

public class BackupCardEntry extends SubheaderListGridEntry {


    public static final int TYPE_BACKUP = 0;
    /**
     * Activity used to open every URI the card links to and to request the write-storage
     * permission.
     */
    private FileBrowserActivity parentActivity;

    /**
     * The card at the top of the My files root. The same card layout is used in list, grid and
     * grid-directory modes.
     */
    public BackupCardEntry(FileBrowserActivity parentActivity) {
        super(BaseApplication.getStringById(R.string.fc_settings_back_up_title), -1);
        setViewType(R.layout.backup_card);
        setGridLayoutResId(R.layout.backup_card);
        setGridDirectoryLayoutResId(R.layout.backup_card);
        this.parentActivity = parentActivity;
    }

    @Override
    public void bindViewHolder(EntryViewHolder viewHolder) {
        BackupController backupController = BackupController.INSTANCE;
        // When backup is off the card shows only the title, the off icon and the on/off switch.
        if (!backupController.isBackUpOn()) {
            bindTitle(viewHolder, BaseApplication.getStringById(R.string.fc_settings_back_up_title), null, null);
            bindIcon(viewHolder, R.drawable.ic_back_up_off, false);
            bindSwitch(viewHolder, false, null);
            return;
        }
        BaseApplication.hasReadStoragePermission();

        // NoNetwork gets its own waiting text only while items remain; with zero or fewer left it
        // falls through to the generic error branch below.
        if (BackupManager.getError() == BackupError.NoNetwork) {
            ThumbnailEntry thumbnailEntry = BackupManager.counters;
            // The items left are the counters' index minus total, e.g. index 10 and total 4 gives
            // 6 left.
            int itemsLeft = thumbnailEntry.index - thumbnailEntry.total;
            if (itemsLeft > 0) {
                String title = BaseApplication.getStringById(R.string.pending_file_waiting_for_network_status);
                String subtitle = BaseApplication.getPluralString(R.plurals.fc_backup_card_entry_items_left, itemsLeft, itemsLeft);
                bindTitle(viewHolder, title, subtitle, null);

                bindIcon(viewHolder, R.drawable.ic_back_up_error, false);
                bindSwitch(viewHolder, true, null);
                return;
            }
        }

        // Any other error shows its own message, and the error is passed on so bindSwitch can
        // decide on the upgrade offer.
        BackupError error = BackupManager.getError();
        if (error != null) {
            ThumbnailEntry thumbnailEntry = BackupManager.counters;
            String title = error.msg;
            // Not checked for being positive here, so a NoNetwork error that fell through shows a
            // count of 0 or less.
            int itemsLeft = thumbnailEntry.index - thumbnailEntry.total;
            String description = BaseApplication.getPluralString(R.plurals.fc_backup_card_entry_items_left, itemsLeft, itemsLeft);
            bindTitle(viewHolder, title, description, null);
            bindIcon(viewHolder, R.drawable.ic_back_up_error, false);
            bindSwitch(viewHolder, true, error);
            return;
        }

        if (backupController.isEmpty()) {
            bindTitleAndSubtitle(viewHolder, R.string.fc_backup_card_title_check_settings, R.string.fc_backup_card_nodirs, null);
            bindIcon(viewHolder, R.drawable.ic_back_up_error, false);
            bindSwitch(viewHolder, true, null);
            return;
        }

        boolean done = false;
        boolean isUploadServiceRunning = UploadService.running;
        // Progress shows only while the upload service runs and items remain; a running service
        // with nothing left falls through to the later states.
        if (isUploadServiceRunning) {
            ThumbnailEntry thumbnailEntry = BackupManager.counters;
            int itemsLeft = thumbnailEntry.index - thumbnailEntry.total;
            if (itemsLeft > 0) {
                String subtitle = BaseApplication.getPluralString(R.plurals.fc_backup_card_entry_items_left, itemsLeft, itemsLeft);
                bindTitle(viewHolder, BaseApplication.getStringById(R.string.fc_backup_card_title_backing_up), subtitle, null);
                // With index 10 and total 4 the bar stands at 4 of 10 while the subtitle says 6
                // items are left.
                viewHolder.getProgressBar().setMax(thumbnailEntry.index);
                viewHolder.getProgressBar().setProgress(thumbnailEntry.total);
                // An icon id of 0 hides the static icon and lets bindIcon show the upload
                // indicator with the progress bar.
                bindIcon(viewHolder, 0, true);
                bindSwitch(viewHolder, true, null);
                done = true;
            }
        }

        if (done)
            return;

        if (BackupManager.isCheckingForUpdates()) {
            bindTitleAndSubtitle(viewHolder, R.string.fc_settings_back_up_title, R.string.backup_check_for_updates_message, null);
            bindIcon(viewHolder, R.drawable.ic_back_up_complete, false);
            bindSwitch(viewHolder, true, null);
            return;
        }

        bindIcon(viewHolder, R.drawable.ic_back_up_complete, false);
        // Only the complete state gets a clickable subtitle, which opens the backup storage
        // location.
        bindTitleAndSubtitle(viewHolder, R.string.fc_backup_card_title_complete, R.string.fc_backup_card_description_complete, this::openStorageLocation);
        bindSwitch(viewHolder, true, null);
    }

    /**
     * Shows either the static icon or the upload indicator with its progress bar, never both; a
     * positive icon id forces isUploading to false.
     */
    public static void bindIcon(EntryViewHolder viewHolder, int backupIconResId, boolean isUploading) {
        if (backupIconResId > 0) {
            isUploading = false;
            viewHolder.getBackupIcon().setImageResource(backupIconResId);
            ViewUtils.show(viewHolder.getBackupIcon());
        } else {
            ViewUtils.hideGone(viewHolder.getBackupIcon());
        }

        if (isUploading) {
            ViewUtils.show(viewHolder.findCachedView(R.id.backup_icon_upload));
            ViewUtils.show(viewHolder.getProgressBar());
        } else {
            ViewUtils.hideGone(viewHolder.findCachedView(R.id.backup_icon_upload));
            ViewUtils.hideGone(viewHolder.getProgressBar());
        }
    }

    /**
     * With a subtitle the description is shown, underlined and clickable only when a link is
     * given; without one the camera view takes its place.
     */
    public static void bindTitle(EntryViewHolder viewHolder, String title, String subtitle, @Nullable Runnable descriptionLink) {
        viewHolder.getLabel().setText(title);
        if (subtitle != null) {
            viewHolder.getDescription().setText(subtitle);
            if (descriptionLink != null) {
                viewHolder.getDescription().setPaintFlags(viewHolder.getDescription().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.getDescription().setOnClickListener(v -> descriptionLink.run());
            } else {
                // The underline and click listener are cleared explicitly so that a link set by an
                // earlier bind of the same view holder does not remain.
                viewHolder.getDescription().setPaintFlags(viewHolder.getDescription().getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.getDescription().setOnClickListener(null);
            }

            ViewUtils.show(viewHolder.getDescription());
            ViewUtils.hideGone(viewHolder.findCachedView(R.id.backup_card_camera_turn));
        } else {
            ViewUtils.show(viewHolder.findCachedView(R.id.backup_card_camera_turn));
            ViewUtils.hideGone(viewHolder.getDescription());
        }
    }

    //also updates upgrade storage
    public final void bindSwitch(EntryViewHolder viewHolder, boolean on, @Nullable BackupError backupError) {
        // The settings button and the switch are exclusive: with on true only the button shows,
        // and it opens the backup folder.
        View settingsButton = viewHolder.findCachedView(R.id.open_settings);
        ViewUtils.setVisibleOrGone(settingsButton, on);
        if (on) {
            settingsButton.setOnClickListener(v -> openBackupFolder());
        }

        // From here on is inverted, so the switch is shown only for the backup-off state.
        on = !on;
        SwitchCompatOS backupSwitch = (SwitchCompatOS) viewHolder.findCachedView(R.id.backup_up_switch);
        ViewUtils.setVisibleOrGone(backupSwitch, on);
        if (on) {
            // The switch mirrors the controller's current setting rather than the on argument.
            backupSwitch.setChecked(BackupController.INSTANCE.isBackUpOn());
            // Switching on turns backup on (after the sign-in when logged out) and asks for the
            // storage permission that the camera scan needs.
            backupSwitch.setOnAnimationEndListener(view -> {
                if (!((SwitchCompatOS) view).isChecked()) {
                    return;
                }
                BackupBottomSheet.Companion.open(parentActivity, CloudUris.getRootUri());
                if (!BaseApplication.hasWriteStoragePermission()) {
                    parentActivity.requestPermissions(BackupFeatureListener.instance,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
        }

        // The upsell shows only for this one error, and is hidden for every other state and once
        // the user hid it.
        bindUpgradeStorage(viewHolder, backupError == BackupError.NotEnoughStorageOfferUpgrade
                && BackupController.INSTANCE.hasUpSelling);
    }

    /**
     * Shows or hides the upgrade offer; when shown, it fills the subtitle with a quota string and
     * sets both the offer click and the hide button.
     */
    public final void bindUpgradeStorage(EntryViewHolder viewHolder, boolean on) {
        View upgradeStorageLayout = getUpgradeStorageLayout(viewHolder);
        ViewUtils.setVisibleOrGone(upgradeStorageLayout, on);
        if (!on)
            return;

        // The fixed text "50 " plus the localized gigabyte unit fills the placeholder in the
        // description string.
        String backupQuota = BaseApplication.get().getString(R.string.go_premium_popup_description_5_gb_v2,
                "50 " + BaseApplication.get().getString(R.string.file_size_gb));
        getUpgradeSubtitle(viewHolder).setText(backupQuota);

        upgradeStorageLayout.setOnClickListener(f -> openGoPremium());
        viewHolder.findCachedView(R.id.hide_upgrade_storage).setOnClickListener(v -> {
            // Clearing the flag and then rebinding the whole card makes bindSwitch pass false
            // here, which hides the offer.
            BackupController.INSTANCE.setHasUpSelling(false);
            bindViewHolder(viewHolder);
        });
    }

    /**
     * Static entry points that let code outside the class reach the private navigation actions of
     * a given card.
     */
    public static void openBackupFolder(BackupCardEntry entry) {
        entry.openBackupFolder();
    }

    public static void onOpenStorageLocation(BackupCardEntry entry) {
        entry.openStorageLocation();
    }

    private void openBackupFolder() {
        // The clearBackStack flag is passed with the backups root so opening it replaces the
        // current navigation stack.
        Bundle args = new Bundle();
        args.putBoolean("clearBackStack", true);
        parentActivity.openUri(CloudUris.getBackupsRootUri(), null, args);
    }

    private void openGoPremium() {
        // The premium screen is reached through the activity's own URI routing with a custom
        // scheme.
        Uri uri = Uri.parse("go_premium://");
        parentActivity.openUri(uri, null, null);
    }

    private void openStorageLocation() {
        Uri uri = FileEntry.backupUri;
        parentActivity.openUri(uri, null, null);
    }


    /**
     * Resolves both string resource ids and defers to bindTitle, so the subtitle is never null on
     * this path.
     */
    public static void bindTitleAndSubtitle(EntryViewHolder viewHolder, int title, int subtitle, @Nullable Runnable descriptionLink) {
        bindTitle(viewHolder,
                BaseApplication.getStringById(title),
                BaseApplication.getStringById(subtitle),
                descriptionLink);
    }

    /**
     * Returning true keeps the card visible whatever folder or hidden-file filter is active.
     */
    @Override
    public boolean matchesFilter(@Nullable Boolean useFolders, @Nullable Boolean showHidden) {
        return true;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return FileEntry.backupCardUri;
    }

    public final View getUpgradeStorageLayout(EntryViewHolder viewHolder) {
        return viewHolder.findCachedView(R.id.upgrade_storage_layout);
    }

    public final TextView getUpgradeSubtitle(EntryViewHolder viewHolder) {
        return (TextView) viewHolder.findCachedView(R.id.upgrade_subtitle_text);
    }

}
