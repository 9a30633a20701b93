/*
 * Wraps one Android permission request as an EulaController popup. show either requests the
 * permission through SecureActivityHandler or, once dismissal was requested, dismisses at once.
 * Any permission callback ends in dismiss, which notifies the listener at most once and then drops
 * it.
 */
package com.fenlerel.libfilemng

import android.app.Activity

import com.fenlerel.android.ui.Debug
import app.core.PermissionCallback
import com.fenlerel.android.SecureActivityHandler

open class PermissionRequestPopup(private val permission: String) : EulaController {

    private var listener: EulaController.ResultListener? = null
    /**
     * Guards dismiss so that the listener is called only on the first dismissal.
     */
    private var dismissed = false
    var dismissRequested = false
    final override fun show(act: Activity?) {
        if (dismissRequested)
            dismiss()
        else
            requestPermission(act)
    }

    open fun requestPermission(act: Activity?) {
        // Proceeds only when act is non-null and Debug.assrt returns true for the type check;
        // otherwise no dismiss follows.
        if (act != null && Debug.assrt(act is SecureActivityHandler)) {
            SecureActivityHandler.Companion.launch(act, object : PermissionCallback {
                override fun onPermissionResult(z: Boolean) = dismiss()
                override fun onRequestResult(z: Boolean, z2: Boolean) = dismiss()
            }, permission)
        }
    }

    final override fun setListener(resultListener: EulaController.ResultListener) {
        listener = resultListener
    }

    final override fun dismiss() {
        if (dismissed) {
            return
        } else {
            dismissed = true
            if (listener != null) {
                // Always reported as not cancelled, because both permission callbacks ignore their
                // flags.
                listener!!.onResult(this, false);
                listener = null
            }
        }
    }
}
