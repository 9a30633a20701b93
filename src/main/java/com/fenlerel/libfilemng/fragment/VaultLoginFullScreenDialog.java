/*
 * A full-screen dialog that runs three vault flows: creating a vault when none is open, unlocking
 * the open one, and changing its password. onCreateDialog reads the arguments and sets
 * vaultExists, changePassword, entriesToMove and screenOffValidationMode. onCreateView, which runs
 * after it, builds the UI from those fields and, in the plain unlock flow, may start a
 * BiometricPrompt whose callback is FingerprintAuthCallback. Passwords come from the field, typed
 * either on the in-dialog digit pad or on the system keyboard. They go to checkPassword, which
 * runs a ResultTask: its compute() does the file and crypto work in the background, and its
 * onPostExecute() opens the vault, moves entries into it, or shows errors. vaultPrefs stores,
 * across dialogs, whether the last password was all digits and each vault's fingerprint key alias.
 */
package com.fenlerel.libfilemng.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import navigation.BrowserView;
import navigation.TaskTriggerCallback;
import navigation.TextInsertClickListener;
import navigation.ClearTextLongClickListener;
import navigation.VaultLoginClickListener;

import app.accounts.HelpLauncher;
import app.features.FeatureFlags;
import app.connect.ThemeUtils;
import app.premium.ClickAction;
import app.util2.DialogUtils;
import app.concurrent.ResultTask;
import analytics2.Analytics;
import filesource.FileEntry;
import app.filemng.saf.SafFiles;
import com.fenlerel.libfilemng.vault.IncompatibleFormatToast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.TaskRunnable;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ActionClickListener2;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultDirectory;
import com.fenlerel.libfilemng.vault.VaultCrypto;
import com.fenlerel.libfilemng.vault.VaultFiles;
import com.fenlerel.libfilemng.vault.VaultSetup;
import com.fenlerel.libfilemng.vault.VaultLock;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.ui.PasswordEditText;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class VaultLoginFullScreenDialog extends BaseDialogFragment {
    public TextView forgottenPasswordView;
    public PasswordEditText passwordField;
    public ImageView deleteKeyView;
    public View rootView;
    public Button continueButton;
    /**
     * The only write shown here is the reset to an empty string when the input mode is switched
     * from the menu.
     */
    public String enteredText;
    /**
     * Created once, when the class is initialised, from the application context. It holds the
     * "fpKey-suffix-" plus vault label alias and the "vault_password_consists_of_digits" flag, and
     * both are removed by resetVault.
     */
    public static final SharedPreferences vaultPrefs =
            BaseApplication.get().getSharedPreferences("vault_password_method_pref", Context.MODE_PRIVATE);
    /**
     * True while the in-dialog digit pad is showing and the system keyboard is held back; false in
     * text-password mode. switchKeyboard sets it, and setErrorState uses it to choose between the
     * wrong-PIN and wrong-password messages.
     */
    public boolean keyboardShown;
    public TextView hintView;
    public TextView errorHintView;
    public AppCompatCheckBox fingerprintCheckBox;
    public AppCompatCheckBox vaultSdCheckBox;
    /**
     * changePassword is true only when the argument asks for it and a vault is already open (see
     * onCreateDialog).
     */
    public boolean changePassword;
    public boolean vaultExists;
    /**
     * When true, the vault is reset as the dialog is created, and leaving without unlocking sends
     * the browser back to the root.
     */
    public boolean screenOffValidationMode = false;
    /**
     * When non-null, a successful password cuts these entries and pastes them into the vault
     * instead of opening it.
     */
    public Uri[] entriesToMove;
    public String moveAnalyticsSource;

    /**
     * Null or empty gives false. For example, "123" gives false and "1234" gives true. This check
     * gates the continue button, the checkbox tint and the automatic password check.
     */
    public final boolean isPasswordLongEnough(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 4;
    }

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        // rootView must be set first. Every later findViewById, and switchKeyboard and
        // updateCheckboxLayout, read it.
        rootView = inflater.inflate(R.layout.vault_login_dialog_layout, container, false);

        // If the dialog window has a container view, it is stretched to fill the window.
        View c = getDialog().findViewById(R.id.container);
        if (c != null)
            c.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

        forgottenPasswordView = (TextView) rootView.findViewById(R.id.vault_forgotten_password);
        errorHintView = (TextView) rootView.findViewById(R.id.vault_wrong_password_hint);
        fingerprintCheckBox = rootView.findViewById(R.id.fc_vault_checkbox);
        vaultSdCheckBox = rootView.findViewById(R.id.vaultsd_checkbox);

        // The whole "forgot password" text is underlined so it reads as a link.
        SpannableString content = new SpannableString(forgottenPasswordView.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgottenPasswordView.setText(content);

        forgottenPasswordView.setOnClickListener(new ActionClickListener2(this, 2));

        // The forgot-password link appears only when unlocking an existing vault. In the creation
        // and change flows the error hint view is shown instead, and switchKeyboard fills it with
        // the required-length text.
        if (vaultExists && !changePassword) {
            forgottenPasswordView.setVisibility(View.VISIBLE);
        } else {
            errorHintView.setVisibility(View.VISIBLE);
        }
        passwordField = (PasswordEditText)
                rootView.findViewById(R.id.vault_password_field);
        passwordField.requestFocus();
        passwordField.setFocusableInTouchMode(true);

        // In text-password mode, touching the field clears FLAG_ALT_FOCUSABLE_IM and schedules a
        // runnable 100 ms later so the system keyboard can appear. Returning false still lets the
        // EditText handle the touch itself.
        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!keyboardShown) {
                    InputMethodManager imm =
                            (InputMethodManager) BaseApplication.get()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    getDialog().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    BaseApplication.mainHandler.postDelayed(new com.facebook.appevents.ViewStateRunnable(VaultLoginFullScreenDialog.this, imm, 3), 100);
                }

                return false;
            }
        });


        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Changes that keep the length the same are skipped. For example, replacing a
                // selected "5" with "7" gives before 1 and count 1. Typing one character gives
                // before 0 and count 1, and deleting one gives before 1 and count 0, so both go
                // on.
                if (before == count) {
                    return;
                }

                String s1 = s.toString();

                // Below four characters, continue is disabled and both checkboxes are tinted
                // inactive. Clearing the field in setErrorState also reaches this branch.
                if (!isPasswordLongEnough(s1)) {
                    continueButton.setEnabled(false);
                    tintCheckBox(false, getActivity(), vaultSdCheckBox);
                    tintCheckBox(false, getActivity(), fingerprintCheckBox);
                    return;
                } else {
                    tintCheckBox(true, getActivity(), vaultSdCheckBox);
                    tintCheckBox(true, getActivity(), fingerprintCheckBox);
                    continueButton.setEnabled(true);
                }
                // Only when unlocking an existing vault, every qualifying change is checked at
                // once with error UI off, so a half-typed PIN fails quietly. Results for text that
                // is no longer in the field are dropped in onPostExecute.
                if (vaultExists && !changePassword) {
                    checkPassword(s.toString(), false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both show/hide icons and the field underline take their colours from theme attributes.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.vault_login_icon_hide_password, typedValue, true);
        passwordField.getIconHidden().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
        passwordField.getIconVisible().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

        typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.vault_login_password_edittext_color, typedValue, true);
        passwordField.getBackground().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
        tintCursor(false);

        // The text watcher above uses continueButton only once text changes, so it is assigned in
        // time. setUpButtons and switchKeyboard, called below, both need it to be set already.
        continueButton = (Button) rootView.findViewById(R.id.vault_continue_button);
        continueButton.setEnabled(false);

        hintView = rootView.findViewById(R.id.vault_pin_password_hint);
        // The first hint chosen here is for PIN mode. switchKeyboard below replaces it for
        // whichever mode ends up active.
        if (vaultExists) {
            if (changePassword) {
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_change_hint));
            } else {
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint));
            }
        } else {
            hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_first_time));
        }
        // Off-tablet the screen is locked to portrait, and onDestroy restores the unspecified
        // orientation. Any error from setRequestedOrientation is ignored.
        if (!DialogUtils.isTabletMode(getActivity(), false)) {
            final Activity activity = getActivity();
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }
        }
        // use this to avoid opening the keyboard at opening the dialog
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // setUpButtons assigns deleteKeyView, which the switchKeyboard call just below uses.
        setUpButtons(passwordField, rootView);

        // Text mode is chosen only when opening an existing vault whose last stored password was
        // not all digits. The flag defaults to true, so with nothing stored the digit pad is
        // shown. For example, a stored false with no password change gives switchKeyboard(true),
        // which is text mode.
        boolean showPinLayout = Vault.isOpen()
                && !vaultPrefs.getBoolean("vault_password_consists_of_digits", true)
                && !changePassword;

        switchKeyboard(showPinLayout);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings unless screen
        // capture is allowed.
        if (!app.connect.login.FeatureFlags.allowScreenCapture)
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        // Biometric unlock is offered only in the plain unlock flow, never during creation or a
        // password change.
        if (!vaultExists || changePassword) {
            return rootView;
        }

        // On API levels below 23 no prompt is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return rootView;
        }

        BiometricManager biometricManager = BiometricManager.from(getActivity());
        // The prompt starts only if canAuthenticate() reports BIOMETRIC_SUCCESS and an alias was
        // stored for this vault's label. That alias names both the keystore entry ("fpKey-" plus
        // the alias) and the key file that AuthSuccessTask reads.
        int unlockType = biometricManager.canAuthenticate();
        String fpKeyName =
                vaultPrefs.getString("fpKey-suffix-" + Vault.getVaultLabel(), null);
        if (unlockType == BiometricManager.BIOMETRIC_SUCCESS && fpKeyName != null) {

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(BaseApplication.get().getResources().getString(R.string.vault_unlock_with_fingerprint))
                    .setNegativeButtonText(BaseApplication.get().getResources().getString(R.string.cancel)).build();

            SecretKey key;
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The AndroidKeyStore must be loaded before entries can be read. If loading or
                // reading fails, the error is reported and the view is returned without a prompt.
                keyStore.load(null);

                // getKey returns null when there is no such entry. The check below then skips the
                // prompt.
                key = (SecretKey) keyStore.getKey(
                        "fpKey-" + fpKeyName, null);
            } catch (Exception e) {
                Debug.reportAssertCause(e);
                return rootView;
            }

            Cipher cipher = null;
            try {
                // If the cipher cannot be created, it stays null and no prompt is shown.
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            } catch (Exception e) {
                Debug.assertCause(e);
            }

            if (cipher != null && key != null) {
                try {
                    // The cipher is set up here so the CryptoObject has a usable cipher.
                    // AuthSuccessTask takes this same cipher from the result and initialises it
                    // again for decryption, using the IV stored in the key file. An
                    // InvalidKeyException is reported and no prompt is shown.
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                } catch (InvalidKeyException e) {
                    Debug.reportAssertCause(e);
                    return rootView;
                }
                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                // Prompt callbacks arrive on DialogUtils.executor. The callback carries this
                // dialog, the keystore key and the alias through to AuthSuccessTask.
                BiometricPrompt prompt = new BiometricPrompt(VaultLoginFullScreenDialog.this,
                        DialogUtils.executor,
                        new FingerprintAuthCallback(VaultLoginFullScreenDialog.this, key, fpKeyName));
                prompt.authenticate(promptInfo, cryptoObject);
            }
        }

        return rootView;
    }

    /**
     * show controls both the fingerprint and the SD-card checkbox rows. Hiding them also unchecks
     * the fingerprint box. errorState colours only the fingerprint label, either in the error
     * colour or in the theme's keyboard-button colour.
     */
    public final void updateCheckboxLayout(boolean show, boolean errorState) {
        View vaultSdLayout = rootView.findViewById(R.id.vaultsd_layout);
        View checkboxLayout = rootView.findViewById(R.id.fc_vault_checkbox_layout);
        TextView logWithFingerPrintText = rootView.findViewById(R.id.fc_vault_checkbox_text);
        if (show) {
            checkboxLayout.setVisibility(View.VISIBLE);
            vaultSdLayout.setVisibility(View.VISIBLE);
        } else {
            fingerprintCheckBox.setChecked(false);
            checkboxLayout.setVisibility(View.GONE);
            vaultSdLayout.setVisibility(View.GONE);
        }

        if (errorState) {
            logWithFingerPrintText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ms_errorColor));
        } else {
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.vault_login_keyboard_buttons_color, typedValue, true);
            logWithFingerPrintText.setTextColor(typedValue.data);
        }
    }

    /**
     * Builds one ResultTask. Its compute() picks a branch: a password change if changePassword is
     * set, an unlock if vaultExists is set, and vault creation otherwise. Creation first applies
     * the SD-card choice and goes through Vault.requestAccess; the other two start straight away
     * with executeAsync. showWrongPassErrorUI decides only whether onPostExecute changes the error
     * UI.
     */
    public final void checkPassword(final String password, final boolean showWrongPassErrorUI) {
        ResultTask<Uri> task = new ResultTask<Uri>() {
            @Override
            public Uri compute() {
                // isPin is true when every character is a digit. "0427" gives true and "04a7"
                // gives false, and an empty string counts as digits because the loop never runs.
                boolean isPin = true;
                for (int i = 0; i < password.length(); i++) {
                    if (!Character.isDigit(password.charAt(i))) {
                        isPin = false;
                        break;
                    }
                }
                Uri vaultUri = null;
                boolean success = false;
                // Password change: the result is the vault Uri on success and null otherwise.
                if (changePassword) {
                    VaultDirectory vault = VaultUtils.getCurrentVault();
                    if (vault != null) {
                        boolean requestUpdated = false;
                        VaultLock setup = vault.session;
                        if (setup != null) {
                            // a vault setup still in progress takes the new password directly
                            synchronized (setup) {
                                VaultSetup request = setup.owner;
                                if (request != null) {
                                    request.password = password;
                                    requestUpdated = true;
                                }
                            }
                        }
                        if (requestUpdated) {
                            success = true;
                        } else {
                            // When no setup is pending, the private key already loaded in memory
                            // is encrypted again under the new password, using the salt already
                            // stored in the salt file.
                            PrivateKey key = vault.getPrivateKey();
                            if (!Debug.assertNot(key == null)) {
                                VaultFiles files = vault.files;
                                try {
                                    byte[] salt = VaultFiles.readBytes(files.saltFile);
                                    VaultCrypto.PasswordKey passwordKey = new VaultCrypto.PasswordKey(password, salt);
                                    // The new key and digest are written to separate new files
                                    // first, so the current files stay as they are until the
                                    // renames below.
                                    VaultFiles.writeBytes(files.newPrivateKeyFile, passwordKey.encryptPrivateKey(key));
                                    VaultFiles.writeBytes(files.newDigestFile, passwordKey.digest());
                                    // Nothing is renamed unless the new digest file exists. The
                                    // key file is renamed first, and the digest only after that
                                    // rename passes its check. If no new key file exists, only the
                                    // digest is replaced. An IOException leaves success false.
                                    if (files.newDigestFile.exists()) {
                                        if (files.newPrivateKeyFile.exists()) {
                                            boolean keyRenamed = SafFiles.rename(files.newPrivateKeyFile,
                                                    files.privateKeyFile.getName());
                                            if (Debug.assertTrue(keyRenamed)) {
                                                boolean hashRenamed = SafFiles.rename(files.newDigestFile,
                                                        files.digestFile.getName());
                                                success = Debug.assertTrue(hashRenamed);
                                            }
                                        } else {
                                            boolean hashRenamed = SafFiles.rename(files.newDigestFile,
                                                    files.digestFile.getName());
                                            success = Debug.assertTrue(hashRenamed);
                                        }
                                    }
                                } catch (IOException e) {
                                    Debug.assertCause(e);
                                }
                            }
                        }

                        if (success) {
                            vaultUri = vault.files.vaultUri;
                        }
                    }

                    // The digits flag is stored only on success. onCreateView reads it next time
                    // to choose between the pad and text mode.
                    if (vaultUri != null) {
                        vaultPrefs.edit().putBoolean("vault_password_consists_of_digits", isPin).commit();
                    }

                    // The event is logged every time this branch runs, whether or not it
                    // succeeded.
                    Analytics.logMsEvent("vault_change_password","lock_type", (isPin)?"pin":"password");
                } else if (vaultExists) {
                    VaultDirectory vault = VaultUtils.getCurrentVault();
                    if (!Debug.assertNot(vault == null)) {
                        if (!vault.enabled) {
                            if (vault.version != 5) {
                                BaseApplication.mainHandler.post(IncompatibleFormatToast.INSTANCE);
                            }
                        } else if (!Debug.assertNot(vault.privateKey != null)) {
                            // matches has three states. null means there is no pending setup, so
                            // the stored files decide. TRUE or FALSE decides the result directly.
                            Boolean matches = null;
                            VaultLock setup = vault.session;
                            if (setup != null) {
                                // a vault setup still in progress is checked against its pending password
                                synchronized (setup) {
                                    VaultSetup request = setup.owner;
                                    if (request == null) {
                                        matches = null;
                                    } else if (!password.equals(request.password)) {
                                        matches = Boolean.FALSE;
                                    } else {
                                        // Vault.unlock, called once the result is accepted, then
                                        // lets the pending setup run.
                                        setup.pending = true;
                                        matches = Boolean.TRUE;
                                    }
                                }
                            }
                            if (matches != null) {
                                success = matches;
                            } else {
                                try {
                                    // The password and the stored salt give a PasswordKey, and its
                                    // digest must match the digest file byte for byte. On a
                                    // mismatch, success stays false, the result is null, and an
                                    // automatic check leaves the user in the dialog.
                                    byte[] salt = VaultFiles.readBytes(vault.files.saltFile);
                                    VaultCrypto.PasswordKey passwordKey = new VaultCrypto.PasswordKey(password, salt);
                                    byte[] hash = passwordKey.digest();
                                    if (Arrays.equals(VaultFiles.readBytes(vault.files.digestFile), hash)) {
                                        byte[] encryptedKey = VaultFiles.readBytes(vault.files.privateKeyFile);
                                        PrivateKey key;
                                        try {
                                            // The stored key is decrypted with the derived AES key
                                            // and parsed as PKCS#8 RSA. Crypto errors are wrapped
                                            // and thrown again, and the outer catch of Throwable
                                            // takes them, so any failure here just leaves success
                                            // false.
                                            byte[] keyBytes = VaultCrypto.createAesCipher(passwordKey.derivedKey, false)
                                                    .doFinal(encryptedKey);
                                            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
                                            key = KeyFactory.getInstance("RSA").generatePrivate(spec);
                                        } catch (NoSuchAlgorithmException | InvalidKeySpecException
                                                | BadPaddingException | IllegalBlockSizeException e) {
                                            throw Debug.wrapException(e);
                                        }
                                        // As in AuthSuccessTask, the decrypted key goes into
                                        // pendingPrivateKey.
                                        vault.pendingPrivateKey = key;
                                        success = true;
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        if (success) {
                            vaultUri = vault.files.vaultUri;
                        }
                    }
                    if (vaultUri != null) {
                        vaultPrefs.edit().putBoolean("vault_password_consists_of_digits", isPin).commit();
                    }
                } else {

                    // Vault creation. Key generation is set to blocking, and a TaskRunnable for
                    // this dialog is posted to the main thread before the slow work starts.
                    VAsyncKeygen.setBlocking(true);
                    BaseApplication.mainHandler.post(new TaskRunnable(VaultLoginFullScreenDialog.this, 5));

                    final long startTime = System.currentTimeMillis();
                    // Holds the VaultUtils.class lock, the same lock checkPassword takes when it
                    // changes preferExternal and the active directory. A vault is created only if
                    // there is no current vault, and it becomes current only if it came out
                    // enabled.
                    synchronized (VaultUtils.class) {
                        if (!Debug.assertNot(VaultUtils.currentVault != null)) {
                            // The third argument is true only when this is not a move.
                            VaultDirectory vault = new VaultDirectory(VaultUtils.getActiveDir(), password, entriesToMove == null);
                            if (vault.enabled) {
                                VaultUtils.currentVault = vault;
                                vaultUri = vault.files.vaultUri;
                            }
                        }
                    }
                    final long timeNeeded = System.currentTimeMillis() - startTime;
                    // On success the task takes at least about 2 seconds. For example, creation
                    // taking 700 ms leads to a 1300 ms sleep, while 2500 ms leads to no sleep. A
                    // failed creation returns at once, and an interrupted sleep just ends early.
                    final long TIME_TO_WAIT = 2000;
                    if (vaultUri != null) {
                        vaultPrefs.edit().putBoolean("vault_password_consists_of_digits", isPin).commit();
                        Analytics.logStorageEvent("vault_creation", Vault.getStorageName(), "lock_type", (isPin) ? "pin" : "password");
                        if (timeNeeded < TIME_TO_WAIT) {
                            try {
                                Thread.sleep(TIME_TO_WAIT - timeNeeded);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
                return vaultUri;
            }

            @Override
            public void onPostExecute(@Nullable final Uri vaultUri) {
                // A result is stale if the field no longer holds the password that was checked
                // (for example, another digit was typed meanwhile) or the dialog is detached. It
                // is then dropped and the vault reset.
                if (!password.equals(passwordField.getText().toString()) ||
                        getActivity() == null) {
                    Vault.reset();
                    return;
                }

                // After the activity's state is saved, no navigation is attempted. The vault is
                // reset and the dialog dismissed with state loss.
                if (getActivity().getSupportFragmentManager().isStateSaved()) {
                    Vault.reset();
                    dismissAllowingStateLoss();
                    return;
                }
                // A failed automatic check changes nothing on screen. A failure from the continue
                // button can show the error state.
                if (null == vaultUri) {
                    if (showWrongPassErrorUI) {
                        setErrorState(true);
                    }
                    if (!vaultExists || changePassword) {
                        // in other cases user is still in the password dialog
                        dismissAllowingStateLoss();
                        Toast.makeText(getContext(),
                                BaseApplication.get().getResources().getString(R.string.unknown_error),
                                Toast.LENGTH_SHORT).show();
                        Debug.reportAssert();
                    }
                } else {

                    // On success the error state is cleared only when this check may change the
                    // error UI.
                    if (showWrongPassErrorUI) {
                        setErrorState(false);
                    }

                    // Move flow: the source entries are cut and then pasted into the vault folder.
                    // The dialog is dismissed only when the current fragment is a BrivaRia, and
                    // this branch does not call Vault.unlock().
                    if (null != entriesToMove && !changePassword) {
                        //it is a cut/paste from normal to vault storage
                        Fragment f = ((BrowserView)getActivity()).getCurrentFragment();
                        if (f instanceof BrivaRia) {
                            PrivoViaManager tm = ((BrowserView)getActivity()).getTaskManager();
                            tm.cut(entriesToMove, ((BrivaRia) f).getFolderUri());

                            PasteArgs pa = new PasteArgs();
                            pa.targetFolder.uri = vaultUri;
                            pa.vaultAddAnalyticsSource = moveAnalyticsSource;
                            ((BrowserView)getActivity()).getTaskManager().pasteFromClipboard(pa, (BrivaRia) f);
                            dismissAllowingStateLoss();
                        }

                    } else {
                        // The unlock and change-password flows both unlock the vault and open its
                        // folder with these extras.
                        Vault.unlock();

                        Bundle extras = new Bundle();
                        extras.putBoolean("xargs-shortcut", true);
                        extras.putBoolean("xargs-dialogs-dismissmed-later",
                                true);

                        ((BrowserView)getActivity()).navigateTo(vaultUri, null, extras);

                        // After a password change, the toast says whether a fingerprint alias is
                        // still stored for this vault.
                        if (changePassword) {
                            String fpKeyAlias =
                                    vaultPrefs.getString("fpKey-suffix-" + Vault.getVaultLabel(), null);
                            boolean passwordSecuredWithFP = (fpKeyAlias != null);

                            String passWordText = "";
                            if (passwordSecuredWithFP) {
                                passWordText = BaseApplication
                                        .get()
                                        .getResources()
                                        .getString(R.string.fc_vault_password_change_fingerprint_persist);
                            } else {
                                passWordText = BaseApplication
                                        .get()
                                        .getResources()
                                        .getString(R.string.fc_vault_password_change_successful);
                            }
                            Toast.makeText(getContext(), passWordText, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };

        // Only creation applies the SD-card checkbox. preferExternal and the active directory
        // change only when the choice differs, under the same lock that creation holds.
        if (!changePassword && !vaultExists) {
            boolean sdEnabled = vaultSdCheckBox.isChecked();
            synchronized (VaultUtils.class) {
                if (VaultUtils.preferExternal != sdEnabled) {
                    VaultUtils.preferExternal = sdEnabled;
                    VaultUtils.updateActiveDir();
                }
            }
            // During creation the task is not started directly. It is wrapped in a
            // TaskTriggerCallback and handed to Vault.requestAccess.
            Vault.requestAccess(getActivity(), new TaskTriggerCallback(task));
        } else {
            task.executeAsync();
        }
    }

    /**
     * Passing true hides the in-dialog digit pad, allows the system keyboard and sets
     * keyboardShown to false. Passing false shows the pad, keeps the system keyboard closed and
     * sets keyboardShown to true. Each side also sets the hint, title and length text for the
     * current flow. rootView, hintView, errorHintView, passwordField, continueButton and
     * deleteKeyView must all be set before it is called.
     */
    public final void switchKeyboard(boolean digits) {

        if (digits) {
            View keyboard = rootView.findViewById(R.id.vault_keyboard_layout);
            InputMethodManager imm =
                    (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboardShown = false;
            // Removes the FLAG_ALT_FOCUSABLE_IM that onCreateView set, so an input method can
            // attach to the field.
            getDialog().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            keyboard.setVisibility(View.GONE);
            if (vaultExists) {
                if (changePassword) {
                    hintView.setText(BaseApplication
                            .get()
                            .getResources()
                            .getString(R.string.fc_vault_password_change_hint));
                    getDialog().setTitle(
                            BaseApplication
                                    .get()
                                    .getResources()
                                    .getString(R.string.fc_vault_password_change_dialog_title));
                } else {
                    hintView.setText(BaseApplication
                            .get()
                            .getResources()
                            .getString(R.string.fc_vault_password_hint));
                }
            } else {
                getDialog().setTitle(BaseApplication
                .get()
                .getResources()
                .getString(R.string.fc_vault_creation_dialog_title_password));
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint_first_time));
            }
            // With an empty field, continue is disabled and the delete key hidden. Text that is
            // already there keeps its button state.
            if (TextUtils.isEmpty(passwordField.getText().toString())) {
                continueButton.setEnabled(false);
                deleteKeyView.setVisibility(View.GONE);
            }
            passwordField.setShowSoftInputOnFocus(true);
            errorHintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_password_hint_length));
            // The runnable runs 100 ms later, after the layout change above.
            BaseApplication.mainHandler.postDelayed(new com.facebook.appevents.ViewStateRunnable(this, imm, 3), 100);
        } else {
            View keyboard = rootView.findViewById(R.id.vault_keyboard_layout);
            InputMethodManager imm =
                    (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboardShown = true;
            keyboard.setVisibility(View.VISIBLE);
            // With soft input on focus turned off, focusing the field while the pad is in use does
            // not open the system keyboard. The keyboard is also hidden 100 ms later below.
            passwordField.setShowSoftInputOnFocus(false);
            if (vaultExists) {
                if (changePassword) {
                    hintView.setText(BaseApplication
                            .get()
                            .getResources()
                            .getString(R.string.fc_vault_pin_change_hint));
                    getDialog().setTitle(BaseApplication
                            .get()
                            .getResources()
                            .getString(R.string.fc_vault_pin_change_dialog_title));
                } else {
                    hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint));
                }
            } else {
                hintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_first_time));
                getDialog().setTitle(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_creation_dialog_title_pin));
            }
            if (TextUtils.isEmpty(passwordField.getText().toString())) {
                continueButton.setEnabled(false);
                deleteKeyView.setVisibility(View.GONE);
            }
            errorHintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_pin_hint_length));
            BaseApplication.mainHandler.postDelayed(() -> imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0), 100);
        }
    }

    /**
     * Text cursor drawables can only be read and set from API 29 on, so earlier versions keep the
     * default cursor. The cursor takes either the error colour or the theme's keyboard-button
     * colour.
     */
    public final void tintCursor(boolean errorState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        Drawable cursor = passwordField.getTextCursorDrawable();
        if (errorState) {
            cursor.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ms_errorColor), PorterDuff.Mode.SRC_IN);
        } else {
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.vault_login_keyboard_buttons_color, typedValue, true);
            cursor.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
        }
        passwordField.setTextCursorDrawable(cursor);
    }

    /**
     * true shows the wrong-PIN or wrong-password message according to keyboardShown and colours
     * the hints, underline and cursor in the error colour. It also clears the field, which runs
     * the text watcher and so disables continue and dims the checkboxes. false restores the theme
     * colours but leaves errorHintView's text and visibility alone.
     */
    public final void setErrorState(boolean showErrorState) {

        if (showErrorState) {
            if (keyboardShown) {
                errorHintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_wrong_pin));
            } else {
                errorHintView.setText(BaseApplication.get().getResources().getString(R.string.fc_vault_wrong_password));
            }
            errorHintView.setVisibility(View.VISIBLE);
            int errorColor = ContextCompat.getColor(BaseApplication.get(), R.color.ms_errorColor);
            hintView.setTextColor(errorColor);
            errorHintView.setTextColor(errorColor);
            passwordField.getText().clear();
            continueButton.setEnabled(false);
            passwordField.setSelection(0);
            passwordField.getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);

            tintCursor(true);
            deleteKeyView.setVisibility(View.GONE);
        } else {
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.vault_login_password_edittext_color, typedValue, true);
            hintView.setTextColor(typedValue.data);
            passwordField.getBackground().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

            typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.vault_login_keyboard_buttons_color, typedValue, true);
            tintCursor(false);
        }
    }

    /**
     * Does nothing when the context is null, for example when getActivity() returns null after the
     * fragment is detached. Checked and unchecked states get the same colour, so only active
     * changes the tint. On API 21 and 22 the inactive colour comes from a colour resource instead
     * of a theme attribute.
     */
    public static void tintCheckBox(boolean active, Context ctx, AppCompatCheckBox cb) {
        TypedValue typedValue = new TypedValue();
        final Context context = ctx;
        if (context == null) {
            return;
        }

        int cbColor;
        if (active) {
            context.getTheme().resolveAttribute(com.facebook.R.attr.colorAccent, typedValue, true);
            cbColor = typedValue.data;
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                cbColor = ContextCompat.getColor(context, R.color.ms_headlineColor);
            } else {
                context.getTheme().resolveAttribute(R.attr.fc_vault_checkbox_inactive, typedValue, true);
                cbColor = typedValue.data;
            }
        }

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}},
                new int[]{
                        cbColor,
                        cbColor});
        cb.setSupportButtonTintList(colorStateList);
    }

    /**
     * Does nothing without a root view. Keys are wired in the order 1 to 9 and then 0, and each
     * one gets a TextInsertClickListener for the password field.
     */
    private void setUpButtons(PasswordEditText passwordView, View rootView) {

        if (rootView == null)
            return;

        List<TextView> keysList = new ArrayList<>();
        keysList.add((TextView) rootView.findViewById(R.id.vault_key1));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key2));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key3));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key4));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key5));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key6));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key7));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key8));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key9));
        keysList.add((TextView) rootView.findViewById(R.id.vault_key0));

        for (TextView v : keysList) {
            v.setOnClickListener(new TextInsertClickListener(this, passwordView, v));
        }

        deleteKeyView = (ImageView) rootView.findViewById(R.id.vault_key_delete);

        // The delete key is tinted dark-grey on a dark theme and white otherwise.
        if (ThemeUtils.isDarkTheme(getActivity())) {
            deleteKeyView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_424242), PorterDuff.Mode.SRC_IN);
        } else {
            deleteKeyView.setColorFilter(Color.WHITE);
        }

        // A click goes to ClickAction with code 1, and a long click goes to
        // ClearTextLongClickListener.
        deleteKeyView.setOnClickListener(new ClickAction(this, passwordView, 1));

        deleteKeyView.setOnLongClickListener(new ClearTextLongClickListener(passwordView));
        // continueButton must already be assigned. onCreateView sets it before calling this
        // method.
        continueButton.setOnClickListener(new VaultLoginClickListener(this, passwordView));
    }

    @Override
    public void onResume() {
        super.onResume();
        // passwordField is null if the view was never created, and then focus is left alone.
        View vaultPass = passwordField;
        if (vaultPass == null)
            return;

        vaultPass.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1 with RESULT_OK resets the vault. Every other result goes to the
        // superclass.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            resetVault();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void resetVault() {
        // Both the ready state and the vault label are read before Vault.close, because the branch
        // below and the preference keys depend on them.
        final boolean wasPrivateVault = VaultUtils.isVaultReady();
        BaseApplication.showShortToast(R.string.fc_vault_reset_toast);
        final String fpKey = Vault.getVaultLabel();
        Vault.close(true);
        // The vault's fingerprint alias and the digits flag are removed, so the next dialog starts
        // in PIN mode with no prompt. apply() writes them asynchronously.
        vaultPrefs.edit().remove("fpKey-suffix-" + fpKey)
                .remove("vault_password_consists_of_digits").apply();

        // If the vault was ready, the browser goes to the root. Otherwise the dialog is switched
        // to the creation flow in place.
        if (wasPrivateVault) {
            ((BrowserView)getActivity()).navigateTo(FileEntry.rootUri, null, null);
        } else {
            passwordField.getText().clear();
            forgottenPasswordView.setVisibility(View.GONE);
            setErrorState(false);
            // switchKeyboard(false) shows the digit pad and sets keyboardShown. The texts below
            // are then chosen from that value.
            switchKeyboard(false);
            if (keyboardShown) {
                errorHintView.setText(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_pin_hint_length));
                hintView.setText(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_pin_hint_first_time));
                getDialog().setTitle(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_creation_dialog_title_pin));
            } else {
                errorHintView.setText(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_password_hint_length));
                hintView.setText(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_password_hint_first_time));
                getDialog().setTitle(BaseApplication
                        .get()
                        .getResources()
                        .getString(R.string.fc_vault_creation_dialog_title_password));
            }
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setTextColor(ContextCompat.
                    getColor(getActivity(), R.color.wrong_name_hint_text_color));
            // vaultExists is read again, so later checks use the state left after closing the
            // vault.
            vaultExists = Vault.isOpen();
        }
    }

    /**
     * The fragment machinery calls onCreateDialog before onCreateView, so the flags set here are
     * the ones that onCreateView and checkPassword read.
     */
    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() instanceof BaseSecureActivity) {
            ((BaseSecureActivity)getActivity()).runSafely(com.facebook.appevents.VaultAnimationPreloader.INSTANCE);
        }

        Dialog dialog = new FullscreenDialog(getActivity(), 0);
        String title;
        Bundle args = getArguments();
        // vaultExists is fixed when the dialog is created and changes afterwards only in
        // resetVault.
        this.vaultExists = Vault.isOpen();

        if (args != null) {
            Parcelable[] entries = args.getParcelableArray("vault_entries_to_be_moved");
            // The Parcelable array is copied into a Uri[], and Arrays.copyOf throws
            // ArrayStoreException if an element is not a Uri. A missing key leaves entriesToMove
            // null, which means no move.
            entriesToMove = entries == null ? null : Arrays.copyOf(entries, entries.length, Uri[].class);
            moveAnalyticsSource = args.getString("vault_move_analytics_src");

            boolean changePasswordArg = args.getBoolean("vault_change_password");
            // A password change is asked for only when a vault is already open. Otherwise the flag
            // stays false.
            changePassword = (changePasswordArg && this.vaultExists);
            screenOffValidationMode = args.getBoolean("screen_off_validation_mode", false);

            if (screenOffValidationMode) {
                Vault.reset();
            }
        }

        if (this.vaultExists) {
            title = BaseApplication.get().getResources().getString(R.string.fc_vault_title);
        } else {
            title = BaseApplication.get().getResources().getString(R.string.fc_vault_creation_dialog_title_pin);
        }

        if (changePassword) {
            title = BaseApplication
                    .get()
                    .getResources()
                    .getString(R.string.fc_vault_pin_change_dialog_title);
        }
        dialog.setTitle(title);
        setHasOptionsMenu(true);
        // keyboardShown starts as true, meaning the pad. onCreateView's switchKeyboard call then
        // sets the real mode.
        keyboardShown = true;

        Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Passing the current keyboardShown flips the mode: with the pad showing (true),
                // the dialog goes to text mode, and the other way round. The error state is
                // cleared and the checkbox rows are hidden first.
                if (item.getItemId() == R.id.menu_keyboard_pin) {
                    setErrorState(false);
                    enteredText = "";
                    updateCheckboxLayout(false, false);
                    switchKeyboard(keyboardShown);
                    return true;
                } else if (item.getItemId() == R.id.menu_info) {
                    HelpLauncher.showHelp(VaultLoginFullScreenDialog.this.getActivity(), "Vault.html");
                    return true;
                }
                return false;
            }
        };
        ((FullscreenDialog) dialog).toolbar.inflateMenu(R.menu.vault_login_menu);
        ((FullscreenDialog) dialog).toolbar.setOnMenuItemClickListener(listener);

        Menu menu = ((FullscreenDialog) dialog).getMenu();
        // The help item is shown whatever FeatureFlags.checkHost() does here.
        FeatureFlags.checkHost();
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_info, true);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In screen-off validation, closing the dialog while the vault is still locked sends the
        // browser to the root with clearBackStack. This is skipped when the parent manager's state
        // is already saved.
        if (screenOffValidationMode && !Vault.isUnlocked()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("clearBackStack", true);
            final Activity a = getActivity();
            if (a instanceof BrowserView) {
                final boolean shouldNavigate = !getParentFragmentManager().isStateSaved();
                if (shouldNavigate) {
                    ((BrowserView)a).navigateTo(FileEntry.rootUri, null, bundle);
                }
            }
        }

        // Undoes the portrait lock set in onCreateView on non-tablet screens. Errors are ignored.
        if (!DialogUtils.isTabletMode(getActivity(), false)) {
            Activity a = getActivity();
            try {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Throwable ignored) {
            }
        }
    }
}
