/*
 * Shrinks an image view to 60% of its measured width and height just before its first draw, then
 * unregisters itself.
 */
package app.dialog;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class ScaleOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ImageView imageView;

    public ScaleOnPreDrawListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing first keeps the layout pass from requestLayout from shrinking it again, so 200
        // by 100 becomes 120 by 60 once.
        this.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
        int measuredHeight = this.imageView.getMeasuredHeight();
        int measuredWidth = this.imageView.getMeasuredWidth();
        ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
        layoutParams.width = (int) (((float) measuredWidth) * 0.6f);
        layoutParams.height = (int) (((float) measuredHeight) * 0.6f);
        this.imageView.requestLayout();
        return true;
    }
}
