package app.connect.login;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fenlerel.android.BaseApplication;

import app.connect.BitmapLoader;
import app.connect.WrapperDrawable;

/**
 * Puts the loaded cover picture into the wrapper in place of the default background.
 */
public final class ProfileCoverCallback implements BitmapLoader.BitmapCallback {
    public final WrapperDrawable wrapper;

    public ProfileCoverCallback(WrapperDrawable wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            wrapper.setDrawable(new BitmapDrawable(BaseApplication.get().getResources(), bitmap));
        }
    }

    /**
     * The default background stays.
     */
    @Override
    public void onError() {
    }
}
