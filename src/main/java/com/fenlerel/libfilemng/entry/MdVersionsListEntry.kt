/*
 * Version list entry that extends the cloud version row with the account name and a detail line.
 * It formats the modification time relative to now and labels the head revision as the current
 * version. Each override builds on the superclass result or falls back to it.
 */
package com.fenlerel.libfilemng.entry

import com.fenlerel.android.BaseApplication
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.files.ui.EntryViewHolder
import com.fenlerel.android.ui.ViewUtils
import com.fenlerel.connect.common.files.FileInfo
import com.fenlerel.connect.common.files.Revision
import com.fenlerel.libfilemng.R
import com.fenlerel.mscloud.MSCloudListVersionEntry
import app.browser.actions.DateHelper
import java.util.Calendar

class MdVersionsListEntry(info: FileInfo?, rev: Revision?) :
    MSCloudListVersionEntry(info, rev) {

    override fun bindViewHolder(holder: EntryViewHolder) {
        super.bindViewHolder(holder)

        // Both views are looked up through the holder's cache and may be missing from the layout;
        // a missing view simply skips its step.
        val accountDetailTextView = holder.findViewCached(R.id.contact_info) as TextView?
        val detailLineView = holder.findViewCached(R.id.operation_details_line) as View?

        accountDetailTextView?.let {
            it.text = _metaData.account.getName()
            ViewUtils.setVisible(it)
        }
        detailLineView?.let {
            ViewUtils.setVisible(it)
        }
    }

    override fun getDescription(): CharSequence {
        // Both calendars use the device's default time zone and locale, so the day and month
        // comparisons follow the device settings.
        val fileModifiedCal = Calendar.getInstance()
        fileModifiedCal.timeInMillis = timestamp

        val todayCal = Calendar.getInstance()
        todayCal.timeInMillis = System.currentTimeMillis()

        // Only timestamps from the current year get relative wording. A different month gives a
        // date; in the same month, a day of month one less gives yesterday and the same day gives
        // today. For today 1 March and a timestamp of 28 February the months differ, so the result
        // is a date, not yesterday.
        if (todayCal[Calendar.YEAR] == fileModifiedCal[Calendar.YEAR]) {
            when {
                !DateHelper.isSameMonth(todayCal, fileModifiedCal) -> return getFormattedDate(
                    timestamp,
                    "MMM d, HH:mm"
                )
                DateHelper.isSameMonth(
                    todayCal,
                    fileModifiedCal
                ) && todayCal[Calendar.DAY_OF_MONTH] - fileModifiedCal[Calendar.DAY_OF_MONTH] == 1 -> return BaseApplication.getStringWithArgs(
                    R.string.dm_yesterday_at,
                    getFormattedDate(timestamp, "HH:mm")
                )
                DateHelper.isSameMonth(
                    todayCal,
                    fileModifiedCal
                ) && todayCal[Calendar.DAY_OF_MONTH] == fileModifiedCal[Calendar.DAY_OF_MONTH] -> return BaseApplication.getStringWithArgs(
                    R.string.dm_today_at,
                    getFormattedDate(timestamp, "HH:mm")
                )
                else -> return getFormattedDate(timestamp, "MMM d, HH:mm")
            }
        }
        // Reached for any year other than the current one, including a timestamp in a later year.
        return getFormattedDate(timestamp, "MMM d, yyyy, HH:mm")
    }

    /**
     * When the head revision is non-empty and equals this entry's getRevision(true), the row shows
     * the current-version label in place of the file name.
     */
    override fun getFileName(): String =
        if (!TextUtils.isEmpty(headRevision) && headRevision == getRevision(true)) {
            BaseApplication.getStringById(R.string.grid_header_current_version)
        } else {
            super.getFileName()
        }

    companion object
}
