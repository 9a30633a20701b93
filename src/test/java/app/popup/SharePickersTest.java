package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app's own choosers: the app picker for an intent (IntentPickerActivity) and the
 * text share sheet with the e-mail tile first (ShareSheetActivity). Nothing in the app
 * starts either of them; they are started here as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePickersTest {

    /**
     * Adds the DEFAULT category to the caller's filter, since implicit activity intents only match
     * filters that carry it.
     */
    static void install(ComponentName c, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(BaseApplication.get().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = c.getPackageName();
        pm.installPackage(info);
        pm.addActivityIfNotPresent(c);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    @Test
    public void pickedAppGetsTheIntent() throws Exception {
        ComponentName other = new ComponentName("other.app", "other.app.Receive");
        install(other, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        // The stream URI is only carried through and compared; nothing reads from it.
        Uri stream = Uri.parse("content://com.fenlerel.soldatra.provider.sendfile/1/a.txt");
        Intent share = new Intent(BaseApplication.get(), IntentPickerActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream);

        IntentPickerActivity picker = Robolectric.buildActivity(IntentPickerActivity.class, share).setup().get();
        GridView grid = picker.findViewById(R.id.items);
        assertEquals("only the other app is offered", 1, grid.getAdapter().getCount());
        // Clicks position 0 through the grid's item click listener; a null view and id 0 are
        // passed because only the position is used here.
        grid.performItemClick(null, 0, 0);

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(other, started.getComponent());
        assertEquals(stream, started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void nothingToShareOffersNothing() {
        // The receiver is installed, so the empty result must come from the missing EXTRA_STREAM
        // rather than from a lack of apps.
        install(new ComponentName("other.app", "other.app.Receive"), IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        Intent share = new Intent(BaseApplication.get(), IntentPickerActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain");
        IntentPickerActivity picker = Robolectric.buildActivity(IntentPickerActivity.class, share).setup().get();
        assertTrue(picker.noShareTarget);
        GridView grid = picker.findViewById(R.id.items);
        assertEquals(null, grid.getAdapter());
    }

    @Test
    public void emailTileWritesTheMessageInTheMailApp() throws Exception {
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        install(mail, mailto);
        Intent open = new Intent(BaseApplication.get(), ShareSheetActivity.class).putExtra("title", "Invite")
                .putExtra("message_text", "Join me").putExtra("message_subject", "Files")
                .putExtra("message_body", "Join me on the app");

        ShareSheetActivity sheet = Robolectric.buildActivity(ShareSheetActivity.class, open).setup().get();
        // Runs work posted to the main looper during setup before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = sheet.findViewById(R.id.items);
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at 1080 by 1920 px; without this, position 0 would have no holder.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = items.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        first.itemView.performClick();

        Intent started = shadowOf(sheet).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // message_subject and message_body must arrive as the subject and text extras; title and
        // message_text are not checked here.
        assertEquals("Files", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me on the app", started.getStringExtra(Intent.EXTRA_TEXT));
        // After starting the mail app, the sheet must be finishing.
        assertTrue(sheet.isFinishing());
    }
}
