/*
 * Version-history row for a cloud file. It relabels the head revision with a fixed title, shows
 * the owning account's name in the location line, and renders the version's timestamp as a
 * relative date. getFileName, bindViewHolder and getDescription each extend the
 * MSCloudListVersionEntry behaviour, either calling the superclass first or falling back to its
 * result.
 */
package com.fenlerel.libfilemng.entry;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.browser.vault.EntryViewHolder;
import dir.DirDateUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.soldatra.R;
import com.fenlerel.mscloud.MSCloudListVersionEntry;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;
import java.util.Objects;

public final class MdVersionsListEntry extends MSCloudListVersionEntry {
    public static final Companion Companion = new Companion();


    @Override
    @NotNull
    public final String getFileName() {
        // The head-item title is used only when a head revision is known and equals the label from
        // getLabel(true); an empty head revision falls through to the superclass name.
        if (!TextUtils.isEmpty(getHeadRevision()) &&
                Objects.equals(getHeadRevision(), getLabel(true))) {
            String title = BaseApplication.getStringById(R.string.versions_dialog_head_item_title);
            return title;
        }
        String title = super.getFileName();
        return title;
    }

    @Override
    public final void bindViewHolder(@NotNull EntryViewHolder holder) {
        super.bindViewHolder(holder);

        // Both views are looked up by id and may be absent from the layout, so each is shown only
        // when found; the description text is the metadata account's name.
        TextView _fileLocDescription = (TextView) holder.findCachedView(R.id.file_location_description);
        View _divider = holder.findCachedView(R.id.file_location_description_divider);
        if (_fileLocDescription != null) {
            _fileLocDescription.setText(_metaData.getAccount().getName());
            ViewUtils.show(_fileLocDescription);
        }
        if (_divider != null) {
            ViewUtils.show(_divider);
        }
    }

    @Override
    public final CharSequence getDescription() {
        Calendar versionEntry = Calendar.getInstance();
        versionEntry.setTimeInMillis(getTimestamp());

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        // Checks run from coarse to fine: another year gives a full date with the year, another
        // month gives day and month, then yesterday and today get relative strings. Example: today
        // March 15, entry March 14 at 09:05 yields the yesterday string with "09:05".
        if (today.get(Calendar.YEAR) != versionEntry.get(Calendar.YEAR)) {
            return formatDate("MMM d, yyyy, HH:mm", getTimestamp());
        }

        DirDateUtils.Companion dateUtils = DirDateUtils.Companion;
        if (!dateUtils.isSameMonth(today, versionEntry)) {
            return formatDate("MMM d, HH:mm", getTimestamp());
        }

        // Same month is already established at this point, so this reduces to a day difference of
        // exactly one. A previous day across a month boundary (today April 1, entry March 31)
        // returns earlier with the month-and-day pattern instead.
        if (!(dateUtils.isSameMonth(today, versionEntry) && today.get(Calendar.DAY_OF_MONTH) -
                versionEntry.get(Calendar.DAY_OF_MONTH) == 1)) {
            if (dateUtils.isSameMonth(today, versionEntry) &&
                    today.get(Calendar.DAY_OF_MONTH) == versionEntry.get(Calendar.DAY_OF_MONTH)) {
                return BaseApplication.getStringWithArgs(R.string.file_info_today,
                        formatDate("HH:mm", getTimestamp()));
            }
        } else {
            return BaseApplication.getStringWithArgs(R.string.file_info_yesterday,
                    formatDate("HH:mm", getTimestamp()));
        }

        // Earlier days of the current month, and any later day in it, use the month-and-day
        // pattern.
        return formatDate("MMM d, HH:mm", getTimestamp());
    }

    public MdVersionsListEntry(@NotNull FileInfo fileInfo, @NotNull Revision revision) {
        super(fileInfo, revision);
    }


    public static final class Companion {
    }
}
