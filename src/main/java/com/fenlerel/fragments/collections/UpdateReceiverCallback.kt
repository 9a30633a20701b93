/*
 * On any backup state change, launches registerUpdateReceiverImpl on
 * CollectionsHomeFragment.dispatcher and reads none of the uri or flags.
 */
package com.fenlerel.fragments.collections

import android.net.Uri
import backup.BackupListener
import kotlinx.coroutines.launch

class UpdateReceiverCallback : BackupListener {
    override fun onBackupStateChanged(uri: Uri, b1: Boolean?, b2: Boolean?, b3: Boolean?) {
        CollectionsHomeFragment.dispatcher.launch {
            registerUpdateReceiverImpl()
        }
    }
}
