/*
 * Renders the backup status card shown as one entry in the file browser list or grid.
 * bindViewHolder reads the backup preferences and the shared backup operations' error and state,
 * then picks the first matching case in a fixed order: disabled, offline with pending items, any
 * other error, no backup folders, uploading, running, complete. Every case fills title, subtitle
 * and icon through the static helpers, then calls updateCardState, which toggles the settings
 * button, the enable switch and the upgrade banner. Click handlers send navigation requests
 * through the parent activity.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.android.BaseApplication;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompatOS;

import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.BackupError;

import app.lib.backup.status.BackupStatus;
import app.fileproperties.ViewUtils;
import app.lib.common.BackupOps;
import app.lib.common.accounts.AccountUris;
import e.k.u0.locations.FileLocation;
import app.lib.filemng.BackupPrefs;
import app.fileopen.UriOps;
import app.lib.filemng.entry.BackupSwitchListener;
import app.lib.filemng.entry.RunnableClickListener;
import app.lib.filemng.entry.UpgradeClickListener;
import app.viewoptions.ribbon.EntryViewHolder;

/**
 * Uses the same card layout for list, grid and grid-directory modes, so the card looks the same in
 * every view mode.
 */
public class BackupCardEntry extends SubheaderListGridEntry
{
    /**
     * Held only so click handlers can call navigateTo.
     */
    private FileBrowserActivity parentActivity;

    public BackupCardEntry(FileBrowserActivity parentActivity)
    {
        super(BaseApplication.get().getString(R.string.fc_settings_back_up_title), -1);
        setViewType(R.layout.backup_card);
        setGridLayoutResId(R.layout.backup_card);
        setGridDirectoryLayoutResId(R.layout.backup_card);
        this.parentActivity = parentActivity;
    }

    @NonNull
    @Override
    public Uri getContentUri()
    {
        // Fixed URI that identifies this card among the browser's entries.
        return FileLocation.BACKUP_CARD_URI;
    }

    @Override
    public void bindViewHolder(EntryViewHolder holder)
    {
        BackupPrefs prefs = BackupPrefs.INSTANCE;
        // When backup is off, the subtitle is null, so the camera-turn view is shown instead of a
        // description. Passing false to updateCardState shows the enable switch and hides the
        // settings button.
        if (!prefs.isBackupEnabled())
        {
            setCardText(holder, BaseApplication.getStringById(R.string.fc_settings_back_up_title), null, null);
            setBackupIcon(holder, R.drawable.ic_back_up_off, false);
            updateCardState(holder, false, null);
            return;
        }

        // Runs only once backup is known to be enabled, before any of the UriOps.getBackupOps()
        // queries below.
        BaseApplication.get().initialize();

        //check for no network state
        if (UriOps.getBackupOps().getError() == BackupError.NoNetwork)
        {
            BackupStatus state = (BackupStatus) UriOps.getBackupOps().getState();
            // With NoNetwork and zero pending items this branch is skipped, and the general error
            // branch below shows error.msg instead.
            if (state.getPendingCount() > 0)
            {
                setCardText(holder, BaseApplication.getStringById(R.string.pending_file_waiting_for_network_status), BaseApplication.getPluralString(R.plurals.fc_backup_card_entry_items_left, state.getPendingCount(), state.getPendingCount()), null);
                setBackupIcon(holder, R.drawable.ic_back_up_error, false);
                updateCardState(holder, true, null);
                return;
            }
        }

        BackupError error = UriOps.getBackupOps().getError();
        if (error != null)
        {
            BackupOps.State state = UriOps.getBackupOps().getState();
            // The subtitle is the plural "items left" text for the pending count. For example, 3
            // pending picks the plural form for 3 and fills in 3.
            setCardText(holder, error.msg, BaseApplication.getPluralString(R.plurals.fc_backup_card_entry_items_left, ((BackupStatus) state).getPendingCount(), ((BackupStatus) state).getPendingCount()), null);
            setBackupIcon(holder, R.drawable.ic_back_up_error, false);
            // The error is passed along so updateCardState can show the storage upgrade banner for
            // NotEnoughStorageOfferUpgrade.
            updateCardState(holder, true, error);
            return;
        }
        if (prefs.hasNoBackupFolders())
        {
            setCardTextRes(holder, R.string.fc_backup_card_title_check_settings, R.string.fc_backup_card_nodirs, null);
            setBackupIcon(holder, R.drawable.ic_back_up_error, false);
            updateCardState(holder, true, null);
            return;
        }

        // Set only when the operations are ready and items are pending. In that case the uploading
        // card has been drawn and binding stops.
        boolean returnFromPlaceHolder = false;

        if (UriOps.getBackupOps().isReady())
        {
            BackupStatus bs = (BackupStatus) UriOps.getBackupOps().getState();

            int pendingItems = bs.getPendingCount();
            if (pendingItems > 0)
            {
                String left2 = BaseApplication.getPluralString(R.plurals.fc_backup_card_entry_items_left, pendingItems, pendingItems);
                setCardText(holder, BaseApplication.getStringById(R.string.fc_backup_card_title_backing_up), left2, null);
                // Progress is shown as done out of total. For example, totalCount 10 and doneCount
                // 4 fills 40% of the bar.
                holder.getProgressBar().setMax(bs.totalCount);
                holder.getProgressBar().setProgress(bs.doneCount);
                // An icon id of 0 with animation on hides the static icon and shows the upload
                // icon with the progress bar.
                setBackupIcon(holder, 0, true);
                updateCardState(holder, true, null);
                returnFromPlaceHolder = true;
            }
        }

        if (returnFromPlaceHolder)
            return;

        // Reached when nothing is pending. If a backup is still running, the card shows the
        // check-for-updates message rather than the completed state.
        if (UriOps.getBackupOps().isBackupRunning())
        {
            setCardTextRes(holder, R.string.fc_settings_back_up_title, R.string.backup_check_for_updates_message, null);
            setBackupIcon(holder, R.drawable.ic_back_up_complete, false);
            updateCardState(holder, true, null);
            return;
        }

        setBackupIcon(holder, R.drawable.ic_back_up_complete, false);
        // Only the completed card passes a Runnable, so only its description is underlined and
        // clickable. The click opens the account root with clearBackStack set.
        setCardTextRes(holder, R.string.fc_backup_card_title_complete, R.string.fc_backup_card_description_complete, () -> {
            Bundle b = new Bundle();
            b.putBoolean("clearBackStack", true);
            parentActivity.navigateTo(AccountUris.getRootUri(), null, b);
        });
        updateCardState(holder, true, null);
    }

    @Override
    public boolean matchFlags(@Nullable Boolean hasPendingOperation, @Nullable Boolean isDownloaded)
    {
        // Always matches, so the pending and downloaded filters never hide the card.
        return true;
    }

    public static void setBackupIcon(EntryViewHolder holder, int iconResId, boolean animateLastIcon)
    {
        // A positive icon id wins: animateLastIcon is forced off, so a real icon never appears
        // together with the upload icon and progress bar.
        if (iconResId > 0)
        {
            animateLastIcon = false;
            holder.getBackupIcon().setImageResource(iconResId);
            ViewUtils.show(holder.getBackupIcon());
        }
        else
            ViewUtils.hide(holder.getBackupIcon());

        if (animateLastIcon)
        {
            ViewUtils.show(holder.findViewCached(R.id.backup_icon_upload));
            ViewUtils.show(holder.getProgressBar());
        }
        else
        {
            ViewUtils.hide(holder.findViewCached(R.id.backup_icon_upload));
            ViewUtils.hide(holder.getProgressBar());
        }
    }

    public static void setCardTextRes(EntryViewHolder holder, int titleResId, int subTitle, @Nullable Runnable code)
    {
        setCardText(holder, BaseApplication.getStringById(titleResId), BaseApplication.getStringById(subTitle), code);
    }

    public static void setCardText(EntryViewHolder holder, String title, String subTitle, @Nullable Runnable code)
    {
        holder.getListLabel().setText(title);

        // A null subtitle swaps the description view for the camera-turn view.
        if(subTitle != null)
        {
            holder.getDescriptionView().setText(subTitle);

            if(code != null)
            {
                // The flag is OR-ed in and masked out below, so other paint flags on the view are
                // kept.
                holder.getDescriptionView().setPaintFlags(holder.getDescriptionView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.getDescriptionView().setOnClickListener(new RunnableClickListener(code));
            }else
            {
                holder.getDescriptionView().setPaintFlags(holder.getDescriptionView().getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                // The listener and underline are cleared because the same holder can be bound
                // again in a different state. Otherwise a previous click action would remain.
                holder.getDescriptionView().setOnClickListener(null);
            }

            ViewUtils.show(holder.getDescriptionView());
            ViewUtils.hide(holder.findViewCached(R.id.backup_card_camera_turn));
        }else
        {
            ViewUtils.show(holder.findViewCached(R.id.backup_card_camera_turn));
            ViewUtils.hide(holder.getDescriptionView());
        }
    }

    /**
     * backupEnabled decides which control is visible: true shows the settings button, false shows
     * the enable switch.
     */
    public final void updateCardState(EntryViewHolder holder, boolean backupEnabled, @Nullable BackupError error)
    {
        View settingsBtn = holder.findViewCached(R.id.open_settings);
        ViewUtils.setVisible(settingsBtn, backupEnabled);

        if(backupEnabled)
            settingsBtn.setOnClickListener(this::onSettingsClick);

        boolean showBackupIcon = !backupEnabled;
        SwitchCompatOS backupSwitch = (SwitchCompatOS)holder.findViewCached(R.id.backup_up_switch);
        ViewUtils.setVisible(backupSwitch, showBackupIcon);
        if(showBackupIcon)
        {
            // The switch reflects the stored preference. Its animation-end listener receives the
            // holder so it can act on this card.
            backupSwitch.setChecked(BackupPrefs.INSTANCE.isBackupEnabled());
            backupSwitch.setOnAnimationEndListener(new BackupSwitchListener(holder));
        }

        // The upgrade banner appears only for NotEnoughStorageOfferUpgrade and is hidden for every
        // other error or null.
        boolean showUpgradeStorage = false;

        if (error == BackupError.NotEnoughStorageOfferUpgrade)
            showUpgradeStorage = true;

        View upgradeStorageLayout = holder.getUpgradeStorageLayout();
        ViewUtils.setVisible(upgradeStorageLayout, showUpgradeStorage);
        if (showUpgradeStorage)
        {
            // The banner text is formatted with "50 " followed by the localized gigabyte unit
            // string.
            String desc = BaseApplication.get().getString(R.string.go_premium_popup_description_5_gb_v2,
                    "50 " + BaseApplication.get().getString(R.string.file_size_gb));
            holder.getUpgradeSubtitleView().setText(desc);

            upgradeStorageLayout.setOnClickListener(this::onPremiumClick);
            holder.getHideUpgradeView().setOnClickListener(new UpgradeClickListener(holder));
        }
    }

    public void onPremiumClick(View v)
    {
        parentActivity.navigateTo(Uri.parse("go_premium://"), null, null);
    }

    public void onSettingsClick(View v)
    {
        // Opens the backup settings location.
        parentActivity.navigateTo(FileLocation.BACKUP_URI, null, null);
    }

}
