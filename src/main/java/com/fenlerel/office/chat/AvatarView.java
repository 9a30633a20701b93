/*
 * Draws a round avatar in one of three ways, chosen in onDraw: a drawable or resource set on the
 * view is drawn as usual; otherwise a photo bitmap is center-cropped into a circle; otherwise a
 * circle coloured from the name is drawn with its initials. setAvatarBitmap removes any drawable
 * so the photo path can run, and setImageDrawable and setImageResource drop the bitmap, so the
 * latest call decides what shows.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The round picture of a person or chat: the photo cut to a circle, or, while there is none, a
 * coloured circle with the initials of the contact name. A drawable or resource set on it is shown
 * as it is (icons).
 */
public class AvatarView extends AppCompatImageView {

    /**
     * The initials circle takes its colour from this palette by the name's hash, so a given name
     * always gets the same colour.
     */
    private static final int[] COLORS = {
            0xFF5C6BC0, 0xFF26A69A, 0xFFEF5350, 0xFFAB47BC, 0xFF42A5F5, 0xFFFFA726, 0xFF66BB6A, 0xFF8D6E63
    };

    @Nullable
    private String contactName;
    @Nullable
    private Bitmap avatarBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The name whose initials show while there is no photo. */
    public void setContactName(@Nullable String name) {
        contactName = name;
        invalidate();
    }

    @Nullable
    public String getContactName() {
        return contactName;
    }

    /** The photo, cut to a circle; null shows the initials. */
    public void setAvatarBitmap(@Nullable Bitmap bitmap) {
        avatarBitmap = bitmap;
        // Calls super so the override below does not null the bitmap just stored; with no
        // drawable, onDraw reaches the photo path.
        super.setImageDrawable(null);
        invalidate();
    }

    @Override
    public void setImageBitmap(@Nullable Bitmap bm) {
        setAvatarBitmap(bm);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        avatarBitmap = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        avatarBitmap = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An icon set through setImageDrawable or setImageResource is drawn by the standard
        // ImageView code.
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f;
        // Before layout the size is zero, so nothing is drawn.
        if (r <= 0) {
            return;
        }
        if (avatarBitmap != null) {
            BitmapShader shader = new BitmapShader(avatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix m = new android.graphics.Matrix();
            // Center-crop: the larger factor makes the bitmap cover the view. For a 100x100 view
            // and a 200x100 bitmap, scale = max(0.5, 1) = 1 and x shifts by (100-200)/2 = -50, so
            // the middle 100 pixels show.
            float scale = Math.max(w / avatarBitmap.getWidth(), h / avatarBitmap.getHeight());
            m.setScale(scale, scale);
            m.postTranslate((w - avatarBitmap.getWidth() * scale) / 2f, (h - avatarBitmap.getHeight() * scale) / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
            // Clears the shader so the plain colour fill on the initials path is not covered by an
            // old photo.
            paint.setShader(null);
            return;
        }
        String name = contactName != null ? contactName.trim() : "";
        // Masking the sign bit keeps the index non-negative; an empty name has hash 0 and gets the
        // first colour.
        paint.setColor(COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        String initials = initialsOf(name);
        if (!TextUtils.isEmpty(initials)) {
            textPaint.setTextSize(r * 0.8f);
            // Ascent is negative and descent positive, so this places the baseline to center the
            // glyphs vertically at h/2.
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(initials, w / 2f, y, textPaint);
        }
    }

    /** "Ann Lee" gives "AL", "ann" gives "A". */
    public static String initialsOf(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Only the first two words count, so "Ann Marie Lee" gives "AM"; appendCodePoint keeps a
        // character outside the basic plane whole.
        String[] parts = name.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty() && sb.length() < 2) {
                sb.appendCodePoint(p.codePointAt(0));
            }
        }
        return sb.toString().toUpperCase();
    }
}
