/*
 * Handles the return of a permission request. pendingRequests maps request codes to callbacks.
 * onRequestResult claims a single code: it marks the activity state as not saved, refreshes
 * dialogs, then removes and notifies that code's callback. requestPermissions in the companion
 * object issues the system request only on API 23 and above.
 */
package app.core

import android.app.Activity
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.fenlerel.android.ui.Debug
import app.util2.DialogUtils

class ActivityPermissionHelper(
    @JvmField val activity: Activity
) {

    @JvmField
    val pendingRequests: HashMap<Int, PermissionCallback> = HashMap()

    @JvmField
    var timestamp: Long = 0

    /**
     * Other codes return false so the caller can pass them to other handlers.
     */
    fun onRequestResult(requestCode: Int): Boolean =
        if (requestCode != 23654)
            false
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.onStateNotSaved()
            } else {
                // Before API 23 the state is reset only for an AppCompatActivity.
                if (activity is AppCompatActivity) {
                    (activity as AppCompatActivity).onStateNotSaved()
                }
            }

            DialogUtils.refresh()

            // Removing the callback means it fires at most once per registration; true is returned
            // even when no callback is registered.
            val callback = pendingRequests.remove(requestCode)

            if (callback != null) {
                callback.onPermissionResult(false)
            }
            true
        }

    companion object {
        fun requestPermissions(activity: Activity, vararg permissions: String): Boolean {
            // A false result means no system request was made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Debug.checkFailure(false)) {
                activity.requestPermissions(permissions, 24765)
                return true
            }
            return false
        }
    }
}
