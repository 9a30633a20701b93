/*
 * Handles a successful biometric unlock of the vault. compute() runs on a background thread and
 * reads the key file named by the callback's alias, where the first 16 bytes are an IV and the
 * rest is the encrypted private key. It decrypts that key with the cipher from the authenticated
 * CryptoObject and the keystore key held by the callback, then stores the RSA key on the current
 * vault and returns the vault's Uri. Any failure returns null instead. onPostExecute runs on the
 * main thread and follows the dialog's own success path: it either unlocks the vault and opens it,
 * or cuts and pastes the pending entries into it.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import navigation.BrowserView;

import app.concurrent.ResultTask;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.vault.IncompatibleFormatToast;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultDirectory;
import com.fenlerel.libfilemng.vault.VaultFiles;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.security.KeyFactory;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Made and started only by FingerprintAuthCallback.onAuthenticationSucceeded. Both fields are read
 * again after the background work ends: the callback supplies the dialog, the keystore key and the
 * key-file alias.
 */
public final class AuthSuccessTask extends ResultTask<Uri> {
    public final FingerprintAuthCallback callback;
    public final BiometricPrompt.AuthenticationResult result;

    public AuthSuccessTask(FingerprintAuthCallback authCallback, BiometricPrompt.AuthenticationResult result) {
        this.callback = authCallback;
        this.result = result;
    }

    @Override
    public Uri compute() {
        BiometricPrompt.CryptoObject auth = result.getCryptoObject();

        FingerprintAuthCallback c = callback;
        VaultDirectory v = VaultUtils.getCurrentVault();
        boolean success = true;
        // Decryption is tried only when none of these checks ends in failure: there must be a
        // current vault, it must be enabled, and it must already have a privateKey. When a
        // disabled vault's version is not 5, a toast is posted to the main thread, and the result
        // is still null.
        if (Debug.assertNot(v == null)) {
            success = false;
        } else if (!v.enabled) {
            if (v.version != 5) {
                BaseApplication.mainHandler.post(IncompatibleFormatToast.INSTANCE);
            }
            success = false;
        } else if (Debug.assertNot(v.privateKey != null)) {
            success = false;
        } else {
            try {
                Cipher cipher = auth.getCipher();
                // success is cleared before the cipher check, so a result without a cipher returns
                // null.
                success = false;
                if (cipher != null) {
                    File keyFile = v.files.fileFor(c.alias);
                    // the first 16 bytes are the IV, the rest is the encrypted private key
                    byte[] encrypted = VaultFiles.readBytes(keyFile);
                    // For a 1232-byte file the IV is bytes 0 to 15, and doFinal below decrypts the
                    // 1216 bytes that start at offset 16. If the file is shorter than 16 bytes,
                    // the length passed to doFinal is negative, the call throws, and the catch
                    // turns that into a null result.
                    byte[] dataIV = Arrays.copyOf(encrypted, 16);

                    // The cipher taken from the prompt result is initialised again, now for
                    // decryption, with the keystore key and the IV stored in the file.
                    cipher.init(Cipher.DECRYPT_MODE, c.key, new IvParameterSpec(dataIV));
                    encrypted = cipher.doFinal(encrypted, 16,
                            encrypted.length - 16);

                    // initialize key
                    byte[] privateKeyBytes = encrypted;
                    KeyFactory kf = KeyFactory.getInstance("RSA");
                    EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(privateKeyBytes);
                    // Only pendingPrivateKey is set here. privateKey keeps its old value.
                    v.pendingPrivateKey = kf.generatePrivate(pkcs8Spec);
                    success = true;
                }
            } catch (Exception e) {
                // Any exception (I/O, bad padding, wrong key, or a key spec that cannot be parsed)
                // is reported and gives a null result.
                Debug.assertCause(e);
                success = false;
            }
        }

        return success ? v.files.vaultUri : null;
    }

    @Override
    public void onPostExecute(@Nullable Uri vaultUri) {
        // Once the activity's state is saved, navigating or moving files is skipped. The vault is
        // reset and the dialog is dismissed with state loss.
        if (callback.dialog.getActivity().getSupportFragmentManager().isStateSaved()) {
            Vault.reset();
            callback.dialog.dismissAllowingStateLoss();
            return;
        }
        // A null result shows a toast and leaves the login dialog open.
        if (null == vaultUri) {
            Toast.makeText(callback.dialog.getContext(),
                    BaseApplication.get().getResources().getString(
                            R.string.unknown_error),
                    Toast.LENGTH_SHORT).show();
            Debug.reportAssert();
        } else {
            // With no entries to move, the vault is unlocked and opened. Otherwise the move
            // continues, and the dialog is dismissed only when the current fragment is a
            // BrivaRia.
            if (null == callback.dialog.entriesToMove) {
                Vault.unlock();

                Bundle extras = new Bundle();
                // These are the same navigation extras the dialog's own password check passes.
                extras.putBoolean("xargs-shortcut", true);
                extras.putBoolean("xargs-dialogs-dismissmed-later",
                        true);

                ((BrowserView) callback.dialog.getActivity())
                        .navigateTo(vaultUri, null, extras);
            } else {
                Fragment f = ((BrowserView) callback.dialog.getActivity()).getCurrentFragment();
                if (f instanceof BrivaRia) {
                    PrivoViaManager tm = ((BrowserView) callback.dialog.getActivity()).getTaskManager();
                    tm.cut(callback.dialog.entriesToMove, ((BrivaRia) f).getFolderUri());

                    PasteArgs pa = new PasteArgs();
                    pa.targetFolder.uri = vaultUri;
                    pa.vaultAddAnalyticsSource = callback.dialog.moveAnalyticsSource;
                    ((BrowserView) callback.dialog.getActivity()).getTaskManager().pasteFromClipboard(pa, (BrivaRia) f);
                    callback.dialog.dismissAllowingStateLoss();
                }
            }
        }
    }
}
