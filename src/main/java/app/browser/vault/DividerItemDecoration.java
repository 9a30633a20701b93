/*
 * Draws a theme-provided divider after every RecyclerView item except the last. The constructor
 * reads the listDivider drawable from the theme and sets orientation 1 (vertical). getItemOffsets
 * reserves the divider's intrinsic height below each item, or its width to the right for any other
 * orientation. onDraw paints the divider into exactly that reserved strip, so both methods must
 * skip the same item. When the theme gives no divider drawable, no space is reserved and nothing
 * is drawn.
 */
package app.browser.vault;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single-attribute array, so obtainStyledAttributes returns the listDivider drawable at index
     * 0.
     */
    public static final int[] ATTRS = { android.R.attr.listDivider };

    /**
     * Scratch rectangle reused for each child's decorated bounds during onDraw, so no rectangle is
     * allocated per child per frame.
     */
    public final Rect bounds = new Rect();
    public Drawable divider;
    /**
     * 1 lays dividers under items; any other value lays them to the right of items.
     */
    public int orientation;

    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        if (divider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        // The TypedArray must be recycled after reading; the drawable already taken from it stays
        // usable.
        styledAttributes.recycle();
        orientation = 1;
    }
    @Override
    public void getItemOffsets(final Rect rect, final View view, final RecyclerView recyclerView, final RecyclerView.State state) {
        final int itemCount = recyclerView.getAdapter().getItemCount();
        final int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        // The last adapter position gets no offset. Example: with 5 items, position 4 gets 0,0,0,0
        // while positions 0 to 3 get the divider height as their bottom inset.
        if (this.divider != null && childAdapterPosition != itemCount - 1) {
            if (this.orientation == 1) {
                rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
            }
            else {
                rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
            }
        }
        else {
            rect.set(0, 0, 0, 0);
        }
    }
    @Override
    public void onDraw(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.State state) {
        if (recyclerView.getLayoutManager() == null || this.divider == null) {
            return;
        }
        if (this.orientation == 1) {
            canvas.save();
            int left;
            int right;
            // With clipToPadding, dividers span only the padded width and drawing is clipped to
            // the content area, so nothing is painted over the padding.
            if (recyclerView.getClipToPadding()) {
                left = recyclerView.getPaddingLeft();
                right = recyclerView.getWidth() - recyclerView.getPaddingRight();
                canvas.clipRect(left, recyclerView.getPaddingTop(), right, recyclerView.getHeight() - recyclerView.getPaddingBottom());
            }
            else {
                left = 0;
                right = recyclerView.getWidth();
            }
            final int itemCount = recyclerView.getAdapter().getItemCount();
            for (int childCount = recyclerView.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = recyclerView.getChildAt(i);
                if (recyclerView.getChildAdapterPosition(child) != itemCount - 1) {
                    recyclerView.getDecoratedBoundsWithMargins(child, this.bounds);
                    // Adding translationY keeps the divider attached to a child that is moving in
                    // an animation. The divider fills the last intrinsic-height pixels of the
                    // decorated bounds, which is the strip reserved in getItemOffsets.
                    final int bottom = Math.round(child.getTranslationY()) + this.bounds.bottom;
                    this.divider.setBounds(left, bottom - this.divider.getIntrinsicHeight(), right, bottom);
                    this.divider.draw(canvas);
                }
            }
            canvas.restore();
        }
        else {
            canvas.save();
            int bottom;
            int top;
            if (recyclerView.getClipToPadding()) {
                final int paddingTop = recyclerView.getPaddingTop();
                bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                canvas.clipRect(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getWidth() - recyclerView.getPaddingRight(), bottom);
                top = paddingTop;
            }
            else {
                top = 0;
                bottom = recyclerView.getHeight();
            }
            final int itemCount = recyclerView.getAdapter().getItemCount();
            for (int childCount = recyclerView.getChildCount(), j = 0; j < childCount; ++j) {
                final View child = recyclerView.getChildAt(j);
                if (recyclerView.getChildAdapterPosition(child) != itemCount - 1) {
                    // Mirrors the vertical case: the divider fills the rightmost intrinsic-width
                    // pixels of the decorated bounds, shifted by translationX.
                    recyclerView.getLayoutManager().getDecoratedBoundsWithMargins(child, this.bounds);
                    final int right = Math.round(child.getTranslationX()) + this.bounds.right;
                    this.divider.setBounds(right - this.divider.getIntrinsicWidth(), top, right, bottom);
                    this.divider.draw(canvas);
                }
            }
            canvas.restore();
        }
    }
}
