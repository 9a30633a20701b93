/*
 * Runs one of two click actions, chosen by the integer type given to the constructor, and casts
 * target and payload to the types that action expects. Type 0 finds the folder path mapped to a
 * preference item's summary and opens that folder in the hosting browser with a peek-mode bundle.
 * Any other type passes the click to a showcase hint presenter, which clicks its anchor view if
 * the tap hit it.
 */
package com.fenlerel.files;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.showcase.ShowcaseHintPresenter;
import com.fenlerel.showcase.ViewCenterPointProvider;

import navigation.BrowserView;

import java.io.File;

/**
 * Click listener whose action is selected by the type given to the constructor.
 *
 * The constructor parameters as well as the onClick(View) variables are interpreted differently based on type.
 */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Type 0 selects the backup-folder action and every other value selects the showcase action,
     * so target and payload must be built to match.
     */
    public final int actionType;
    public final Object target;
    public final Object payload;

    @Override
    public void onClick(View view) {
        switch (actionType) {
            case 0:
                BackupDirSettingsFragment target = (BackupDirSettingsFragment) this.target;
                PreferencesFragment.PreferenceItem payload = (PreferencesFragment.PreferenceItem) this.payload;
                // The path is looked up by the item's summary text, so the map must hold an entry
                // for it; new File(null) throws NullPointerException.
                String path = target.pathByTitle.get(payload.summary);

                // The bundle asks for a transient grid view sorted by modification time in reverse
                // order, with the peek-mode and backup-dir flags set.
                Bundle enabled = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("backup_config_dir_peek_mode", true));
                enabled.putSerializable("fileSort", DirSort.Modified);
                enabled.putSerializable("viewMode", DirViewMode.Grid);
                enabled.putSerializable("view_mode_transient", Boolean.TRUE);
                enabled.putBoolean("fileSortReverse", true);
                enabled.putBoolean("backup_pref_dir", true);
                ((BrowserView)target.getActivity()).openLocation(Uri.fromFile(new File(path)), null, enabled);
                break;

            default:
                ShowcaseHintPresenter target2 = (ShowcaseHintPresenter) this.target;
                ViewCenterPointProvider.AnchorViewProvider payload2 = (ViewCenterPointProvider.AnchorViewProvider) this.payload;
                target2.clickTargetIfHit(payload2.getView());
        }
    }

    public ClickActionListener(final Object target, final Object payload, final int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.payload = payload;
    }
}
