/*
 * When run, this posts a ViewStateRunnable carrying the request and image onto the view's message
 * queue. The work therefore runs later on that view's UI thread, not inside this call.
 */
package app.filebrowser.actions;

import android.view.View;
import android.widget.ImageView;

import com.facebook.appevents.ViewStateRunnable;

public final class ThumbnailPoster implements Runnable {
    public final View view;
    public final ConversionRequest info;
    public final ImageView image;

    public ThumbnailPoster(View view2, ConversionRequest info2, ImageView image2) {
        super();
        this.view = view2;
        this.info = info2;
        this.image = image2;
    }

    @Override
    public final void run() {
        this.view.post(new ViewStateRunnable(this.info, this.image, 2));
    }
}
