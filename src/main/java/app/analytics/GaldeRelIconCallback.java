/*
 * Callback for the fallback icon: whether that bitmap loads or fails, it starts the loader thread
 * of the owner's listener, so loading goes on either way.
 */
package app.analytics;

import android.graphics.Bitmap;

import app.connect.BitmapLoader;

public final class GaldeRelIconCallback implements BitmapLoader.BitmapCallback {
    public final GaldeRelIconLoadCallback owner;

    public GaldeRelIconCallback(GaldeRelIconLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        GaldeRelManager.GaldeRelLoader.startThread(owner.listener);
    }

    @Override
    public final void onError() {
        GaldeRelManager.GaldeRelLoader.startThread(owner.listener);
    }
}
