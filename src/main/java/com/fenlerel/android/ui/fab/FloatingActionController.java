/*
 * Places a floating actions menu above a bottom bar inside a CoordinatorLayout and keeps the views
 * involved in public fields that listeners in this package read and write. The inner behavior
 * hears about app bar and snackbar changes and calls repositionMenu, which rebuilds the menu's
 * bottom margin and sets the bottom view's elevation. updateBehaviorOffset installs that behavior
 * on offsetView, copies the bar height into it and repositions straight away. During a nested
 * scroll the menu is disabled, and it is enabled again when the scroll stops.
 */
package com.fenlerel.android.ui.fab;

import com.fenlerel.android.BaseApplication;
import android.animation.ObjectAnimator;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.ui.AnchoredBottomBehavior;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;

import callbacks.FabMenuCallbacks;

public final class FloatingActionController {
    /**
     * Read once when the class loads, so BaseApplication.get() must already work the first time this class is
     * used.
     */
    public static final int buttonMargin = (int) BaseApplication.get().getResources().getDimension(2131165534);
    public ObjectAnimator hideAnimator;
    public FileBrowserActivity activity;
    public View bottomBar;
    public BottomAnchorBehavior behavior;
    /**
     * Gate checked by collapseIfEnabled; while false, collapse requests do nothing.
     */
    public boolean canCollapse;
    public ViewGroup container;
    /**
     * Its height is taken off the space repositionMenu computes when it is visible; setElevated
     * changes its elevation.
     */
    public View elevatedView;
    /**
     * FabHideListener sets this view to GONE when an animation it listens to ends.
     */
    public View hiddenView;
    public MSFloatingActionsMenu menu;
    public FabMenuCallbacks menuListener;
    public View offsetView;
    public ObjectAnimator showAnimator;
    /**
     * Last menu item chosen, stored by MenuCallbackDelegate before the callback is forwarded.
     */
    public MenuItem selectedItem;
    public View bottomView;

    /**
     * An implementer that does not override allowsAutoHide reports true.
     */
    public interface FabVisibilityGate {
        default boolean allowsAutoHide() {
            return true;
        }
    }

    public final class BottomAnchorBehavior extends AnchoredBottomBehavior {
        /**
         * Stays false until the first dependency change; until then the menu sits at bar height
         * plus margin with no scroll shift.
         */
        public boolean hasDependent = false;
        /**
         * Top and height of the AppBarLayout as last reported; a height of 0 turns the scroll
         * shift off.
         */
        public int anchorTop = 0;
        public int anchorHeight = 0;
        public Snackbar.SnackbarLayout snackbar;

        /**
         * Example: snackbar height 120 and translationY 40 give an offset of 80; a bar of 150 plus
         * a margin of 40 gives 190; an app bar height of 200 and a menu of 300 give a total of
         * 570, or 470 with a visible elevated view of 100, so the fraction is 2.35; an anchorTop
         * of -100 then makes the margin 190 - 235 + 80 = 35.
         */
        public final void repositionMenu() {
            float snackbarOffset;
            FloatingActionController controller = FloatingActionController.this;
            int menuHeight = controller.menu.getHeight();
            Snackbar.SnackbarLayout snackbarLayout = this.snackbar;
            float scrollFraction = 0.0f;
            // 0 is View.VISIBLE; a missing or non-visible snackbar adds no offset.
            if (snackbarLayout == null || snackbarLayout.getVisibility() != 0) {
                snackbarOffset = 0.0f;
            } else {
                // Only the part of the snackbar still on screen counts; the clamp keeps a snackbar
                // that has slid past its height from giving a negative offset.
                snackbarOffset = Math.max(0.0f, this.snackbar.getHeight() - this.snackbar.getTranslationY());
            }
            // bottomOffset, set by updateBehaviorOffset, is used only when there is no bottomBar.
            int barHeight = this.bottomOffset;
            View bar = controller.bottomBar;
            if (bar != null) {
                barHeight = bar.getHeight();
            }
            int margin = FloatingActionController.buttonMargin;
            int bottomMargin = barHeight + margin;
            int height = this.anchorHeight;
            // Follow the app bar's scroll position, scaled to the space the menu needs
            if (height != 0) {
                float total = bottomMargin + snackbarOffset + menuHeight;
                View elevated = controller.elevatedView;
                if (elevated != null && elevated.getVisibility() == 0) {
                    // The height is subtracted only when Debug.assrt returns true for the check
                    // that the elevated view is shorter than the total.
                    if (Debug.assrt(controller.elevatedView.getHeight() < total)) {
                        total -= controller.elevatedView.getHeight();
                    }
                }
                scrollFraction = total / height;
            }
            // The cast truncates toward zero, so a margin of 35.6 becomes 35.
            int shiftedMargin = (int) (bottomMargin + (this.anchorTop * scrollFraction) + snackbarOffset);
            if (this.hasDependent) {
                bottomMargin = shiftedMargin;
            }
            // The cast requires the menu to carry FrameLayout params; other params throw
            // ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) controller.menu.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
            controller.menu.setLayoutParams(layoutParams);
            // Picks one of two dimension resources, depending on whether the app bar top is
            // exactly 0.
            int elevation = (int) (this.anchorTop == 0 ? controller.bottomView.getContext().getResources().getDimension(2131165512) : controller.bottomView.getContext().getResources().getDimension(2131165513));
            ViewCompat.setElevation(controller.bottomView, elevation);
        }

        @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
        public final boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View dependency) {
            // Only these two view types cause onDependentViewChanged to be called.
            return (dependency instanceof AppBarLayout) || (dependency instanceof Snackbar.SnackbarLayout);
        }

        @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
        public final boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency) {
            this.hasDependent = true;
            if (dependency instanceof AppBarLayout) {
                int top = dependency.getTop();
                this.anchorTop = top;
                this.anchorHeight = dependency.getHeight();
                repositionMenu();
                // Returning false tells CoordinatorLayout that the child's own size and position
                // were not changed, because the move is done through margins instead.
                return false;
            }
            if (dependency instanceof Snackbar.SnackbarLayout) {
                this.snackbar = (Snackbar.SnackbarLayout) dependency;
                repositionMenu();
                return false;
            }
            return false;
        }

        @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
        public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes) {
            FloatingActionController controller = FloatingActionController.this;
            // The menu is disabled only when getMenuId is non-zero, but onStopNestedScroll enables
            // it in every case.
            if (controller.menu.getMenuId() != 0) {
                controller.menu.setEnabled(false);
            }
            // Accepting every nested scroll makes sure onStopNestedScroll is delivered, which
            // enables the menu again.
            return true;
        }

        @Override // com.fenlerel.android.ui.AnchoredBottomBehavior, androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
        public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
            FloatingActionController.this.menu.setEnabled(true);
        }
    }

    /**
     * Returns false and does nothing when the menu is null, canCollapse is false or the menu's d
     * flag is false; otherwise it passes immediately to a and returns true.
     */
    public final boolean collapseIfEnabled(boolean immediately) {
        MSFloatingActionsMenu floatingMenu = this.menu;
        if (floatingMenu == null || !this.canCollapse || !floatingMenu.d) {
            return false;
        }
        floatingMenu.a(immediately);
        return true;
    }

    /**
     * Needs bottomBar, offsetView and behavior to be non-null, and offsetView must have
     * CoordinatorLayout params or the cast fails.
     */
    public final void updateBehaviorOffset() {
        int height = this.bottomBar.getHeight();
        View view = this.offsetView;
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // A behavior that is already attached is kept, yet the offset is still stored and the menu
        // is still moved by the direct call below.
        if (layoutParams.getBehavior() == null) {
            layoutParams.setBehavior(this.behavior);
            view.setLayoutParams(layoutParams);
        }
        this.behavior.bottomOffset = height;
        this.behavior.repositionMenu();
    }

    public final void setElevated(boolean elevated) {
        View view = this.elevatedView;
        if (view == null) {
            return;
        }
        // The value is 100 when elevated and 0 otherwise, passed through DimensionUtils.dpToPx; a
        // null elevatedView makes the method do nothing.
        float elevation = 0.0f;
        if (elevated) {
            elevation = 100.0f;
        }
        ViewCompat.setElevation(view, app.util2.DimensionUtils.dpToPx(elevation));
    }
}
