/*
 * Background task that loads an entry's thumbnail at shortcut icon size and pins a home-screen
 * shortcut with it. compute fetches the thumbnail, and onPostExecute then picks a path. With no
 * thumbnail it falls back to ShortcutHelper's status-icon path. Otherwise it masks the bitmap to
 * rounded corners, badges it through withBadge and passes it to createShortcut.
 */
package app.browser.vault;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.util.concurrent.ExecutorService;

import app.concurrent.ResultTask;
import app.util2.AppUtils;
import filesource.FileEntry;

public final class RoundedIconTask extends ResultTask {

    public final FileEntry            entry;
    public final Uri                  uri;

    public RoundedIconTask(FileEntry item, Uri uri) {
        entry = item;
        this.uri = uri;
    }

    @Override
    public final Object compute() {
        return entry.getThumbnail(ShortcutHelper.ICON_SIZE, ShortcutHelper.ICON_SIZE);
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (bitmap == null) {
            ShortcutHelper.createShortcutFromEntry(entry, uri);
        } else {
            final float inset = ShortcutHelper.ICON_INSET;
            final ExecutorService executor = AppUtils.EXECUTOR;
            final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final RectF rectF = new RectF(0, 0, output.getWidth(), output.getHeight());
            final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // An opaque rounded rectangle is drawn first. With SRC_IN, the bitmap drawn next keeps
            // only the pixels inside that shape, which gives corners of radius ICON_INSET.
            canvas.drawRoundRect(rectF, inset, inset, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, rect, rect, paint);

            bitmap = ShortcutHelper.withBadge(output);
            ShortcutHelper.createShortcut(entry, uri, bitmap);
        }
    }
}
