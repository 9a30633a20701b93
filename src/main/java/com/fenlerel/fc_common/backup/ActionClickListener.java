package com.fenlerel.fc_common.backup;

import android.view.View;

import app.browser.vault.EntryViewHolder;

import com.fenlerel.libfilemng.fragment.base.BrivaRia.BrivaRiaLoadTask;

import java.util.List;

// Shared click handler; mode selects which of the two actions runs.
public final class ActionClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final int mode;

    @Override
    public final void onClick(final View v) {
        // Mode 0 expects a BackupCardEntry and an EntryViewHolder. Any other mode expects a
        // BrivaRiaLoadTask and a List. Objects of the wrong type throw ClassCastException on
        // click.
        switch (mode) {
            case 0:
                BackupCardEntry backupCardEntry = (BackupCardEntry) first;
                EntryViewHolder holder = (EntryViewHolder) second;
                backupCardEntry.getUpgradeStorageLayout(holder).setVisibility(View.GONE);
                break;
            default:
                BrivaRiaLoadTask task = (BrivaRiaLoadTask) first;
                List list = (List) second;
                task.fragment.host.getFileOperations().handleEntries(list, task.fragment.getCurrentLocation(), task.fragment);
                break;
        }
    }

    public ActionClickListener(Object o1, Object o2, int mode) {
        this.mode = mode;
        this.first = o1;
        this.second = o2;
    }
}
