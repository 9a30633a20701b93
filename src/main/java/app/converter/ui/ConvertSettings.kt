/*
 * Reads and presents the stored network preference for file conversion, an int under
 * "convert_file_setting" in the private "filebrowser_settings" preferences, where 0 means Wi-Fi
 * only and any other value, default 1, means any network. Each method reads the value afresh on
 * every call. The dialog preselects a radio button from it and leaves saving to
 * NetworkChoiceListener, which writes the choice and then runs the caller's runnable.
 */
package app.converter.ui

import com.fenlerel.android.BaseApplication
import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.fenlerel.soldatra.R
import app.network.NetworkUtils

object ConvertSettings {

    @JvmStatic
    fun getNetworkPreferenceLabel(): String {
        val label: String
        val sp = BaseApplication.get()!!.getSharedPreferences("filebrowser_settings",
            Context.MODE_PRIVATE)
        val setting = sp.getInt("convert_file_setting", 1)
        label = if (setting == 0) {
            BaseApplication.get()!!.getString(R.string.fc_convert_files_preference_wifi)
        } else {
            BaseApplication.get()!!.getString(R.string.fc_convert_files_preference_any)
        }
        return label
    }

    @JvmStatic
    fun isWifiOnlyConversion(): Boolean {
        val sp = BaseApplication.get()!!.getSharedPreferences("filebrowser_settings",
            Context.MODE_PRIVATE)
        val setting = sp.getInt("convert_file_setting", 1)
        // True only when the setting is 0, isNetworkOnline() is true and isNetworkAvailable() is
        // false; a stored 1 or any other non-zero value always gives false.
        return setting == 0 && NetworkUtils.isNetworkOnline() && !NetworkUtils.isNetworkAvailable()
    }

    @JvmStatic
    fun showNetworkSelectionDialog(activity: Activity, onSettingsSetRunnable: Runnable): AlertDialog {
        val radioGroup: RadioGroup = activity.layoutInflater.inflate(R.layout.convertfiles_network_selection,
            null) as RadioGroup
        val sp = BaseApplication.get()!!.getSharedPreferences("filebrowser_settings",
            Context.MODE_PRIVATE)
        val setting = sp.getInt("convert_file_setting", 1)
        radioGroup.check(if (setting == 0) R.id.networkWiFi else R.id.networkAny)
        val listener = NetworkChoiceListener(onSettingsSetRunnable)
        // The dialog is shown at once and only the confirm button saves, so cancelling leaves the
        // setting unchanged and never runs the runnable.
        return AlertDialog.Builder(activity)
            .setView(radioGroup)
            .setCancelable(true)
            .setPositiveButton(R.string.button_confirm, listener)
            .show()
    }
}
