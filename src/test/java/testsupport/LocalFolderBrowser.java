package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;

import app.cloud.api.AppHost;
import eula.EulaUtils;
import filesource.FileEntry;
import localserver.LocalServer;

/**
 * The main screen of the app, signed in (on the replacement server), past the EULA and with the
 * storage permission, showing a local folder. Stands in for the parts of the system Robolectric
 * does not run: a bound service gets a real service instance, its start requests reach
 * onStartCommand, and the progress screens it starts are created. (Storage volumes are not
 * watched: robolectric.properties names QuietFileObserver.)
 */
public final class LocalFolderBrowser {
    public final SoldaTraBrowser activity;
    /** Its lifecycle, for when another screen covers it and goes away. */
    public final org.robolectric.android.controller.ActivityController<SoldaTraBrowser> lifecycle;
    /** Activities the app started other than the task progress screens. */
    public final List<Intent> started = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private int startId;

    private LocalFolderBrowser(org.robolectric.android.controller.ActivityController<SoldaTraBrowser> lifecycle) {
        this.activity = lifecycle.get();
        this.lifecycle = lifecycle;
    }

    public static LocalFolderBrowser start() {
        return start(null);
    }

    /** The e-mail of the account this class signed in last (null when an earlier one was kept). */
    public static String signedIn;

    /**
     * As start(), for a new account that the server granted these features (e.g. MDP-A: premium;
     * none for a new free account).
     */
    public static LocalFolderBrowser start(Map<String, String> features) {
        LocalServer server = TestServers.maker();
        Application app = RuntimeEnvironment.getApplication();
        // BaseApplication keeps the JVM's first application in a static field
        BaseApplication.instance = (BaseApplication) app;
        EulaUtils.onAccepted();
        app.getSharedPreferences("com.fenlerel.fileman.freemium_prefs", 0).edit()
                .putBoolean("has_chosen_freemium_option", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the app writes local storage directly where the device grants it legacy storage access
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageLegacy(true);
        android.os.storage.StorageManager sm = app.getSystemService(android.os.storage.StorageManager.class);
        if (sm.getStorageVolumes().isEmpty()) {
            shadowOf(sm).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary",
                    storage.StorageVolumeManager.externalDir, "Internal storage",
                    android.os.UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        }
        Robolectric.setupContentProvider(MediaIndex.class, android.provider.MediaStore.AUTHORITY);
        signIn(server, features);
        bindable(PrivoViaServiceImpl.class);
        LocalFolderBrowser b = new LocalFolderBrowser(Robolectric.buildActivity(SoldaTraBrowser.class, new Intent(Intent.ACTION_MAIN)).setup());
        b.services.put(PrivoViaServiceImpl.class.getName(), current.get(PrivoViaServiceImpl.class.getName()));
        b.pump();
        return b;
    }

    /**
     * The device's media index, which the app keeps up to date after file changes: takes the
     * updates and deletes by path (Robolectric's own answers deletes by id only) and holds no rows.
     */
    public static final class MediaIndex extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new android.database.MatrixCursor(projection != null ? projection : new String[] {"_id", "_data"});
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static final Map<String, ServiceController<?>> current = new HashMap<>();

    /** The app's service of this class runs when the app starts it (one instance, as the system keeps it). */
    public void runs(Class<? extends android.app.Service> cls) {
        services.put(cls.getName(), Robolectric.buildService(cls).create());
    }

    /** Binding to the service gives the binder of one real instance of it. */
    public static <T extends android.app.Service> T bindable(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> sc = Robolectric.buildService(cls).create();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), sc.get().onBind(intent));
        current.put(cls.getName(), sc);
        return sc.get();
    }

    static void signIn(LocalServer server, Map<String, String> features) {
        AppHost host = (AppHost) BaseApplication.getLoginInstance();
        if (host.isLoggedIn()) {
            if (features == null) {
                return;
            }
            // the session of an earlier test (kept in static fields) ends
            host.clearSession();
            waitFor(() -> !host.isLoggedIn(), null);
        }
        String email = "files" + System.nanoTime() + "@example.com";
        server.new AuthApi().registerWithName(email, "secret1", "Files User");
        signedIn = email;
        if (features != null && !features.isEmpty()) {
            server.grantFeatures(email, features, 86_400_000L);
        }
        Object[] error = new Object[1];
        host.connectManager.signIn(email, "secret1", (e, flag) -> error[0] = e, null);
        waitFor(() -> host.isLoggedIn() || error[0] != null, null);
        assertTrue("sign-in failed: " + error[0], host.isLoggedIn());
        if (features != null && !features.isEmpty()) {
            waitFor(() -> com.fenlerel.registration2.LicenseManager.getInstance().isPremium(), null);
        }
    }

    /**
     * A new empty folder on the device's storage (where the app lists local files): under the
     * storage root the app read at its start (Robolectric gives each test another one).
     */
    public static File newFolder(String prefix) {
        File dir = new File(storage.StorageVolumeManager.externalDir, prefix + System.nanoTime());
        assertTrue(dir.mkdirs());
        return dir;
    }

    /** Opens the folder as the app navigates to it and waits until its entries are listed. */
    public BrivaRia open(File dir) {
        return open(Uri.fromFile(dir));
    }

    public BrivaRia open(Uri uri) {
        activity.openUri(uri, null, null);
        until(() -> folder() != null && uri.equals(folder().getCurrentUri()) && loaded(folder()));
        return folder();
    }

    private static boolean loaded(BrivaRia f) {
        return f.viewMode.isValid || f.viewMode == com.fenlerel.libfilemng.fragment.base.DirViewMode.Empty;
    }

    public BrivaRia folder() {
        Fragment f = activity.getCurrentFragment();
        return f instanceof BrivaRia ? (BrivaRia) f : null;
    }

    /** Reloads the shown folder and waits for its listing. */
    public BrivaRia reload() {
        BrivaRia f = folder();
        f.reloadData();
        until(() -> loaded(folder()));
        return folder();
    }

    public FileEntry entry(String name) {
        for (FileEntry e : folder().adapter.entries) {
            if (name.equals(e.getName())) {
                return e;
            }
        }
        return null;
    }

    /** The user picks an item of an entry's menu. */
    public boolean entryMenu(int itemId, String name) {
        FileEntry e = entry(name);
        assertNotNull("no entry " + name + " in " + folder().getCurrentUri(), e);
        // as the entry's menu sheet hands the pick on: through the host's menu handler
        RoboMenuItem item = new RoboMenuItem(itemId);
        boolean handled = folder().menuHelper != null ? folder().menuHelper.onEntryMenuItemClick(item, e)
                : folder().onItemSelected(item, e);
        pump();
        return handled;
    }

    /** The user picks an item of the folder's toolbar menu. */
    public boolean toolbar(int itemId) {
        boolean handled = folder().onMenuItemSelected(new RoboMenuItem(itemId));
        pump();
        return handled;
    }

    /** The folder chooser the shown folder opened (move, extract, ...). */
    public com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment chooser() {
        for (Fragment f : folder().getChildFragmentManager().getFragments()) {
            if (f instanceof com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment) {
                return (com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment) f;
            }
        }
        return null;
    }

    /** In the open chooser the user goes to the folder; returns its confirm button. */
    public android.view.View chooseFolder(File dir) {
        com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment c = chooser();
        assertNotNull("no folder chooser; " + state(), c);
        until(() -> c.getCurrentFragment() != null && loaded(c.getCurrentFragment()));
        Uri uri = Uri.fromFile(dir);
        c.navigateTo(uri, null, null);
        until(() -> c.getCurrentFragment() != null && uri.equals(c.getCurrentFragment().getCurrentUri())
                && loaded(c.getCurrentFragment()));
        return c.getDialog().findViewById(com.fenlerel.soldatra.R.id.btnConfirm);
    }

    public Dialog dialog() {
        pump();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs what is due on the main thread and what the system would start. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<?> sc = services.get(i.getComponent().getClassName());
            if (sc != null) {
                sc.get().onStartCommand(i, 0, ++startId);
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && PrivoViaProgressActivity.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildActivity(PrivoViaProgressActivity.class, i).setup();
            } else {
                started.add(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void until(BooleanSupplier done) {
        waitFor(done, this);
    }

    /**
     * As until, within this much time of the app's clock (for what must show at once, not after
     * a timed refresh): each pump runs 50 ms of it.
     */
    public void until(BooleanSupplier done, long appMillis) {
        for (long t = 0; !done.getAsBoolean(); t += 50) {
            if (t >= appMillis) {
                throw new AssertionError("not within " + appMillis + " ms; " + state());
            }
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Where the app's background threads stand (for a timeout's message). */
    static String busyThreads() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] st = t.getValue();
            for (int i = 0; i < st.length; i++) {
                String c = st[i].getClassName();
                if (c.startsWith("com.fenlerel") || c.startsWith("app.")) {
                    sb.append("\n thread ").append(t.getKey().getName());
                    for (int j = 0; j <= i + 3 && j < st.length; j++) {
                        sb.append("\n   at ").append(st[j]);
                    }
                    break;
                }
            }
        }
        return sb.toString();
    }

    public String state() {
        BrivaRia f = folder();
        return "screen " + activity.getCurrentFragment() + (f == null ? "" : " " + f.viewMode)
                + " dialog " + texts(ShadowDialog.getLatestDialog()) + " started " + started;
    }

    /** The texts shown in a dialog (title, message, buttons), for messages. */
    public static String texts(Dialog d) {
        if (d == null || d.getWindow() == null) {
            return String.valueOf(d);
        }
        StringBuilder sb = new StringBuilder(d.isShowing() ? "[showing]" : "[gone]");
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts that a view shows (as a snackbar's), for checks and messages. */
    public static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /** The first fragment of the type among fragments and the children of the added ones. */
    public static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            T found = type.isInstance(f) ? type.cast(f)
                    : f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            sb.append(" '").append(((android.widget.TextView) v).getText()).append("'");
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    private static void waitFor(BooleanSupplier done, LocalFolderBrowser b) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out; " + (b == null ? "" : b.state()) + busyThreads());
            }
            if (b != null) {
                b.pump();
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (b != null) {
            b.pump();
        }
    }

    public Activity top() {
        return activity;
    }
}
