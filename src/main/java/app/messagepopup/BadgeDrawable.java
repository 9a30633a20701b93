package app.messagepopup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;

/**
 * Renders a dot-style badge with an optional text on top of it
 */
public final class BadgeDrawable extends Drawable {
    /**
     * The actual drawn badge
     */
    public Drawable icon;

    /**
     * The textual part of the badge
     */
    public String text;

    /**
     * Whether this badge is visible or not
     */
    public boolean visible;

    /**
     * Whether the text on this badge should be displayed or not
     */
    public boolean textVisible;

    /**
     * Used on drawing to store the size of the text
     */
    public Rect textBounds = new Rect();

    /**
     * The size and position of the actual badge
     */
    public Rect badgeBounds = new Rect();

    /**
     * Android context
     */
    public Context context;

    /**
     * The badge icon resource
     */
    public int iconResId;

    /**
     * The paint use to draw the text
     */
    public Paint paint;

    /**
     * Cached drawable bounds; null until the layout is computed on the next draw
     */
    public Rect bounds;

    /**
     * The textual part's position on the image's canvas
     */
    public int textX, textY;

    /**
     * The size of the text in the badge
     */
    public float textSize;

    /**
     * Text padding from the badge's borders
     */
    public float padding;

    /**
     * Creates a BadgeDrawable and pre-initializes some of it's resources
     *
     * @param context Android context
     */
    public BadgeDrawable(final Context context) {
        // The icon and text sizes are read from dimension resources once, so later resource
        // changes need a new instance.
        this.context = context;
        this.iconResId = R.drawable.red_dot_indicator;
        this.textSize = context.getResources().getDimension(R.dimen.badge_text_size);
        this.padding = context.getResources().getDimension(R.dimen.badge_padding);
        this.text = "";
        this.visible = true;
        this.textVisible = true;

        // Text is centred horizontally, so textX is the middle of the text, not its left edge.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getFontMetrics();

        // The icon is loaded only for a nonzero resource id; draw relies on it being loaded.
        if (iconResId != 0)
            icon = DialogUtils.getDrawable(this.context, iconResId);
    }

    /**
     * Forces the badge layout to be recomputed on the next draw
     */
    public final void resetBounds() {
        // Clearing the cached bounds makes the next draw measure the text and place the icon
        // again. Call this after changing text, size or bounds.
        bounds = null;
        invalidateSelf();
    }

    /**
     * Draw method of badge, it is used to compute the icon position in it's parent
     * and to render the icon by it's size
     *
     * @param canvas The {@link android.graphics.Canvas} to draw it's lines
     */
    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Layout runs only while bounds is null. Later changes to text or drawable bounds are
        // ignored until resetBounds is called.
        if (bounds == null) {
            bounds = getBounds();

            float width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;
            // For a 40x48 drawable: ((min(40, 48) / 2) - 1) / 2 = 9.5.
            float radius = ((Math.min(width, height) / 2) - 1) / 2;
            paint.getTextBounds(text, 0, text.length(), textBounds);

            float textHeight = textBounds.bottom - textBounds.top;
            float textWidth = textBounds.right - textBounds.left;
            float maxTextWidth = (Math.max(textWidth, textHeight) / 2) - 1;
            float textRadius = maxTextWidth / 2;
            // The text is placed near the top-right corner, offset by the corner radius and half
            // the text size.
            float putativeX = width - radius - 1 + 0 + textRadius;
            float putativeY = textHeight / 2 + (radius + 1 + 0) - textRadius;

            // The int casts truncate toward zero, so the text can move by up to one pixel.
            textX = (int) putativeX;
            textY = (int) putativeY;

            // A single character gets a square box, so its badge is as wide as it is tall.
            if (text.length() == 1) {
                textHeight = Math.max(textWidth, textHeight);
                textWidth = textHeight;
            }

            // textX is the centre, so the width is split evenly. For textX 30, width 10 and
            // padding 4, left is 21 and right is 39.
            badgeBounds.left = (int) (textX - textWidth / 2 - padding);
            badgeBounds.right = (int) (textX + textWidth / 2 + padding);
            // textY is the text baseline, so the box extends upward by the text height and
            // downward only by the padding.
            badgeBounds.top = (int) (textY - textHeight - padding);
            badgeBounds.bottom = (int) (textY + padding);

            icon.setBounds(badgeBounds);
        }

        // The layout is still computed while hidden, so it is ready once visible is set again.
        if (!visible)
            return;

        icon.draw(canvas);

        if (textVisible) {
            canvas.drawText(text, textX, textY, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @NonNull
    @Override
    public ConstantState getConstantState() {
        return new ConstantState() {
            @Override
            public int getChangingConfigurations() {
                return 0;
            }

            @NonNull
            @Override
            public Drawable newDrawable() {
                return BadgeDrawable.this;
            }
        };
    }
}
