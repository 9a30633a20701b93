/*
 * Taps an .svg file as a premium user and checks the conversion offer. The dialog's message must
 * name jpeg as the target. Its OK button must start ConverterActivity with jpeg in the
 * converted_file_target extra.
 */
package app.filebrowser.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Browse;
import testsupport.LocalFolderBrowser;

/**
 * A premium user taps a file that no app opens (an .svg); the app offers to convert it, and
 * OK hands it to the converter.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConvertTest {

    @Test
    public void svgTappedByAPremiumUserOffersItsConversion() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start(Map.of("MDP-A", "yes"));
        File dir = LocalFolderBrowser.newFolder("convert");
        Files.writeString(new File(dir, "logo.svg").toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\"/>");
        // Resets the static last-open time, so this tap is not ignored as a quick repeat of an
        // earlier open.
        FileOpener.lastOpenTime = -9000;
        b.open(dir);

        Browse.tap(b.folder(), "logo.svg");
        b.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(BaseApplication.getStringWithArgs(R.string.auto_convert_msg, "jpeg"),
                ((TextView) offer.findViewById(R.id.auto_convert_msg)).getText().toString());
        View ok = offer.findViewById(R.id.btn_okay);
        // isShown requires the button and all its parents to be visible, not only that the view
        // exists in the dialog.
        assertTrue(ok.isShown());

        ok.performClick();
        b.pump();
        // The most recent start is taken as the one caused by the OK click.
        Intent started = b.started.get(b.started.size() - 1);
        assertEquals(ConverterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("jpeg", started.getStringExtra("converted_file_target"));
    }
}
