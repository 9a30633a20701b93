package com.fenlerel.fc_common.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import app.cloud.api.AppHost;
import eula.EulaUtils;
import filesource.FileEntry;
import net.gotev.uploadservice.UploadService;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The steps of a signed-in user with photos on the device: the app started on My files (whose top
 * row is the backup card), the device's media index holding the photos and videos written with
 * {@link #photo}, and the services the app starts (the backup check, the upload service) run as
 * the system would run them.
 */
final class BackupSteps {
    /** The device's media index: the paths of the pictures and videos on the device. */
    static final List<File> media = new CopyOnWriteArrayList<>();
    private static int users;

    final SoldaTraBrowser activity;
    final ServerUser user;
    /** The services of the app that run (one instance each, as the system keeps them). */
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private int startId;

    private BackupSteps(SoldaTraBrowser activity, ServerUser user) {
        this.activity = activity;
        this.user = user;
    }

    static BackupSteps start() throws Exception {
        TestServers.maker();
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.instance = (BaseApplication) app;
        media.clear();
        EulaUtils.onAccepted();
        app.getSharedPreferences("com.fenlerel.fileman.freemium_prefs", 0).edit()
                .putBoolean("has_chosen_freemium_option", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        StorageManager sm = app.getSystemService(StorageManager.class);
        if (sm.getStorageVolumes().isEmpty()) {
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary",
                    Environment.getExternalStorageDirectory(), "Internal storage",
                    UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        }
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // An earlier test's backup (the app's statics live on in this JVM) is reset as the app
        // resets it (off the main thread: it clears the backup database).
        Thread reset = new Thread(BackupManager::resetBackup);
        reset.start();
        reset.join();

        AppHost host = (AppHost) BaseApplication.getLoginInstance();
        ServerUser user = ServerUser.signUp("backup" + (++users) + "@example.com", "Bea");
        host.connectManager.signIn(user.email, user.password, null, null);
        SoldaTraBrowser a = Robolectric.buildActivity(SoldaTraBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        BackupSteps s = new BackupSteps(a, user);
        s.until(host::isLoggedIn);
        return s;
    }

    /** The camera's folder (DCIM/Camera; the app keeps DCIM's place from its first use in this JVM). */
    static File camera() {
        return new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** The screenshots' folder (Pictures/Screenshots). */
    static File screenshots() {
        return new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
    }

    /** The backup settings screen that shows (in the settings dialog). */
    com.fenlerel.files.BackupSettingsFragment backupSettings() {
        until(() -> settingsChild() instanceof com.fenlerel.files.BackupSettingsFragment);
        return (com.fenlerel.files.BackupSettingsFragment) settingsChild();
    }

    private Fragment settingsChild() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof com.fenlerel.files.MdPreferencesDialogFragment)
                return f.getChildFragmentManager().findFragmentById(R.id.soldatra_preferences_dialog);
        return null;
    }

    /** The row of a folder in backup's "Folders" screen. */
    com.fenlerel.files.backup.BackupDirEntry backupFolder(File dir) {
        until(() -> folderRow(dir) != null);
        return folderRow(dir);
    }

    private com.fenlerel.files.backup.BackupDirEntry folderRow(File dir) {
        Fragment f = settingsChild();
        if (!(f instanceof BrivaRia) || ((BrivaRia) f).adapter == null)
            return null;
        for (FileEntry e : ((BrivaRia) f).adapter.entries)
            if (e instanceof com.fenlerel.files.backup.BackupDirEntry && dir.getPath().equals(((com.fenlerel.files.backup.BackupDirEntry) e)._file.getPath()))
                return (com.fenlerel.files.backup.BackupDirEntry) e;
        return null;
    }

    android.view.View backupFolderRow(com.fenlerel.files.backup.BackupDirEntry entry) {
        BrivaRia f = (BrivaRia) settingsChild();
        RecyclerView list = f.getView().findViewById(R.id.files);
        int pos = f.adapter.entries.indexOf(entry);
        until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A photo or video (a few bytes are enough for the backup) in a folder of the device's storage. */
    static File photo(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.writeString(f.toPath(), content);
        media.add(f);
        return f;
    }

    /** My files, with the backup card as its first row. */
    BrivaRia myFiles() {
        until(() -> !BackupController.INSTANCE.isScanning() && folder() != null && folder().adapter != null && !folder().adapter.entries.isEmpty()
                && folder().adapter.entries.get(0) instanceof BackupCardEntry);
        return folder();
    }

    /** Ends the services that still run (the system ends them with the test's process). */
    static void stopServices() {
        for (ServiceController<?> sc : services.values())
            sc.destroy();
        services.clear();
    }

    static long size(File f) {
        File[] in = f.listFiles();
        if (in == null)
            return f.length();
        long n = 0;
        for (File c : in)
            n += size(c);
        return n;
    }

    /** No backup check or upload is running. */
    static boolean idle() {
        return !BackupManager.isCheckingForUpdates() && !UploadService.running && UploadService.pendingBackups.isEmpty();
    }

    BrivaRia folder() {
        Fragment f = activity.getCurrentFragment();
        return f instanceof BrivaRia ? (BrivaRia) f : null;
    }

    /** The view of the backup card (the first row of My files). */
    android.view.View card() {
        RecyclerView list = myFiles().getView().findViewById(R.id.files);
        until(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The backed-up copy of a device file on the server (the device's folder under backups/). */
    File onServer(File local) {
        File backups = new File(TestServers.maker().driveFolder(user.email).getParentFile(), "backups");
        File[] devices = backups.listFiles();
        if (devices == null)
            return null;
        for (File device : devices) {
            File f = new File(device, local.getPath().replaceAll("^/+", ""));
            if (f.isFile())
                return f;
        }
        return null;
    }

    /** Runs what is due on the main thread, and the services the app started. */
    void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<?> sc = services.get(name);
            if (sc == null || sc.get() == null) {
                sc = Robolectric.buildService(serviceClass(name), i).create();
                services.put(name, sc);
            }
            sc.get().onStartCommand(i, 0, ++startId);
        }
        for (Map.Entry<String, ServiceController<?>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                e.getValue().destroy();
                services.remove(e.getKey());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; screen " + folder() + " rows " + (folder() == null || folder().adapter == null ? null : folder().adapter.entries)
                    + " scanning " + BackupController.INSTANCE.isScanning(), System.currentTimeMillis() < end);
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        pump();
    }

    /**
     * The media index of the device (the system's MediaStore): answers the app's queries for
     * pictures and videos ("_data like ?") from {@link #media}.
     */
    public static final class DeviceMedia extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
            MatrixCursor c = new MatrixCursor(columns);
            boolean video = uri.getPathSegments().contains("video");
            boolean images = uri.getPathSegments().contains("images");
            Pattern like = args != null && args.length > 0
                    ? Pattern.compile(Pattern.quote(args[0]).replace("%", "\\E.*\\Q")) : null;
            for (File f : media) {
                String n = f.getName().toLowerCase();
                boolean isVideo = n.endsWith(".mp4");
                if ((video && !isVideo) || (images && isVideo) || !f.exists())
                    continue;
                if (like != null && !like.matcher(f.getPath()).matches())
                    continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? f.getPath()
                            : MediaStore.MediaColumns.SIZE.equals(columns[i]) ? f.length() : null;
                c.addRow(row);
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
