/*
 * A FileListEntry whose row hides the usual menu icon and shows the backup-properties view
 * instead. Clicks on that view are handled by the view holder itself.
 */
package com.fenlerel.libfilemng.fragment.local;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.entry.FileListEntry;

import app.browser.vault.EntryViewHolder;

import java.io.File;

public class BackupSettingsFileEntry extends FileListEntry {

    public BackupSettingsFileEntry(File f)
    {
        super(f);
    }

    @Override
    public final void bindViewHolder(EntryViewHolder holder)
    {
        super.bindViewHolder(holder);
        ViewUtils.hideGone(holder.getMenuIcon());
        ViewUtils.show(holder.getBackupProperties());
        holder.getBackupProperties().setOnClickListener(holder);
    }
}
