package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.root.RootBrivaRia;
import com.fenlerel.office.filesList.AddAccountEntry;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;
import com.dropbox.core.oauth.DbxCredential;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import localserver.clouds.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.credential.OAuthFlow;
import filesource.FileEntry;
import testsupport.TestServers;

/**
 * Removing a cloud account, and the rules the cloud accounts rest on: the business row only for
 * premium users, a sign-in that the user denies adds nothing, the account list and its authorization
 * outlive the process.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountsTest {
    private CloudServer clouds;

    @Before
    public void servers() {
        clouds = TestServers.clouds();
    }

    private static List<AccountType> addableTypes(CloudSteps app) throws Exception {
        app.activity.openUri(FileEntry.ADD_CLOUD_URI, null, null);
        List<AccountType> types = new ArrayList<>();
        for (FileEntry e : app.awaitListing(FileEntry.ADD_CLOUD_URI))
            if (e instanceof AddAccountEntry)
                types.add(((AddAccountEntry) e).type);
        return types;
    }

    /** The account's row in the location chooser, a long press, "Yes": the account is gone. */
    @Test
    public void removeAccount() throws Exception {
        CloudSteps app = CloudSteps.startApp(null);
        BaseAccount account = app.addAccount(AccountType.BoxNet, "rem@example.com");
        DirectoryChooserFragment.newInstance(ChooserMode.Move, FileEntry.ROOT_URI).showInActivity(app.activity);
        RootBrivaRia root = CloudSteps.await("the chooser's root list", () -> {
            DirectoryChooserFragment chooser = (DirectoryChooserFragment) app.activity.getSupportFragmentManager()
                    .getFragments().stream().filter(f -> f instanceof DirectoryChooserFragment).findFirst().orElse(null);
            BrivaRia f = chooser == null ? null : (BrivaRia) chooser.getChildFragmentManager()
                    .findFragmentById(R.id.content_container_dir_chooser);
            return f instanceof RootBrivaRia && f.adapter != null && !f.adapter.entries.isEmpty() ? (RootBrivaRia) f : null;
        });
        FileEntry row = null;
        for (FileEntry e : root.adapter.entries)
            if (account.toUri().equals(e.getUri()))
                row = e;
        assertNotNull("the account is not in the root list " + root.adapter.entries, row);

        assertTrue(root.onEntryLongClicked(row, root.getView()));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudSteps.idle();
        assertTrue(AccountMethods.get().getAccounts().isEmpty());
        CloudSteps.await("the root list without the account", () -> {
            for (FileEntry e : root.adapter.entries)
                if (account.toUri().equals(e.getUri()))
                    return false;
            return true;
        });
    }

    /** OneDrive for Business is offered to premium users only (AddAccountLoader). */
    @Test
    public void businessAccountsForPremiumOnly() throws Exception {
        List<AccountType> free = addableTypes(CloudSteps.startApp(null));
        assertEquals(List.of(AccountType.BoxNet, AccountType.DropBox, AccountType.Google, AccountType.SkyDrive), free);
        List<AccountType> premium = addableTypes(CloudSteps.startApp(java.util.Map.of("MDP-A", "yes")));
        assertTrue(premium.contains(AccountType.MsalGraph));
    }

    /** "Deny" on the provider's page (OneDrive): the sign-in screen closes and no account is added. */
    @Test
    public void deniedSignInAddsNothing() throws Exception {
        CloudSteps app = CloudSteps.startApp(null);
        app.addCloud(AccountType.SkyDrive);
        AccountAuthActivity screen = CloudSteps.startedSignInScreen();
        android.webkit.WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        String back = CloudSteps.post(page, "login_email=den%40example.com&deny=1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        CloudSteps.idle();
        assertTrue(screen.isFinishing());
        assertTrue(AccountMethods.get().getAccounts().isEmpty());
    }

    /** Google's page goes back to the app's address with no answer at all: the sign-in ends, nothing is added. */
    @Test
    public void googleSignInBackWithoutAnswerAddsNothing() throws Exception {
        CloudSteps app = CloudSteps.startApp(null);
        app.addCloud(AccountType.Google);
        AccountAuthActivity screen = CloudSteps.startedSignInScreen();
        android.webkit.WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        OAuthFlow.OAuthWebViewClient client = (OAuthFlow.OAuthWebViewClient) shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, client.redirectUri);
        CloudSteps.idle();
        assertTrue(screen.isFinishing());
        assertTrue(AccountMethods.get().getAccounts().isEmpty());
    }

    /**
     * The account list is kept in the preferences with each account's authorization: read again (a new
     * process), the account lists its folder without a new sign-in.
     */
    @Test
    public void accountsOutliveTheProcess() throws Throwable {
        File dir = clouds.accountFolder(CloudServer.DROPBOX, "kept@example.com");
        Files.writeString(new File(dir, "Kept.txt").toPath(), "kept");
        CloudSteps app = CloudSteps.startApp(null);
        BaseAccount added = app.addAccount(AccountType.DropBox, "kept@example.com");
        AccountMethods.get().clearPersistedAccountListCache();

        BaseAccount read = (BaseAccount) AccountMethods.get().findAccountImpl(added.toUri());
        assertTrue(read != added);
        FileEntry[] listed = CloudSteps.inBackground(() -> CloudSteps.list(read.toUri()));
        assertEquals("Kept.txt", listed[0].getName());
        assertFalse("a sign-in was started", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    /**
     * The provider no longer takes the authorization the app keeps (revoked on its site): the operation's
     * authorization error starts the sign-in again, and the operation runs with the new authorization.
     */
    @Test
    public void rejectedAuthorizationSignsInAgain() throws Throwable {
        File dir = clouds.accountFolder(CloudServer.DROPBOX, "again@example.com");
        Files.writeString(new File(dir, "Again.txt").toPath(), "again");
        CloudSteps app = CloudSteps.startApp(null);
        DropBoxAcc2 account = (DropBoxAcc2) app.addAccount(AccountType.DropBox, "again@example.com");
        app.awaitListing(account.toUri()); // the screen that the app opened has listed the folder
        account.credentialJson = DbxCredential.Writer.writeToString(new DbxCredential("revoked-token"));
        account.invalidateClient();

        FutureTask<FileEntry[]> listing = new FutureTask<>(() -> {
            try {
                return CloudSteps.list(account.toUri());
            } catch (Throwable e) {
                throw new Exception(e);
            }
        });
        new Thread(listing).start();
        CloudSteps.await("the new sign-in", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CloudSteps.signInToDropbox("again@example.com");
        CloudSteps.await("the listing", listing::isDone);
        assertEquals("Again.txt", listing.get()[0].getName());
        assertTrue(account.credentialJson.contains("refresh_token"));
    }
}
