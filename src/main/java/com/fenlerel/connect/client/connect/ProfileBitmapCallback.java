/*
 * Receives a loaded profile bitmap and replaces the wrapper's content with a circular drawable
 * sized like the default picture it was created with.
 */
package com.fenlerel.connect.client.connect;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fenlerel.android.ui.Debug;

import app.connect.WrapperDrawable;
import app.connect.CircleBitmapDrawable;
import app.connect.BitmapLoader;

public final class ProfileBitmapCallback implements BitmapLoader.BitmapCallback {
    public final WrapperDrawable wrapper;
    public final Drawable sourceDrawable;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (Debug.assertNot(bitmap == null))
            return;
        final Drawable user_logged = sourceDrawable;
        // The size comes from the default drawable, for example 96 by 96 gives a 96 by 96 circle,
        // and is 0 by 0 when there is no default.
        int w = user_logged == null ? 0 : user_logged.getIntrinsicWidth();
        int h = user_logged == null ? 0 : user_logged.getIntrinsicHeight();
        CircleBitmapDrawable circleBitmapDrawable = new CircleBitmapDrawable(bitmap, w, h);
        wrapper.setDrawable(circleBitmapDrawable);
    }

    /**
     * Errors are ignored, so the wrapper keeps showing the default picture.
     */
    @Override
    public final void onError() {

    }

    public ProfileBitmapCallback(WrapperDrawable wrapper, Drawable sourceDrawable) {
        super();
        this.wrapper = wrapper;
        this.sourceDrawable = sourceDrawable;
    }
}
