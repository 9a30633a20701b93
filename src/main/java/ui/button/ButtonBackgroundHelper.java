/*
 * Builds and updates the layered background of a MaterialButton: a tinted fill shape with a
 * stroke, a transparent overlay shape with a solid stroke, and a ripple mask, all inset by the
 * insets. getMaterialShape and getRippleLayer find layers by index in backgroundLayers, so they
 * depend on the order updateBackground uses. Setters store values and then either rebuild through
 * updateBackground or patch the existing layers.
 */
package ui.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;

import com.google.android.material.color.MaterialColors;
import ripple.ColorStateUtils;

import shape.CollapsingToolbarHelper;
import shape.RippleShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public final class ButtonBackgroundHelper {

	// Constant true; picks the RippleDrawable layout in updateBackground and the matching unwrap
	// in getMaterialShape.
	@ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
	public static final boolean isLollipopOrLater = true;
	// On API 22 and lower, setShapeAppearance rebuilds the whole background instead of updating
	// the existing layers.
	public static final boolean isLegacyPlatform = Build.VERSION.SDK_INT <= 22;

	@NonNull
	public ShapeAppearanceModel shapeAppearance;

	@Nullable
	public PorterDuff.Mode tintMode;

	@Nullable
	public ColorStateList backgroundTint;

	@Nullable
	public ColorStateList strokeColor;
	public int strokeWidth;

	@Nullable
	public ColorStateList rippleColor;

	// Pixel insets applied by the InsetDrawable around the shape layers; updateInsets keeps top
	// and bottom in step with the button padding.
	public int insetLeft;
	public int insetRight;
	public int insetTop;
	public int insetBottom;
	public int cornerRadius;

	// The drawable whose layers the getters index; null until updateBackground first runs, so the
	// getters return null before then.
	public LayerDrawable backgroundLayers;

	public final MaterialButton button;
	public int elevation;
	public boolean useSurfaceColor = false;
	// When true, updateInsets and the legacy path of setShapeAppearance store new values without
	// rebuilding the background.
	public boolean isUpdateSuspended = false;
	public boolean hasPendingChange = false;
	public boolean hasPendingUpdate;
	@Nullable
	public Drawable rippleMask;


	public ButtonBackgroundHelper(MaterialButton button, @NonNull ShapeAppearanceModel shapeAppearanceModel) {
		this.button = button;
		this.shapeAppearance = shapeAppearanceModel;
	}

	// Returns layer 2 when there are more than two layers, else layer 1, else null. RippleDrawable
	// holds its content at 0 and its mask at 1, and the plain LayerDrawable holds the mask at 2,
	// so in both layouts this is rippleMask.
	@Nullable
	public final RippleShapeDrawable getRippleLayer() {
		if (this.backgroundLayers != null && this.backgroundLayers.getNumberOfLayers() > 1)
			return this.backgroundLayers.getNumberOfLayers() > 2 ? (RippleShapeDrawable) this.backgroundLayers.getDrawable(2) : (RippleShapeDrawable) this.backgroundLayers.getDrawable(1);
		else
			return null;
	}

	// isStroke true selects index 0, the transparent overlay, and false selects index 1, the
	// tinted fill; in the RippleDrawable layout both sit in the LayerDrawable wrapped by the
	// InsetDrawable at layer 0.
	@Nullable
	public final CollapsingToolbarHelper getMaterialShape(boolean isStroke) {
		if (this.backgroundLayers != null && this.backgroundLayers.getNumberOfLayers() > 0) {
			if (isLollipopOrLater) {
				LayerDrawable layerDrawable = (LayerDrawable) ((InsetDrawable) this.backgroundLayers.getDrawable(0)).getDrawable();
				return (CollapsingToolbarHelper) layerDrawable.getDrawable(!isStroke ? 1 : 0);
			} else {
				return (CollapsingToolbarHelper) this.backgroundLayers.getDrawable(!isStroke ? 1 : 0);
			}
		} else {
			return null;
		}
	}

	public final void setShapeAppearance(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
		this.shapeAppearance = shapeAppearanceModel;
		// Setting a background can replace the view's padding, so the padding is read before the
		// rebuild and restored after it.
		if (isLegacyPlatform && !isUpdateSuspended) {
			int paddingStart = ViewCompat.getPaddingStart(this.button);
			int paddingTop = this.button.getPaddingTop();
			int paddingEnd = ViewCompat.getPaddingEnd(this.button);
			int paddingBottom = this.button.getPaddingBottom();
			this.updateBackground();
			ViewCompat.setPaddingRelative(this.button, paddingStart, paddingTop, paddingEnd, paddingBottom);
		} else {
			// Without a rebuild the new model is pushed into each existing layer; layers still
			// null because no background was built are skipped.
			if (this.getMaterialShape(false) != null) {
				this.getMaterialShape(false).setShapeAppearanceModel(shapeAppearanceModel);
			}

			if (this.getMaterialShape(true) != null) {
				this.getMaterialShape(true).setShapeAppearanceModel(shapeAppearanceModel);
			}

			if (this.getRippleLayer() != null) {
				this.getRippleLayer().setShapeAppearanceModel(shapeAppearanceModel);
			}
		}
	}

	public final void updateInsets(@Dimension int top, @Dimension int bottom) {
		int paddingStart = ViewCompat.getPaddingStart(this.button);
		int paddingTop = this.button.getPaddingTop();
		int paddingEnd = ViewCompat.getPaddingEnd(this.button);
		int paddingBottom = this.button.getPaddingBottom();
		int oldInsetTopDimension = this.insetTop;
		int oldInsetBottomDimension = this.insetBottom;
		this.insetBottom = bottom;
		this.insetTop = top;
		if (!isUpdateSuspended) {
			updateBackground();
		}

		// Padding moves by the change in inset: paddingTop 16 with the top inset going from 6 to
		// 10 becomes 20, so the content keeps its place inside the larger inset.
		ViewCompat.setPaddingRelative(this.button, paddingStart, paddingTop + top - oldInsetTopDimension, paddingEnd, paddingBottom + bottom - oldInsetBottomDimension);
	}

	public final void updateBackground() {
		Drawable layerDrawable;
		CollapsingToolbarHelper materialShape = new CollapsingToolbarHelper(this.shapeAppearance);
		materialShape.initFromContext(this.button.getContext());
		DrawableCompat.setTintList(materialShape, this.backgroundTint);
		if (this.tintMode != null) {
			DrawableCompat.setTintMode(materialShape, this.tintMode);
		}

		materialShape.setStroke(this.strokeWidth, this.strokeColor);
		CollapsingToolbarHelper materialShape2 = new CollapsingToolbarHelper(this.shapeAppearance);
		// The overlay has a transparent fill (tint 0) and a stroke in the surface color when
		// useSurfaceColor is set, or transparent otherwise.
		materialShape2.setTint(0);
		materialShape2.setSolidStroke(this.strokeWidth, this.useSurfaceColor ? MaterialColors.getColor(this.button, com.fenlerel.soldatra.R.attr.colorSurface) : 0);
		if (isLollipopOrLater) {
			this.rippleMask = new CollapsingToolbarHelper(this.shapeAppearance);
			// -1 sets every ARGB channel to full, so the mask is opaque across the whole shape.
			DrawableCompat.setTint(this.rippleMask, -1);
			ColorStateList colors = ColorStateUtils.toRippleColor(this.rippleColor);
			// Overlay first and fill second, the indexes getMaterialShape relies on.
			Drawable[] layers = new Drawable[]{materialShape2, materialShape};
			LayerDrawable rippleShape = new LayerDrawable(layers);
			InsetDrawable wrapper = new InsetDrawable(rippleShape, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
			RippleDrawable rippleDrawable = new RippleDrawable(colors, wrapper, this.rippleMask);
			this.backgroundLayers = rippleDrawable;
			layerDrawable = rippleDrawable;
		} else {
			ShapeAppearanceModel shapeAppearance = this.shapeAppearance;
			this.rippleMask = new ripple.ShapeAppearanceDrawable(shapeAppearance);
			ColorStateList colors = ColorStateUtils.toRippleColor(this.rippleColor);
			DrawableCompat.setTintList(this.rippleMask, colors);
			Drawable[] layers = new Drawable[]{materialShape2, materialShape, this.rippleMask};
			LayerDrawable layerList = new LayerDrawable(layers);
			this.backgroundLayers = layerList;
			layerDrawable = new InsetDrawable(layerList, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
		}

		this.button.setInternalBackground(layerDrawable);
		// Each rebuild creates fresh shapes, so elevation is applied to the new fill after it is
		// installed.
		CollapsingToolbarHelper mainShape = this.getMaterialShape(false);
		if (mainShape != null) {
			mainShape.applyElevation(this.elevation);
		}
	}

	// Reapplies the stroke to the existing fill and the surface stroke to the overlay without
	// rebuilding; nothing changes when there is no fill layer.
	public final void updateTint() {
		CollapsingToolbarHelper strokeLayer = this.getMaterialShape(false);
		CollapsingToolbarHelper maskLayer = this.getMaterialShape(true);
		if (strokeLayer != null) {
			strokeLayer.setStroke(this.strokeWidth, this.strokeColor);
			if (maskLayer != null) {
				maskLayer.setSolidStroke(this.strokeWidth, this.useSurfaceColor ? MaterialColors.getColor(this.button, com.fenlerel.soldatra.R.attr.colorSurface) : 0);
			}
		}

	}

}
