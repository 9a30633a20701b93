/*
 * Text view that reads start, end, top and bottom drawable resource ids from its own styleable
 * attributes and sets them as compound drawables at construction. The static helper does the work
 * and can be applied to any TextView given its attribute set.
 */
package ui.text;

import com.fenlerel.soldatra.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

public class CompoundDrawableTextView extends AppCompatTextView {
    public CompoundDrawableTextView(Context context,
                                    @Nullable AttributeSet attrs) {
        // Uses the platform textViewStyle as the default style, as a plain TextView inflated from
        // XML would.
        this(context, attrs, android.R.attr.textViewStyle);
    }
    public CompoundDrawableTextView(Context context,
                                    @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCompoundDrawables(context, attrs, this);
    }
    public static void applyCompoundDrawables(Context context,
                                        AttributeSet attrs,
                                        TextView textView) {
        // Nothing is read or changed when any argument is null, such as for a view built in code
        // without attributes.
        if (context == null ||
            attrs == null ||
            textView == null) {
            return;
        }
        final TypedArray tArray = context.obtainStyledAttributes(
                attrs, R.styleable.CompoundDrawableTextView);
        // Indices follow the R.styleable.CompoundDrawableTextView order: bottom 0, start 1, end 2, top
        // 3. -1 marks an absent attribute.
        final int drawableStart =
                tArray.getResourceId(
                        1, -1);
        final int drawableEnd =
                tArray.getResourceId(
                        2, -1);
        final int drawableBottom =
                tArray.getResourceId(
                        0, -1);
        final int drawableTop =
                tArray.getResourceId(
                        3, -1);

        // AppCompatResources also loads vector drawables on older platform versions.
        final Drawable dStart = drawableStart != -1 ?
                AppCompatResources.getDrawable(context, drawableStart) : null;
        final Drawable dEnd = drawableEnd != -1 ?
                AppCompatResources.getDrawable(context, drawableEnd) : null;
        final Drawable dBottom = drawableBottom != -1 ?
                AppCompatResources.getDrawable(context, drawableBottom) : null;
        final Drawable dTop = drawableTop != -1 ?
                AppCompatResources.getDrawable(context, drawableTop) : null;

        // The start drawable fills the left slot and the end drawable the right slot; each
        // drawable's bounds come from its intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(dStart, dTop, dEnd, dBottom);
        // Returns the TypedArray to the framework once all four ids have been read.
        tArray.recycle();
    }
}
