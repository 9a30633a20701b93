package com.fenlerel.libfilemng.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServers;

/** The vault's rules: PIN checks when it is made and opened, and when it locks again. */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest {
    @Before
    public void servers() {
        TestServers.maker();
    }

    /** A new PIN needs 4 digits and the same digits again; otherwise no vault is made. */
    @Test
    public void newPinMustBeLongEnoughAndConfirmed() throws Exception {
        VaultSteps s = VaultSteps.start("g.txt");
        s.moveToVault("g.txt");
        s.passOnboarding();
        VaultLoginFullScreenDialog d = s.pinScreen();
        s.type("123");
        assertFalse(d.continueButton.isEnabled());
        s.type("4");
        assertTrue(d.continueButton.isEnabled());
        d.continueButton.performClick();
        s.type("4321");
        d.continueButton.performClick();
        s.browser.pump();

        assertEquals(BaseApplication.getStringById(R.string.fc_vault_wrong_pin_confirm_hint), VaultSteps.text(d.errorHintView));
        assertEquals("", VaultSteps.text(d.passwordField));
        assertFalse(Vault.isOpen());
        assertFalse(new File(VaultUtils.getActiveDir(), "0").exists());
        assertTrue(new File(s.folder, "g.txt").exists());
    }

    /** A wrong PIN is checked silently while typed; Continue shows the error; the vault stays shut. */
    @Test
    public void wrongPinKeepsTheVaultLocked() throws Exception {
        VaultSteps s = VaultSteps.start("h.txt");
        s.moveToVault("h.txt");
        s.createWithPin("5555");
        s.awaitSnackbar().getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        s.passOnboarding();
        VaultLoginFullScreenDialog d = s.pinScreen();
        s.type("5556");
        s.browser.pump();
        assertFalse(d.errorHintView.isShown());
        assertFalse(Vault.isUnlocked());

        d.continueButton.performClick();
        s.browser.until(() -> d.errorHintView.isShown());
        assertEquals(BaseApplication.getStringById(R.string.fc_vault_wrong_pin), VaultSteps.text(d.errorHintView));
        assertEquals("", VaultSteps.text(d.passwordField));
        assertFalse(Vault.isUnlocked());
        assertTrue(d.isAdded());
    }

    /** Going from the open vault to another folder locks it. */
    @Test
    public void leavingTheVaultLocksIt() throws Exception {
        VaultSteps s = unlockedVault("i.txt", "6666");
        s.browser.open(s.folder);
        assertFalse(Vault.isUnlocked());
        assertTrue(Vault.isOpen());
    }

    /** The PIN screen of a move comes back with its files after the system ended the app. */
    @Test
    public void pinScreenOfAMoveComesBackFromItsSavedArguments() throws Exception {
        VaultSteps s = VaultSteps.start("k.txt");
        s.moveToVault("k.txt");
        s.passOnboarding();
        VaultLoginFullScreenDialog d = s.pinScreen();
        // the system restores the screen's arguments from a parcel
        Parcel p = Parcel.obtain();
        d.requireArguments().writeToParcel(p, 0);
        p.setDataPosition(0);
        VaultLoginFullScreenDialog again = new VaultLoginFullScreenDialog();
        again.setArguments(Bundle.CREATOR.createFromParcel(p));
        p.recycle();
        d.getParentFragmentManager().beginTransaction().add(again, "again").commitNow();
        assertArrayEquals(d.entriesToMove, again.entriesToMove);
    }

    static VaultSteps unlockedVault(String file, String pin) throws Exception {
        VaultSteps s = VaultSteps.start(file);
        s.moveToVault(file);
        s.createWithPin(pin);
        s.awaitSnackbar().getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        s.passOnboarding();
        s.type(pin);
        s.browser.until(() -> Vault.isUnlocked() && VaultUtils.isVaultUri(s.folder().getCurrentUri()));
        return s;
    }
}
