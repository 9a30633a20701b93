/*
 * Runs after a successful biometric prompt to unlock the current vault. compute decrypts the
 * per-name key file with the cipher from the prompt's crypto object and the callback's secret key.
 * It parses the plaintext as an RSA private key and records it on the vault, returning the vault
 * URI on success and null otherwise. onPostExecute then either moves pending entries into the
 * vault or unlocks it and navigates there, through the dialog held by the callback.
 */
package com.fenlerel.libfilemng.fragment;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.os.Bundle;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultDirectory;
import com.fenlerel.libfilemng.vault.VaultFiles;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.threads.ResultTask;

import java.io.File;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import navigation.BrowserView;

final class DecryptTask extends ResultTask {
    private final BiometricCallback callback;
    private final BiometricPrompt.AuthenticationResult result;

    DecryptTask(BiometricCallback callback, BiometricPrompt.AuthenticationResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final Object compute() {
        BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
        SecretKey key = callback.key;
        String name = callback.name;
        Uri result = null;
        VaultDirectory store = VaultUtils.getCurrentVault();
        // Each guard branch leaves result null, which onPostExecute turns into a try-again toast
        // unless the activity state is already saved.
        if (Debug.wtf(store == null)) {
            // continue
        } else if (!store.enabled) {
            // A disabled vault whose version is not 5 also gets an incompatible-format toast; any
            // other disabled vault returns null without one.
            if (store.version != 5) {
                BaseApplication.showShortToast("Incompatible vault format");
            }
        } else if (Debug.wtf(store.privateKey != null)) {
            // do nothing
        } else {
            try {
                Cipher cipher = cryptoObject.getCipher();
                if (cipher == null) {
                    return null;
                }
                VaultFiles layout = store.files;
                // The key file holds a 16-byte IV followed by ciphertext, so a 1232-byte file
                // gives a 1216-byte ciphertext starting at offset 16.
                File fpKeyFile = new File(layout.dir, "fpKey-".concat(name));
                byte[] enc = VaultFiles.readBytes(fpKeyFile);
                // the first 16 bytes hold the IV
                byte[] iv = new byte[16];
                System.arraycopy(enc, 0, iv, 0, 16);
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] dec = cipher.doFinal(enc, 16, enc.length-16);
                // The plaintext must be a PKCS#8-encoded RSA private key; any read, decrypt or
                // parse failure is caught below and returns null.
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(dec);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
                // The key is stored as pendingPrivateKey, leaving privateKey null.
                store.pendingPrivateKey = privateKey;
            } catch (Exception e) {
                Debug.wtf(e);
                return null;
            }
            result = store.files.vaultUri;
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object o) {
        Uri result2 = (Uri) o;
        BiometricCallback callback2 = callback;
        // Once the activity state is saved the task does not proceed; it resets the vault and
        // dismisses the dialog, allowing state loss.
        if (callback2.dialog.getActivity().getSupportFragmentManager().isStateSaved()) {
            // too late
            Vault.reset();
            callback2.dialog.dismissAllowingStateLoss();
            return;
        }
        if (result2 == null) {
            BaseApplication.showShortToast(R.string.try_again_later);
            Debug.logStackTrace();
            return;
        }
        // Move flow: entries are cut from the current folder and pasted into the vault URI. If the
        // current fragment is not a BrivaRia, nothing happens and the dialog stays open.
        if (callback2.dialog.entriesToMove != null) {
            BrowserView ch = (BrowserView) callback2.dialog.getActivity();
            Fragment fragment = ch.getCurrentFragment();
            if (fragment instanceof BrivaRia) {
                PrivoViaManager mtm = ch.getTaskManager();
                Uri[] entries = callback2.dialog.entriesToMove;
                Uri fromDirUri = ((BrivaRia) fragment).getFolderUri();
                mtm.cut(entries, fromDirUri);
                PasteArgs pa = new PasteArgs();
                pa.targetFolder.uri = result2;
                pa.vaultAddAnalyticsSource = callback2.dialog.moveAnalyticsSource;
                mtm.pasteFromClipboard(pa, (BrivaRia) fragment);
                callback2.dialog.dismissAllowingStateLoss();
            }
            return;
        }
        // Plain login: unlock the vault and open its URI in the browser activity.
        Vault.unlock();
        Bundle args = new Bundle();
        args.putBoolean("xargs-shortcut", true);
        args.putBoolean("xargs-dialogs-dismissmed-later", true);
        BrowserView ch = (BrowserView) callback2.dialog.getActivity();
        ch.navigateTo(result2, null, args);
    }
}
