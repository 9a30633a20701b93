package com.fenlerel.fragments.collections

import android.content.Intent
import com.fenlerel.connect.BroadcastHelper
import app.prefsync.PrefsUtils

// Marks the stored collection counts as outdated and notifies the listeners
internal fun collectionsHomeFileCountChanged() {
    // The flag is set before the broadcast. A screen that misses the broadcast still sees the flag
    // on its next automatic reload or view creation.
    PrefsUtils.getPersonalPrefs("COLLECTION_TYPE_COUNT_PREFS")
        .edit().putBoolean(
            "FILES_CHANGED_KEY",
            true
        )
        .apply()

    BroadcastHelper.broadcastManager.sendBroadcast(Intent("collection-file-count-changed"))
}
