package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import eula.EulaUtils;

/**
 * The app's main screen and its sign-in, as a user reaches them: the browser started after the
 * EULA was accepted, the account dialogs opened with ILogin.showLogin (the drawer's account row).
 */
public final class AppLogin {
    private static ActivityController<SoldaTraBrowser> browser;

    private AppLogin() {
    }

    /**
     * The main screen (SoldaTraBrowser) of an app whose EULA was accepted on an earlier start, with
     * nobody signed in. BaseApplication keeps the first application of the JVM and the session in
     * static fields, so the application is set to this test's and an earlier test's user signs out.
     */
    public static SoldaTraBrowser startBrowser() {
        if (browser != null) {
            // the screen of an earlier test would go on loading and reacting to account changes
            try {
                browser.pause().stop().destroy();
                // its dialogs' dismiss listeners run now, while it is still the login activity
                idle();
            } catch (Throwable ignored) {
            }
            browser = null;
        }
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).putBoolean(EulaUtils.KEY_SHOWN, true).commit();
        browser = Robolectric.buildActivity(SoldaTraBrowser.class).setup();
        idle();
        ILogin login = BaseApplication.getLoginInstance();
        if (login.isLoggedIn()) {
            login.clearSession();
            await("the sign-out of an earlier test's user", () -> !login.isLoggedIn());
        }
        return browser.get();
    }

    /** Signs the app in through the sign-in dialog ("Sign in with email"): the account must exist. */
    public static void signIn(String email, String password) {
        BaseApplication.getLoginInstance().showLogin(true, true, false);
        idle();
        signInInDialog(email, password);
    }

    /** In the sign-in dialog on screen: "Sign in with email", the address and password, "Sign in". */
    public static void signInInDialog(String email, String password) {
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_email_phone).performClick();
        idle();
        Dialog in = ShadowDialog.getLatestDialog();
        ((TextView) in.findViewById(R.id.username)).setText(email);
        ((TextView) in.findViewById(R.id.password)).setText(password);
        in.findViewById(R.id.sign_in).performClick();
        await("signed in as " + email, () -> BaseApplication.getLoginInstance().isLoggedIn());
    }

    private static int users;

    /**
     * A new account on the server, made by another client (its e-mail is name, a number and
     * "@test.example.com", new for every call in the JVM); the app is not signed in to it yet.
     */
    public static ServerUser newUser(String name) {
        String email = name + "-" + (++users) + "-" + System.nanoTime() % 100000 + "@test.example.com";
        return ServerUser.signUp(email, name);
    }

    /**
     * Signs the app in as its sign-in dialog does (ConnectManager.signIn), before any screen is
     * started (for LocalFolderBrowser, which keeps a signed-in user); a user left signed in by an
     * earlier test signs out first.
     */
    public static void signInWithoutScreen(ServerUser user) {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ILogin login = BaseApplication.getLoginInstance();
        if (login.isLoggedIn()) {
            login.clearSession();
            await("the sign-out of an earlier test's user", () -> !login.isLoggedIn());
        }
        Object[] error = new Object[1];
        ((app.cloud.api.AppHost) login).connectManager.signIn(user.email, user.password, (e, flag) -> error[0] = e, null);
        await("signed in as " + user.email, () -> login.isLoggedIn() || error[0] != null);
        assertTrue("sign-in failed: " + error[0], login.isLoggedIn());
    }

    /** A new account on the server (see newUser), and the app signed in to it. */
    public static ServerUser signUpAndSignIn(String name) {
        ServerUser user = newUser(name);
        signIn(user.email, user.password);
        return user;
    }

    /** The id of a file or folder at the top of this user's drive, asked from the server. */
    public static FileId fileId(ServerUser user, String name) {
        SearchRequest req = new SearchRequest();
        req.setRoot(new FileId(user.account, null));
        req.setType(SearchRequest.Type.flat);
        req.setOptions(new ListOptions(null, 1000));
        for (Object o : user.api(com.fenlerel.connect.common.api.Files.class).searchAdv(req).getItems()) {
            FileResult r = (FileResult) o;
            if (name.equals(r.getName()) || (name + "/").equals(r.getName())) {
                return r;
            }
        }
        throw new AssertionError("no " + name + " on the server");
    }

    /** The texts of the messages (e-mails, SMS) the server sent to this address or phone, oldest first. */
    public static java.util.List<String> outbox(String to) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        try {
            for (Object m : TestServers.maker().outbox()) {
                java.lang.reflect.Field toField = m.getClass().getDeclaredField("to");
                java.lang.reflect.Field text = m.getClass().getDeclaredField("text");
                toField.setAccessible(true);
                text.setAccessible(true);
                if (to.equals(toField.get(m))) {
                    texts.add((String) text.get(m));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    /** Uploads a file as another client of this user does (stream-create-version, the data, stream-commit). */
    public static FileResult upload(ServerUser user, FileId parent, String name, byte[] data) throws java.io.IOException {
        com.fenlerel.connect.common.api.Files api = user.api(com.fenlerel.connect.common.api.Files.class);
        com.fenlerel.connect.common.files.StreamCreateRequest req = new com.fenlerel.connect.common.files.StreamCreateRequest();
        req.setType(com.fenlerel.connect.common.files.DataType.file);
        req.setParent(parent);
        req.setName(name);
        req.setContentType("application/octet-stream");
        req.setFileSize((long) data.length);
        com.fenlerel.connect.common.files.StreamCreateResponse r = api.streamCreateVersion(req, null);
        String url = r.getUrl().startsWith("http") ? r.getUrl() : "http://localhost:" + TestServers.maker().getPort() + r.getUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(r.getMethod() == null ? "PUT" : r.getMethod());
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("Content-Range", data.length == 0 ? "bytes */0" : "bytes 0-" + (data.length - 1) + "/" + data.length);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        assertTrue("upload answered " + c.getResponseCode(), c.getResponseCode() / 100 == 2);
        return api.streamCommit(r.getId(), r.getRevisionId(), com.fenlerel.connect.common.files.DataType.file);
    }

    /**
     * Runs the main looper until the condition holds (the server answers on other threads); the
     * looper's clock goes on with the time waited, so delayed posts run too.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest dialog's message (an alert's android.R.id.message). */
    public static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : String.valueOf(t.getText());
    }
}
