package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.soldatra.R;

import app.filebrowser.actions.FileOpener;
import eula.EulaUtils;
import localserver.LocalServer;
import testsupport.TestServers;

/**
 * The start: runs the replacement of the maker's servers on this machine, resolves the LAUNCHER activity
 * from the manifest, launches it with the manifest's Application (MDApp), goes through the first-run
 * screens as a user does (the EULA's start button) and saves screenshots of the first-run screen and of
 * the main screen to target/screenshots/ (first-run.png, launcher.png). Run: mvn -B test -Dtest=LauncherStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStartTest {
    LocalServer server;

    @Before
    public void startServer() {
        server = TestServers.maker();
        System.out.println("Server: http://localhost:" + server.getPort());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startsTheLauncher() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + ctx.getClass().getName());
        assertTrue(ctx instanceof MDApp);
        // MDApp.onCreate ran: the app's notification channels exist, the image viewer is MD's own
        assertFalse(((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().isEmpty());
        assertEquals(MDImageViewActivity.class, FileOpener.imageViewerActivity);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        ResolveInfo info = ctx.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity in the manifest", info);
        launch.setClassName(ctx, info.activityInfo.name);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch)
                .create().start().postCreate(null).resume();
        Activity activity = controller.get();
        System.out.println("Started " + activity.getClass().getName());

        // A first start: the launcher asks for the onboarding (EULA) screen, which comes on top.
        ShadowActivity.IntentForResult first = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no first-run screen", first);
        assertEquals(OnBoardingActivity.class.getName(), first.intent.getComponent().getClassName());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<OnBoardingActivity> onboarding =
                Robolectric.buildActivity(OnBoardingActivity.class, first.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("First run: " + onboarding.get().getClass().getName());
        screenshot(onboarding.get(), "first-run.png");

        // The user accepts the EULA; the onboarding screen ends and hands its result back.
        onboarding.get().findViewById(R.id.button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EulaUtils.isAccepted());
        assertTrue(onboarding.get().isFinishing());
        ShadowActivity done = shadowOf(onboarding.get());
        shadowOf(activity).receiveResult(first.intent, done.getResultCode(), done.getResultIntent());
        controller.restart().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // My files needs the maker's account: the main screen asks to sign in; the user closes the prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            System.out.println("Sign-in prompt: " + prompt.getClass().getName());
            prompt.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.bottom_navigation_view).isShown());
        assertNotNull(activity.findViewById(R.id.navigation_drawer_layout));
        System.out.println("Main screen: " + activity.getClass().getName());
        screenshot(activity, "launcher.png");
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        assertTrue("window not laid out", root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
