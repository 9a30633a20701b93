/*
 * Handles the buttons of two dialogs, chosen by kind. For kind 0, the positive button saves the
 * network choice to the settings preferences and then runs the target. For any other kind, the
 * positive button sets up a fingerprint vault key and opens the system security settings, and any
 * other button dismisses the dialog.
 */
package app.convert

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import analytics2.Analytics
import com.fenlerel.android.BaseApplication
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia
import com.fenlerel.libfilemng.vault.Vault
import com.fenlerel.libfilemng.vault.VaultCrypto
import com.fenlerel.soldatra.R
import java.util.UUID

/**
 * kind 0 expects a Runnable and handles the network choice dialog; any other kind expects a
 * LocalBrivaRia and handles vault fingerprint setup.
 */
class DialogClickListener(val target: Any, val kind: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // A local copy lets the casts below smart-cast target for the rest of each branch.
        val target = target
        when (kind) {
            0 -> {
                target as Runnable
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    val radioGroup = (di as AlertDialog).findViewById<RadioGroup>(R.id.networksRadioGroup)
                    // Stores 1 when networkAny is checked and 0 for any other choice. The dialog
                    // must contain networksRadioGroup, or the !! throws.
                    val choice = if (radioGroup!!.checkedRadioButtonId == R.id.networkAny) 1 else 0
                    BaseApplication.get()!!
                        .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("convert_file_setting", choice)
                        .apply()
                    target.run()
                }
            }
            else -> {
                target as LocalBrivaRia
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // A random UUID string names the keystore key. If createKeyStoreKey returns
                    // null, no key is saved, no event is logged and no settings screen opens.
                    val vaultKey = UUID.randomUUID().toString()
                    val key = VaultCrypto.createKeyStoreKey(vaultKey)
                    if (key != null) {
                        if (Vault.saveKey(key, vaultKey)) {
                            VaultLoginFullScreenDialog.vaultPrefs.edit()
                                .putString("fpKey-suffix-" + Vault.getVaultLabel(), vaultKey)
                                .apply()
                        }
                        // The event is logged and the settings are opened whether or not saveKey
                        // succeeded. Only the preference entry depends on that result.
                        Analytics.logMsEvent("fingerprint_unlock", "enabled", true)
                        target.startActivityForResult(
                            Intent(Settings.ACTION_SECURITY_SETTINGS),
                            0
                        )
                    }
                } else {
                    di.dismiss()
                }
            }
        }
    }
}
