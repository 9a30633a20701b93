package com.fenlerel.files.uploadlimit

import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import com.fenlerel.office.ui.FullscreenDialog

class UploadLimitExpandedDialog(activity: FragmentActivity?) : FullscreenDialog(activity, 0) {
    // The fragment recreates the dialog itself on configuration changes
    fun shouldBeRecreated(configuration: Configuration?): Boolean {
        // Returning false leaves the rebuild to the fragment's reopenExpanded alone.
        return false
    }
}
