package com.fenlerel.android.ui.fab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.AnchoredBottomBehavior;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import navigation.FabMenuHost;

import app.util2.DimensionUtils;

/**
 * Keeps the floating menu above contentView and moves it with the app bar and snackbars via
 * FabBottomBehavior. menu and fabView must be set before margins are updated.
 */
public final class FabController {
    /**
     * Read when the class loads, so BaseApplication must be available before first use.
     */
    public static final int fabNewMargin = (int) BaseApplication.get().getResources().getDimension(R.dimen.fb_fab_new_margin);
    public View aboveView;
    public ObjectAnimator hideAnimator;
    public MenuItem selectedItem;
    /** The fragment whose FAB menu is shown; it gets the menu callbacks. */
    public FabMenuHost host;
    /** Gets the presses of a FAB that has no menu to expand. */
    public Listener listener;
    public View contentView;
    public ObjectAnimator showAnimator;
    public FabBottomBehavior behavior;
    public MSFloatingActionsMenu menu;
    /** The FAB's outer view and the coordinator that lays it out. */
    public View fabView;
    public ViewGroup coordinator;
    /** Shown behind the expanded menu; a press collapses the menu. */
    public View overflowButton;
    public VisibilityCheck checker;
    public View hiddenView;
    public ViewGroup container;
    /** Whether the FAB is shown. */
    public boolean visible = false;
    public View anchorView;

    public interface VisibilityCheck {
        boolean isVisible();
    }

    public interface Listener {
        /** A press on the FAB itself; true when it was handled. */
        boolean onFabClicked();
    }

    public FabController(@Nullable View anchor, @NonNull View content, @Nullable View aboveView) {
        this.anchorView = anchor;
        this.contentView = content;
        this.aboveView = aboveView;
        if (aboveView != null) {
            // Any layout change of aboveView recomputes the menu position.
            aboveView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override // android.view.View.OnLayoutChangeListener
                public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    FabController.this.updateLayout();
                }
            });
        }
        this.showAnimator = new ObjectAnimator();
        this.hideAnimator = new ObjectAnimator();
        // Fades in over 150 ms and out over 50 ms.
        this.showAnimator.setDuration(150L);
        this.hideAnimator.setDuration(50L);
        this.showAnimator.setProperty(View.ALPHA);
        this.hideAnimator.setProperty(View.ALPHA);
        this.showAnimator.setFloatValues(0.0f, 1.0f);
        this.hideAnimator.setFloatValues(1.0f, 0.0f);
        this.hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public final void onAnimationStart(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public final void onAnimationEnd(Animator animation) {
                // Only a hide that runs to its end makes hiddenView gone. A cancelled hide leaves
                // it as it is.
                if (FabController.this.hiddenView != null) {
                    FabController.this.hiddenView.setVisibility(View.GONE);
                    VisibilityCheck checker = FabController.this.checker;
                }
            }

            @Override // android.animation.Animator.AnimatorListener
            public final void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        this.behavior = new FabBottomBehavior();
    }

    public final void updateLayout() {
        View content = this.contentView;
        View fabAnchor = this.anchorView;
        int contentHeight = content.getHeight();
        // The anchor's parent must be a CoordinatorLayout. The behavior is installed only when
        // none is set, so an existing one is never replaced.
        CoordinatorLayout.LayoutParams paramsAnch = (CoordinatorLayout.LayoutParams) fabAnchor.getLayoutParams();
        if (paramsAnch.getBehavior() == null) {
            paramsAnch.setBehavior(this.behavior);
            fabAnchor.setLayoutParams(paramsAnch);
        }
        FabBottomBehavior b = this.behavior;
        // updateMargins takes contentView's height directly whenever contentView is set.
        b.anchorOffset = contentHeight;
        b.updateMargins();
    }

    /**
     * Lays the FAB out again once it is made visible.
     */
    public final void updateVisibility() {
        if (visible && menu != null && anchorView != null) {
            updateLayout();
        }
    }

    /**
     * Ends what the current menu shows before the views are replaced: the menu collapses (at once
     * when immediately is true) and the overflow animations stop.
     */
    public final void detach(boolean immediately) {
        showAnimator.cancel();
        hideAnimator.cancel();
        if (menu != null && menu.expanded) {
            menu.collapse(immediately);
        }
    }

    public final void updateElevation(boolean selected) {
        if (this.aboveView == null) {
            return;
        }
        // Elevation is 100 when selected and 0 otherwise, converted by DimensionUtils.toPixels.
        // Without aboveView, nothing happens.
        int elevation = DimensionUtils.toPixels(selected ? 100.0f : 0.0f);
        ViewCompat.setElevation(this.aboveView, elevation);
    }

    public final class FabBottomBehavior extends AnchoredBottomBehavior {
        public int appBarHeight;
        public int appBarTop;
        public Snackbar.SnackbarLayout snackbarView;
        public boolean useScrollOffset;

        public FabBottomBehavior() {
            this.appBarTop = 0;
            this.appBarHeight = 0;
            this.useScrollOffset = false;
        }

        public final void updateMargins() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) FabController.this.menu.getLayoutParams();
            float snackbarOffset = 0.0f;
            Snackbar.SnackbarLayout snackbarLayout = this.snackbarView;
            // Only a visible snackbar counts, by the part not translated away. Height 120 with
            // translationY 40 gives 80, and a fully slid-out bar gives 0.
            if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                snackbarOffset = Math.max(0.0f, this.snackbarView.getHeight() - this.snackbarView.getTranslationY());
            }
            int margin = this.anchorOffset;
            float scrollFraction = 0.0f;
            if (FabController.this.contentView != null) {
                margin = FabController.this.contentView.getHeight();
            }
            int baseMargin = margin + FabController.fabNewMargin;
            // There is no scaling until an app bar has reported a height, which also avoids
            // dividing by zero.
            if (this.appBarHeight != 0) {
                float scrollRange = baseMargin + snackbarOffset + FabController.this.menu.getHeight();
                if (FabController.this.aboveView != null && FabController.this.aboveView.getVisibility() == View.VISIBLE) {
                    // aboveView is subtracted only when it is visible and shorter than the range,
                    // so the range stays positive.
                    if (Debug.checkAssert(FabController.this.aboveView.getHeight() < scrollRange)) {
                        scrollRange -= FabController.this.aboveView.getHeight();
                    }
                }
                scrollFraction = scrollRange / this.appBarHeight;
            }
            // Example: baseMargin 200, no snackbar, a menu 100 high and an app bar 150 high give
            // scrollFraction 2. An appBarTop of -30 then yields 200 - 60 = 140.
            int scrolledMargin = (int) (baseMargin + this.appBarTop * scrollFraction + snackbarOffset);
            // The scroll-based margin applies only after a dependent view has changed. Before
            // that, the base margin is used.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, this.useScrollOffset ? scrolledMargin : baseMargin);
            FabController.this.menu.setLayoutParams(params);
            // Elevation is high while the app bar top is at 0 and low otherwise.
            ViewCompat.setElevation(FabController.this.fabView, (int) (this.appBarTop == 0 ? FabController.this.fabView.getContext().getResources().getDimension(R.dimen.fab_menu_elevation_high) : FabController.this.fabView.getContext().getResources().getDimension(R.dimen.fab_menu_elevation_low)));
        }

        @Override
        public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            this.useScrollOffset = true;
            if (dependency instanceof AppBarLayout) {
                this.appBarTop = dependency.getTop();
                this.appBarHeight = dependency.getHeight();
                updateMargins();
                // Returns false in both cases. The margin change reaches layout through
                // setLayoutParams in updateMargins.
                return false;
            }
            if (dependency instanceof Snackbar.SnackbarLayout) {
                this.snackbarView = (Snackbar.SnackbarLayout) dependency;
                updateMargins();
            }
            return false;
        }

        @Override
        public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return dependency instanceof AppBarLayout ? true : dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
            if (FabController.this.menu.getMenuId() != 0) {
                FabController.this.menu.setEnabled(false);
            }
            // Every nested scroll is accepted, so onStopNestedScroll always follows and re-enables
            // the menu. The menu is disabled only when it has a menu resource.
            return true;
        }

        @Override
        public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
            // Re-enabled whatever the menu id.
            FabController.this.menu.setEnabled(true);
        }
    }
}
