/*
 * Drives FcOfficeFiles, the activity that takes a VIEW of a .docx, through three outcomes under
 * Robolectric: forwarding to an installed office app, showing an install offer when none is
 * installed, and dropping a file from the app's private files folder. viewIntent writes a small
 * document into the shared Downloads folder, checks that the package manager resolves the VIEW to
 * FcOfficeFiles, and pins the intent to that component. Each test builds the activity from it,
 * some after registering fake packages in the shadow package manager. A last test checks that an
 * audio file with a file-manager package installed selects the FC offer, whose store link ends in
 * .fileman.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.soldatra.R;

import app.filebrowser.actions.OpenWithInstallTask;
import app.market.KnownPackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/**
 * A document that another app opens (VIEW of a .docx) goes through FcOfficeFiles to the companion
 * office app, with a content uri it may read; without that app, the install offer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FcOfficeFilesTest {
    /**
     * MIME type of a .docx; the VIEW intent carries it so that the resolver in viewIntent can
     * match FcOfficeFiles, which the assertion there checks.
     */
    static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /**
     * Shared starting intent for the first three tests; it fails the test early if the manifest's
     * filters stop routing a .docx VIEW to FcOfficeFiles, so later assertions exercise that
     * activity.
     */
    Intent viewIntent() throws Exception {
        // a file of the shared storage (one in the app's private folder is refused to callers)
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File doc = new File(dir, "letter.docx");
        // Writes a short byte header so the file exists with content before the intent points at
        // it.
        Files.write(doc.toPath(), new byte[] {'P', 'K', 3, 4});
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(doc), DOCX);
        ComponentName target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0)
                .getComponentInfo().getComponentName();
        assertEquals(FcOfficeFiles.class.getName(), target.getClassName());
        // Setting the resolved component gives buildActivity an explicit intent, as the platform
        // would deliver it after resolution.
        return view.setComponent(target);
    }

    @Test
    public void documentGoesToTheOfficeApp() throws Exception {
        // Registers a fake office package with a VIEW-handling activity, so FcOfficeFiles finds
        // the office app installed.
        ShadowPackageManager pm = shadowOf(BaseApplication.get().getPackageManager());
        ComponentName office = new ComponentName("com.fenlerel.office", "com.fenlerel.office.ViewActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = office.getPackageName();
        pm.installPackage(info);
        pm.addActivityIfNotPresent(office);
        pm.addIntentFilterForActivity(office, new IntentFilter(Intent.ACTION_VIEW));

        FcOfficeFiles activity = Robolectric.buildActivity(FcOfficeFiles.class, viewIntent()).create().get();
        // The forward happens inside onCreate, so the activity has already called finish once
        // create() returns.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the office app was not started", started);
        // The started component is EditorLauncher, not the ViewActivity registered above, so
        // FcOfficeFiles names its target explicitly rather than going through the registered
        // filter.
        assertEquals(new ComponentName("com.fenlerel.office", "com.fenlerel.office.EditorLauncher"), started.getComponent());
        // the file travels as a content uri of the app that the office app may read
        assertEquals(EntryUriProvider.AUTHORITY, started.getData().getAuthority());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The default of false makes a launch without this marker extra fail.
        assertTrue(started.getBooleanExtra("com.fenlerel.office.OfficeIntent.IS_INTENT_FROM_FC_OFFICE_FILES", false));
    }

    @Test
    public void withoutTheOfficeAppTheInstallOfferShows() throws Exception {
        // No office package is registered in this method, so FcOfficeFiles has nothing to forward
        // to.
        FcOfficeFiles activity = Robolectric.buildActivity(FcOfficeFiles.class, viewIntent()).create().get();
        // Lets posted main-thread work that sets up the install offer run before appToInstall and
        // the text view are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FcOfficeFiles.AppToInstall.OFFICE, activity.appToInstall);
        TextView text = activity.findViewById(R.id.text);
        assertEquals(activity.getString(R.string.install_office_suite), text.getText().toString());
    }

    @Test
    public void aCallerCannotHaveTheAppsPrivateFilesOpened() throws Exception {
        File secret = new File(BaseApplication.get().getFilesDir(), "secret.docx");
        Files.write(secret.toPath(), new byte[] {'P', 'K', 3, 4});
        // viewIntent still supplies the resolved component; only the data is swapped for a file
        // under getFilesDir.
        Intent view = viewIntent().setDataAndType(Uri.fromFile(secret), DOCX);
        FcOfficeFiles activity = Robolectric.buildActivity(FcOfficeFiles.class, view).create().get();
        assertTrue(activity.isFinishing());
        // Null appToInstall plus no started activity shows the request was dropped outright, with
        // neither the install offer nor a forward.
        assertEquals(null, activity.appToInstall);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theFileManagerInstallOfferOpensItsStorePage() throws Exception {
        // (named to run after documentGoesToTheOfficeApp, which needs the first application)
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        // With the first known file-manager package installed and an audio file instead of a
        // document, the test expects the FC offer rather than the office one.
        info.packageName = KnownPackages.fileManagerPackages[0];
        shadowOf(BaseApplication.get().getPackageManager()).installPackage(info);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), new byte[] {'I', 'D', '3'});
        // setClass targets FcOfficeFiles directly instead of resolving, since this audio type is
        // not the .docx that viewIntent resolves.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg")
                .setClass(RuntimeEnvironment.getApplication(), FcOfficeFiles.class);
        FcOfficeFiles activity = Robolectric.buildActivity(FcOfficeFiles.class, view).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FcOfficeFiles.AppToInstall.FC, activity.appToInstall);
        // compute() is called directly so the store intent can be inspected without launching it;
        // its id query parameter names the package to install.
        Intent store = new OpenWithInstallTask(activity).compute();
        assertTrue(store.getData().toString(), store.getData().getQueryParameter("id").endsWith(".fileman"));
    }
}
