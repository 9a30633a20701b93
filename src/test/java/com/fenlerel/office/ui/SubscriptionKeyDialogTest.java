/*
 * Drives the subscription key dialog the way a user would. setUp signs a new account in, opens the
 * full-screen dialog host with the subscription key extra, and keeps the fragment it finds there.
 * Each test then calls submit, which types a key, presses the positive button and lets queued work
 * run, and afterwards checks the error text, the progress bar and the licence. A refused key needs
 * the server's answer, so that test waits for the error. An incomplete key is never sent, so that
 * test checks at once.
 */
package com.fenlerel.office.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.DialogsFullScreenActivity;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.soldatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * Entering a subscription key: the screen the drawer link opens (DialogsFullScreenActivity
 * with dialog_to_open=subscription_key_fragment) sends a complete key to the server for the signed-in
 * account; an incomplete key and a key the server does not know give their errors, no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionKeyDialogTest {
    private SubscriptionKeyDialog dialog;

    @Before
    public void setUp() {
        // Called first, ahead of the browser and sign-in steps; its result is not kept.
        TestServers.maker();
        AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Keyholder");
        Intent open = new Intent(BaseApplication.get(), DialogsFullScreenActivity.class)
                .putExtra("dialog_to_open", "subscription_key_fragment");
        DialogsFullScreenActivity screen = Robolectric.buildActivity(DialogsFullScreenActivity.class, open).setup().get();
        AppLogin.idle();
        // Takes the first fragment in the host's manager and casts it, so it relies on the dialog
        // being the only fragment added there, or at least the first.
        dialog = (SubscriptionKeyDialog) screen.getSupportFragmentManager().getFragments().get(0);
    }

    private void submit(String key) {
        dialog.keyEditText.setText(key);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued work so the click's effects can be seen by the assertions that follow.
        AppLogin.idle();
    }

    @Test
    public void unknownKeyIsRefused() {
        submit("ABCD-EFGH-JKLM");
        // The error only appears after the server replies, so the test waits for it to become
        // visible instead of reading it right after submit.
        AppLogin.await("the server's answer", () -> dialog.errorText.getVisibility() == View.VISIBLE);
        assertEquals(dialog.getString(R.string.activation_error), dialog.errorText.getText().toString());
        assertFalse(LicenseManager.getInstance().isPremium());
        // After a refusal the dialog must still be showing, so the user can correct the key.
        assertTrue("the dialog closed", dialog.getDialog().isShowing());
    }

    @Test
    public void incompleteKeyIsNotSent() {
        // Two bullet characters fill the first group instead of letters, so the key is incomplete;
        // the error is set and the progress bar stays gone without any wait.
        submit("AB\u2022\u2022-EFGH-JKLM");
        assertEquals(dialog.getString(R.string.subscr_key_dlg_msg_err_code_incomplete), dialog.errorText.getText().toString());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
    }
}
