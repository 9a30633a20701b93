/*
 * Robolectric tests of the signed-in user's account settings dialog against the test servers. The
 * @Before method signs a fresh user up and in, then opens the login UI, which for a signed-in user
 * shows the AccountSettingsDialog that every test shares through the settings field. Each test
 * acts only through views, dialogs and menu items, then uses AppLogin.await to poll until the
 * login instance or the server, queried as that user, shows the change. Because server work
 * finishes asynchronously, the tests poll rather than assert straight after a click.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Profile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;

import app.cloud.api.AppHost;

import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The account settings of the signed-in user (the drawer's account row): name and e-mail,
 * verifying an e-mail and resending its verification, changing the password, signing out; the
 * server's account shows each change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsDialogTest {
    /**
     * The user signed up for this test; its api() calls go to the server as that user, so the
     * tests check server state apart from what the app shows.
     */
    ServerUser vic;
    AccountSettingsDialog settings;

    @Before
    public void signIn() {
        // The servers and the browser must be up before the sign-up and sign-in of the following
        // lines, which run against them.
        TestServers.maker();
        AppLogin.startBrowser();
        vic = AppLogin.signUpAndSignIn("vic");
        // With the user signed in, this call opens account settings, not a sign-in dialog; the
        // cast below throws ClassCastException if another dialog came up.
        BaseApplication.getLoginInstance().showLogin(true, true, false);
        AppLogin.idle();
        settings = (AccountSettingsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void changesTheName() {
        TextView name = settings.fullNameField;
        // A down event at (1, 1), with both its down and event time set to now, focuses the field
        // as a real tap would; idle() lets the focus change run before hasFocus is checked.
        long t = SystemClock.uptimeMillis();
        name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppLogin.idle();
        assertTrue(name.hasFocus());
        name.setText("Victor Hugo");
        // Leaving through the toolbar's navigation button is what the test expects to commit the
        // name; the login instance gets it first, and the server profile must match once it does.
        navigationButton(settings.toolbar).performClick();
        AppLogin.await("the new name", () -> "Victor Hugo".equals(BaseApplication.getLoginInstance().getUserName()));
        assertEquals("Victor Hugo", vic.api(Profile.class).loadUserProfile().getName());
    }

    @Test
    public void addsAnEmailAndResendsItsVerification() {
        // nanoTime makes the address new on each run, so no account already holds it and its
        // outbox starts empty, which the counts of one and two mails rely on.
        String other = "vic-other-" + System.nanoTime() + "@test.example.com";
        settings.findViewById(R.id.add_email).performClick();
        AppLogin.idle();
        AddEmailDialog add = (AddEmailDialog) ShadowDialog.getLatestDialog();
        add.getEmailField().setText(other);
        add.findViewById(R.id.continue_btn).performClick();
        AppLogin.await("the validation mail", () -> AppLogin.outbox(other).size() == 1);

        // the settings show the new address as not verified yet, with its "Verify" button
        AppLogin.await("the unverified row", () -> verifyButton(settings) != null);
        // Pressing Verify on the unverified row sends a second mail to the same address.
        verifyButton(settings).performClick();
        AppLogin.await("the second validation mail", () -> AppLogin.outbox(other).size() == 2);
    }

    @Test
    public void changesThePassword() {
        // The same id, change_password, names both the settings row opening the dialog and the
        // dialog's own submit button.
        settings.findViewById(R.id.change_password).performClick();
        AppLogin.idle();
        ChangePasswordDialog change = (ChangePasswordDialog) ShadowDialog.getLatestDialog();
        ((TextView) change.findViewById(R.id.oldPassword)).setText(vic.password);
        ((TextView) change.findViewById(R.id.newPassword)).setText("brand-new-secret");
        ((TextView) change.findViewById(R.id.rePassword)).setText("brand-new-secret");
        change.findViewById(R.id.change_password).performClick();
        // Polls until signing in with the new password returns this user's account id; an
        // ApiException, such as a rejection while the old password still holds, just means not
        // yet.
        AppLogin.await("the new password on the server", () -> {
            try {
                return vic.account.equals(vic.api(Auth.class).signIn(vic.email, "brand-new-secret").getAccountId());
            } catch (ApiException e) {
                return false;
            }
        });
    }

    @Test
    public void signsOut() {
        // The token is taken before sign-out, because after it the login instance no longer holds
        // a session to read.
        String token = BaseApplication.getLoginInstance().getAuthToken();
        assertTrue(settings.toolbar.getMenu().findItem(R.id.signout_button) != null);
        // The menu listener is called directly with a RoboMenuItem carrying the sign-out id, in
        // place of a tap on the menu; a confirmation alert follows and needs its positive button.
        new SignOutMenuListener(settings).onMenuItemClick(new RoboMenuItem(R.id.signout_button));
        AppLogin.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.await("signed out", () -> !BaseApplication.getLoginInstance().isLoggedIn());
        // the server no longer takes the app's session
        vic.token = token;
        AppLogin.await("the session ended on the server", () -> {
            try {
                vic.api(Profile.class).loadUserProfile();
                return false;
            } catch (ApiException e) {
                return true;
            }
        });
        // The app stays signed out once the server has dropped the session.
        assertFalse(BaseApplication.getLoginInstance().isLoggedIn());
    }

    @Test
    public void takesAProfilePhoto() throws Exception {
        settings.userPhoto.performClick();
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
        AppLogin.idle();
        // The camera intent is started from the connect manager's login activity, so that
        // activity's shadow holds the recorded request rather than any launched camera app.
        LoginActivity screen = ((AppHost) BaseApplication.getLoginInstance()).connectManager.getLoginActivity();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ConnectUserPhotos.REQUEST_TAKE_PHOTO, camera.requestCode);

        // the camera app writes its picture through the uri it is given, the app's content uri
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The test plays the camera app: it writes an 8 by 8 JPEG at quality 90 through the
        // content resolver to the uri from the intent.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes back as RESULT_OK with no data intent, so the app must read the picture
        // from the uri it supplied itself.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppLogin.await("the photo on the server", () -> vic.api(Profile.class).loadUserProfile().getProfilePic() != null);
    }

    /**
     * Returns the toolbar's first ImageButton child, which is where the navigation button sits;
     * without one the test fails with an AssertionError.
     */
    static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Looks through each row of the e-mail list for a visible Verify view; null when none is shown
     * yet, which the await above reads as "keep waiting".
     */
    static View verifyButton(AccountSettingsDialog settings) {
        ViewGroup emails = settings.findViewById(R.id.emailsLayout);
        for (int i = 0; i < emails.getChildCount(); i++) {
            View verify = emails.getChildAt(i).findViewById(R.id.verify);
            if (verify != null && verify.getVisibility() == View.VISIBLE) {
                return verify;
            }
        }
        return null;
    }
}
