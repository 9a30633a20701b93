/*
 * Base for the pieces of a fast scroller that a subclass supplies: title and content views, a
 * bubble offset and up to two ScrollAnimators. The animators are created on first request through
 * createPrimary and createSecondary and then cached. Either factory may return null, and show and
 * cancelAnimators skip a null animator. getContext reads from the view field, so view must be
 * assigned before it is called.
 */
package app.ui.fastscroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

public abstract class FastScrollController {

    public ScrollAnimator primary;
    public ScrollAnimator secondary;
    public FastScrollerBase view;

    public abstract View createTitleView(ViewGroup container);
    public abstract TextView getTitleView();

    public abstract View createContentView(ViewGroup container);
    @Nullable
    public abstract ScrollAnimator createPrimary();
    @Nullable
    public abstract ScrollAnimator createSecondary();

    public abstract int getBubbleOffset();

    /**
     * A null result from createPrimary is not cached, so createPrimary is asked again on each
     * later request.
     */
    public final ScrollAnimator getPrimaryAnimator() {
        if (primary == null)
            primary = createPrimary();
        return primary;
    }
    /**
     * Same lazy rule as getPrimaryAnimator, applied to secondary.
     */
    public final ScrollAnimator getSecondaryAnimator() {
        if (secondary == null) secondary = createSecondary();
        return secondary;
    }

    public final Context getContext() { return view.getContext(); }

    /**
     * Only resets both animators; no animation is started here.
     */
    public void show() {
        if (getPrimaryAnimator() != null)
            getPrimaryAnimator().reset();
        if (getSecondaryAnimator() != null)
            getSecondaryAnimator().reset();
    }

    public void cancelAnimators() {
        if (getPrimaryAnimator() != null)
            getPrimaryAnimator().cancelAnimations();
        if (getSecondaryAnimator() != null)
            getSecondaryAnimator().cancelAnimations();
    }
}
