package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dropbox.VelleLioActivity;
import app.remote.ApiClient;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ViewOptionsEntry;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.filesList.AddAccountEntry;
import com.fenlerel.office.jalbeVex.AccountFilesFragment;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.soldatra.R;
import com.fenlerel.web.CustomBrowserFragment;
import com.fenlerel.web.WebViewActivity;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import eula.EulaUtils;
import filesource.FileEntry;
import testsupport.TestServers;

/**
 * The steps of a user who adds a cloud account: the app started (a returning user: terms accepted, signed
 * in to the app), the "Add cloud" list opened as the root list's row does, the provider's row tapped, the
 * provider's sign-in page (the stand-in of localserver.clouds) filled in where the app shows it, then the
 * account's folder, which the app opens.
 */
final class CloudSteps {
    final SoldaTraBrowser activity;

    CloudSteps(SoldaTraBrowser activity) {
        this.activity = activity;
    }

    private static int users;

    /**
     * A new account of the app: made on the maker's replacement and signed in through the app's own client
     * (ConnectManager: Auth.registerWithName, signIn). Features only through the server's grantFeatures,
     * before the sign-in, so that the licence check of the sign-in reads them.
     */
    static void signIn(String email, Map<String, String> features) throws Exception {
        ConnectManager cm = (ConnectManager) BaseApplication.getLoginInstance().getCallbacks();
        ApiClient request = cm.createRequest();
        request.getService(Auth.class).registerWithName(email, "secret-1", "Test User");
        assertTrue("sign-up of " + email, request.createCall().executeSync(true).isSuccess());
        if (features != null)
            TestServers.maker().grantFeatures(email, features, 86_400_000L);
        cm.signIn(email, "secret-1", null, null);
        await("the sign-in of " + email, () -> BaseApplication.getLoginInstance().isLoggedIn());
        if (features != null)
            await("the licence of " + email, () -> LicenseManager.getInstance().isPremium());
    }

    /**
     * Starts the launcher activity as the launcher does, for a user who accepted the terms before and is
     * signed in to a new account of the app (the maker's replacement) with the features (null: none).
     */
    static CloudSteps startApp(Map<String, String> features) throws Exception {
        // Robolectric makes a new Application for every test; the app keeps the first one as its singleton
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ILogin login = BaseApplication.getLoginInstance();
        if (login.isLoggedIn()) {
            login.clearSession(); // the user of an earlier test of this class loader
            await("the sign-out of an earlier user", () -> !login.isLoggedIn());
        }
        signIn("owner" + (++users) + "-" + System.nanoTime() % 100000 + "@example.com", features);
        AccountMethods.get().clearPersistedAccountListCache(); // the list is read again from the (fresh) preferences
        Context ctx = RuntimeEnvironment.getApplication();
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).putBoolean(EulaUtils.KEY_SHOWN, true).commit();
        ctx.getSharedPreferences("com.fenlerel.fileman.freemium_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("has_chosen_freemium_option", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, SoldaTraBrowser.class);
        SoldaTraBrowser activity = Robolectric.buildActivity(SoldaTraBrowser.class, launch).setup().get();
        idle();
        return new CloudSteps(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background threads post their results to it). A sign-in
     * screen that the app starts meanwhile is created, as the system would (an account read again from the
     * preferences signs in there from its kept authorization).
     */
    static <T> T await(String what, Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && AccountAuthActivity.class.getName().equals(next.getComponent().getClassName()))
                startedSignInScreen();
            T v = condition.call();
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    @Override
    public String toString() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        BrivaRia b = currentFolder();
        return "screen " + f + (b != null ? " at " + b.getFolderUri() + " entries "
                + (b.adapter != null ? b.adapter.entries : null) : "");
    }

    BrivaRia currentFolder() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        return f instanceof BrivaRia ? (BrivaRia) f : null;
    }

    /** Waits until the current folder screen is the one of uri and has listed its entries. */
    List<FileEntry> awaitListing(Uri uri) throws Exception {
        try {
            return await("the listing of " + uri, () -> {
                BrivaRia f = currentFolder();
                if (f == null || !uri.equals(f.getFolderUri()) || f.adapter == null)
                    return null;
                boolean listed = false;
                for (FileEntry e : f.adapter.entries)
                    listed |= !(e instanceof ViewOptionsEntry);
                if (!listed)
                    return null;
                return f.adapter.entries;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; " + this);
        }
    }

    /** Taps the row of the current folder whose entry matches. */
    void tap(FileEntry entry) {
        BrivaRia f = currentFolder();
        int pos = f.adapter.entries.indexOf(entry);
        RecyclerView list = f.getView().findViewById(R.id.files);
        RecyclerView.ViewHolder holder = list != null ? list.findViewHolderForAdapterPosition(pos) : null;
        if (holder != null)
            holder.itemView.performClick();
        else
            f.onEntryClicked(entry);
        idle();
    }

    /** From the root list: the "Add cloud" row, then the row of the provider. */
    void addCloud(AccountType type) throws Exception {
        activity.openUri(FileEntry.ADD_CLOUD_URI, null, null);
        List<FileEntry> kinds = awaitListing(FileEntry.ADD_CLOUD_URI);
        assertTrue(currentFolder() instanceof AccountFilesFragment);
        FileEntry row = null;
        for (FileEntry e : kinds)
            if (e instanceof AddAccountEntry && ((AddAccountEntry) e).type == type)
                row = e;
        assertNotNull("no row for " + type + " in " + kinds, row);
        tap(row);
    }

    /** The sign-in screen that the app started (AccountAuthActivity), created as the system would. */
    static AccountAuthActivity startedSignInScreen() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no sign-in screen started", started);
        assertEquals(AccountAuthActivity.class.getName(), started.getComponent().getClassName());
        AccountAuthActivity auth = Robolectric.buildActivity(AccountAuthActivity.class, started).setup().get();
        idle();
        return auth;
    }

    /**
     * The login page that the dialog's web view shows, filled in by the user (e-mail, Allow) on the
     * stand-in's page; the page's redirect is handed to the web view's client as the web view would.
     */
    static void signInInDialog(String email) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no sign-in dialog", dialog);
        WebView web = dialog.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        assertNotNull("the dialog loaded no page", page);
        String redirect = fillInPage(page, email);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        idle();
    }

    /** GET the sign-in page, then POST its form (its hidden fields, e-mail, Allow) as a browser would; answers the redirect. */
    static String fillInPage(String page, String email) throws Exception {
        return post(page, "login_email=" + enc(email) + "&allow=1");
    }

    /** GET the sign-in page, then POST its form with its hidden fields and the given ones; answers the redirect. */
    static String post(String page, String fields) throws Exception {
        HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
        HttpResponse<String> get = http.send(HttpRequest.newBuilder(URI.create(page)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, get.statusCode());
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(get.body());
        while (hidden.find())
            form.append(enc(unescape(hidden.group(1)))).append('=').append(enc(unescape(hidden.group(2)))).append('&');
        form.append(fields);
        HttpResponse<String> post = http.send(HttpRequest.newBuilder(URI.create(page))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
        return post.headers().firstValue("Location").orElseThrow(() -> new AssertionError("no redirect: " + post.body()));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * "Add cloud", the provider's row, its sign-in page filled in with the e-mail (Dropbox: the SDK's
     * AuthActivity, the manifest's alias of VelleLioActivity, and the browser; the others: the dialog of
     * AccountAuthActivity); answers the account once it is in the account list.
     */
    BaseAccount addAccount(AccountType type, String email) throws Exception {
        addCloud(type);
        if (type != AccountType.DropBox) {
            startedSignInScreen();
            signInInDialog(email);
            return awaitAccount(type, email);
        }
        signInToDropbox(email);
        return awaitAccount(type, email.replaceFirst("@.*", "")); // named by its display name
    }

    /**
     * The Dropbox sign-in that the app started (Auth.startOAuth2PKCE): the SDK's AuthActivity (the manifest's
     * alias of VelleLioActivity), its page in the in-app browser (no browser here: the alias of
     * WebViewActivity), filled in; the redirect goes back to VelleLioActivity.
     */
    static void signInToDropbox(String email) throws Exception {
        Intent start = await("the Dropbox sign-in", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("com.dropbox.core.android.AuthActivity", start.getComponent().getClassName());
        ActivityController<VelleLioActivity> auth = Robolectric.buildActivity(VelleLioActivity.class, start).setup();
        Intent browser = await("its page", () -> shadowOf(auth.get()).getNextStartedActivity());
        assertEquals("com.fenlerel.web.VelleLioBrowser", browser.getComponent().getClassName());
        WebViewActivity inApp = Robolectric.buildActivity(WebViewActivity.class, browser).setup().get();
        WebView web = ((CustomBrowserFragment) inApp.getCurrentFragment()).webView;
        String page = await("the page in the in-app browser", () -> shadowOf(web).getLastLoadedUrl());
        String back = fillInPage(page, email);
        shadowOf(web).getWebViewClient().onPageFinished(web, back); // the page reached the redirect
        Intent toApp = shadowOf(inApp).getNextStartedActivity();
        assertTrue(inApp.isFinishing());
        auth.newIntent(toApp);
        idle();
    }

    interface Work<T> {
        T run() throws Throwable;
    }

    /** Runs work as the app's background tasks do (off the main thread), idling the main looper meanwhile. */
    static <T> T inBackground(Work<T> work) throws Throwable {
        Object[] result = new Object[2];
        Thread t = new Thread(() -> {
            try {
                result[0] = work.run();
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        t.start();
        await("background work", () -> !t.isAlive());
        if (result[1] != null)
            throw (Throwable) result[1];
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Waits until the account list holds an account of the type and name. */
    static BaseAccount awaitAccount(AccountType type, String name) throws Exception {
        return await(type + " account " + name, () -> {
            for (BaseAccount a : AccountMethods.get().getAccounts())
                if (a.getType() == type && name.equals(a.getName()))
                    return a;
            return null;
        });
    }

    /** The names of the listed entries (without the view-options row). */
    static List<String> names(List<FileEntry> entries) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : entries)
            if (!(e instanceof ViewOptionsEntry))
                names.add(e.getName());
        return names;
    }

    /** Taps the row of the named entry of the current folder, and waits for the folder it opens. */
    List<FileEntry> open(String name) throws Exception {
        for (FileEntry e : currentFolder().adapter.entries)
            if (name.equals(e.getName())) {
                tap(e);
                return awaitListing(e.getUri());
            }
        throw new AssertionError(name + " not listed; " + this);
    }

    static FileEntry[] list(Uri uri) throws Throwable {
        return UriOps.listEntries(uri, true);
    }
}
