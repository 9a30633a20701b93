package com.fenlerel.libfilemng.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.files.VaultOnboardingDialog;
import filesource.FileEntry;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;
import testsupport.TestServers;
import app.cloud.api.AppHost;

/**
 * The steps of a premium user with the vault: the app signed in with a licence that has the vault,
 * a local folder shown, files moved into the vault with the entry menu, the vault's PIN screen
 * used with its own keypad. The device keeps the legacy storage access (as for an app that asked
 * for it), so the vault folder on the device's storage is writable without a SAF grant.
 */
final class VaultSteps {
    static final int[] DIGITS = {R.id.vault_key0, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4,
            R.id.vault_key5, R.id.vault_key6, R.id.vault_key7, R.id.vault_key8, R.id.vault_key9};
    private static int users;

    final LocalFolderBrowser browser;
    File folder;

    private VaultSteps(LocalFolderBrowser browser) {
        this.browser = browser;
    }

    /** A premium user's app, showing a new local folder that holds the given text files. */
    static VaultSteps start(String... files) throws Exception {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        // The device's storage stays the one the app met first in this JVM: the app keeps it (and
        // the vault's folder under it) in static fields.
        ShadowEnvironment.setExternalStorageDirectory(storage.StorageVolumeManager.externalDir.toPath());
        storage.StorageVolumeManager.externalDir.mkdirs();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        AppHost host = (AppHost) BaseApplication.getLoginInstance();
        if (!host.isLoggedIn()) {
            // an account whose licence has the vault (granted by the test), signed in as the app's
            // sign-in dialog does
            ServerUser user = ServerUser.signUp("vault" + (++users) + "@example.com", "Val");
            TestServers.maker().grantFeatures(user.email, Map.of("MDP-A", "yes"), 86_400_000L);
            host.connectManager.signIn(user.email, user.password, null, null);
            for (int i = 0; i < 400 && !host.isLoggedIn(); i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue("signed in", host.isLoggedIn());
        }
        VaultSteps s = new VaultSteps(LocalFolderBrowser.start());
        // an earlier test's vaults (the app's statics live on in this JVM) are dropped
        VaultUtils.preferExternal = true;
        for (int i = 0; i < 3 && Vault.isOpen(); i++)
            Vault.close(false);
        // the signed-in start shows My files first; the licence is read once the app's config is in
        s.browser.until(() -> s.browser.folder() != null && Vault.isPremium());
        s.folder = LocalFolderBrowser.newFolder("Docs");
        for (String name : files)
            Files.writeString(new File(s.folder, name).toPath(), "the text of " + name);
        s.browser.open(s.folder);
        return s;
    }

    /** The entry menu's "Move to vault" on a file of the shown folder. */
    void moveToVault(String name) {
        browser.entryMenu(R.id.move_to_vault, name);
    }

    /** The vault's introduction, when it shows (once), passed with its button. */
    void passOnboarding() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof VaultOnboardingDialog && d.isShowing())
                d.findViewById(R.id.vault_onboarding_btn).performClick();
        browser.pump();
    }

    VaultLoginFullScreenDialog pinScreen() {
        // shown by the activity, or by the folder screen (its own fragments)
        List<Fragment> shown = new ArrayList<>(browser.activity.getSupportFragmentManager().getFragments());
        if (browser.folder() != null)
            shown.addAll(browser.folder().getChildFragmentManager().getFragments());
        VaultLoginFullScreenDialog found = null;
        for (Fragment f : shown)
            if (f instanceof VaultLoginFullScreenDialog && f.isAdded())
                found = (VaultLoginFullScreenDialog) f;
        return found;
    }

    /** Types a PIN on the screen's keypad. */
    void type(String pin) {
        View root = pinScreen().rootView;
        for (char c : pin.toCharArray())
            root.findViewById(DIGITS[c - '0']).performClick();
        browser.pump();
    }

    /**
     * A new vault's PIN: typed, confirmed, the "I will not forget it" box ticked, continued. Waits
     * until the vault is made (its keys are made in the background).
     */
    void createWithPin(String pin) {
        passOnboarding();
        VaultLoginFullScreenDialog d = pinScreen();
        assertNotNull("the vault's PIN screen; shown " + ShadowDialog.getShownDialogs() + " started " + browser.started
                + " fragments " + browser.activity.getSupportFragmentManager().getFragments() + " open " + Vault.isOpen(), d);
        type(pin);
        d.continueButton.performClick();
        type(pin);
        d.continueButton.performClick();
        browser.pump();
        d.fingerprintCheckBox.performClick();
        d.continueButton.performClick();
        browser.until(() -> Vault.isOpen() && pinScreen() == null);
    }

    /** Waits for the file operation that the app started to end (its snackbar shows). */
    Snackbar awaitSnackbar() {
        browser.until(() -> browser.folder().snackbar != null && browser.folder().snackbar.isShown());
        return browser.folder().snackbar;
    }

    /** The vault's data folder on the device. */
    static File vaultData() {
        return new File(VaultUtils.getActiveDir(), "0/data");
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileEntry e : browser.folder().adapter.entries)
            if (e.getName() != null && !e.getName().isEmpty())
                names.add(e.getName());
        return names;
    }

    static String read(FileEntry e) throws Exception {
        try (InputStream in = e.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    BrivaRia folder() {
        return browser.folder();
    }

    static String text(TextView v) {
        return String.valueOf(v.getText());
    }

    static void assertShownIn(BrivaRia f, File dir) {
        assertEquals(android.net.Uri.fromFile(dir), f.getCurrentUri());
    }
}
