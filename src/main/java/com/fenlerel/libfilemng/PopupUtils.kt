package com.fenlerel.libfilemng

import android.app.Activity

import app.core.PermissionCallback
import app.filebrowser.actions.WritePermissionPopup
import com.fenlerel.android.ui.Debug

object PopupUtils {

    /**
     * Shows an iFileBrowserPopup to the user, handled by iFileBrowserPopupHandler
     *
     * @param createPopup A callback used for handling the iFileBrowserPopup creation
     * @param callback The callback set on the created popup
     */
    @JvmStatic
    fun showPopup(
        activity: Activity,
        createPopup: () -> WritePermissionPopup,
        callback: PermissionCallback?
    ) {
        val popup = createPopup.invoke()
        // The callback is set before queuing, so it is in place whenever the popup gets shown.
        popup.resultCallback = callback
        val popupHandler = DialogHost.DialogHosts.from(activity)
        // Without a host the popup is never shown; it is only logged.
        if (popupHandler == null) {
            Debug.wtf("iFileBrowserPopupHandler is null")
        } else {
            // detach appends, so this popup waits behind popups already queued.
            popupHandler.detach(popup)
        }
    }
}
