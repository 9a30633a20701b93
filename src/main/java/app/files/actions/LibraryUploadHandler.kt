/*
 * Supplies listener hooks for file operations on library URIs. It lists "lib" folders through
 * LibraryLoader, builds an error notification when an upload fails for exceeding the plan's size
 * limit, and removes changed entries from LibraryLoader's shared root and URI caches. Cache
 * pruning locks the LibraryLoader class monitor and reads the closed flag under cacheLock.
 * Lifecycle and refresh hooks have empty bodies.
 */
package app.files.actions

import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import app.analytics.NotificationHelper
import app.concurrent.VoidTask
import app.util.FileUtils2
import app.util2.AppUtils
import app.util2.PendingIntents
import com.facebook.PairActionRunnable
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.fc_common.backup.BackupFirstComparator
import com.fenlerel.fc_common.library.LibraryLoader
import com.fenlerel.files.uploadlimit.UploadLimitItem
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.soldatra.R
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge
import com.fenlerel.registration2.LicenseManager
import filesource.FileEntry
import kotlin.concurrent.read

class LibraryUploadHandler : UriOps.UriOpsListener {
    override fun onLoaded() {

    }

    override fun onFinished() {

    }

    @Throws(Throwable::class)
    override fun listChildren(uri: Uri): Array<FileEntry>? {
        // Only the "lib" scheme is handled here; any other scheme returns null.
        return if ("lib" == uri.scheme) {
            // The load runs on the calling thread, and a stored error is rethrown instead of
            // returning a partial listing.
            val res = LibraryLoader(uri, false).loadInBackground()!!
            if (null != res.error) {
                throw res.error!!
            }
            res.sortedEntries.toTypedArray()
        } else {
            null
        }
    }

    override fun buildErrorNotification(error: Throwable?, entry: FileEntry?): Notification? {
        val context = BaseApplication.get()
        val title = context.getString(R.string.box_net_err_upload_failed)
        // A notification is built only for MsCloudUploadTooLarge with a known entry; every other
        // error yields null.
        if (error is MsCloudUploadTooLarge && null != entry) {
            val pricingPlan = LicenseManager.getInstance().pricingPlan
            val size = pricingPlan.uploadFileSizeLimit
            // Without a plan limit the message cannot state a size, so it asserts and posts
            // nothing.
            if (null == size) {
                Debug.assertNow()
                return null
            }
            val msg = BaseApplication.getStringWithArgs(
                R.string.upload_file_limit_error_notif_msg,
                entry.name,
                FileUtils2.formatFileSizeShort(size.toLong())
            )
            val builder = NotificationHelper.createServiceBuilder()
            builder.setContentTitle(title).setContentText(msg)
                .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            val intent = Intent("upload_file_limit_error")
            intent.component = AppUtils.getActivityComponent()
            // The item travels as an intent extra so the activity that receives
            // "upload_file_limit_error" can show which file hit the limit.
            val item = UploadLimitItem(
                entry.name,
                -2L,
                entry.mimeTypeName, false
            )
            intent.putExtra("error_notification_upload_file", item)
            // FLAG_UPDATE_CURRENT with request code 0 means a later notification reuses the same
            // pending intent and replaces its extra.
            builder.setContentIntent(
                PendingIntents.getActivityPendingIntent(
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            // Tapping the notification opens the activity and also dismisses the notification.
            builder.setAutoCancel(true)
            NotificationHelper.applyBaseStyle(builder, android.R.drawable.stat_notify_error)
            return builder.build()
        }
        return null
    }

    // Do nothing
    override fun onRefresh() {
        // nothing
    }

    override fun onEntryChanged(folder: FileEntry) {
        // The class monitor stops two callers from pruning the cache lists at the same time.
        synchronized(LibraryLoader::class.java) {
            // Checked under the read lock while holding the class monitor; once the caches are
            // closed they will be rebuilt, so there is nothing to prune.
            val closed = LibraryLoader.cacheLock.read { LibraryLoader.cacheClosed }
            if (!closed) {
                // Drop the entry from every cached library listing that holds it
                for (cacheEntry in LibraryLoader.rootCache.values) {
                    (cacheEntry.data as? MutableList<FileEntry>)?.remove(folder)
                }
                for (cacheEntry in LibraryLoader.uriCache.values) {
                    (cacheEntry.data as? MutableList<FileEntry>)?.remove(folder)
                }
            }
        }
    }

    override fun onFolderOpened(fileName: String, fa: Activity?) {
        // Only an AppCompatActivity is accepted; anything else, including null, asserts and
        // returns without starting work.
        if (fa !is AppCompatActivity) {
            Debug.assertNow()
            return
        }
        VoidTask(PairActionRunnable(fileName, fa, 4)).start()
    }

    override fun onStart() {

    }

    override fun onRefreshStart() {

    }

    override fun onStop() {

    }

    /**
     * The unchecked cast is needed because the comparator's declared element type is not
     * FileEntry.
     */
    override fun getSortComparator(): Comparator<FileEntry> {
        @Suppress("UNCHECKED_CAST")
        return BackupFirstComparator() as Comparator<FileEntry>
    }
}
