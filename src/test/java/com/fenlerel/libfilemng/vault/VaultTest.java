/*
 * Drives the vault end to end through VaultSteps in a Robolectric browser, each test starting from
 * a folder of text files and moving one of them into the vault. The first move asks for a PIN and
 * makes the vault, and a snackbar follows it; the snackbar's action leads through onboarding to
 * the PIN screen, so the steps must run in that order. The checks read what lands on disk under
 * VaultUtils.getActiveDir(). They also read the unlock state that Vault keeps between steps, the
 * PIN screen's fields, and which intents the browser started.
 */
package com.fenlerel.libfilemng.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;

import org.robolectric.shadows.StorageVolumeBuilder;
import android.app.KeyguardManager;
import android.os.Bundle;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import filesource.FileEntry;
import testsupport.TestServers;

/** The vault's jobs (jobs.md D), as a premium user reaches them from a local folder. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    @Before
    public void servers() {
        // Every test calls this before its first step, as the other tests of this tree do before
        // signing in.
        TestServers.maker();
    }

    /** The first "Move to vault" makes the vault with a PIN; the file lands in it encrypted. */
    @Test
    public void firstMoveCreatesTheVaultWithAPin() throws Exception {
        // The created files hold "the text of " plus their name, which the checks of encryption
        // and decryption below look for.
        VaultSteps s = VaultSteps.start("secret.txt");
        s.moveToVault("secret.txt");
        // Only the first move needs this: the later move in
        // movesFilesIntoTheVaultAndReadsThemThere asks for no PIN because the vault already
        // exists.
        s.createWithPin("2468");
        // Waiting for the snackbar is what tells the test the move has finished, so the disk
        // checks below see its result.
        Snackbar bar = s.awaitSnackbar();

        assertFalse(new File(s.folder, "secret.txt").exists());
        File vault = new File(VaultUtils.getActiveDir(), "0");
        // The vault folder is "0" under the active dir; its version file must hold 5, trimmed of
        // any line end.
        assertEquals("5", Files.readString(new File(vault, "version").toPath()).trim());
        assertTrue(new File(vault, "public").exists() && new File(vault, "private").exists());
        // One .dat file is stored per moved file, so two moves give two, as the next test checks.
        File[] stored = VaultSteps.vaultData().listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().endsWith(".dat"));
        // ISO-8859-1 maps each byte to one char, so any ciphertext turns into a string without
        // decode errors and can be searched for the plain text or the name.
        String raw = new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.ISO_8859_1);
        assertFalse("stored encrypted", raw.contains("the text of secret.txt") || raw.contains("secret.txt"));
        // a vault made for a move stays locked until its PIN is typed
        assertFalse(Vault.isUnlocked());
        // The action view is the one the next tests click to open the vault.
        assertNotNull(bar.getView().findViewById(com.google.android.material.R.id.snackbar_action));
    }

    /** The snackbar's "open vault", then the PIN typed on the keypad: the vault's files show. */
    @Test
    public void unlocksWithThePinAndShowsTheFiles() throws Exception {
        VaultSteps s = VaultSteps.start("plan.txt");
        s.moveToVault("plan.txt");
        s.createWithPin("1357");
        Snackbar bar = s.awaitSnackbar();
        // Clicking the action opens the vault, and onboarding comes before the PIN screen.
        bar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        s.passOnboarding();
        VaultLoginFullScreenDialog pin = s.pinScreen();
        assertNotNull(pin);
        // vaultExists true puts the screen in unlock mode rather than the create mode that is
        // shown with no vault.
        assertTrue("unlock mode", pin.vaultExists);
        s.type("1357");

        // until polls the condition. Both parts are needed, since the vault can be unlocked before
        // the folder has moved to the vault's URI.
        s.browser.until(() -> Vault.isUnlocked() && VaultUtils.isVaultUri(s.folder().getCurrentUri()));
        // The listing can fill in after the URI changes, so the exact comparison waits for the
        // name first.
        s.browser.until(() -> s.names().contains("plan.txt"));
        assertEquals(List.of("plan.txt"), s.names());
    }

    /** With the vault made, more files move into it; unlocked, they read back decrypted. */
    @Test
    public void movesFilesIntoTheVaultAndReadsThemThere() throws Exception {
        VaultSteps s = VaultSteps.start("a.txt", "b.txt");
        s.moveToVault("a.txt");
        s.createWithPin("8080");
        s.awaitSnackbar();
        // Clearing the folder's snackbar lets the next awaitSnackbar wait for the second move's
        // bar instead of returning the first one.
        s.folder().snackbar = null;

        s.moveToVault("b.txt");
        Snackbar bar = s.awaitSnackbar();
        assertFalse(new File(s.folder, "b.txt").exists());
        // 2 = one .dat for a.txt plus one for b.txt.
        assertEquals(2, VaultSteps.vaultData().listFiles().length);

        bar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        s.passOnboarding();
        s.type("8080");
        // Waits for both entries, so the lookup of b.txt below does not race the listing.
        s.browser.until(() -> VaultUtils.isVaultUri(s.folder().getCurrentUri()) && s.names().size() == 2);
        FileEntry b = s.browser.entry("b.txt");
        // The message shows the listed names if b.txt is missing.
        assertNotNull(s.names().toString(), b);
        // VaultSteps.read gets the decrypted content back through the vault.
        assertEquals("the text of b.txt", VaultSteps.read(b));
    }

    /**
     * The PIN screen in its change mode (argument "vault_change_password"; no menu of this
     * tree opens it) takes a new PIN; the old one no longer opens the vault, the new one does.
     */
    @Test
    public void changesThePin() throws Exception {
        VaultSteps s = VaultSteps.start("c.txt");
        s.moveToVault("c.txt");
        s.createWithPin("1111");
        s.awaitSnackbar().getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        s.passOnboarding();
        s.type("1111");
        s.browser.until(() -> Vault.isUnlocked() && VaultUtils.isVaultUri(s.folder().getCurrentUri()));

        // Built directly with the change flag in its arguments, since no menu here opens this
        // mode.
        VaultLoginFullScreenDialog change = new VaultLoginFullScreenDialog();
        Bundle args = new Bundle();
        args.putBoolean("vault_change_password", true);
        change.setArguments(args);
        change.showInActivity(s.browser.activity);
        s.browser.pump();
        assertTrue(s.pinScreen().changePassword);
        // The new PIN is typed twice, each time confirmed with continue, as entry and then
        // confirmation.
        s.type("2222");
        change.continueButton.performClick();
        s.type("2222");
        change.continueButton.performClick();
        s.browser.pump();
        // The step after the confirmation shows a fingerprint checkbox; it is toggled, and
        // continue then ends the change.
        change.fingerprintCheckBox.performClick();
        change.continueButton.performClick();
        // The change counts as done once the screen is gone, detached, or no longer in change
        // mode; the toast text is then checked.
        s.browser.until(() -> s.pinScreen() == null || !s.pinScreen().isAdded() || !s.pinScreen().changePassword);
        assertEquals(BaseApplication.getStringById(R.string.fc_vault_password_change_successful),
                String.valueOf(ShadowToast.getTextOfLatestToast()));

        // leaving the vault locks it; the old PIN is refused, the new one opens it
        s.browser.open(s.folder);
        assertFalse(Vault.isUnlocked());
        s.browser.activity.openUri(FileEntry.vaultUri, null, null);
        s.passOnboarding();
        VaultLoginFullScreenDialog unlock = s.pinScreen();
        // The old PIN "1111" with continue brings up the error hint and leaves the vault locked.
        s.type("1111");
        unlock.continueButton.performClick();
        s.browser.until(() -> unlock.errorHintView.isShown());
        assertFalse(Vault.isUnlocked());
        // Typing the new PIN unlocks without a continue click here, so the wait is only on
        // Vault.isUnlocked.
        s.type("2222");
        s.browser.until(Vault::isUnlocked);
    }

    /**
     * "Forgot the PIN" on the unlock screen, the warning's box ticked, the device's own lock
     * confirmed (Robolectric's biometric prompt): the vault is wiped and the screen makes a new one.
     */
    @Test
    public void resetsTheVaultAfterTheDeviceLockIsConfirmed() throws Exception {
        VaultSteps s = VaultSteps.start("d.txt");
        s.moveToVault("d.txt");
        s.createWithPin("3333");
        s.awaitSnackbar().getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        s.passOnboarding();
        VaultLoginFullScreenDialog pin = s.pinScreen();
        assertTrue(pin.forgottenPasswordView.isShown());

        KeyguardManager km = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        // The device's lock has to be reported as secure before the reset flow can ask for it.
        shadowOf(km).setIsKeyguardSecure(true);
        pin.forgottenPasswordView.performClick();
        Dialog warning = null;
        // Picks the VaultAlertDialog that is still showing among all the dialogs shown so far; the
        // last such one wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof VaultAlertDialog && d.isShowing())
                warning = d;
        assertNotNull(warning);
        assertEquals(BaseApplication.getStringById(R.string.fc_vault_alert_checkbox_text),
                VaultSteps.text(warning.findViewById(R.id.fc_vault_alert_checkbox_text)));
        // Continue with the box unticked must not wipe anything, so the vault stays open.
        warning.findViewById(R.id.vault_dialog_continue).performClick();
        assertTrue("not reset without the box ticked", Vault.isOpen());
        // A click on the checkbox's layout ticks the box.
        warning.findViewById(R.id.fc_vault_alert_checkbox_layout).performClick();
        warning.findViewById(R.id.vault_dialog_continue).performClick();
        s.browser.pump();
        // Even with the box ticked, the wipe waits until the device lock has been confirmed.
        assertTrue("waits for the device lock", Vault.isOpen());

        // Robolectric's shadow finishes the current biometric session as a success, which lets the
        // reset go on.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // An effectively final copy, because warning is reassigned and a lambda cannot capture it.
        Dialog shown = warning;
        s.browser.until(() -> !Vault.isOpen() && !shown.isShowing());
        // The wipe removes the vault's "0" folder, and the same PIN screen switches to create mode
        // with the first-time hint.
        assertFalse(new File(VaultUtils.getActiveDir(), "0").exists());
        assertFalse(pin.vaultExists);
        assertEquals(BaseApplication.getStringById(R.string.fc_vault_pin_hint_first_time), VaultSteps.text(pin.hintView));
    }

    /**
     * With a vault on the device and one on the SD card, the app asks which to go on with:
     * the card needs its access granted first (the SAF hint), the device's vault takes the file.
     */
    @Test
    public void asksWhichVaultWhenTheCardHasOneToo() throws Exception {
        VaultSteps s = VaultSteps.start("e.txt", "f.txt");
        s.moveToVault("e.txt");
        s.createWithPin("4444");
        s.awaitSnackbar();
        s.folder().snackbar = null;
        // an SD card that holds a vault (made on it earlier)
        File card = Files.createTempDirectory("sdcard").toFile();
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("1234-5678", card, "SD card",
                UserHandle.getUserHandleForUid(0), "mounted").setIsRemovable(true).setFsUuid("1234-5678").build());
        // The card vault sits at .file_commander_vault/0 under the card root.
        File cardVault = new File(card, ".file_commander_vault/0");
        // The card's vault starts as a one-level copy of the device's, so its data folder exists
        // but holds no .dat files.
        copy(new File(VaultUtils.getActiveDir(), "0"), cardVault);

        s.moveToVault("f.txt");
        // With two vaults present, the move asks which to continue with instead of moving straight
        // away.
        AlertDialog which = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(BaseApplication.getStringById(R.string.continue_with_vault_on),
                VaultSteps.text(which.findViewById(androidx.appcompat.R.id.alertTitle)));
        // Item 1 is the card. Its access has to be granted first, so the latest started intent is
        // the SAF hint for the card vault's parent folder, and the file stays where it was.
        which.getListView().performItemClick(null, 1, 1);
        s.browser.pump();
        Intent hint = s.browser.started.get(s.browser.started.size() - 1);
        assertEquals(SafRequestHint.class.getName(), hint.getComponent().getClassName());
        assertEquals(Uri.fromFile(cardVault.getParentFile()), hint.getData());
        assertTrue(new File(s.folder, "f.txt").exists());

        s.moveToVault("f.txt");
        which = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the device, which takes the file. The device vault then holds 2 files and the
        // card's data folder still holds 0.
        which.getListView().performItemClick(null, 0, 0);
        s.awaitSnackbar();
        assertFalse(new File(s.folder, "f.txt").exists());
        assertEquals(2, VaultSteps.vaultData().listFiles().length);
        assertEquals(0, new File(cardVault, "data").listFiles().length);
    }

    /**
     * Copies one level: files at the top of from are copied, subfolders are only made, empty.
     * Files.copy with no options throws if a target file already exists.
     */
    static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory())
                new File(to, f.getName()).mkdirs();
            else
                Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }
}
