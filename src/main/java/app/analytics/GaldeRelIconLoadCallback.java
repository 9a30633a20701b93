/*
 * Handles the first icon load for a GaldeRelItem: success starts the listener's loader thread at
 * once, while an error retries with the item's fallback image source through GaldeRelIconCallback,
 * which starts the thread whatever happens.
 */
package app.analytics;

import android.graphics.Bitmap;

import app.connect.BitmapLoader;

import com.fenlerel.monetization.GaldeRelItem;

public final class GaldeRelIconLoadCallback implements BitmapLoader.BitmapCallback {
    public final GaldeRelManager.GaldeRelLoader listener;
    public final GaldeRelItem app;

    public GaldeRelIconLoadCallback(GaldeRelManager.GaldeRelLoader listener, GaldeRelItem app) {
        this.listener = listener;
        this.app = app;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        GaldeRelManager.GaldeRelLoader.startThread(listener);
    }

    @Override
    public final void onError() {
        BitmapLoader.loadBitmap(app.getImageSrcFailback(), new GaldeRelIconCallback(this));
    }
}
