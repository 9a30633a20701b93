/*
 * Shows a focusable popup anchored to a view, wrapping the caller's content in a height-governed
 * container so that its height can be capped. showAnchored registers a PositionListener on the
 * anchor's root view and calls positionPopup. positionPopup computes x, y and maxAvailableHeight
 * from the anchor, the parent view and the visible display frames, then shows or updates the
 * window. showAtLocation and the five-argument update first run updateHeight, which measures the
 * content without limits and picks WRAP_CONTENT or the capped height. Padding from the background
 * drawable is folded into sizes and positions, and dismiss unregisters the listener and notifies a
 * Lifecycle2 host.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;

public final class DropDownPopup extends PopupWindow implements HeightGovernedView.HeightChangeListener {
    /**
     * Gravity flags from showAnchored; positionPopup, tryBeginShow and the four-argument update
     * all test them bitwise.
     */
    public int gravity;
    public View anchor = null;
    public View parentView = null;
    public PopupWindow.OnDismissListener dismissListener = null;
    public View.OnLayoutChangeListener layoutListener;
    public ViewGroup container;
    /**
     * Recomputed on every positionPopup call and read by updateHeight to decide between wrapping
     * and capping the popup height.
     */
    public int maxAvailableHeight = Integer.MAX_VALUE;
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Filled from the background drawable's padding in setBackgroundDrawable and subtracted or
     * added in height, width and position calculations.
     */
    public Rect padding = new Rect();
    /**
     * Nothing shown clears this flag once tryBeginShow sets it. While set, updateHeight always
     * wraps content and positionPopup measures from the top of the visible frame.
     */
    public boolean aboveAnchor = false;
    public View contentView;
    /**
     * Copy of the configuration seen at the previous updateHeight, used only to detect an
     * orientation change.
     */
    public Configuration lastConfiguration;

    /**
     * Starts as WRAP_CONTENT (-2), so the centring step in positionPopup, which needs a positive
     * value, is skipped until tryBeginShow stores a real offset.
     */
    public int verticalOffset = ViewGroup.LayoutParams.WRAP_CONTENT;

    public DropDownPopup(View anchor, View parentView) {
        // No content view and zero size at first; the last argument makes the window focusable.
        super(null, 0, 0, true);
        this.anchor = anchor;
        this.parentView = parentView;
        WindowManager wm = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The display density from these metrics gives the 5dp bottom margin in positionPopup.
        wm.getDefaultDisplay().getMetrics(metrics);

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        TypedValue attr = new TypedValue();
        Context context = this.anchor == null ? null : this.anchor.getContext();
        context.getTheme().resolveAttribute(R.attr.dropdown_bg, attr, true);

        // Goes through the overridden setBackgroundDrawable, so the drawable's padding is copied
        // into the padding field.
        setBackgroundDrawable(DialogUtils.getDrawable(null, attr.resourceId));
        setElevation(DimensionUtils.dpToPixels(10.0F));

        // The platform keeps this internal listener, while the overridden setOnDismissListener
        // only stores the caller's listener for it to forward to.
        super.setOnDismissListener(internalDismissListener);
    }

    public final void updateHeight() {
        Context context = anchor == null ? null : anchor.getContext();
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        // Runs before measuring; a changed orientation dismisses the popup instead of resizing it.
        dismissIfOrientationChanged(configuration);

        int paddingHeight = 0;
        if (padding != null)
            paddingHeight = padding.top + padding.bottom;

        // Measure the unconstrained content height, then restore the last measure specs
        HeightGovernedView view = (HeightGovernedView) container;
        // Saved so that the container's earlier measured size can be put back after the
        // unconstrained probe.
        int w = view.getLastMeasureSpecWidth();
        int h = view.getLastMeasureSpecHeight();
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = container.getMeasuredHeight();
        container.measure(w, h);

        // Example: maxAvailableHeight 800 and vertical padding 16 give a threshold of 784. Content
        // measuring 700 wraps, while content measuring 900 gets height 800, which setHeight turns
        // into a container cap of 784.
        if (aboveAnchor || measuredHeight < maxAvailableHeight - paddingHeight)
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            setHeight(maxAvailableHeight);
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        updateHeight();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public final void update(int x, int y, int width, int height, boolean force) {
        updateHeight();
        // The height argument is ignored; the height just chosen by updateHeight is passed on
        // instead.
        super.update(x, y, width, getHeight(), force);
    }

    /**
     * Switches the popup to its above-anchor placement once and reports whether it did. With
     * bottom gravity, or when the popup is already above the anchor, it returns false and changes
     * nothing.
     */
    public final boolean tryBeginShow(int yoffset) {
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
            return false;

        if (!aboveAnchor) {
            aboveAnchor = true;
            this.verticalOffset = yoffset;
            if (layoutListener != null)
                layoutListener.onLayoutChange(null, 0,0,0,0, 0,0,0,0);
            return true;
        }

        return false;
    }

    public final void dismissIfOrientationChanged(Configuration current) {
        // On the first call there is nothing to compare, so the configuration is only recorded.
        if (lastConfiguration != null &&
                lastConfiguration.orientation != current.orientation)
            dismiss();
        // Copied so later changes to the caller's Configuration object cannot affect the next
        // comparison.
        lastConfiguration = new Configuration(current);
    }

    public final void showAnchored(int gravity, int yOffset) {
        PositionListener listener = new PositionListener(this, gravity, yOffset);

        this.gravity = gravity;
        // Any error while registering or showing is handed to Debug.assertCause instead of
        // propagating to the caller.
        try {
            layoutListener = listener;
            anchor.getRootView().addOnLayoutChangeListener(layoutListener);
            // Offsets are applied later by PositionListener on every root layout change, so the
            // popup follows the anchor after it is first shown.
            positionPopup(gravity, 0, yOffset, true);
            Context context = anchor.getContext();
            if (context instanceof Lifecycle2)
                ((Lifecycle2) context).onPopupShown();
        } catch (Throwable error) {
            Debug.assertCause(error);
        }
    }

    @Override
    public final void dismiss() {
        // Removing the listener first stops later layout passes from repositioning a popup that is
        // being dismissed.
        if (layoutListener != null) {
            anchor.getRootView().removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }

        if (container != null)
            ((HeightGovernedView) container).setChildHeightChangeListener(null);

        Context context = anchor.getContext();
        if (context instanceof Lifecycle2)
            ((Lifecycle2) context).onPopupDismissed();

        super.dismiss();
    }

    /**
     * Computes window coordinates from the gravity flags, each adding its part to xPos or yPos. It
     * also caps the container height and either shows the window or moves it through the
     * four-argument update.
     */
    public final void positionPopup(int gravity, int xOffset, int yOffset, boolean invokePopup) {
        Rect anchorLocation = new Rect();
        int[] location = new int[2];
        int[] parentViewLocation = new int[2];
        int[] absoluteLocation = new int[2];

        anchor.getLocationInWindow(location);
        anchor.getLocationOnScreen(absoluteLocation);
        // Horizontal offset between window and screen coordinates; it is non-zero only when the
        // window itself is shifted on screen.
        int xFix = absoluteLocation[0] - location[0];

        anchorLocation.top = location[1];
        anchorLocation.left = location[0];

        int ancHeight = anchor.getHeight();
        int ancWidth = anchor.getWidth();

        anchorLocation.bottom = anchorLocation.top + ancHeight;
        anchorLocation.right = anchorLocation.left + ancWidth;

        Rect windowVisibleDisplayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        // When the anchor covers the whole visible frame, the frame replaces the anchor rectangle
        // for the horizontal math.
        if (anchorLocation.contains(windowVisibleDisplayFrame)) {
            anchorLocation = windowVisibleDisplayFrame;
        }

        Rect absLocation = new Rect();
        Rect absVisible = new Rect();
        parentView.getWindowVisibleDisplayFrame(absVisible);
        parentView.getLocationInWindow(parentViewLocation);
        absLocation.left = parentViewLocation[0];
        absLocation.top = parentViewLocation[1];
        absLocation.bottom = absLocation.top + parentView.getRootView().getHeight();
        absLocation.right = absLocation.left + parentView.getRootView().getWidth();

        // absLocation.top equals parentViewLocation[1], so this works out to the root view's
        // height; likewise the width below is the root width.
        int remainHeight = absLocation.bottom - parentViewLocation[1];
        int remainWidth = absLocation.right - absLocation.left;

        if (xFix != 0) {
            if (parentViewLocation[0] == 0)
                xFix += absLocation.right;
            else
                xFix = absoluteLocation[0] - parentViewLocation[0];
        }

        int xPos = 0, yPos = 0;
        maxAvailableHeight = remainHeight;
        boolean canBeAbove = aboveAnchor;

        // Bottom gravity measures from the anchor's bottom up to the area's bottom. Example: root
        // height 2000, visible top 50, visible bottom 1900 and yOffset 0 give 2000 - 50 - 0 - 100
        // = 1850.
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            yPos += (absLocation.bottom - anchorLocation.bottom);
            if (padding != null)
                yPos -= padding.bottom;
            int height = remainHeight - absVisible.top - yOffset - (absLocation.bottom - absVisible.bottom);
            maxAvailableHeight = height;
        }

        // Aligns the popup's right edge with the anchor's right edge, correcting for padding and
        // window shift.
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            xPos += (absLocation.left + remainWidth) - (anchorLocation.left + ancWidth);
            if (padding != null)
                xPos -= padding.right;
            xPos -= xFix;
        }
        // Below the anchor by default; in above mode it starts at the visible frame's top and the
        // available height shrinks by the space above the parent view.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            int anchorBottom = anchorLocation.top + ancHeight;
            if (canBeAbove) {
                yPos += absVisible.top;
                maxAvailableHeight -= (absVisible.top - (absoluteLocation[1] - parentViewLocation[1]));
            } else {
                yPos += anchorBottom;
            }
            if (padding != null)
                yPos -= padding.top;
            int height = maxAvailableHeight - yOffset - absLocation.top;
            maxAvailableHeight = height;
            // Keeps a 5dp gap at the bottom; at density 2.0 that is 10 pixels.
            maxAvailableHeight -= (int) (metrics.density * 5.0F);
            if (!canBeAbove)
                maxAvailableHeight -= anchorBottom;
            if (verticalOffset > 0 && canBeAbove) {
                // Example: maxAvailableHeight 1000, verticalOffset 400 and yOffset 0 give an
                // offset of 300. With anchorBottom 500 and visible top 50, diff is 450, so yPos
                // grows by 300. canBeAbove stays true, and the left branch then shifts x past the
                // anchor.
                int offset = (maxAvailableHeight - verticalOffset) / 2 - yOffset;
                int diff = anchorBottom - absVisible.top;
                canBeAbove = diff > offset;
                yPos += Math.min(diff, offset);
            }
        }

        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            xPos += absLocation.left + anchorLocation.left;
            if (padding != null)
                xPos -= padding.left;
            if (canBeAbove)
                xPos += anchorLocation.right - anchorLocation.left;
        }

        // Caps the container to the space found and clamps x to 0 through the limit. Example:
        // frame width 1080, container width 400, xOffset 0 and padding 20+20 give a limit of 640,
        // so an xPos of 700 becomes 640 and -30 becomes 0.
        if (container != null) {
            int paddingHeight = padding != null ?
                    (padding.top + padding.bottom) : 0;
            int height = maxAvailableHeight - paddingHeight;
            HeightGovernedView view = (HeightGovernedView) container;
            view.setMaxGovernedHeight(height);
            int width = windowVisibleDisplayFrame.width() - view.getWidth() - xOffset;
            width -= padding.left + padding.right;
            xPos = Math.max(0, Math.min(xPos, width));
        }

        if (!invokePopup) {
            // Calls the four-argument override below, not the five-argument one, so updateHeight
            // is not run on this path.
            update(xOffset + xPos, yOffset + yPos, -1, -1);
            return;
        }
        showAtLocation(anchor, gravity, xOffset + xPos, yOffset + yPos);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public final void update(int x, int y, int w, int h) {
        // On API level N, or with right gravity, this does nothing, and the popup keeps its
        // current position and size.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N &&
                (gravity & Gravity.RIGHT) != Gravity.RIGHT)
            super.update(x, y, w, h);
    }

    @Override
    public final void setContentView(View view) {
        contentView = view;
        if (view != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // wrapContent is a final field set to true, so the GovernedLinearLayout branch is the
            // one taken.
            if (wrapContent) {
                container = new GovernedLinearLayout(view.getContext());
                ((GovernedLinearLayout) container).setChildHeightChangeListener(this);
                container.setLayoutParams(params);
                ((GovernedLinearLayout) container).addView(view);
                super.setContentView(container);
            } else {
                container = new GovernedScrollView(view.getContext());
                ((GovernedScrollView) container).setChildHeightChangeListener(this);
                container.setLayoutParams(params);
                ((GovernedScrollView) container).addView(view);
                super.setContentView(container);
            }
        } else {
            container = null;
            super.setContentView(null);
        }
    }

    @Override
    public final View getContentView() {
        // Returns the view the caller supplied, not the governed container actually installed in
        // the window.
        return contentView;
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    public PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public final void onDismiss() {
            // Read at dismiss time, so a listener set after the popup is shown is still called; a
            // null listener is skipped.
            PopupWindow.OnDismissListener listener = dismissListener;
            if (listener != null)
                listener.onDismiss();
        }
    };

    @Override
    public final void setHeight(int height) {
        // Positive heights cap the container at the height minus the vertical padding.
        // Non-positive values such as WRAP_CONTENT or MATCH_PARENT are passed through unchanged.
        if (getHeight() != height) {
            if (container != null) {
                int contentHeight = 0;
                if (padding != null && height > 0)
                    contentHeight = padding.top + padding.bottom;
                if (height > 0)
                    ((HeightGovernedView) container).setMaxGovernedHeight(height - contentHeight);
                else
                    ((HeightGovernedView) container).setMaxGovernedHeight(height);
            }
            super.setHeight(height);
        }
    }

    @Override
    public final void setWidth(int width) {
        // Positive widths grow by the horizontal padding, so 300 with padding 8+8 becomes 316;
        // special negative sizes pass through.
        if (padding != null && width > 0)
            super.setWidth(width + padding.left + padding.right);
        else
            super.setWidth(width);
    }

    @Override
    public final void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Copies the drawable's insets into the shared padding rectangle used by the sizing and
        // positioning code.
        background.getPadding(padding);
    }

    /**
     * Implemented by a host Context that wants to know when the popup is shown or dismissed.
     */
    public interface Lifecycle2 {
        void onPopupShown();
        void onPopupDismissed();
    }

    @NonNull
    public final DialogInterface dialogInterface = new DialogInterface() {
        @Override
        public final void cancel() {
            DropDownPopup.this.dismiss();
        }

        @Override
        public final void dismiss() {
            DropDownPopup.this.dismiss();
        }
    };

    public final boolean wrapContent = true;
}
