/*
 * Wraps another drawable and forwards drawing, bounds, alpha, filters, dither, intrinsic size and
 * opacity to it, so the inner drawable can be swapped while the host keeps one Drawable. Bounds
 * are the only setting carried over on a swap; alpha, the color filter, dither and filtering are
 * forwarded but not stored.
 */
package app.connect;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class WrapperDrawable extends Drawable {

	public boolean mutated;
	public Drawable drawable;

	public WrapperDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setDrawable(Drawable drawable) {
		// Skips wrapping itself, which would make draw and invalidateSelf recurse without end. The
		// new drawable takes the wrapper's current bounds before the redraw request.
		if (drawable != this) {
			Rect bounds = getBounds();
			this.drawable = drawable;
			drawable.setBounds(bounds);
			invalidateSelf();
		}

	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null)
			drawable.draw(canvas);
	}

	@Override
	public void invalidateSelf() {
		super.invalidateSelf();
		if (drawable != null)
			drawable.invalidateSelf();
	}

	@Override
	public Drawable mutate() {
		// Mutates the inner drawable only once, and only when the base mutate returns this
		// wrapper; later calls just return this.
		if ((drawable != null) && !mutated) {
			if (super.mutate() == this) {
				drawable.mutate();
				mutated = true;
			}
		}

		return this;
	}

	@Override
	public void setAlpha(int alpha) {
		if (drawable != null)
			drawable.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		if (drawable != null)
			drawable.setBounds(left, top, right, bottom);
	}

	@Override
	public int getIntrinsicHeight() {
		return (drawable != null) ? drawable.getIntrinsicHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return (drawable != null) ? drawable.getIntrinsicWidth() : -1;
	}

	@Override
	public int getOpacity() {
		return (drawable != null) ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (drawable != null)
			drawable.setColorFilter(colorFilter);
	}

	@Override
	public void setDither(boolean dither) {
		if (drawable != null)
			drawable.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		if (drawable != null)
			drawable.setFilterBitmap(filter);
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		if (drawable != null)
			drawable.setBounds(bounds);
	}
}
