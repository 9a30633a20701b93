/*
 * When a bitmap arrives it is wrapped in a drawable, handed to the holder's target, and the
 * holder's view is redrawn. A failure is ignored, so this stage never retries again.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fenlerel.android.BaseApplication;

import app.connect.BitmapLoader;

public final class BitmapLoadCallback implements BitmapLoader.BitmapCallback {
	public final ImageViewBitmapCallback holder;

	@Override
	public final void onBitmapLoaded(Bitmap loadedBmp) {
		BitmapDrawable bitmapDrawable = new BitmapDrawable(BaseApplication.get().getResources(), loadedBmp);
		this.holder.target.setDrawable(bitmapDrawable);
		this.holder.imageView.invalidate();
	}

	@Override
	public final void onError() {
	}

	public BitmapLoadCallback(ImageViewBitmapCallback holder) {
		this.holder = holder;
	}

}
