/*
 * Copies the fields of one FileEntry into a Serializable snapshot, with a count of further
 * entries, so the entry itself need not travel.
 */
package com.fenlerel.fc_common.share

import com.fenlerel.android.UriHolder
import com.fenlerel.android.ui.Debug
import filesource.FileEntry
import java.io.Serializable

class ShareArgs(
    @JvmField val numAdditionalEntries: Int,
    e: FileEntry
) : Serializable {
    @JvmField
    val entry = UriHolder()

    @JvmField
    val vault = e.isVault

    /**
     * Runs between the vault and fileId initializers, so entry.uri is already set when the name
     * check below reports it.
     */
    init {
        entry.uri = e.uri
    }

    @JvmField
    val fileId = e.fileId

    @JvmField
    val name = e.name
        .also {
            Debug.handleAssrt(entry.uri, null, it != null, true)
        }

    @JvmField
    val ext = e.extension

    @JvmField
    val size = e.size

    @JvmField
    val mimeType = e.mimeType

    @JvmField
    val isDir = e.isDirectory
}
