/*
 * Saves the choice from the network selection dialog when its positive button is pressed, storing
 * 1 if the any-network button is checked and 0 otherwise, then runs the supplied runnable; other
 * buttons do nothing.
 */
package app.converter.ui

import com.fenlerel.android.BaseApplication
import android.content.Context
import android.content.DialogInterface
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.fenlerel.soldatra.R

class NetworkChoiceListener(
    private val onSettingsSetRunnable: Runnable
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                val dialog: AlertDialog = di as AlertDialog
                // The !! throws if the dialog's view holds no view with this id.
                val radioGroup: RadioGroup = dialog.findViewById<RadioGroup>(R.id.networksRadioGroup)!!
                val anyNet = radioGroup.checkedRadioButtonId == R.id.networkAny
                val sp = BaseApplication.get()!!.getSharedPreferences("filebrowser_settings",
                    Context.MODE_PRIVATE)
                // Any network is stored as 1, Wi-Fi only as 0.
                sp.edit().putInt("convert_file_setting", if (anyNet) 1 else 0).apply()

                // Runs after apply(), which updates the in-memory preferences at once, so the
                // runnable reads the new value.
                onSettingsSetRunnable.run()
            }
        }
    }
}
