/*
 * Supplies FastScrollController with the scroller's two views: a rounded bubble from
 * createTitleView and a 6 by 48 dp handle from createContentView, both in the primary colour. The
 * animator from createPrimary switches the bubble's visibility and the active flag together, so
 * the controller's show and hide calls reveal or conceal the bubble. Only createTitleView assigns
 * bubble, so the animator's methods and getTitleView rely on it having run first.
 */
package fastscroll;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.fastscroll.FastScrollController;
import app.ui.fastscroll.ScrollAnimator;

import com.fenlerel.android.ui.NestedScrollingRecyclerView.GenericScrollListener;
import com.fenlerel.soldatra.R;

import navigation.BrowserView;

/**
 * The handle and the section bubble of a folder list's fast scroller; the bubble shows while the
 * handle is dragged. It is made for one list, with that list's scroll listener and host.
 */
public final class FastScrollViewProvider extends FastScrollController {
    public final GenericScrollListener listener;
    public final BrowserView container;
    public TextView bubble;
    /**
     * True while the handle is being dragged.
     */
    public boolean active;

    public FastScrollViewProvider(GenericScrollListener listener, BrowserView container) {
        this.listener = listener;
        this.container = container;
    }

    /**
     * Converts density-independent pixels to pixels through view's display metrics, not the
     * parent's, so view must be set before any create method runs; the cast truncates, e.g. 44 dp
     * at density 2.0 gives 88 px.
     */
    public final int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }

    @Override
    public View createTitleView(ViewGroup parent) {
        bubble = new TextView(parent.getContext());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(44));
        background.setColor(ContextCompat.getColor(parent.getContext(), R.color.ms_primaryColor));
        bubble.setBackground(background);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(0xFFFFFFFF);
        bubble.setPadding(dp(16), dp(8), dp(16), dp(8));
        // The bubble starts hidden and appears only when the animator's show runs.
        bubble.setVisibility(View.INVISIBLE);
        bubble.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return bubble;
    }

    @Override
    public TextView getTitleView() {
        return bubble;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View handle = new View(parent.getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(4));
        shape.setColor(ContextCompat.getColor(parent.getContext(), R.color.ms_primaryColor));
        handle.setBackground(shape);
        handle.setLayoutParams(new LinearLayout.LayoutParams(dp(6), dp(48)));
        return handle;
    }

    @Override
    public ScrollAnimator createPrimary() {
        return new ScrollAnimator() {
            @Override
            public void show() {
                // Setting active here and clearing it in hide keeps the drag flag matched to the
                // bubble's visibility.
                active = true;
                bubble.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide() {
                active = false;
                bubble.setVisibility(View.INVISIBLE);
            }

            @Override
            public void cancelAnimations() {
                // Cancelling and disposing both hide the bubble at once, since there is no
                // animation to stop; reset shows it again.
                hide();
            }

            @Override
            public void dispose() {
                hide();
            }

            @Override
            public void reset() {
                show();
            }
        };
    }

    @Override
    public ScrollAnimator createSecondary() {
        // There is no secondary animator, so only the bubble is animated.
        return null;
    }

    /**
     * The bubble's offset from the handle: centred on it.
     */
    @Override
    public int getBubbleOffset() {
        // Half the bubble's height centres it on the handle, e.g. a 60 px bubble gives 30; before
        // createTitleView runs, the offset is 0.
        return bubble == null ? 0 : bubble.getHeight() / 2;
    }
}
