/*
 * Robolectric tests that start CrashReportActivity with an IOException in the throwable extra and
 * drive the AlertDialog it shows, taken as the latest dialog from ShadowDialog. The neutral button
 * changes role between clicks. The first click reveals the details text, and after that the button
 * either disappears, when the intent carried no dump file, or becomes the send-report action. In
 * the second test a file written to the cache directory goes in as the native dump. The send
 * intent inside the chooser must then carry a content URI whose data reads back.
 */
package crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppLogin;
import testsupport.Providers;

/**
 * The crash report prompt: an error the app reports (the intent ZipNameCollector sends
 * for an archive it cannot read) opens CrashReportActivity's dialog; "details" shows the error,
 * and with nothing to send the prompt closes with its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

    @Test
    public void reportedErrorShowsItsDetails() {
        AppLogin.startBrowser();
        Intent report = new Intent(BaseApplication.get(), CrashReportActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.fenlerel.office.exceptions.extra.throwable", new IOException("bad archive"));
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
        AppLogin.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        Button details = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        details.performClick();
        // The details view holds only the exception's class name, not its message.
        TextView text = dialog.findViewById(R.id.detailsText);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(IOException.class.getName(), text.getText().toString());
        assertEquals("no report to send without its files", View.GONE, details.getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.idle();
        // The positive button closes the prompt and finishes the activity; the check runs after
        // idling so posted work has run.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendsTheNativeDumpThroughAContentUri() throws Exception {
        AppLogin.startBrowser();
        File tempDir = BaseApplication.get().getCacheDir();
        File dump = new File(tempDir, "crash.dmp");
        // The cache directory also serves as the temp dir extra, so the dump file sits inside that
        // directory.
        Files.write(dump.toPath(), "native dump".getBytes(StandardCharsets.UTF_8));
        Intent report = new Intent(BaseApplication.get(), CrashReportActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.fenlerel.office.exceptions.extra.throwable", new IOException("native crash"))
                .putExtra("com.fenlerel.office.exceptions.extra.temp_dir", tempDir)
                .putExtra("com.fenlerel.office.exceptions.extra.native_dump", dump);
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
        AppLogin.idle();
        Button details = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
        details.performClick();
        // After the first click the neutral button's label becomes the send-report string, and a
        // second click on the same button starts the chooser.
        assertEquals(screen.getString(R.string.send_report), details.getText().toString());
        details.performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM list
        // must hold exactly one URI, the dump.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // the mail app reads the dump through the app's provider, not through a file path
        assertEquals("content", files.get(0).getScheme());
        assertEquals("native dump", Providers.read(files.get(0)));
    }
}
