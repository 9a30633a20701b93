/*
 * Shows the backup bottom sheet and holds the static rules around it. shouldShowPrompt allows the
 * prompt only while backup is off, and only after a remote wear-out timer has run out since the
 * launch time that onResume records. show stores the caller in the static listener and hands a new
 * sheet to the activity's dialog hosts. When the sheet closes, onDismiss calls that listener's
 * onPositiveClick if confirmed is set, and its onDismiss otherwise. open switches backup on for a
 * logged-in user, or flags the arguments for one who is not, and then navigates the activity to
 * the given uri.
 */
package com.fenlerel.files.backup

import com.fenlerel.android.BaseApplication
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.browser.extras.AvailabilityCheck
import app.backup.ui.BackupSwitchListener
import app.backup.ui.ExpandedBottomSheet
import callbacks.ConvertCallbackHolder
import app.image.glide.ClickHandler
import app.premium.compose.ImageClickListener
import com.google.android.material.button.MaterialButton
import com.fenlerel.content.PrefsNamespace
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.fc_common.backup.BackupSettings
import com.fenlerel.libfilemng.DialogHost
import com.fenlerel.libfilemng.fragment.dialog.BottomSheetDialogFragment480dp
import com.fenlerel.office.util.SystemUtils
import com.fenlerel.office.util.UiUtils
import app.accounts.ops.BackupSheetLifecycle
import app.firstflow.FirstFlowController
import remoteconfig.RemoteConfig

class BackupBottomSheet : BottomSheetDialogFragment480dp(), AvailabilityCheck {

    /**
     * Read and reset in onDismiss, where it picks which listener callback runs.
     */
    @JvmField
    var confirmed = false

    /**
     * Always reports the sheet as unavailable to AvailabilityCheck callers.
     */
    override val isAvailable: Boolean
        get() = false

    override fun getTheme(): Int = 2132017505

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ExpandedBottomSheet(requireContext(), theme)
        dialog.behavior.J = true
        return dialog
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        val view = inflater.inflate(2131558458, container, false)

        // Throws if the fragment is not attached to an activity.
        val activity = activity!!
        // Only larger screens may rotate while the sheet is shown
        if (!UiUtils.isLargeScreen(activity)) {
            SystemUtils.setScreenOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        view.findViewById<ImageView>(R.id.back)?.setOnClickListener(
            ImageClickListener(this, 1)
        )
        val button = view.findViewById<MaterialButton>(R.id.button)
        button.setOnClickListener(ClickHandler(this, 1))

        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        checkBox.setOnCheckedChangeListener(BackupSwitchListener())
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Resetting confirmed lets the next dismissal start unconfirmed. The orientation is
        // released whether or not the portrait lock in onCreateView was applied.
        super.onDismiss(dialog)

        if (confirmed) {
            listener?.onPositiveClick()
            confirmed = false
        } else {
            listener?.onDismiss()
        }
        SystemUtils.setScreenOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    override fun onResume() {
        super.onResume()
        // Each resume stamps a new launch time, which restarts the wear-out window that
        // shouldShowPrompt measures.
        PrefsNamespace.GLOBAL.push(
            "backupLaunchedTimestamp",
            System.currentTimeMillis()
        )
    }

    companion object {
        /**
         * Static, so only the listener of the most recently shown sheet is kept, and nothing here
         * clears it on dismiss.
         */
        @JvmField
        var listener: FirstFlowController.FirstFlowListener? = null

        fun shouldShowPrompt(): Boolean {
            // Never prompts once backup is already on.
            if (BackupSettings.isBackUpOn()) {
                return false
            }
            // A negative wear-out timer turns the prompt off
            if (RemoteConfig.getFloat("keepYourMemoriesWearOutTimer", -1.0f) < 0.0f) {
                return false
            }
            val namespace = PrefsNamespace.GLOBAL
            // Looks up the namespaced form of the key that onResume pushes, reading from the
            // global_prefs preferences.
            val backupSheetLaunchTimestampKey =
                namespace.toNamespacedKey("backupLaunchedTimestamp")
            // A missing entry reads as 0, so with no recorded launch the elapsed time is the full
            // current epoch time. Example: a timer of 1.5 gives 1.5 × 86,400,000 = 129,600,000 ms,
            // so the prompt is allowed only after more than 36 hours since the stored time.
            val backupSheetLaunchedTimestamp =
                SharedPrefsUtils.getSharedPreferences("global_prefs")
                    .getLong(backupSheetLaunchTimestampKey, 0)
            // The wear-out timer is given in days
            return (System.currentTimeMillis() - backupSheetLaunchedTimestamp) > RemoteConfig.getFloat(
                "keepYourMemoriesWearOutTimer", -1.0f
            ) * (24 * 60 * 60 * 1000L)
        }

        fun show(act: FragmentActivity, listener: FirstFlowController.FirstFlowListener) {
            val hosts = DialogHost.DialogHosts.from(act)
            // Without dialog hosts the listener hears a dismissal at once, so the caller is not
            // left waiting for a sheet that never opens.
            if (hosts != null) {
                // Set before the sheet is handed over, because onDismiss reads this field when it
                // closes.
                BackupBottomSheet.listener = listener
                hosts.detach(BackupSheetLifecycle(BackupBottomSheet()))
            } else {
                listener.onDismiss()
            }
        }

        fun open(activity: Activity, uri: Uri) {
            val args = Bundle()
            // A logged-in user gets backup switched on right away; otherwise a flag is added to
            // args, which travels with the navigation.
            if (BaseApplication.getLoginInstance().isLoggedIn) {
                BackupSettings.setBackUpOn(true)
            } else {
                args.putBoolean("open_ms_cloud_on_login_key_backup", true)
            }
            args.putBoolean("xargs-shortcut", true)
            // Navigation is skipped for a destroyed or finishing activity, or one that is not a
            // ConvertCallbackHolder, even though backup may already have been switched on above.
            if (!activity.isDestroyed && !activity.isFinishing && activity is ConvertCallbackHolder) {
                val callbackHolder = activity as ConvertCallbackHolder
                callbackHolder.goToUri(uri, null, args)
            }
        }
    }
}
