/*
 * Builds and pins home-screen shortcuts for file entries, with icon sizes computed once from
 * display density when the class loads. createShortcutFromEntry and RoundedIconTask both produce
 * an icon bitmap. withBadge lays it over the shortcut badge on pre-Oreo devices. createShortcut
 * builds the launch intent, asserts that its extras are Strings or boxed primitives, and asks
 * ShortcutManagerCompat to pin it, reporting the result with a toast. isLocalFileUri is a separate
 * check on resolved URIs.
 */
package app.browser.vault;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileShortcutLauncherActvitiy;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.soldatra.R;

import app.util2.AppUtils;
import filesource.FileEntry;

import java.util.Iterator;
import java.util.Set;

public final class ShortcutHelper {

    /**
     * 48 dp in pixels. At density 2.0 this is 96 px, which gives ICON_INSET 4 and HALF_ICON_SIZE
     * 48.
     */
    public static final int ICON_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48F, BaseApplication.get().getResources().getDisplayMetrics());
    public static final int ICON_INSET = ICON_SIZE / 24;
    public static final int HALF_ICON_SIZE = ICON_SIZE / 2;
    public static final int SMALL_PADDING = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, BaseApplication.get().getResources().getDisplayMetrics());

    public static Bitmap withBadge(Bitmap bitmap) {
        // From Oreo onward the icon is returned unchanged; earlier versions get it drawn centered
        // over the ic_shortcut badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return bitmap;
        }

        final Bitmap src = AppUtils.loadBitmap(R.drawable.ic_shortcut, ICON_SIZE, ICON_SIZE);
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
        final Bitmap image = src.copy(Bitmap.Config.ARGB_8888,true);

        final Canvas canvas = new Canvas(image);
        final Paint paint = new Paint();
        // The offsets use integer division before becoming floats. A 96 px badge and a 48 px icon
        // give left 24.
        final float left = (image.getWidth() - bitmap.getWidth()) / 2;
        final float top = (image.getHeight() - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, left, top, paint);

        return image;
    }

    public static void createShortcut(FileEntry entry, Uri uri, @Nullable Bitmap bitmap) {
        final Uri uri2shortcut = UriOps.getShareableUri(null, entry, null);
        final Intent shortcutIntent;

        // Non-openable entries launch the shortcut launcher activity with a view action, MIME type
        // and extras. Others open in the file browser, flagged as a directory when it is one and
        // as an archive otherwise.
        if (!BaseEntry.isOpenable(entry, null)) {
            shortcutIntent = new Intent(BaseApplication.get(), FileShortcutLauncherActvitiy.class);
            shortcutIntent.setDataAndType(uri2shortcut, entry.getMimeType());
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            shortcutIntent.putExtra("ext", entry.getMimeTypeName());
            shortcutIntent.putExtra("parent-str-uri", uri.toString());
            shortcutIntent.putExtra("entry-string-uri", entry.getUri().toString());
        } else {
            shortcutIntent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE", uri2shortcut);
            shortcutIntent.setComponent(AppUtils.getFileBrowserComponent());

            if (entry.isDirectory()) {
                shortcutIntent.putExtra("is-dir-shortcut", true);
            } else {
                shortcutIntent.putExtra("is-archive-shortcut", true);
            }
        }

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shortcutIntent.putExtra("is-shortcut", true);

        // check extras
        boolean ok = true;
        // "is-shortcut" was added just above, so getExtras is non-null here. Every extra must be
        // null, a String or a boxed primitive; any other type fails the debug assertion, but the
        // shortcut is still requested.
        Set<String> extraKeys = shortcutIntent.getExtras().keySet();
        for (Iterator<String> iter = extraKeys.iterator(); iter.hasNext(); ) {
            String key = iter.next();
            Object extra = shortcutIntent.getExtras().get(key);
            if (extra == null) {
                continue;
            }
            Class<?> clazz = extra.getClass();
            if (!(clazz == String.class ||
                    clazz == Boolean.class ||
                    clazz == Byte.class ||
                    clazz == Character.class ||
                    clazz == Double.class ||
                    clazz == Float.class ||
                    clazz == Integer.class ||
                    clazz == Long.class ||
                    clazz == Short.class)) {
                ok = false;
                break;
            }
        }
        Debug.checkAssert(ok);

        final ShortcutInfoCompat.Builder builder =
                new ShortcutInfoCompat.Builder(BaseApplication.get(), uri2shortcut.toString());
        // The icon is set only when checkAssert reports a non-null bitmap; otherwise the shortcut
        // is built without a custom icon.
        if (Debug.checkAssert(bitmap != null)) {
            builder.setIcon(IconCompat.createWithBitmap(bitmap));
        }
        builder.setLongLabel(entry.getName());
        builder.setShortLabel(entry.getName());
        builder.setIntent(shortcutIntent);
        final boolean shortcutCreated = ShortcutManagerCompat.requestPinShortcut(BaseApplication.get(), builder.build(), null);

        // The success toast is shown only below Oreo, while a false result shows the failure toast
        // on every version.
        if (shortcutCreated) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) // Notification for APIs < O (Oreo)
                Toast.makeText(BaseApplication.get(), R.string.create_shortcut_message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(BaseApplication.get(), R.string.create_shortcut_failed_message, Toast.LENGTH_LONG).show();
        }
    }

    public static void createShortcutFromEntry(FileEntry item, Uri uri) {
        // Status icons load at full size on Oreo and later, but at half size before, so they sit
        // inside the ICON_SIZE badge that withBadge draws them onto.
        final int desiredSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ICON_SIZE : HALF_ICON_SIZE;
        final Bitmap scaledBitmap = withBadge(AppUtils.loadBitmap(item.getStatus(), desiredSize, desiredSize));
        createShortcut(item, uri, scaledBitmap);
    }

    public static boolean isLocalFileUri(@NonNull Uri uri) {
        final Uri resolvedUri = UriOps.resolveUriOrSelf(uri, false, false);
        // True only for file-scheme URIs when the app lacks read-storage permission; a URI that
        // does not resolve gives false.
        return resolvedUri != null &&"file".equals(resolvedUri.getScheme()) && !BaseApplication.hasReadStoragePermission();
    }
}
