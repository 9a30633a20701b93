/*
 * Loads an app image into an ImageView through a WrapperDrawable. A successful load swaps the
 * bitmap in and invalidates the view so it redraws. A failed load retries once from the app's
 * fallback image source through BitmapLoadCallback, which reuses this object's target and view;
 * that callback ignores errors, so there is no second retry.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenlerel.android.BaseApplication;

import app.connect.BitmapLoader;
import app.connect.WrapperDrawable;

public final class ImageViewBitmapCallback implements BitmapLoader.BitmapCallback {
	public final WrapperDrawable target;
	public final ImageView imageView;
	public final GaldeRelAdapter.OurAppViewHolder fallback;

	@Override
	public final void onError() {
		BitmapLoader.loadBitmap(fallback.app.getImageSrcFailback(), new BitmapLoadCallback(this));
	}

	@Override
	public final void onBitmapLoaded(Bitmap loadedBmp) {
		BitmapDrawable bitmapDrawable = new BitmapDrawable(BaseApplication.get().getResources(), loadedBmp);
		this.target.setDrawable(bitmapDrawable);
		this.imageView.invalidate();
	}

	public ImageViewBitmapCallback(WrapperDrawable target, ImageView imageView, GaldeRelAdapter.OurAppViewHolder fallback) {
		this.target = target;
		this.imageView = imageView;
		this.fallback = fallback;
	}

}
