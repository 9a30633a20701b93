package app.filebrowser.actions

import android.Manifest
import android.app.Activity

import app.core.PermissionCallback
import com.fenlerel.android.SecureActivityHandler
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.PermissionRequestPopup

/**
 * A queued popup (EulaController, see PopupUtils.showPopup) that asks for write storage access
 * and hands the outcome to resultCallback before it closes, so the next queued popup can show.
 */
open class WritePermissionPopup : PermissionRequestPopup(Manifest.permission.WRITE_EXTERNAL_STORAGE) {

    @JvmField
    var resultCallback: PermissionCallback? = null

    override fun requestPermission(act: Activity?) {
        if (act != null && Debug.assrt(act is SecureActivityHandler)) {
            SecureActivityHandler.Companion.launch(act, object : PermissionCallback {
                override fun onPermissionResult(z: Boolean) {
                    resultCallback?.onPermissionResult(z)
                    dismiss()
                }

                override fun onRequestResult(z: Boolean, z2: Boolean) {
                    resultCallback?.onRequestResult(z, z2)
                    dismiss()
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            // No activity can ask: the access is not granted, and the queue goes on.
            resultCallback?.onPermissionResult(false)
            dismiss()
        }
    }
}
